/*
 * Reads fields out of a JSON reply string with org.json. Any JSONException from bad syntax or a
 * missing key becomes a fixed fallback instead of an exception: false for the status check, and an
 * empty string for field reads.
 */
package com.ixlerio.helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultHelper {
	/**
	 * 判断json结果所表示的状态是否为success<br/>
	 * 仅当status == 1时返回为true<br/>
	 * 其他状态或解析失败均返回为false
	 * @param result json字符串
	 */
	public static boolean isSuccess(String result){
		boolean flag = true;
		try {
			// A reply of {"status":1} gives true, while {"status":0} or a reply without status
			// gives false.
			int status = new JSONObject(result).getInt("status");
			if(status == 1){
				flag = true;
			}else{
				flag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			//	缺省为false
			flag = false;
		}
		return flag;
	}
	/**
	 * 返回json结果中特定feild的值<br/>
	 * 若无相关数据则返回""
	 */
	public static String getSuccessData(String result, String feild){
		String content = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing key throws JSONException, which the catch turns into the empty string.
			content = jsonObject.getString(feild);
			content = content != null ? content : "";
		} catch (JSONException e) {
			//	缺省为""
			content = "";
			e.printStackTrace();
		}
		return content;
	}
	/**
	 * 返回json结果中msg的值<br/>
	 * 若无相关数据则返回""
	 */
	public static String getErrorMessage(String result){
		String content = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Same fallback as getSuccessData, fixed to the msg key.
			content = jsonObject.getString("msg");
			content = content != null ? content : "";
		} catch (JSONException e) {
			//	缺省为""
			content = "";
			e.printStackTrace();
		}
		return content;
	}
}
