/*
 * Maps a Volley request failure to a short Chinese message for the user. getMessage tests the
 * error's type in order: timeout, then server or auth failure, then network or no connection.
 * Anything else, including a non-Volley object, gets the generic 请求错误！ text.
 */
package com.ixlerio.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {

	public static String getMessage(Object error) {
		if (error instanceof TimeoutError) {
			return "请求超时！";
		}
		else if (isServerProblem(error)) {
			return handleServerError(error);
		}
		else if (isNetworkProblem(error)) {
			return "请检查网络连接！";
		}
		return "请求错误！";
	}
	
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}
	private static String handleServerError(Object err) {
		// The cast holds because getMessage calls this only after isServerProblem matched a
		// ServerError or AuthFailureError, both VolleyError subtypes.
		VolleyError error = (VolleyError) err;
		
		NetworkResponse response = error.networkResponse;
		
		String msg;
		
		if (response != null) {
			switch (response.statusCode) {
				case 404:
				case 422:
				case 401:
					// For 404, 422 and 401, the body is decoded with the platform default charset
					// and trimmed, so the server's own text is shown. Other codes get 服务器错误！.
					msg = new String(response.data);
					msg = msg.trim();
					break;
				default:
					msg = "服务器错误！";
					break;
			}
		}
		else {
			// With no response attached there is no status code or body to read, so the generic
			// message is used.
			msg = "请求错误！";
		}
		return msg;
	}
}
