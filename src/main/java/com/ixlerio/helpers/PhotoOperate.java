package com.ixlerio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixlerio.Constants;

import java.io.File;

/**
 * Photos for the avatar and the sign-in pictures: where the camera and the crop write, and the
 * system crop screen.
 */
public class PhotoOperate {

	/**
	 * A new file under Constants.CameraTempFilePath, named by the time.
	 */
	public static Uri getOutputMediaFileUri() {
		FileHelper.creatDir(Constants.CameraTempFilePath);
		File file = new File(Constants.CameraTempFilePath + "IMG_" + System.currentTimeMillis() + ".jpg");
		return Uri.fromFile(file);
	}

	/**
	 * Opens the system crop screen on src, square, outputX by outputY, written as a JPEG to dst;
	 * the result comes back under requestCode.
	 */
	public static void cropImageUri(Activity activity, Uri src, Uri dst, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The file behind a file: or a media content: uri, or null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
