/*
 * Shows one event (a Building taken from the "action" intent extra) as a swipeable photo gallery.
 * Each page gets its own caption and text colour. The screen also has buttons to sign up, pay,
 * comment and share. onCreate sets up the views, asks the server for this user's signup and
 * payment status, fills the first page and builds the pager. onResume sends the status request
 * again, so it runs twice on first start. parseData turns the status response into button states,
 * and an event whose end time has passed always has signup disabled. Sharing goes through ShareSDK
 * with this activity as the callback; shareType records the chosen platform for onComplete.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.adapter.ActionDetailsAdapter;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Building;
import com.braberio.fdr.model.Photo;
import com.braberio.fdr.widget.DbtnLinster;
import com.braberio.fdr.widget.HackyViewPager;
import com.braberio.fdr.widget.IconFontTextView;
import com.braberio.fdr.widget.MyDialogPay;
import com.braberio.fdr.widget.MyDialogTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面
 */
public class ActionDetailsActivity extends TaskActivity implements
		PlatformActionListener {

	private IconFontTextView tv_back, tv_recommend, tv_chat, tv_share;
	private TextView tv_title, tv_content, tv_size, tv_count;
	private HackyViewPager pager;
	private ActionDetailsAdapter adapter;
	private List<ImageView> views;

	private Animation animShow, animHide;
	private RelativeLayout rl_hide;

	/**
	 * When this is null, onCreate sets up no views and onResume sends no request.
	 */
	private Building action;
	private IconFontTextView tv_edit, tv_price, tv_image_count;

	/**
	 * parseData fills these; the text "null" is treated as "no registration" or "no payment
	 * order".
	 */
	private String registrationId;
	private String paymentOrderId;
	private String title, content, photourl;
	private List<Photo> photos;
	/**
	 * Status endpoint used by initIs.
	 */
	private String url = FDRApplication.SERVER_PATH + "activity/getActivity";
	private boolean isrecommend;
	/**
	 * These stay null until the status response is parsed; toPay shows them and passes price on to
	 * PayActivity.
	 */
	private String discountPrice;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_details);
		Intent intent = getIntent();
		action = (Building) intent.getSerializableExtra("action");
		isrecommend = intent.getBooleanExtra("isrecommend", false);
		// The list must exist before initViewPager fills it.
		views = new ArrayList<ImageView>();
		// initAnim must run before show() or hide() can be used.
		initAnim();
		if (action != null) {
			photos = action.getPhotos();
			// initView must come before initData and parseData, because both write to the views it
			// looks up.
			initView();
			initIs();
			initData(0);
			initViewPager();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (action != null) {
			// Runs again after returning from signup or payment screens, so the button states
			// reflect the latest server status.
			initIs();
		}
	}

	/**
	 * 判断是否报名和是否支付的状态
	 */
	private void initIs() {
		// With no logged-in user, no request is sent, and the buttons keep the state initView gave
		// them.
		if (FDRApplication.userId != null) {// 网络请求判断状态
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("activityId", action.getActivityId());
			mMap.put("clientUserId", FDRApplication.userId);
			onAddTaskGet(Constants.REQREST_GET_BUILDING, mMap, url, context);
		}
	}

	/**
	 * 解析数据
	 */
	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		if (requestCode == Constants.REQREST_GET_BUILDING) {
			try {
				// If a key is missing, a JSONException is thrown and logged, and no button is
				// changed.
				JSONObject object = responsePost.getJSONObject("data");
				registrationId = object.getString("registrationId");
				paymentOrderId = object.getString("paymentOrderId");
				discountPrice = object.getString("discountPrice");
				price = object.getString("price");
				// The view changes are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// No registration means signup is enabled; otherwise the label changes to
						// already-signed-up and the button is greyed out.
						if (registrationId.equals("null")) {
							tv_edit.setEnabled(true);
							tv_edit.setBackgroundResource(R.drawable.btn_dot_normal);
							tv_edit.setTextColor(getResources()
									.getColorStateList(
											R.drawable.bt_tv_mian));
						} else {
							tv_edit.setText(getResources().getString(
									R.string.tv_yibaoming));
							tv_edit.setEnabled(false);
							tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
							tv_edit.setTextColor(Color.parseColor("#878787"));
						}
						// Pay is enabled only when there is no payment order and a price exists.
						// For example, "null"/"99" enables it, while "null"/"null" or "P1"/"99"
						// disables it.
						if (paymentOrderId.equals("null") && !price.equals("null")) {
							tv_price.setEnabled(true);
							tv_price.setBackgroundResource(R.drawable.btn_dot_normal);
							tv_price.setTextColor(getResources()
									.getColorStateList(
											R.drawable.bt_tv_mian));
						} else {
							tv_price.setEnabled(false);
							tv_price.setBackgroundResource(R.drawable.btn_dot_pressed);
							tv_price.setTextColor(Color.parseColor("#878787"));
						}
						// This runs after the registration branch, so an ended event disables
						// signup even when registrationId is "null".
						SimpleDateFormat sim = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							// If the end time does not match this pattern, a ParseException is
							// logged and signup keeps the state set above.
							Date end = sim.parse(action.getEndTime());
							Date date = new Date();
							boolean ended = end.before(date);
							if (ended) {
								tv_edit.setEnabled(false);
								tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
								tv_edit.setTextColor(Color.parseColor("#878787"));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the overlay for the photo at position; onPageSelected calls it on every page change.
	 */
	private void initData(int position) {
		// On the first call from onCreate the adapter does not exist yet, so only later page
		// changes set its flag.
		if (adapter != null) {
			adapter.flag = true;
		}
		// Each page change cancels any running show or hide animation and shows the overlay again.
		rl_hide.clearAnimation();
		rl_hide.setVisibility(View.VISIBLE);
		title = action.getName();
		// Captions, counters and colours are set only when photos exist; with none, even the title
		// stays unset.
		if (action.getPhotos() != null && action.getPhotos().size() > 0) {
			content = action.getPhotos().get(position).getDescription();
			// photos and action.getPhotos() are the same list, assigned in onCreate. photourl is
			// later used as the image for Moments and Weibo shares.
			photourl = FDRApplication.getImageUrl(photos.get(position)
					.getPhoto(), FDRApplication.winWidth,
					FDRApplication.winHeight);
			// For position 2 of 5 photos, the counter reads "3" followed by "/5".
			tv_count.setText("/" + action.getPhotos().size());
			tv_title.setText(title);
			tv_content.setText(content);
			tv_size.setText((position + 1) + "");
			// Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
			// One photo's colour is applied to all six overlay texts.
			tv_count.setTextColor(Color.parseColor(action.getPhotos()
					.get(position).getColor()));
			tv_title.setTextColor(Color.parseColor(action.getPhotos()
					.get(position).getColor()));
			tv_content.setTextColor(Color.parseColor(action.getPhotos()
					.get(position).getColor()));
			tv_size.setTextColor(Color.parseColor(action.getPhotos()
					.get(position).getColor()));
			tv_recommend.setTextColor(Color.parseColor(action.getPhotos()
					.get(position).getColor()));
			tv_image_count.setTextColor(Color.parseColor(action.getPhotos()
					.get(position).getColor()));
		}

		if (position == 0 && isrecommend) {// 第0个才显示推荐
			tv_recommend.setVisibility(View.VISIBLE);
		} else {
			tv_recommend.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 行为跳转
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Handles extras on an intent delivered to this existing instance. Each of the three cases
		// is checked separately, so one intent can trigger several of them.
		super.onNewIntent(intent);
		String message = intent.getStringExtra("message");// 报名成功
		int loginFlag = intent.getIntExtra("loginFlag", 0);// 登录成功了
		String paymessage = intent.getStringExtra("paymessage");// 支付
		if (message != null && message.equals("success")) {
			showToast(context, "报名成功");
			tv_edit.setEnabled(false);
			tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
			tv_edit.setTextColor(Color.parseColor("#878787"));
		}
		// 2 is the loginFlag value that isLogin puts on the login intent.
		if (loginFlag == 2) {
			showToast(getApplicationContext(), "登录成功");
		}
		// Any non-null paymessage is shown as-is and disables pay, whatever its text.
		if (paymessage != null) {
			showToast(getApplicationContext(), paymessage);
			tv_price.setEnabled(false);
			tv_price.setBackgroundResource(R.drawable.btn_dot_pressed);
			tv_price.setTextColor(Color.parseColor("#878787"));
		}
	}

	private void initAnim() {
		animShow = AnimationUtils.loadAnimation(this, R.anim.show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.hide);
	}

	/**
	 * The view is set to GONE only when the animation ends, so the fade can be seen first. The
	 * listener is set again on the shared animHide each time, replacing the previous one.
	 */
	public void hide() {
		rl_hide.clearAnimation();
		rl_hide.startAnimation(animHide);
		animHide.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				ActionDetailsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rl_hide.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Visibility is set at once, so the show animation plays on a visible view.
	 */
	public void show() {
		rl_hide.clearAnimation();
		rl_hide.startAnimation(animShow);
		rl_hide.setVisibility(View.VISIBLE);
	}

	private void initView() {
		tv_back = (IconFontTextView) findViewById(R.id.tv_back);
		tv_content = (TextView) findViewById(R.id.tv_activity_plan_details_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pager = (HackyViewPager) findViewById(R.id.vp_activity_plan_details_main);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_recommend = (IconFontTextView) findViewById(R.id.tv_recommend);
		tv_share = (IconFontTextView) findViewById(R.id.tv_share);
		tv_chat = (IconFontTextView) findViewById(R.id.tv_chat);
		tv_edit = (IconFontTextView) findViewById(R.id.tv_edit);
		tv_price = (IconFontTextView) findViewById(R.id.tv_price);
		tv_image_count = (IconFontTextView) findViewById(R.id.tv_image_count);
		rl_hide = (RelativeLayout) findViewById(R.id.rl_hide);

		// Clicks go to onClick; tv_recommend and tv_image_count have no listener.
		tv_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_chat.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_price.setOnClickListener(this);

		// Lets a long photo description scroll inside its TextView.
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The same end-time check as in parseData, so an ended event has signup disabled even
		// before a status response arrives or when no user is logged in.
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date end = sim.parse(action.getEndTime());
			Date date = new Date();
			boolean ended = end.before(date);
			if (ended) {
				tv_edit.setEnabled(false);
				tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
				tv_edit.setTextColor(Color.parseColor("#878787"));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void initViewPager() {
		// One ImageView per photo, none when the action has no photo list. The adapter gets this
		// same list, so its size equals the number of photos.
		for (int i = 0; photos != null && i < photos.size(); i++) {
			ImageView iv = new ImageView(this);// 初始化ImageView
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(iv);
		}
		// views is the list built in the loop above and photos is the action's photo list.
		adapter = new ActionDetailsAdapter(this, photos, views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The first page was already filled by initData(0) in onCreate.
		pager.setCurrentItem(0);
	}

	/**
	 * 分享
	 */
	private int shareType = 0;

	/**
	 * Opens a full-screen share popup linking to the event page by activityId. Each option sets
	 * shareType (1 WeChat, 2 Moments, 3 Weibo), shows progress, starts the share and closes the
	 * popup. The progress is hidden again in onCancel, onComplete or onError.
	 */
	private void showShare() {
		final String shareUrl = FDRApplication.SERVER_PATH
				+ "house-detail.jsp?activityId=" + action.getActivityId();

		View view = LayoutInflater.from(context).inflate(R.layout.share_page,
				null);
		final PopupWindow pw = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Button btn = (Button) view.findViewById(R.id.cancel);
		ImageView tv_weixin = (ImageView) view.findViewById(R.id.tv_img_weixin);
		ImageView tv_wechatmoments = (ImageView) view
				.findViewById(R.id.tv_img_friend);
		ImageView tv_sinaweibo = (ImageView) view
				.findViewById(R.id.tv_img_weibo);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		tv_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareType = 1;
				showProgressBar();
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				sp.setText("为您推荐活动【" + title + "】");
				// WeChat friends get a fixed app icon, while Moments and Weibo get the current
				// page's photo URL from initData.
				sp.setImageUrl(FDRApplication.SERVER_PATH + "styles/appIcon.jpg");
				sp.setUrl(shareUrl);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK
						.getPlatform(ActionDetailsActivity.this, Wechat.NAME);
				wechat.setPlatformActionListener(ActionDetailsActivity.this); // 设置分享事件回调
				// 执行图文分享
				wechat.share(sp);
				pw.dismiss();
			}
		});

		tv_wechatmoments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareType = 2;
				showProgressBar();
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				sp.setText("为您推荐活动【" + title + "】");
				sp.setImageUrl(photourl);
				sp.setUrl(shareUrl);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK
						.getPlatform(ActionDetailsActivity.this,
								WechatMoments.NAME);
				wechat.setPlatformActionListener(ActionDetailsActivity.this); // 设置分享事件回调
				// 执行图文分享
				wechat.share(sp);
				pw.dismiss();
			}
		});

		tv_sinaweibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareType = 3;
				showProgressBar();
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				// For Weibo the link is added to the text itself, and no SHARE_WEBPAGE type is
				// set.
				sp.setText("为您推荐活动【" + title + "】" + shareUrl);
				sp.setUrl(shareUrl);
				sp.setImageUrl(photourl);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(ActionDetailsActivity.this);
				// 执行图文分享
				weibo.share(sp);
				pw.dismiss();
			}
		});
		// The popup is anchored to the share button's window, at the bottom.
		pw.showAtLocation(tv_share, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Only onPageSelected does any work; it refreshes the overlay for the new page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			initData(position);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_share:
			showShare();
			break;
		case R.id.tv_chat:
			Intent intent = new Intent(this, CommentActivity.class);
			// The comment screen is keyed by buildingId, not activityId.
			intent.putExtra("buildingId", action.getBuildingId());
			startActivity(intent);
			break;
		case R.id.tv_edit:
			Intent signupIntent = new Intent(this, SignupActivity.class);
			Bundle bundle = new Bundle();
			// Signup receives the whole action plus flag 2.
			bundle.putSerializable("action", action);
			signupIntent.putExtras(bundle);
			signupIntent.putExtra("flag", 2);
			startActivity(signupIntent);
			break;
		case R.id.tv_price:
			// If no user is logged in, isLogin shows a prompt and returns false, so the pay dialog
			// does not open.
			if (isLogin()) {
				toPay();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 判断是否登录，未登录时提示去登录
	 */
	private boolean isLogin() {
		// Returns at once; the prompt stays open. Confirming it opens the login screen with
		// loginFlag 2, which onNewIntent recognises.
		boolean isLoggedIn = false;
		if (FDRApplication.userId != null) {
			isLoggedIn = true;
		} else {
			final MyDialogTextView dialog = new MyDialogTextView(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setText(getResources().getString(R.string.prompt), "您还没有登录，现在登录？");
			dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
			dialog.setBt_ok_text(getResources().getString(R.string.ok));
			dialog.setCancle_linster(new DbtnLinster() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOk_linster(new DbtnLinster() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActionDetailsActivity.this,
							UserLoginActivity.class);
					intent.putExtra("loginFlag", 2);
					startActivity(intent);
					dialog.dismiss();
					overridePendingTransition(R.anim.push_up_in,
							R.anim.my_alpha_action);
				}
			});
			dialog.show();
		}
		return isLoggedIn;
	}

	/**
	 * 支付
	 */
	private void toPay() {
		// Confirms the prepayment. With price "99" and discountPrice "500", the message says
		// paying 99 yuan in advance offsets 500 yuan of the purchase. Confirming opens PayActivity
		// with the activityId, the price text and from 0.
		final MyDialogPay dialog = new MyDialogPay(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), "预付" + price
				+ "元可抵扣" + discountPrice + "元购房款");
		dialog.setBt_cancle_text(getResources().getString(R.string.cancel));
		dialog.setBt_ok_text(getResources().getString(R.string.ok));
		dialog.setCancle_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk_linster(new DbtnLinster() {
			@Override
			public void onClick(View v) {
				Intent payIntent = new Intent(ActionDetailsActivity.this,
						PayActivity.class);
				payIntent.putExtra("activityId", action.getActivityId());
				payIntent.putExtra("price", price);
				payIntent.putExtra("from", 0);
				startActivity(payIntent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Releases the adapter's bitmaps before the activity is torn down.
			adapter.distoryBitMap();
		}
		super.onDestroy();
	}

	/**
	 * Share callbacks post their UI work to the UI thread and always hide the progress bar.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
				showToast(getApplicationContext(), "取消分享");
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
				// A finished Weibo share (shareType 3) shows no success toast.
				if (shareType != 3) {
					showToast(getApplicationContext(), "分享成功");
				}
			}
		});
	}

	@Override
	public void onError(Platform platform, int action,
			Throwable throwable) {
		// The error is logged before the toast is shown.
		throwable.printStackTrace();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
				showToast(getApplicationContext(), "分享错误");
			}
		});
	}
}
