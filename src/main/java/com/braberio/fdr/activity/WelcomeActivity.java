/*
 * Splash screen that shows an optional cached advertisement image and a three-second countdown
 * before opening the main screen. With a network connection it first requests the advertisement
 * list. parseData compares the first entry's image URL with the one stored in the 'pictureURL'
 * preferences; on a new URL it clears the image folder and downloads the image on a background
 * thread, recording URL and photo only after the file exists. Without a connection, on a failed
 * request or on a malformed reply, initAdv runs straight away. initAdv displays whatever image the
 * preferences point to and starts the countdown, whose end opens the main screen and finishes this
 * one.
 */
package com.braberio.fdr.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.utils.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends TaskActivity implements View.OnClickListener {

	private TextView tv_time;
	private ImageView iv_activity_welcome;
	private ImageView iv_activity_adv;
	private FrameLayout fl_adv;
	private String url =FDRApplication.SERVER_PATH
			+ "advertisement/getAdvertisement";
	final handler mHandler=new handler();
	/**
	 * Holds 'url' and 'photo' of the last fully downloaded advertisement image; an empty 'url'
	 * means none is shown.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Countdown to the main screen, cancelled in onDestroy.
	 */
	private CountDownTimer count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		sharedPreferences = getSharedPreferences("pictureURL",
				Context.MODE_PRIVATE);
		initView();
		initData();
	}
	
	private void initData() {
		if(Utils.isNetworkConnected(this)){
			HashMap<String, String> mMap=new HashMap<String, String>();
			// The result arrives in parseData or parseError, each of which ends in initAdv for
			// this request, so the countdown starts once the request settles.
			onAddTaskGet(Constants.REQREST_GET_ADV, mMap, url, context);
			
		}else{
			initAdv();
		}
		
	}

	@Override
	public void parseData(int requestCode, JSONObject responsePost) {

		try {
			if (requestCode == Constants.REQREST_GET_ADV) {
				// Only the first advertisement is used; its image URL is sized to the window width
				// and height.
				JSONArray array = responsePost.getJSONArray("data");
				if(array.length()>0){
					final String photo=array.getJSONObject(0).getString("photo");
					final String pictureURL=FDRApplication.getImageUrl(photo, FDRApplication.winWidth, FDRApplication.winHeight);
					String url=sharedPreferences.getString("url", "");
					//图片不存在,直接下载
					if(url.equals("")){
						// No image recorded yet. Clear the folder, then download in the
						// background and record the URL.
						Utils.deleteDirectory(Utils.getPath());
						final File file=Utils.getImageName(pictureURL,photo);
						Thread thread=new Thread(){
							@Override
							public void run() {
								// The URL is saved only once the image is on disk, so a failed or
								// cut-off download is tried again on the next launch. initAdv on
								// this launch finds no URL yet and shows the ad on a later one.
								Utils.getNetBitmap(pictureURL,file,WelcomeActivity.this);
								if(file.exists()){
									SharedPreferences.Editor editor=sharedPreferences.edit();
									editor.putString("url", pictureURL);
									editor.putString("photo", photo);
									editor.commit();
								}
							}
						};
						
						thread.start();
						
						
					}else{
						//如果新数据的图片路径与老数据不同则删除老数据。
						if(!url.equals(pictureURL)){
							//删除目录
							Utils.deleteDirectory(Utils.getPath());
							// The new image replaces the old one as on a first download: the old
							// URL stays in the preferences until the new file exists.
							final File file=Utils.getImageName(pictureURL,photo);
							Thread thread=new Thread(){
								@Override
								public void run() {
									//下载数据
									Utils.getNetBitmap(pictureURL,file,WelcomeActivity.this);
									//下载成功后保存图片地址
									if(file.exists()){
										SharedPreferences.Editor editor=sharedPreferences.edit();
										editor.putString("url", pictureURL);
										editor.putString("photo", photo);
										editor.commit();
									}
								}
							};
							
							thread.start();
							
						}
					}
				}else{
					// An empty list removes any cached image and its record, so initAdv hides the
					// advertisement view.
					Utils.deleteDirectory(Utils.getPath());
					sharedPreferences.edit().clear().commit();
				}
				// Runs while any download thread may still be working, so this launch shows the
				// image recorded before it.
				initAdv();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without the data array or a photo still goes on with the countdown.
			initAdv();
		}
	}

	@Override
	public void parseError(int requestCode, VolleyError error) {
		super.parseError(requestCode, error);
		// A failed request goes on with the countdown as an offline start does.
		initAdv();
	}

	private void initAdv() {
		// Read once here and captured by the UI-thread runnable, whichever thread calls initAdv.
		final String url=sharedPreferences.getString("url","");
		final String photo=sharedPreferences.getString("photo", "");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!url.equals("")) {
					iv_activity_adv.setVisibility(View.VISIBLE);
					// If no bitmap comes back, the view is still made visible but keeps its
					// current content.
					Bitmap bitmap = Utils.getBitmap(url, photo);
					if (bitmap != null) {
						iv_activity_adv.setImageBitmap(bitmap);
					}
					
				}else{
					iv_activity_adv.setVisibility(View.GONE);
				}
				getCode();		
			}
		});
		
	}

	private void initView() {
		iv_activity_welcome = (ImageView) findViewById(R.id.iv_activity_welcome);
		fl_adv = (FrameLayout) findViewById(R.id.fl_adv);
		iv_activity_adv=(ImageView) findViewById(R.id.iv_activity_adv);
		tv_time=(TextView) findViewById(R.id.tv_time);
	}
	/**
	 * Any message it receives opens the main screen and finishes this one, as the countdown's end
	 * does.
	 */
	class handler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(WelcomeActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		};
	}
	private void getCode() {
		// 3030 ms with 1000 ms ticks shows 3, then 2, then 1 before onFinish, since each remaining
		// time is divided by 1000 and truncated.
		count = new CountDownTimer(3030, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				tv_time.setText(millisUntilFinished / 1000 + "");
			}
			
			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(WelcomeActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();						
						count.cancel();
					}
				});
			}
		};
		count.start();

	}
	@Override
	protected void onDestroy() {
		// Leaving the screen before the countdown ends must not open the home screen.
		if(count!=null){
			count.cancel();
		}
		System.gc();
		// The cast expects the image view to hold a BitmapDrawable or nothing; a null drawable
		// leads to the drawing-cache branch, which recycles the view's cached bitmap instead.
		Drawable welcomeDrawable=iv_activity_welcome.getDrawable();
		BitmapDrawable welcomeBitmapDrawable=(BitmapDrawable ) welcomeDrawable;
		if(welcomeBitmapDrawable!=null){
			Bitmap bitmap=welcomeBitmapDrawable.getBitmap();
			bitmap.recycle();
		}else {
			iv_activity_welcome.setDrawingCacheEnabled(true);
			Bitmap bmp = iv_activity_welcome.getDrawingCache();
		     if(bmp != null) {  
		        iv_activity_welcome.setDrawingCacheEnabled(false);  
		        bmp.recycle();  
		        
		    } 
			
		}
		// The advertisement view is released the same way, whether or not an image was ever set.
		Drawable advDrawable=iv_activity_adv.getDrawable();
		BitmapDrawable advBitmapDrawable=(BitmapDrawable ) advDrawable;
		if(advBitmapDrawable!=null){
			Bitmap bitmap=advBitmapDrawable.getBitmap();
			bitmap.recycle();
		}else {
			iv_activity_adv.setDrawingCacheEnabled(true);
			Bitmap bmp = iv_activity_adv.getDrawingCache();
		     if(bmp != null) {  
		        iv_activity_adv.setDrawingCacheEnabled(false);  
		        bmp.recycle();  
		        
		    } 
			
		}
		super.onDestroy();
	}

}
