/*
 * Stand-in for the share and sign-in SDK (not rebuilt): hands out a Platform by name.
 * Written from the app's callers only; it talks to no outside service.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
		// 替身无需初始化
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
