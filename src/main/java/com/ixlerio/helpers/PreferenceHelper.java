/*
 * Every read and write goes to the default shared preferences of the application context, fetched
 * anew on each call, and a getter returns its default when the key is absent.
 */
package com.ixlerio.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixlerio.MainApplication;

/**
 * The app's settings (login state, uid, device number, last sync times) in the default shared
 * preferences of the application context.
 */
public class PreferenceHelper {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
	}

	/**
	 * Reading a key stored with another type throws ClassCastException.
	 */
	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes before returning, on the calling thread, and its success result is
		// dropped.
		getPreferences().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}
}
