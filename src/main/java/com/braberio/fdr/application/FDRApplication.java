/*
 * Holds app-wide state in static fields and sets it up once in onCreate: the cache directory, the
 * image loader, the saved cookie, four shared ImageView lists, the screen size and the stored user
 * id. mInstance is assigned first in onCreate because getUserInfoShare, getIconFont and
 * getTypedArray all reach resources through getInstance(). The static getters create their object
 * on first call and return the same one afterwards. The class also keeps a list of activities for
 * exit, tests for a mobile or Wi-Fi connection and builds photo URLs from a photo id and size.
 */
package com.braberio.fdr.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ugoodtech.android.tasks.TaskManager;
import com.braberio.fdr.R;
import com.braberio.fdr.database.DatabaseManager;
import com.braberio.fdr.handler.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.CookieStore;

public class FDRApplication extends Application {

	public static SharedPreferences usershare;

	public static File cacheDir;

	public static String SERVER_PATH = "http://www.server.example/api/";
	/**
	 * Photo URLs are this prefix followed by the photo id; getImageUrl adds the size parameters.
	 */
	public static String IMAGE_SERVER_PATH = SERVER_PATH + "photo/getPhoto?photoId=";

	public static CookieStore cookieStore;
	public static String cookie;

	/**
	 * Lists of ImageViews whose images are released in bulk; views4 is filled by the action and
	 * payment list adapters, and views1 is emptied by SignupAdapter.distoryBitMap.
	 */
	public static List<ImageView> views1;
	public static List<ImageView> views2;
	public static List<ImageView> views3;
	public static List<ImageView> views4;

	public static int winWidth;
	public static int winHeight;

	public static String userId;

	/**
	 * Activities registered through addActivity, all finished together by exit.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	private static Typeface iconFont;

	private static DatabaseManager mDBManager;

	private static TaskManager mTaskManager;

	private static FDRApplication mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Must run before initImageLoader, which builds its disk cache in this directory.
		// getExternalCacheDir returns null when external storage is unavailable; the internal
		// cache then serves.
		cacheDir = getExternalCacheDir();
		if (cacheDir == null)
			cacheDir = getCacheDir();
		initImageLoader();

		SharedPreferences cookieshare = getSharedPreferences("login",
				MODE_PRIVATE);
		cookie = cookieshare.getString("cookie", null);

		views1 = new ArrayList<ImageView>();
		views2 = new ArrayList<ImageView>();
		views3 = new ArrayList<ImageView>();
		views4 = new ArrayList<ImageView>();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen size in pixels, read once at startup; the adapters use winWidth as the requested
		// photo width.
		winWidth = wm.getDefaultDisplay().getWidth();
		winHeight = wm.getDefaultDisplay().getHeight();
		// Runs after mInstance is set, since getUserInfoShare opens "userinfo" through
		// getInstance(); null when no user id is stored.
		userId = getUserInfoShare().getString("clientUserId", null);

		ShareSDK.initSDK(this);

		 /** 程序错误捕捉 **/  
         CrashHandler crashHandler = CrashHandler.getInstance();  
         crashHandler.init(getApplicationContext());
	}

	public static SharedPreferences getUserInfoShare() {
		// Opened on the first call and kept in the static field for later calls.
		if (usershare == null) {
			usershare = getInstance().getSharedPreferences("userinfo",
					MODE_PRIVATE);
		}

		return usershare;
	}

	public static DatabaseManager getDBManager() {
		if (mDBManager == null) {
			mDBManager = new DatabaseManager();
		}
		return mDBManager;
	}

	public static FDRApplication getInstance() {
		return mInstance;
	}

	public void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCache(new UnlimitedDiscCache(cacheDir)).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 判断有无网络
	 */
	public boolean isConnected() {
		ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True if either network type reports connected; a null NetworkInfo, returned when the
		// device lacks that type, counts as disconnected.
		if ((mobNetInfo != null && mobNetInfo.isConnected())
				|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block ends the process even if finishing an activity throws.
			System.exit(0);
		}
	}

	public static Typeface getIconFont() {
		if (iconFont == null) {
			iconFont = Typeface.createFromAsset(getInstance().getAssets(),
					"fonts/iconfont.ttf");
		}
		return iconFont;
	}

	public static TypedArray getTypedArray(AttributeSet attrs) {
		// Read anew on every call, so each view gets the attributes it passes.
		return getInstance().obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
	}

	/**
	 * 获取图片真实url
	 */
	public static String getImageUrl(String photoId, int width, int height) {
		// Example: photoId "42", width 1080 and height 660 give IMAGE_SERVER_PATH +
		// "42&width=1080&height=660".
		return IMAGE_SERVER_PATH + photoId + "&width=" + width + "&height="
				+ height;
	}

	public static TaskManager getTaskManager() {
		if (mTaskManager == null) {
			mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}
}
