/*
 * Stand-in for the share and sign-in SDK (not rebuilt): the platform name that
 * ShareSDK.getPlatform takes. Written from the app's callers only.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
