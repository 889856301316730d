/*
 * Wraps the app's server calls: each public method fills a string parameter map, creates a
 * ProviderClient tagged with an action name, and sends the map to an endpoint built from HOST or
 * to the separate version-check URL. The DataParse callback receives the reply text and turns it
 * into a model object, a list, a map or a fixed marker. It passes that result to the shared
 * ViewActionHandle under the same action name the client was tagged with, so a screen can tell
 * replies apart by that key. Many calls read the current user's uid from PreferenceHelper, so it
 * needs to be stored before they send a meaningful id. Parse failures leave onParse as Gson
 * exceptions, for whatever invokes the callback to handle.
 */
package com.ixlerio.provider;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixlerio.Constants;
import com.ixlerio.common.MyGsonBuilder;
import com.ixlerio.common.ViewActionHandle;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.helpers.JsonResultHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.Expert;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.Product;
import com.ixlerio.model.SyncModel;
import com.ixlerio.model.UserInfo;
import com.ixlerio.model.VersionInfo;
import com.ixlerio.net.ProviderClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one ViewActionHandle: the context and handle set in the constructor are
 * handed to every ProviderClient it creates, and every success result goes to that same handle.
 */
public class DataProvider {
	/**
	 * Base for every endpoint built by getUrl. It is public and non-final, so reassigning it
	 * redirects all later calls made through getUrl, but not UPDATE_VERSION.
	 */
	public static String HOST = "https://api.health-scale.example/";
	/**
	 * Endpoint file names that getUrl appends to HOST; for example, getUrl(LOGIN) yields HOST
	 * followed by login.htm. Several later methods pass literal names to getUrl instead of
	 * constants like these.
	 */
	private static String LOGIN = "login.htm";
	private static String REGISTER = "reg.htm";
	private static String AVATARUPLOAD = "uploadAvatar.htm";
	private static String CHECKTELANDNICK = "checkTelAndNick.htm";
	private static String GETQCODE = "getQcodeByTel.htm";
	private static String CHECKQCODE = "checkQcodeWithTel.htm";
	private static String MODIFYPWD = "changepwd.htm";
	private static String SYNCDATA = "syncData.htm";
	private static String UPDATEUSERINFO = "info_update.htm";
	private static String DELEMEASURE = "delData.htm";
	private static String GETMYINFO = "getMyInfo.htm";
	private static String GETSLIDEINFO = "syncData_Zoumadeng.htm";
	private static String SEARCHUNDERUSER = "searchUnderUser.htm";
	private static String ADDUNDERUSER = "joinMyTeam.htm";
	/**
	 * Complete URL that checkVersion uses as is, so it does not follow changes to HOST.
	 */
	public static String UPDATE_VERSION = "http://api.update-service.example/api/user/getVersion";

	/**
	 * Both fields are passed to every ProviderClient, and actionHandle also receives each parsed
	 * result.
	 */
	private Context context;
	private ViewActionHandle actionHandle;

	public DataProvider(Context ctx, ViewActionHandle ve) {
		this.context = ctx;
		this.actionHandle = ve;
	}

	/**
	 * Plain concatenation read at call time with no separator added, so HOST must end in a slash
	 * and methKey must not begin with one.
	 */
	public static String getUrl(String methKey) {
		return HOST + methKey;
	}

	/**
	 * Sends the nickname or phone under the single key nickOrTel. The whole reply body is mapped
	 * straight onto UserInfo, not a member taken out through JsonResultHelper.
	 */
	public void login(final String nick, String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickOrTel", nick);
		params.put("pwd", pwd);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"login");
		
		client.request(Request.Method.GET, params, getUrl(LOGIN),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						// A plain Gson is built per reply here; syncData is the only method that
						// uses MyGsonBuilder instead.
						Gson gson = new GsonBuilder().create();
						UserInfo user = gson.fromJson(json, UserInfo.class);
						actionHandle.handleActionSuccess("login", user);
					}
				});

	}

	/**
	 * The caller's version string goes out under the key type, together with os=android. It is
	 * sent as a POST through requestVersion rather than request.
	 */
	public void checkVersion(final String version) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("os", "android");
		params.put("type", version);
		final ProviderClient client = new ProviderClient(context, actionHandle, "version");
		client.requestVersion(Request.Method.POST, params, UPDATE_VERSION,
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json){
						Gson gson;
						// Unlike the other callbacks, a JsonSyntaxException is caught and printed
						// here, so a reply with a syntax error gives no success callback and
						// raises no exception from onParse.
						try {
							gson = new GsonBuilder().create();
							VersionInfo version = gson.fromJson(json, VersionInfo.class);
							actionHandle.handleActionSuccess("version", version);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
		});
	}

	/**
	 * Wire keys differ from the parameter names: brithday is sent as birthday, imei as device and
	 * coachtel as coachTel.
	 */
	public void register(String nick, String pwd, String height,
			String brithday, String tel, String sex, String imei,
			String avatar,String coachtel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nick", nick);
		params.put("pwd", pwd);
		params.put("height", height);
		params.put("sex", sex);
		params.put("birthday", brithday);
		params.put("tel", tel);
		params.put("avatar", avatar);
		params.put("device", imei);
		params.put("coachTel", coachtel);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"register");
		
		client.request(Request.Method.GET, params, getUrl(REGISTER),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						Gson gson = new GsonBuilder().create();
						UserInfo user = gson.fromJson(json, UserInfo.class);
						actionHandle.handleActionSuccess("register", user);
					}
				});

	}

	/**
	 * The reply body is never read; the handler gets the fixed string ok whenever onParse runs.
	 */
	public void checkTelAndNick(String Tel, String nick) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", Tel);
		params.put("nick", nick);
		final ProviderClient client = new ProviderClient(context,
				actionHandle, "checkTelAndNick");
		
		client.request(Request.Method.GET, params, getUrl(CHECKTELANDNICK),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {

						actionHandle.handleActionSuccess("checkTelAndNick",
								"ok");
					}
				});
	}

	/**
	 * Same ok-only pattern as checkTelAndNick; type is passed through to the server unchanged.
	 */
	public void getQcode(String tel, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("type", type);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getQcode");
		
		client.request(Request.Method.GET, params, getUrl(GETQCODE),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {

						actionHandle.handleActionSuccess("getQcode", "ok");
					}
				});
	}

	public void checkQcode(String tel, String qcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("qcode", qcode);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"checkQcode");
		
		client.request(Request.Method.GET, params, getUrl(CHECKQCODE),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {

						actionHandle.handleActionSuccess("checkQcode", "ok");
					}
				});
	}

	/**
	 * The verification code is sent under qcode, the same key checkQcode uses, together with the
	 * new password.
	 */
	public void modifyPWD(String tel, String pwd, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("qcode", code);
		params.put("pwd", pwd);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"modifyPWD");
		
		client.request(Request.Method.GET, params, getUrl(MODIFYPWD),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {

						actionHandle.handleActionSuccess("modifyPWD", "ok");
					}
				});
	}

	/**
	 * lastStap is sent as lastSync and data is sent unchanged. This goes out through client.post,
	 * while most other methods here use GET requests.
	 */
	public void syncData(String lastStap, String data) {
		Map<String, String> params = new HashMap<String, String>();
		// uid is read once and kept final so the callback stores the sync time under the same key
		// that was sent, even if the preference changes before the reply arrives.
		final String uid = PreferenceHelper.getString("uid", "");
		params.put("uid", uid);
		params.put("lastSync", lastStap);
		params.put("data", data);
		params.put("os", "android");
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"syncData");
		
		System.err.println("-----snyc---"+params.toString());
		client.post(params, getUrl(SYNCDATA), new ProviderClient.DataParse() {
			@Override
			public void onParse(String json) throws JsonParseException,
					JsonSyntaxException, JsonIOException {
				// MyGsonBuilder supplies the Gson for SyncModel, unlike the plain GsonBuilder used
				// by the other callbacks.
				Gson gson = new MyGsonBuilder().createGson();
				SyncModel syncModel = gson.fromJson(json, SyncModel.class);
				// The handler runs before the sync time is written, so code inside it that reads
				// the time stored under uid still sees the previous value. If fromJson throws,
				// neither step runs and the stored time stays as it was.
				actionHandle.handleActionSuccess("syncData", syncModel);
				// the last sync time is stored under the user's uid
				PreferenceHelper.putLong(uid, System.currentTimeMillis());
			}
		});
	}

	/**
	 * device is always sent empty here, while register sends the imei under that key; uid comes
	 * from preferences and the rest comes from the arguments.
	 */
	public void updateUserinfo(String nick, String avatar, String height,
			String sex, String birthday,String coachtel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		params.put("nick", nick);
		params.put("avatar", avatar);
		params.put("height", height);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("device", "");
		params.put("coachTel", coachtel);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"updateUserinfo");
		
		client.post(params, getUrl(UPDATEUSERINFO),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						Gson gson = new GsonBuilder().create();
						UserInfo user = gson.fromJson(json, UserInfo.class);
						actionHandle.handleActionSuccess("updateUserinfo", user);
					}
				});
	}

	/**
	 * stamp is passed straight through as measureTimes; its format is whatever the caller builds.
	 */
	public void deleMeasure(String stamp) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		params.put("os", "android");
		params.put("measureTimes", stamp);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"deleMeasure");
		
		client.request(Request.Method.GET, params, getUrl(DELEMEASURE),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						actionHandle.handleActionSuccess("deleMeasure", "ok");
					}
				});
	}

	public void getMyInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getMyInfo");
		
		client.request(Request.Method.GET, params, getUrl(GETMYINFO),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						Gson gson = new GsonBuilder().create();
						UserInfo user = gson.fromJson(json, UserInfo.class);
						actionHandle.handleActionSuccess("getMyInfo", user);
					}
				});
	}
	
	public void getslideInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		params.put("os", "android");
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getslideInfo");
		
		client.request(Request.Method.GET, params, getUrl(GETSLIDEINFO),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						// The raw reply is written to a file named sildeinfo under
						// Constants.ViewDataCachePath and only ok is reported, so listeners must
						// read that file to get the data.
						FileHelper.saveStringToFile(Constants.ViewDataCachePath, "sildeinfo", json);
						actionHandle.handleActionSuccess("getslideInfo", "ok");
					}
				});
	}

	public void searchUnderUser(String tel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		params.put("os", "android");
		params.put("tel", tel);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"searchUnderUser");
		
		client.request(Request.Method.GET, params, getUrl(SEARCHUNDERUSER),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						// Both values are extracted from the reply as strings by JsonResultHelper
						// and handed on in one map keyed userExist and coachUid. Nothing here
						// checks them.
						Map<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("userExist", JsonResultHelper.getSuccessData(json, "userExist"));
						tempMap.put("coachUid", JsonResultHelper.getSuccessData(json, "coachUid"));
						
						actionHandle.handleActionSuccess("searchUnderUser", tempMap);
					}
				});
	}

	/**
	 * underuid names the user to add; the current user's uid from preferences is sent alongside
	 * it.
	 */
	public void addUnderUser(String underuid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		params.put("os", "android");
		params.put("underUid", underuid);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"addUnderUser");
		
		client.request(Request.Method.GET, params, getUrl(ADDUNDERUSER),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						actionHandle.handleActionSuccess("addUnderUser", "ok");
					}
				});
	}

	
	
	/**
	 * Sends an empty parameter map to a literal endpoint name rather than a constant.
	 */
	public void vtoolMainUi() {
		Map<String, String> params = new HashMap<String, String>();
		
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"vtoolMainUi");
		
		client.request(Request.Method.GET, params, getUrl("vtoolMain.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						// JSONException is checked and onParse declares only Gson's unchecked
						// exceptions, so it is rethrown wrapped in JsonParseException. That way it
						// reaches the caller the same way other parse failures do.
						try {
							JSONObject obj = new JSONObject(json);
							Integer onlineCount = (Integer) obj.get("onlineCount");
							actionHandle.handleActionSuccess("vtoolMainUi", onlineCount);
						} catch (JSONException e) {
							throw new JsonParseException(e);
						}
					}
				});
	}

	public void getProductList(int page, String eid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		// page becomes decimal text by concatenation; for example, 2 is sent as "2".
		params.put("page", "" + page);
		params.put("eid", eid);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getProductList");
		
		client.request(Request.Method.GET, params, getUrl("listProduct.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						Gson gson = new GsonBuilder().create();
						// An anonymous TypeToken subclass keeps the List<Product> element type
						// that erasure would otherwise drop, so Gson builds Product objects rather
						// than generic maps.
						Type type = new TypeToken<List<Product>>() {
						}.getType();
						// Only the results member extracted by JsonResultHelper is parsed, not the
						// whole reply body.
						List<Product> products = gson.fromJson(JsonResultHelper.getSuccessData(json, "results"),
								type);
						actionHandle.handleActionSuccess("getProductList", products);
						
					}
				});

	}
	public void getNoticeNum(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getNoticeNum");
		
		client.request(Request.Method.GET, params, getUrl("noticeNumber.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						try {
							JSONObject jsobj = new JSONObject(json);
							// getInt throws JSONException when number is missing or cannot be read
							// as an int, and that exception is wrapped below as in vtoolMainUi.
							int num = jsobj.getInt("number");
							actionHandle.handleActionSuccess("getNoticeNum", num);
						} catch (JSONException e) {
							throw new JsonParseException(e);
						}
						
					}
				});
	}
	/**
	 * Sends no parameters; the list comes from the expertList member of the reply, using the same
	 * TypeToken approach as getProductList.
	 */
	public void getExpertList(){
		Map<String, String> params = new HashMap<String, String>();
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getExpertList");
		
		client.request(Request.Method.GET, params, getUrl("expertList.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						Gson gson = new GsonBuilder().create();
						Type type = new TypeToken<List<Expert>>() {
						}.getType();
						List<Expert> experts = gson.fromJson(JsonResultHelper.getSuccessData(json, "expertList"),
								type);
						
						actionHandle.handleActionSuccess("getExpertList", experts);
						
					}
				});
	}
	public void getExpertDetail(String eid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("eid", eid);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getExpertDetail");
		
		client.request(Request.Method.GET, params, getUrl("expertDetail.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						Gson gson = new GsonBuilder().create();
						
						// Unlike getExpertList, the whole reply body is mapped onto one Expert
						// rather than onto an extracted member.
						Expert expert = gson.fromJson(json,Expert.class);
						
						actionHandle.handleActionSuccess("getExpertDetail", expert);
						
					}
				});
	}
	/**
	 * Takes uid from its argument instead of from preferences, so any user id can be sent. The
	 * reply is ignored and an empty string is reported.
	 */
	public void hideAction(String stat,String uid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("stat", stat);
		params.put("uid", uid);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"hideAction");
		
		client.request(Request.Method.GET, params, getUrl("hideme.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						actionHandle.handleActionSuccess("hideAction", "");
						
					}
				});
	}
	/**
	 * Reports the stat member as a string; stat is also the key that hideAction sends.
	 */
	public void getHideStat(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PreferenceHelper.getString("uid", ""));
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getHideStat");
		
		client.request(Request.Method.GET, params, getUrl("getStatVal.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						String stat = JsonResultHelper.getSuccessData(json, "stat");
						actionHandle.handleActionSuccess("getHideStat", stat);
						
					}
				});
	}
	/**
	 * The uid sent here is the caller's userid, not the one stored in preferences.
	 */
	public void getDataByUid(String userid,String stamp){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userid);
		params.put("stamp", stamp);
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getDataByUid");
		
		client.request(Request.Method.GET, params, getUrl("getDataByUid.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						// One Gson instance parses two members of the same reply: results as a
						// MeasureData list and userinfo as a UserInfo. The handler receives both
						// in one map under data and userinfo.
						Gson gson = new GsonBuilder().create();
						
						String resultsJson = JsonResultHelper.getSuccessData(json, "results");
						Type type = new TypeToken<List<MeasureData>>() {
						}.getType();
						List<MeasureData> measureDatas = gson.fromJson(resultsJson,type);
						String userinfoJson = JsonResultHelper.getSuccessData(json, "userinfo");
						UserInfo userInfo = gson.fromJson(userinfoJson,UserInfo.class);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("data", measureDatas);
						map.put("userinfo", userInfo);
						
						actionHandle.handleActionSuccess("getDataByUid", map);
						
					}
				});
	}
	
	/**
	 * Sends no parameters and reports only the vtel member of the reply, as a string.
	 */
	public void getBudilTel(){
		Map<String, String> params = new HashMap<String, String>();
		final ProviderClient client = new ProviderClient(context, actionHandle,
				"getBudilTel");
		
		client.request(Request.Method.GET, params, getUrl("buildvtel.htm"),
				new ProviderClient.DataParse() {
					@Override
					public void onParse(String json)
							throws JsonParseException, JsonSyntaxException,
							JsonIOException {
						
						
						String vtel = JsonResultHelper.getSuccessData(json, "vtel");
						
						actionHandle.handleActionSuccess("getBudilTel", vtel);
						
					}
				});
	}
}
