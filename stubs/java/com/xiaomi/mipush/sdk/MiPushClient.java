package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Xiaomi push SDK, which no registry serves: no push service is reached, each
 * call is only logged.
 */
public class MiPushClient {

	private static final String TAG = "MiPushClient";

	public static void registerPush(Context context, String appId, String appKey) {
		Log.i(TAG, "registerPush " + appId);
	}

	public static void setAlias(Context context, String alias, String category) {
		Log.i(TAG, "setAlias " + alias);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		Log.i(TAG, "unsetAlias " + alias);
	}
}
