package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK (no registry serves it): a platform's stored authorization, which the
 * stand-in never holds.
 */
public class PlatformDb {

	public long getExpiresTime() {
		return 0;
	}
}
