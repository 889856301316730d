package com.ixlerio.helpers;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under the app's folders. A dir argument ends with a slash, as the paths in Constants do.
 */
public class FileHelper {

	public static void creatDir(String dirPath) {
		new File(dirPath).mkdirs();
	}

	public static boolean checkFileExists(String path) {
		return new File(path).exists();
	}

	public static void saveInputStreamToFile(InputStream is, String dir, String fileName) throws IOException {
		creatDir(dir);
		OutputStream os = new FileOutputStream(dir + fileName);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			os.close();
			is.close();
		}
	}

	/**
	 * Returns false when the file could not be written.
	 */
	public static boolean saveStringToFile(String dir, String fileName, String content) {
		creatDir(dir);
		try {
			OutputStream os = new FileOutputStream(dir + fileName);
			try {
				os.write(content.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when the file is missing or unreadable.
	 */
	public static String getStringFromFile(String dir, String fileName) {
		File file = new File(dir + fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream is = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				is.close();
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap as a PNG; returns false when it could not be written.
	 */
	public static boolean saveBitmap(String dir, String fileName, Bitmap bitmap) {
		creatDir(dir);
		try {
			OutputStream os = new FileOutputStream(dir + fileName);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
