/*
 * Declares an empty marker annotation with no members and the default class retention.
 */
package com.sb;

public @interface Android {
}
