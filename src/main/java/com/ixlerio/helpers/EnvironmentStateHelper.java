package com.ixlerio.helpers;

import android.os.Environment;

import java.io.File;

/**
 * The storage the app keeps its folders on.
 */
public class EnvironmentStateHelper {

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
