/*
 * Compile-time flag for schedule debugging, fixed to false.
 */
package com.pelnenix.util;

public class DebugConstants {

	public static final boolean DEBUG_SCHEDULE = false;
}
