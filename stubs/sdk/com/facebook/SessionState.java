/*
 * Stand-in for the Facebook SDK 3.x SessionState, which is not served by any registry: the states
 * this sign-in stand-in's Session reaches.
 */
package com.facebook;

/**
 * Only two states; the real enum also has CREATED, OPENING and CLOSED.
 */
public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED
}
