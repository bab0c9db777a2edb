/*
 * Stand-in for the Facebook SDK 3.x Response, which is not served by any registry. The app reads
 * nothing from it; Request hands one to its callback with the user.
 */
package com.facebook;

/**
 * Empty here; the real Response carries the graph object and any error.
 */
public class Response {
}
