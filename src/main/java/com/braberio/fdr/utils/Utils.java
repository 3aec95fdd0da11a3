/*
 * Static helpers for network state, the version name, dp-to-pixel conversion and directory
 * handling, plus a cache for the welcome-page ad image. getImageName maps a url and photo id to a
 * file under cacheDir/welcome. getNetBitmap downloads into that file on a worker thread, and
 * getBitmap decodes it later, returning null until the download has finished.
 */
package com.braberio.fdr.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.braberio.fdr.application.FDRApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通用工具：网络状态、版本名、尺寸换算、目录操作，以及欢迎页广告图片的缓存
 */
public class Utils {

	/**
	 * 判断有无网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, and the check below
		// treats that as offline.
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 判断有无网络，没有网络时提示用户
	 */
	public static boolean toastIsNetworkConnected(Context context) {
		if (isNetworkConnected(context)) {
			return true;
		}
		Toast.makeText(context, "没有连接网络", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 获取版本名
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 创建目录，目录已存在或创建成功时返回 true
	 */
	public static boolean createDir(String path) {
		File dir = new File(path);
		// isDirectory is checked first because mkdirs returns false for a directory that already
		// exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 删除目录及其中所有文件
	 */
	public static void deleteDirectory(String path) {
		deleteDirectorySon(path);
		// The directory is deleted only after its contents, since File.delete fails on a directory
		// that is not empty.
		new File(path).delete();
	}

	/**
	 * 删除目录中所有文件和子目录，保留目录本身
	 */
	public static void deleteDirectorySon(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Recursing through deleteDirectory empties each subdirectory before removing it.
				deleteDirectory(file.getPath());
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 欢迎页广告图片的缓存目录
	 */
	public static String getPath() {
		return new File(FDRApplication.cacheDir, "welcome").getPath();
	}

	/**
	 * 广告图片在缓存目录中的文件，文件名由图片 id 和地址得出
	 */
	public static File getImageName(String url, String photo) {
		// The url's hash in hex keeps the same photo id from different urls apart; for example a
		// hashCode of -1 becomes "ffffffff".
		return new File(getPath(), photo + "_" + Integer.toHexString(url.hashCode()));
	}

	/**
	 * 下载图片到 file（在子线程中调用），失败时 file 不存在
	 */
	public static void getNetBitmap(String url, File file, Context context) {
		createDir(file.getParent());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// getInputStream throws an IOException for an error status of 400 or above, and that
			// reaches the catch that deletes the file.
			conn = (HttpURLConnection) new URL(url).openConnection();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// 下载失败时不留下残缺的文件
			file.delete();
		} finally {
			try {
				// The streams are closed whether or not the copy succeeded, and the connection is
				// released after them.
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 读取已下载的广告图片，没有时返回 null
	 */
	public static Bitmap getBitmap(String url, String photo) {
		File file = getImageName(url, photo);
		if (!file.exists()) {
			return null;
		}
		// decodeFile returns null for a file it cannot decode, so callers get null for both a
		// missing and a broken image.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
