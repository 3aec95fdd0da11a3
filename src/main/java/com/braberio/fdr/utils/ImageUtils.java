/*
 * Bitmap helpers for an Android app: decoding from resources or files with power-of-two
 * downsampling, JPEG encoding, rounded-corner rendering, and finding image files under external
 * storage. The two reportPhoto overloads follow one path: they turn a bitmap into JPEG bytes
 * through getByteArray and build a multipart POST with user and device fields. If the network
 * check passes, they queue the POST on the application's task manager. On an OK result they read
 * data.avatarUrl from the JSON reply, then show it in the given ImageView and save it to the
 * user-info preferences on the UI thread. loadImage shares the static imageLoader and options
 * fields and rewrites options on every call.
 */
package com.braberio.fdr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ugoodtech.android.tasks.TaskManager;
import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.network.HttpRequestProcessCookieTask;
import com.braberio.fdr.network.HttpsManager;
import com.braberio.fdr.widget.Imageloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageUtils {

	/**
	 * Rebuilt by every loadImage call, so it holds the options from the latest call for all
	 * callers.
	 */
	public static DisplayImageOptions options;
	/**
	 * Fetched once when the class loads; loadImage calls init on it before each display.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * SD中存放图片根目录
	 */
	public static final String PICTURE_PATH = "/fdr/Picture/case";
	/**
	 * 从resources里获得图片资源
	 * @param act 容器Activity
	 * @param id 图片资源文件的id
	 * @return 
	 */
	public static Bitmap getBitmapFromResources(Activity act, int id) {
		Resources res = act.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		return bmp;
	}
	
	/**
	 * Decodes the file at or below width x height by sampling at a power of two, so the full-size
	 * image is never held in memory.
	 */
	public static Bitmap revitionImageSize(Context context, String path, int width,int height) throws IOException {
		FileInputStream temp1 = new FileInputStream(new File(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(temp1, null, options);
		// 要放大/缩小的倍数
		temp1.close();
		// Finds the smallest shift i at which both halved sides fit. For 4000x3000 into 1000x1000:
		// i=1 gives 2000x1500, which is too big, and i=2 gives 1000x750, which fits.
		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= width)&& (options.outHeight >> i <= height)) {
				break;
			}
			i += 1;
		}
		// A second stream is opened because the bounds pass used up and closed the first one.
		FileInputStream temp2 = new FileInputStream(new File(path));
		// 2^i turns the shift into the decoder's sample size; i=2 gives 4, so each side is a
		// quarter of the original.
		options.inSampleSize = (int) Math.pow(2, i);
		options.inJustDecodeBounds = false;
		Bitmap bitp = BitmapFactory.decodeStream(temp2, null, options);
		temp2.close();
		return bitp;
	}
	
	/**
	 * Uploads an in-memory bitmap as the "image" part, then applies the returned avatar URL to iv.
	 */
	public static void reportPhoto(final Activity context, String phoneNumber,
			Bitmap portrait, String url, final ImageView iv) {
		final HttpPost postEntity = new HttpPost(url);

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null, Consts.UTF_8);
		try {
			// getByteArray returns null for a null bitmap and JPEG bytes at quality 90 otherwise.
			byte[] mydata = getByteArray(portrait);
			reqEntity.addPart("image", new ByteArrayBody(mydata, "image/jpeg", "file"));
			reqEntity.addPart("appVersion", new StringBody(Utils.getAppVersionName(context)));
			reqEntity.addPart("clientUserId", new StringBody(phoneNumber));
			reqEntity.addPart("osType", new StringBody(Constants.OS_TYPE));
			reqEntity.addPart("osVersion", new StringBody(Build.VERSION.RELEASE));
			postEntity.setEntity(reqEntity);

			HttpRequestProcessCookieTask editClientTask = new HttpRequestProcessCookieTask(
					context, postEntity);
			editClientTask.setHttpClient(HttpsManager.getHttpsClient());
			// The task is queued only when this check returns true; otherwise the method returns
			// and nothing is sent.
			if (Utils.toastIsNetworkConnected(context)) {
				// The listener runs when task 1 finishes; for any result code other than OK it
				// does nothing.
				FDRApplication.getTaskManager().addTask(1, editClientTask,
						new TaskManager.TaskFinishListener() {
							@Override
							public void onTaskFinish(int taskId, int returnCode,
									Intent returnData, final Object extra) {
								if (returnCode == TaskManager.AsyncTask.ResultCode.OK) {
									// The reply body is read from the "Content" extra and must
									// have the form {"data":{"avatarUrl":...}}. A missing key
									// throws JSONException, which is printed, and the view and
									// preferences stay unchanged.
									final String result = returnData
											.getStringExtra("Content");
									System.out.println("result : " + result);

									try {
										final JSONObject resultJ = new JSONObject(
												result);
										final String avatarUrl = resultJ
												.getJSONObject("data")
												.getString("avatarUrl");
										
										// Posts the view update and the preference write to the
										// activity's UI thread.
										context.runOnUiThread(new Runnable() {

											public void run() {
												Imageloader.loadImage(avatarUrl, context, iv);

												//将图片地址存到SharedPreferences
												SharedPreferences share = FDRApplication.getUserInfoShare();
												SharedPreferences.Editor edit = share.edit();
												edit.putString("avatarUrl", avatarUrl);
												// commit writes the preference synchronously before
												// returning.
												edit.commit();
												
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		} catch (Exception e) {
			// An exception while building the request is printed, and the upload is dropped
			// without telling the caller.
			e.printStackTrace();
		}

	}
	
	/**
	 * Same upload as the bitmap overload, except that it first decodes the file at filepath at
	 * full size with no sampling.
	 */
	public static void reportPhoto(final Activity context, String phoneNumber,
			String filepath, String url, final ImageView iv) {
		final HttpPost postEntity = new HttpPost(url);

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null, Consts.UTF_8);
		try {

			Bitmap b = null;
			try {
				FileInputStream in = new FileInputStream(filepath);
				b = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// A failed read is printed here and leaves b null.
				e.printStackTrace();
			}
			byte[] mydata = getByteArray(b);
			// The decoded bitmap is recycled once its JPEG bytes exist, because only the bytes are
			// needed after this.
			b.recycle();

			reqEntity.addPart("image", new ByteArrayBody(mydata, "image/jpeg",
					"file"));

			reqEntity.addPart("clientUserId", new StringBody(phoneNumber));

			reqEntity.addPart("appVersion", new StringBody(Utils.getAppVersionName(context)));

			reqEntity.addPart("osType", new StringBody(Constants.OS_TYPE));
			reqEntity.addPart("osVersion", new StringBody(Build.VERSION.RELEASE));
			postEntity.setEntity(reqEntity);

			HttpRequestProcessCookieTask editClientTask = new HttpRequestProcessCookieTask(
					context, postEntity);
			editClientTask.setHttpClient(HttpsManager.getHttpsClient());
			if (Utils.toastIsNetworkConnected(context)) {
				FDRApplication.getTaskManager().addTask(1, editClientTask,
						new TaskManager.TaskFinishListener() {
							@Override
							public void onTaskFinish(int taskId, int returnCode,
									Intent returnData, final Object extra) {
								if (returnCode == TaskManager.AsyncTask.ResultCode.OK) {
									final String result = returnData
											.getStringExtra("Content");
									System.out.println("result : " + result);

									try {
										final JSONObject resultJ = new JSONObject(
												result);
										final String avatarUrl = resultJ
												.getJSONObject("data")
												.getString("avatarUrl");

										context.runOnUiThread(new Runnable() {
											public void run() {
												Imageloader.loadImage(avatarUrl, context, iv);
												
												//将图片地址存到SharedPreferences
												SharedPreferences share = FDRApplication.getUserInfoShare();
												SharedPreferences.Editor edit = share.edit();
												edit.putString("avatarUrl", avatarUrl);
												edit.commit();
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * bitmap转byte
	 * @param bmpObj
	 * @return
	 */
	public static byte[] getByteArray(Bitmap bmpObj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// outputstream
		byte[] data = null;
		// A null bitmap yields a null array, not an empty one.
		if (bmpObj != null) {
			bmpObj.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			data = baos.toByteArray();// 取出压缩后的数据
		}
		return data;
	}
	
	/**
	 * 图片加载 universal-image
	 * @param url
	 * @param iv
	 */
	public static void loadImage(String url, ImageView iv, Context mContext) {

		// Configures the loader with the default settings before every display.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// The same placeholder shows while loading, for an empty URI and on failure. With memory
		// and disk caching off, each call downloads again. RGB_565 uses 2 bytes per pixel instead
		// of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.empty_photo)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.empty_photo)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)// 设置下载的图片是否CACHE在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 压缩，降低质量
		imageLoader.displayImage(url, iv, options);
	}
	
	/**
	 * 转换为圆角
	 * @param bitmap
	 * @return
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output;
		try {
			// The output is ARGB_8888 because the rounded corners need an alpha channel.
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()));
			final float roundPx = 14;
			paint.setAntiAlias(true);
			// Clears the canvas to fully transparent, so pixels outside the rounded shape stay
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// Paints an opaque mask with a 14 px corner radius, sized to the whole bitmap.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// With SRC_IN, the source bitmap is kept only where the mask is already opaque, so the
			// corners stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, rect, paint);
		} catch (Exception e) {
			// On any failure the input bitmap is returned unchanged, so the caller always gets a
			// bitmap back.
			output = bitmap;
		}
		
		return output;
	}
	
	/**
	 * 图片地址转化为本地地址
	 * @param imgPath
	 * @return
	 */
	public static String getImagePath(String imgPath) {
			// Keeps only the part after the last '/'. "a/b/c.png" becomes "c.png", and a name with
			// no '/' is kept whole because the index is -1.
			int index = imgPath.lastIndexOf("/");
			String imgName = imgPath.substring(index+1);
			String sdCardPath = Environment.getExternalStorageDirectory().getPath();
			String folder = sdCardPath + "/com.braberio.fdr/header/";
			File file = new File(folder);
			// Creating the folder is a side effect, so the returned path always has an existing
			// parent directory.
			if(!file.exists()){//如果文件夹不存在则创建 
				file.mkdirs() ; 
			} 
			// The result is "<external storage>/com.braberio.fdr/header/<name>"; the file itself
			// is not created.
			imgPath = folder + imgName;
		return imgPath;
	}

	/**
	 * 读取sd卡中的图片文件列表
	 * 
	 * @return
	 */
	public static List<String> getImagePathFromSD() {
		// 图片列表
		List<String> imagePathList = new ArrayList<String>();
		// 得到sd卡内图片
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ "com.braberio.fdr"
				+ "/download/images/";

		File mfile = new File(sdCardPath);
		// 得到目录下指定文件格式的文件列表
		File[] files = mfile.listFiles();
		// listFiles returns null when the directory does not exist or cannot be read; then the
		// empty list is returned.
		if (null == files || files.length <= 0)
			return imagePathList;
		else {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (checkIsImageFile(f.getPath())) {
					imagePathList.add(f.getPath());
				}
			}
		}
		return imagePathList;
	}

	/**
	 * 检查扩展名得到图片格式的文件
	 * 
	 * @param filename
	 * @return
	 */
	private static boolean checkIsImageFile(String filename) {
		// Takes the text after the last '.' in lower case, so "photo.JPG" gives "jpg" and matches.
		// With no dot, the whole path is compared.
		String FileEnd = filename.substring(filename.lastIndexOf(".") + 1,
				filename.length()).toLowerCase();
		if (FileEnd.equals("jpg") || FileEnd.equals("gif")
				|| FileEnd.equals("png") || FileEnd.equals("jpeg")
				|| FileEnd.equals("bmp")) {
			return true;
		} else {
			return false;
		}
	}

		
}
