/*
 * Uploads a file as a multipart POST with optional extra form fields and reports each stage to a
 * ViewActionHandle under the action name "uploadImage". The constructor creates one
 * AsyncHttpClient with a 20 second timeout, and every upload reuses it. Replies are checked with
 * JsonResultHelper. Failures send a "serverError" message for display plus an "uploadImage" error,
 * and exceptions thrown by the success handler are sorted by Gson exception class name.
 */
package com.ixlerio.net;

import android.util.Log;

import com.ixlerio.common.ViewActionHandle;
import com.ixlerio.helpers.JsonResultHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class ImageUpLoader {
	private ViewActionHandle actionHandle;
	private AsyncHttpClient client;

	public ImageUpLoader(ViewActionHandle actionHandle) {
		client = new AsyncHttpClient();
		client.setTimeout(20000);
		this.actionHandle = actionHandle;
	}

	/**
	 * Builds a cookie value of the form ";UID=<uid>;SESSIONID=<sessionid>" from stored
	 * preferences, passing "" as the default for each key.
	 */
	private void addHeader() {
		if (client != null) {
			StringBuffer cookie = new StringBuffer(";");
			String uid = PreferenceHelper.getString("uid", "");
			cookie.append("UID=" + uid);
			cookie.append(";");
			String session_id = PreferenceHelper.getString("sessionid", "");
			cookie.append("SESSIONID=" + session_id);
			client.addHeader("cookie", cookie.toString());
		}
	}

	/**
	 * Same as the four-argument form with no extra fields.
	 */
	public void uploadImage(String url, String key, File file) {
		uploadImage(url, key, file, null);
	}

	public void uploadImage(String url, String key, File file,
			Map<String, String> map) {
		RequestParams params = new RequestParams();
		try {
			// Extra fields go in before the file. If the file cannot be opened, the stack trace is
			// printed and the post is still sent without it.
			if (map != null) {
				for (String name : map.keySet()) {
					params.put(name, map.get(name));
				}
			}
			params.put(key, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				Log.i(null, "-----updataimg---start");
				actionHandle.handleActionStart("uploadImage", null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				actionHandle.handleActionFinish("uploadImage",
						null);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				// A network or HTTP failure sends two errors: a user-facing message tagged
				// "serverError", then the "uploadImage" error the caller listens for.
				actionHandle.handleActionError("serverError",
						"图片上传失败，请检查网络");
				actionHandle.handleActionError("uploadImage", null);
			}

			@Override
			public void onSuccess(String content) {
				// A null body triggers no success or error callback, and only onFinish reports.
				if (content != null) {
					Log.i(null, "-----updataimg---" + content);
					if (JsonResultHelper.isSuccess(content)) {
						try {
							actionHandle.handleActionSuccess(
									"uploadImage", content);
						} catch (Exception e) {
							// Matching is by exact class name, so a subclass of these Gson
							// exceptions falls through to the stack-trace branch.
							String exceptionName = e.getClass().getName();
							actionHandle.handleActionError(
									"uploadImage", null);
							if (exceptionName
									.equals("com.google.gson.JsonParseException")) {
								actionHandle.handleActionError(
										"serverError",
										"Gson解析错误_JsonParseException");
							} else if (exceptionName
									.equals("com.google.gson.JsonSyntaxException")) {
								actionHandle.handleActionError(
										"serverError",
										"Gson解析错误_JsonSyntaxException");
							} else if (exceptionName
									.equals("com.google.gson.JsonIOException")) {
								actionHandle.handleActionError(
										"serverError",
										"Gson解析错误_JsonIOException");
							} else {
								e.printStackTrace();
							}
						}
					} else {
						actionHandle.handleActionError(
								"serverError",
								JsonResultHelper.getErrorMessage(content));
						actionHandle
								.handleActionError("uploadImage",
										null);
					}
				}
			}

		});
	}
}
