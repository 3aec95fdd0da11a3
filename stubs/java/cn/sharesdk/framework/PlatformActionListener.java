/*
 * Stand-in for the share and sign-in SDK (not rebuilt): the callback a Platform reports to.
 * Written from the app's callers only.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onCancel(Platform platform, int action);

	void onError(Platform platform, int action, Throwable t);
}
