package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update service (no registry serves it): a check reaches no server and
 * finds no update, which it reports to the listener set at that time.
 */
public class UmengUpdateAgent {

	/** The SDK's status for "no update". */
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setRichNotification(boolean rich) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}
}
