/*
 * Stand-in for the Facebook SDK 3.x GraphLocation, which is not served by any registry. The app only
 * declares a field of this type and calls nothing on it.
 */
package com.facebook.model;

/**
 * An empty class here, whereas the real GraphLocation is an interface.
 */
public class GraphLocation {
}
