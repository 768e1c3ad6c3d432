/*
 * Declares an empty public class in the network package with no members.
 */
package com.calnorel.network;

public class FileDownloader {
}
