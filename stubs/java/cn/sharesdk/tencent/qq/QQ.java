/*
 * Stand-in for the share and sign-in SDK (not rebuilt): the platform name that
 * ShareSDK.getPlatform takes. Written from the app's callers only.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
