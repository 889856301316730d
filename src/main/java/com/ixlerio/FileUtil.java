package com.ixlerio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Writes content to fullPath, after what the file holds when append is true.
	 */
	public static void writeFile(String fullPath, String content, boolean append) {
		try {
			File file = new File(fullPath);
			file.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(file, append);
			try {
				os.write(content.getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
