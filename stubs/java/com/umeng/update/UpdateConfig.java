package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK (no registry serves it).
 */
public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
