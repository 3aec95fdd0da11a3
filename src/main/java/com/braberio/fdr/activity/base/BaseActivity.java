/*
 * Base screen that all activities extend to share lifecycle bookkeeping, a header bar, a progress
 * view and a notification banner inside the layout. Each activity is added to a static list in
 * onCreate and registers its own home-key receiver; onDestroy undoes both, and exit() finishes
 * every activity still listed. A home-key press arrives as a close-system-dialogs broadcast; it
 * sets a flag in the "config" preferences and ends the process. showToast slides a message banner
 * into view for two seconds when the layout has one, and otherwise falls back to a system Toast.
 */
package com.braberio.fdr.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.fdr.R;

import java.util.ArrayList;

/**
 * Activity 基类
 */
@SuppressLint("ResourceAsColor")
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the most recently created activity; each onCreate overwrites it.
	 */
	public static Context context;
	protected static String sdkUrl;
	public View mProgressView;
	protected static ArrayList<Activity> ActivityManager = new ArrayList<Activity>();
	public ImageButton btn_back;
	public TextView title;
	public ProgressBar progressBar;
	public SharedPreferences share;
	public TextView nofication;
	/**
	 * When true, showProgress and hideProgress leave mProgressView alone so that a subclass can
	 * control it.
	 */
	public boolean mHandleProgressExternal = false;
	public Handler mHandler = new Handler();
	
	private Animation animShow;
	private Animation animHide;
	private HomeKeyEventBroadCastReceiver homeKeyReceiver = new HomeKeyEventBroadCastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers every living activity so that exit() can finish all of them; onDestroy takes it
		// out again.
		ActivityManager.add(this);
		context = this;

		// The home-key receiver writes to this same "config" file.
		share = getSharedPreferences("config", Context.MODE_PRIVATE);
		
		initAnim();
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * notification bar slide animations
	 */
	private void initAnim() {
		// animShow moves the view from its own place up by its full height, sliding it out of
		// sight. animHide starts one height above and moves down into place, sliding the view in.
		// showToast uses animHide to bring the banner in and animShow to take it away.
		animShow = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
			animShow.setDuration(500);
			
		animHide = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0f);
			animHide.setDuration(500);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; each activity owns its own receiver instance.
		unregisterReceiver(homeKeyReceiver);
		ActivityManager.remove(this);
		super.onDestroy();
	}

	/**
	 * The subclass must assign btn_back and title before calling this. Only View.VISIBLE has an
	 * effect; any other value leaves that view unchanged.
	 */
	public void initHeadBar(int backShow, int titleShow, String titleText) {
		if (backShow == View.VISIBLE) {
			btn_back.setOnClickListener(this);
			btn_back.setVisibility(backShow);
		}

		if (titleShow == View.VISIBLE) {
			title.setText(titleText);
			title.setVisibility(titleShow);
		}
	}

	/**
	 * finish() only schedules destruction, so the removals in onDestroy run after this loop ends.
	 * The list is therefore not changed while it is being iterated.
	 */
	protected void exit() {
		for (Activity ativity : ActivityManager) {
			ativity.finish();
		}
	}

	/**
	 *show toast and hide progress
	 */
	public void createUiThread(String msg) {
		showToast(this, msg);
		hideThisProgress();
	}

	public void hideThisProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	/**
	 * mProgressView must be assigned before this is called, unless progress is handled externally.
	 */
	public void hideProgress() {
		if (!mHandleProgressExternal) {
			mProgressView.setVisibility(View.GONE);
		}
	}

	public void showProgress() {
		if (!mHandleProgressExternal) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}

	public boolean handleProgressExternal() {
		return mHandleProgressExternal;
	}

	public void setHandleProgressExternal(boolean external) {
		mHandleProgressExternal = external;
	}

	protected void updateToNewVersion() {

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * As an inner class, the receiver uses the enclosing activity's preferences and exit(). Every
	 * live activity registers one, so a single home press reaches each of them; the first one to
	 * run ends the process.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The reason extra separates home-key presses from recent-apps presses. A missing
				// reason is ignored, and a recent-apps press does nothing.
				if (reason != null) {

					if (reason.equals(SYSTEM_HOME_KEY)) {
						SharedPreferences share = getSharedPreferences(
								"config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = share.edit();
						editor.putBoolean("ClickHome", true);
						// commit() writes synchronously, so the flag is stored before System.exit
						// stops the process.
						editor.commit();
						exit();
						System.exit(0);

					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
					}
				}
			}
		}
	}

	/**
	 * The context is used only for the Toast fallback; the banner is looked up in this activity's
	 * own layout.
	 */
	public void showToast(Context context, String msg) {

		final Context toastContext = context;
		final String str = msg;
		
		runOnUiThread(new Runnable() {
            public void run() {
        		nofication = (TextView) findViewById(R.id.nofication);
        		
            	if (nofication != null) {
        				nofication.setText(str);
        				nofication.setVisibility(View.VISIBLE);
        					
        				nofication.clearAnimation();
        				nofication.startAnimation(animHide);
        				// animHide is shared across calls, so each call replaces the listener that
        				// the previous call set.
        				animHide
        						.setAnimationListener(new Animation.AnimationListener() {

        							@Override
        							public void onAnimationStart(Animation animation) {
        							}

        							@Override
        							public void onAnimationRepeat(Animation animation) {
        							}

        							@Override
        							public void onAnimationEnd(Animation animation) {

        								// The two-second hold runs on a separate thread so the UI
        								// thread is not blocked. The slide-out is posted back to
        								// the UI thread because views may only be changed there.
        								new Thread(new Runnable() {
        									public void run() {
        										try {
        											Thread.sleep(2000);
        										} catch (InterruptedException e) {
        											e.printStackTrace();
        										}

        										runOnUiThread(new Runnable() {
        											public void run() {
        												nofication.clearAnimation();
        												nofication
        														.startAnimation(animShow);
        												animShow
        														.setAnimationListener(new Animation.AnimationListener() {

        															@Override
        															public void onAnimationStart(
        																	Animation animation) {
        															}

        															@Override
        															public void onAnimationRepeat(
        																	Animation animation) {
        															}

        															@Override
        															public void onAnimationEnd(
        																	Animation animation) {
        																// The banner is hidden only after the slide-out
        																// finishes, so it stays visible while it moves away.
        																nofication
        																		.setVisibility(View.GONE);
        															}
        														});

        											}
        										});
        									}
        								}).start();

        							}
        						});
        			}
            	else
            		Toast.makeText(toastContext, str, Toast.LENGTH_SHORT).show();
            }});
		
	}
	
	public void showToast(Context context, int resId) {
		showToast(context, getResources().getString(resId));
	}
}
