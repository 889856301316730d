/*
 * Runs one named screen action's network calls and reports its start, errors and finish to a
 * ViewActionHandle. The three Volley paths send through an HttpStringRequest, and the two cancel
 * methods find queued requests by tags built from the handle's hash code. Each Volley path calls
 * handleActionStart before sending and handleActionFinish in both the success and error listeners.
 * post uploads form fields plus a cached image through AsyncHttpClient. Bodies are checked with
 * JsonResultHelper (except in requestVersion) and handed to a caller-supplied DataParse, whose
 * Gson exceptions become a parse-error message.
 */
package com.ixlerio.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixlerio.Constants;
import com.ixlerio.common.ViewActionHandle;
import com.ixlerio.helpers.JsonResultHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProviderClient {
	private Context context;
	private HttpStringRequest httpStringRequest;
	private ViewActionHandle actionHandle;
	private String actionName;
	public static final String ViewActionHandle_Error_Exception = "exception";
	/**
	 * Passed as the action name to handleActionError to mark a server or parse failure, with a
	 * user-facing message as the second argument.
	 */
	public static final String ViewActionHandle_Error_Server = "serverError";
	/**
	 * Marks a Volley transport failure and is sent together with the VolleyError itself.
	 */
	public static final String ViewActionHandle_Error_VOLLEY = "volleyError";
	/**
	 * Used only by post; the Volley paths go through httpStringRequest instead.
	 */
	private AsyncHttpClient client;

	public ProviderClient(final Context context,
			ViewActionHandle actionHandle, String actionName) {
		super();
		this.context = context;
		this.actionHandle = actionHandle;
		this.actionName = actionName;
		// Its request queue is the one that both cancel methods act on.
		this.httpStringRequest = HttpStringRequest.getinstance(context);
		client = new AsyncHttpClient();
	}

	/**
	 * 取消查询请求
	 */
	public void cancleRequest(final String tag) {
		Log.i(null, "----cancle----" + tag + actionHandle.hashCode());
		RequestQueue requestQueue = httpStringRequest.getRequestQueue();
		// Cancels requests whose tag equals the handle's hash code followed by tag, e.g. hash
		// 12345 and tag "list" give "12345list".
		requestQueue.cancelAll(actionHandle.hashCode() + tag);
	}

	/**
	 * 取消所有查询
	 */
	public void cancleAllRequest() {
		Log.i(null, "----cancleAllRequest----" + actionHandle.hashCode());
		RequestQueue requestQueue = httpStringRequest.getRequestQueue();
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// Prefix match, so "12345list" and "12345detail" are both cancelled for a handle
				// whose hash is 12345.
				String tagPre = actionHandle.hashCode() + "";
				// Tags are assumed to be Strings; a request tagged with another type makes this
				// cast throw.
				String tag = (String) request.getTag();

				if (tag != null && tag.startsWith(tagPre)) {
					return true;
				}
				return false;
			}
		});
	}

	public void request(final int method, final Map<String, String> param,
			String moreUrl, final DataParse dataParse) {

		// Fired before sending so that the finish call in either listener pairs with it.
		actionHandle.handleActionStart(actionName, null);

		// 发送请求，并且解析数据
		httpStringRequest.request(context, actionHandle, method, moreUrl,
				param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(null, "------" + actionName + "------" + response);
						if (response != null) {

							// Only bodies that JsonResultHelper accepts are parsed; the others are
							// reported as server errors.
							if (JsonResultHelper.isSuccess(response)) {

								try {
									dataParse.onParse(response);
								} catch (Exception e) {

									// Compares exact class names, so only these three Gson classes
									// get the parse message; any other exception, including other
									// subclasses, only prints its stack trace.
									String exceptionName = e.getClass()
											.getName();
									// Reported first for every exception, so the action is marked
									// failed even when no message follows.
									actionHandle.handleActionError(actionName,
											null);
									if (exceptionName
											.equals("com.google.gson.JsonParseException")) {
										actionHandle
												.handleActionError(
														ViewActionHandle_Error_Server,
														"数据解析错误，请稍后重试！");
									} else if (exceptionName
											.equals("com.google.gson.JsonSyntaxException")) {
										actionHandle
												.handleActionError(
														ViewActionHandle_Error_Server,
														"数据解析错误，请稍后重试！");
									} else if (exceptionName
											.equals("com.google.gson.JsonIOException")) {
										actionHandle
												.handleActionError(
														ViewActionHandle_Error_Server,
														"数据解析错误，请稍后重试！");
									} else {
										e.printStackTrace();
									}

								}

							} else {
								// Sends the server's own error text first, then marks the action
								// failed with the server-error kind.
								actionHandle.handleActionError(
										ViewActionHandle_Error_Server,
										JsonResultHelper.getErrorMessage(response));
								actionHandle.handleActionError(actionName,
										ViewActionHandle_Error_Server);
							}

						}
						// Runs even for a null response, which reports no error at all.
						actionHandle.handleActionFinish(actionName, null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The action is marked failed with the Volley kind, then the raw error is
						// passed on for display or logging.
						actionHandle.handleActionError(actionName,
								ViewActionHandle_Error_VOLLEY);
						actionHandle.handleActionError(
								ViewActionHandle_Error_VOLLEY, error);

						actionHandle.handleActionFinish(actionName, null);
					}

				});

	}

	/**
	 * Same flow as request, but without the isSuccess check, so any non-null body goes straight to
	 * onParse.
	 */
	public void requestVersion(final int method,
			final Map<String, String> param, String moreUrl,
			final DataParse dataParse) {

		actionHandle.handleActionStart(actionName, null);

		// 发送请求，并且解析数据
		httpStringRequest.request(context, actionHandle, method, moreUrl,
				param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(null, "------" + actionName + "------" + response);
						if (response != null) {

							try {
								dataParse.onParse(response);
							} catch (Exception e) {

								String exceptionName = e.getClass().getName();
								actionHandle.handleActionError(actionName, null);
								if (exceptionName
										.equals("com.google.gson.JsonParseException")) {
									actionHandle
											.handleActionError(
													ViewActionHandle_Error_Server,
													"数据解析错误，请稍后重试！");
								} else if (exceptionName
										.equals("com.google.gson.JsonSyntaxException")) {
									actionHandle
											.handleActionError(
													ViewActionHandle_Error_Server,
													"数据解析错误，请稍后重试！");
								} else if (exceptionName
										.equals("com.google.gson.JsonIOException")) {
									actionHandle
											.handleActionError(
													ViewActionHandle_Error_Server,
													"数据解析错误，请稍后重试！");
								} else {
									e.printStackTrace();
								}

							}

						}
						actionHandle.handleActionFinish(actionName, null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						actionHandle.handleActionError(actionName,
								ViewActionHandle_Error_VOLLEY);
						actionHandle.handleActionError(
								ViewActionHandle_Error_VOLLEY, error);

						actionHandle.handleActionFinish(actionName, null);
					}

				});

	}

	public void requestWithCookie(final int method,
			final Map<String, String> param, String moreUrl,
			final DataParse dataParse) {

		actionHandle.handleActionStart(actionName, null);

		// Starts empty and is handed to the cookie-aware overload of HttpStringRequest.request.
		final Map<String, String> cookieParam = new HashMap<String, String>();

		httpStringRequest.request(context, actionHandle, method, moreUrl,
				param, cookieParam, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(null, "------" + actionName + "------" + response);
						if (response != null) {
							
							if (JsonResultHelper.isSuccess(response)) {
								try {
									dataParse.onParse(response);
								} catch (Exception e) {

									// Logs the exception before classifying it, which the other
									// paths do not do.
									Log.i(null, "------GsonException------" + e);
									String exceptionName = e.getClass()
											.getName();
									actionHandle.handleActionError(actionName,
											null);
									if (exceptionName
											.equals("com.google.gson.JsonParseException")) {
										actionHandle
												.handleActionError(
														ViewActionHandle_Error_Server,
														"数据解析错误，请稍后重试！");
									} else if (exceptionName
											.equals("com.google.gson.JsonSyntaxException")) {
										actionHandle
												.handleActionError(
														ViewActionHandle_Error_Server,
														"数据解析错误，请稍后重试！");
									} else if (exceptionName
											.equals("com.google.gson.JsonIOException")) {
										actionHandle
												.handleActionError(
														ViewActionHandle_Error_Server,
														"数据解析错误，请稍后重试！");
									} else {
										e.printStackTrace();
									}

								}

							} else {

								actionHandle.handleActionError(
										ViewActionHandle_Error_Server,
										JsonResultHelper.getErrorMessage(response));
								// Unlike request, the failure is marked with a null kind rather
								// than the server-error constant.
								actionHandle.handleActionError(actionName, null);
							}

						}

						actionHandle.handleActionFinish(actionName, null);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The action error carries null here, whereas request passes the Volley
						// constant.
						actionHandle.handleActionError(actionName, null);
						actionHandle.handleActionError(
								ViewActionHandle_Error_VOLLEY, error);
						actionHandle.handleActionFinish(actionName, null);
					}

				});

	}

	/**
	 * map must not be null, since its key set is read directly; every entry becomes a plain form
	 * field.
	 */
	public void post(Map<String, String> map, String url,
			final DataParse dataParse) {

		RequestParams params = new RequestParams();
		try {

			Set<String> set = map.keySet();
			for (String key : set) {
				params.put(key, map.get(key));
			}

			// Fields already copied stay in params if the file is missing; the
			// FileNotFoundException is only printed, and the post is still sent without
			// uploadFile.
			File file = new File(Constants.FileCachePath + "upload.png");
			params.put("uploadFile", file);

		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}

		// Start and finish come from the handler's lifecycle callbacks rather than being called
		// around the send.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				System.err.println(actionName + "---start-------");
				actionHandle.handleActionStart(actionName, null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				System.err.println(actionName + "---finish-------");
				actionHandle.handleActionFinish(actionName, null);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				System.err.println(actionName + "---failure-------");
				// Any HTTP or network failure shows the same busy message, whatever statusCode is.
				actionHandle.handleActionError(actionName, "服务器繁忙，请稍后重试！");
			}

			@Override
			public void onSuccess(String result) {
				// A null result reports nothing; only onFinish follows.
				if (result != null) {
					System.err.println(actionName + "----------" + result);

					if (JsonResultHelper.isSuccess(result)) {
						try {
							dataParse.onParse(result);
						} catch (Exception e) {
							// Every parse exception gets the busy message here, unlike the Volley
							// paths, which treat Gson errors specially.
							actionHandle.handleActionError(actionName,
									"服务器繁忙，请稍后重试！");
							e.printStackTrace();
						}
					} else {
						actionHandle.handleActionError(actionName,
								JsonResultHelper.getErrorMessage(result));
					}
				}

			}

		});
	}

	/**
	 * Receives the raw response body; in the Volley paths, throwing one of the declared Gson
	 * exceptions turns into the parse-error message.
	 */
	public interface DataParse {
		/**
		 * 具体数据解析
		 * 
		 * @param result
		 * @throws JsonIOException
		 * @throws JsonSyntaxException
		 * @throws JsonParseException
		 */
		public void onParse(String result) throws JsonParseException,
				JsonSyntaxException, JsonIOException;
	}
}
