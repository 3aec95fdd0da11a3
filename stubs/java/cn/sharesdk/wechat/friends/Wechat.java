/*
 * Stand-in for the share and sign-in SDK (not rebuilt): the platform name that
 * ShareSDK.getPlatform takes. Written from the app's callers only.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
