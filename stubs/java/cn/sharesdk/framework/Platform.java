/*
 * Stand-in for the share and sign-in SDK (not rebuilt): no outside service is reached.
 * share() reports success to the listener on the main thread; a test or a try can make the next
 * share cancel (cancelNextShare) or fail (failNextShare).
 * The last share's platform name and params are kept for a test to read (lastShare).
 * showUser() answers with the account held for this platform's name, which only a test's or a
 * try's own setAccount call sets; with none held it reports an error.
 * Written from the app's callers only.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private static final HashMap<String, Db> sAccounts = new HashMap<String, Db>();
	private static boolean sCancelNextShare;
	private static boolean sFailNextShare;
	private static String sLastSharePlatform;
	private static ShareParams sLastShare;

	private final String mName;
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	/**
	 * Test hook: holds the account that showUser answers with for the platform of this name.
	 * A null userId drops the held account.
	 */
	public static void setAccount(String name, String userId, String userName, String userIcon) {
		if (userId == null) {
			sAccounts.remove(name);
		} else {
			sAccounts.put(name, new Db(userId, userName, userIcon));
		}
	}

	/** Test hook: the next share reports onCancel. */
	public static void cancelNextShare() {
		sCancelNextShare = true;
	}

	/** Test hook: the next share reports onError. */
	public static void failNextShare() {
		sFailNextShare = true;
	}

	/** Test hook: the platform name the last share went to. */
	public static String lastSharePlatform() {
		return sLastSharePlatform;
	}

	/** Test hook: the params of the last share. */
	public static ShareParams lastShare() {
		return sLastShare;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		final boolean cancel = sCancelNextShare;
		final boolean fail = sFailNextShare;
		sCancelNextShare = false;
		sFailNextShare = false;
		sLastSharePlatform = mName;
		sLastShare = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (cancel) {
					mListener.onCancel(Platform.this, ACTION_SHARE);
				} else if (fail) {
					mListener.onError(Platform.this, ACTION_SHARE, new Exception("share failed"));
				} else {
					mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public void removeAccount(boolean removeCookie) {
		// 替身持有的账号代表服务端的用户，不在此删除
	}

	public void SSOSetting(boolean disabled) {
		// 替身不区分授权方式
	}

	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (sAccounts.containsKey(mName)) {
					mListener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
				} else {
					mListener.onError(Platform.this, ACTION_USER_INFOR,
							new Exception("no account for " + mName));
				}
			}
		});
	}

	public Db getDb() {
		return sAccounts.get(mName);
	}

	public static class Db {
		private final String userId;
		private final String userName;
		private final String userIcon;

		Db(String userId, String userName, String userIcon) {
			this.userId = userId;
			this.userName = userName;
			this.userIcon = userIcon;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserIcon() {
			return userIcon;
		}
	}

	public static class ShareParams {
		private String title;
		private String text;
		private String imageUrl;
		private String url;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getUrl() {
			return url;
		}
	}
}
