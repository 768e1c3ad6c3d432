// Stand-in for Facebook SDK 3's Response, which can't be had: the answer to a Graph request.
package com.facebook;

public class Response {
}
