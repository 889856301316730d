/*
 * One queue, built from the application context on first use, serves every request. Each request
 * call builds a Volley StringRequest whose url, body and Cookie header depend on the method and
 * the maps given. The reply goes to the listener or error listener passed in.
 */
package com.ixlerio.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlerio.common.ViewActionHandle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley queue. A GET carries its parameters in the query string, any other method
 * in the body. Every request is tagged with the handle's hashCode followed by the url, which is
 * what ProviderClient cancels by.
 */
public class HttpStringRequest {

	/**
	 * Created once by getinstance and kept for the life of the process.
	 */
	private static HttpStringRequest httpStringRequest;
	private RequestQueue requestQueue;

	private HttpStringRequest(Context context) {
		// The application context is used so the queue does not keep the calling activity alive.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so two threads calling it first cannot build two queues.
	 */
	public static synchronized HttpStringRequest getinstance(Context context) {
		if (httpStringRequest == null) {
			httpStringRequest = new HttpStringRequest(context);
		}
		return httpStringRequest;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void request(Context context, ViewActionHandle actionHandle, int method, String url,
			Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		request(context, actionHandle, method, url, params, null, listener, errorListener);
	}

	/**
	 * cookieParams, when not null, go out as the Cookie header.
	 */
	public void request(Context context, ViewActionHandle actionHandle, final int method, String url,
			final Map<String, String> params, final Map<String, String> cookieParams,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// For a GET the encoded parameters are appended to the url; any other method sends the url
		// as given.
		String requestUrl = method == Request.Method.GET ? url + query(url, params) : url;
		StringRequest request = new StringRequest(method, requestUrl, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returning null for a GET keeps Volley from writing a body, since the parameters
				// are already in the url.
				return method == Request.Method.GET ? null : params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				if (cookieParams != null && !cookieParams.isEmpty()) {
					StringBuilder cookie = new StringBuilder();
					for (Map.Entry<String, String> entry : cookieParams.entrySet()) {
						// Entries are joined as key=value, each followed by a semicolon, so
						// {sid:"7"} gives "sid=7;"; keys and values are not encoded.
						cookie.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
					}
					headers.put("Cookie", cookie.toString());
				}
				return headers;
			}
		};
		// Replies depend on the server's state, so none is answered from Volley's cache.
		request.setShouldCache(false);
		// The tag uses the url without the appended query, so GETs to one url from one handle
		// share a tag.
		request.setTag(actionHandle.hashCode() + url);
		requestQueue.add(request);
	}

	private static String query(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder query = new StringBuilder(url.contains("?") ? "&" : "?");
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 1) {
					query.append('&');
				}
				// A null value is sent as an empty one, "k=".
				String value = entry.getValue() == null ? "" : entry.getValue();
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this is not expected to happen.
			throw new RuntimeException(e);
		}
		return query.toString();
	}
}
