package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's error (no registry serves it): the WeChat client is not installed.
 */
public class WechatClientNotExistException extends Exception {

	public WechatClientNotExistException() {
		super("WeChat client is not installed");
	}
}
