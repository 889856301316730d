package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK (no registry serves it). No share client is installed here, so a share or
 * a user lookup answers the listener with onError, as the SDK does on a phone without the client.
 */
public abstract class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();

	public abstract String getName();

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE);
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	public PlatformDb getDb() {
		return db;
	}

	private void fail(int action) {
		if (listener != null) {
			listener.onError(this, action, notInstalled());
		}
	}

	/** What the SDK reports when this platform's client is missing. */
	protected Throwable notInstalled() {
		return new IllegalStateException(getName() + " client is not installed");
	}

	public static class ShareParams {
		public int shareType;
		public String title;
		public String text;
		public String imagePath;
		public String url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
