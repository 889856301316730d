package com.ixlerio.model;

/**
 * The update service's reply: {"data":{"version":"1.2.0","url":"..."}}.
 */
public class VersionInfo extends BaseModel {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data extends BaseModel {
		/** Dotted numbers, compared part by part. */
		private String version;
		/** Where the APK is downloaded from. */
		private String url;

		public String getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}
	}
}
