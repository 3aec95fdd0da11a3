/*
 * Shows one building's photos in a swipeable pager with a caption overlay. From there the user can
 * go back, open comments, sign up for the building's first action, prepay or share. onCreate reads
 * the Building and the recommend flag from the intent, binds the views, fills the overlay for
 * photo 0 and builds the pager; after that, each page change refills the overlay through initData.
 * On each resume with a building and a logged-in user, the building's state is requested from the
 * server, and parseData enables or greys the sign-up and pay buttons. onNewIntent greys the same
 * buttons when extras report a result, and the share callbacks hide the progress bar and show a
 * toast on the UI thread.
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
import android.view.ViewGroup;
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
import com.braberio.fdr.adapter.HouseDetailsAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseDetailsActivity extends TaskActivity implements
		View.OnClickListener, PlatformActionListener {

	private HackyViewPager pager;
	private TextView tv_title;
	private TextView tv_content;
	private IconFontTextView tv_back;
	private IconFontTextView tv_recommend;
	private TextView tv_size;
	private TextView tv_count;
	private IconFontTextView tv_image_count;
	private IconFontTextView tv_share;
	private IconFontTextView tv_chat;
	private IconFontTextView tv_edit;
	private IconFontTextView tv_price;
	private RelativeLayout rl_hide;
	private List<ImageView> views;
	private List<Photo> images;
	private HouseDetailsAdapter adapter;
	private Animation animShow, animHide;
	/**
	 * Read from the "isrecommend" extra, defaulting to false; it only controls the recommend icon
	 * on the first photo.
	 */
	private boolean isrecommend;
	/**
	 * URL of the photo now shown, sized to the window; initData sets it, and the moments and Weibo
	 * shares use it as their image.
	 */
	private String photourl;
	private String content;
	private String title;
	/**
	 * Server values stored by parseData; each is compared against the text "null" to tell whether
	 * it is absent.
	 */
	private String registrationId;
	private String paymentOrderId;
	private String price;
	/**
	 * Keeps its previous value when a response has no activities, since only price is reset.
	 */
	private String discountPrice;
	private String url = FDRApplication.SERVER_PATH + "building/getBuilding";
	/**
	 * Stays 0 until a share target is picked; 1, 2 and 3 mark WeChat, moments and Weibo, and
	 * onComplete reads it.
	 */
	private int shareType = 0;

	private Building building;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_details);
		Intent intent = getIntent();
		building = (Building) intent.getSerializableExtra("building");
		isrecommend = intent.getBooleanExtra("isrecommend", false);
		views = new ArrayList<ImageView>();
		initAnim();
		// Without a "building" extra, only the layout and animations are set up, and onResume
		// skips the server request too.
		if (building != null) {
			images = building.getPhotos();
			// initView must run first because initData writes into the bound views. initData(0)
			// runs before initViewPager, so the adapter is still null and its flag is left alone.
			initView();
			initData(0);
			initViewPager();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (building != null) {
			initIs();
		}
	}

	/**
	 * Runs on every resume, so the button states are refreshed after returning from sign-up or
	 * payment; with no logged-in user nothing is sent.
	 */
	private void initIs() {
		if (FDRApplication.userId != null) {
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("buildingId", building.getBuildingId());
			mMap.put("clientUserId", FDRApplication.userId);
			onAddTaskGet(Constants.REQREST_GET_BUILDING, mMap, url, context);
		}
	}

	@Override
	public void parseData(int requestCode, JSONObject responsePost) {
		if (requestCode == Constants.REQREST_GET_BUILDING) {
			try {
				JSONObject object = responsePost.getJSONObject("data");
				JSONArray array = object.getJSONArray("activityResponses");
				this.registrationId = object.getString("registrationId");
				this.paymentOrderId = object.getString("paymentOrderId");
				// The reset keeps the pay button disabled when there are no activities: an empty
				// activityResponses array leaves price as "null", so the check below greys the
				// button.
				this.price = "null";
				if (array.length() > 0) {
					JSONObject ob = array.getJSONObject(0);
					this.discountPrice = ob.getString("discountPrice");
					this.price = ob.getString("price");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Sign-up is enabled only when the user has no registration and the
						// building has actions; otherwise its text is replaced and it is greyed.
						if (registrationId.equals("null")
								&& building.getActions() != null) {
							tv_edit.setEnabled(true);
							tv_edit.setBackgroundResource(R.drawable.btn_dot_normal);
							tv_edit.setTextColor(getResources().getColorStateList(
									R.drawable.bt_tv_mian));
						} else {
							tv_edit.setText(getResources().getString(R.string.tv_yibaoming));
							tv_edit.setEnabled(false);
							tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
							tv_edit.setTextColor(Color.parseColor("#878787"));
						}
						// Pay is enabled only when there is no payment order yet and the first
						// activity has a price.
						if (paymentOrderId.equals("null")
								&& !price.equals("null")) {
							tv_price.setEnabled(true);
							tv_price.setBackgroundResource(R.drawable.btn_dot_normal);
							tv_price.setTextColor(getResources()
									.getColorStateList(R.drawable.bt_tv_mian));
						} else {
							tv_price.setEnabled(false);
							tv_price.setBackgroundResource(R.drawable.btn_dot_pressed);
							tv_price.setTextColor(Color.parseColor("#878787"));
						}
						SimpleDateFormat sim = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// This runs after the registration check, so an end time earlier than now
						// greys sign-up even for an unregistered user.
						if (building.getActions() != null) {
							try {
								Date end = sim.parse(building.getActions()
										.get(0).getEndTime());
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
						} else {
							tv_edit.setEnabled(false);
							tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
							tv_edit.setTextColor(Color.parseColor("#878787"));
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initData(int position) {
		if (adapter != null) {
			adapter.flag = true;
		}
		// Cancels any running fade and makes the overlay visible again, even if hide() had faded
		// it out.
		rl_hide.clearAnimation();
		rl_hide.setVisibility(View.VISIBLE);
		title = building.getName();
		if (images != null && images.size() > 0) {
			content = images.get(position).getDescription();
			photourl = FDRApplication.getImageUrl(images.get(position)
					.getPhoto(), FDRApplication.winWidth,
					FDRApplication.winHeight);
			tv_title.setText(title);
			tv_content.setText(content);
			// Positions are zero-based but shown one-based: the third of five photos shows "3" and
			// "/5".
			tv_size.setText(position + 1 + "");
			tv_count.setText("/" + images.size());
			// Each photo carries its own colour string, and it is applied to every overlay text
			// and icon.
			tv_count.setTextColor(Color.parseColor(images.get(position)
					.getColor()));
			tv_title.setTextColor(Color.parseColor(images.get(position)
					.getColor()));
			tv_content.setTextColor(Color.parseColor(images.get(position)
					.getColor()));
			tv_size.setTextColor(Color.parseColor(images.get(position).getColor()));
			tv_recommend.setTextColor(Color.parseColor(images.get(position)
					.getColor()));
			tv_image_count.setTextColor(Color.parseColor(images.get(position)
					.getColor()));
		}
		// The recommend icon appears only on the first page, and only for a recommended building.
		if (position == 0 && isrecommend) {
			tv_recommend.setVisibility(View.VISIBLE);
		} else {
			tv_recommend.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Extras on a relaunch report results. A "success" message greys sign-up, a loginFlag of 3
	 * matches the value isLogin passes to the login screen, and any paymessage is shown as a toast
	 * and greys pay.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String message = intent.getStringExtra("message");
		int loginFlag = intent.getIntExtra("loginFlag", 0);
		String paymessage = intent.getStringExtra("paymessage");
		if (message != null && message.equals("success")) {
			showToast(context, "\u62a5\u540d\u6210\u529f");
			tv_edit.setEnabled(false);
			tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
			tv_edit.setTextColor(Color.parseColor("#878787"));
		}
		if (loginFlag == 3) {
			showToast(getApplicationContext(), "\u767b\u5f55\u6210\u529f");
		}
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
	 * The listener is attached after the animation starts, and it sets the overlay to GONE once
	 * the fade ends.
	 */
	public void hide() {
		rl_hide.clearAnimation();
		rl_hide.startAnimation(animHide);
		animHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rl_hide.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * The overlay becomes visible at once, while the show animation plays on it.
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
		tv_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_chat.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Repeats the end-time check from parseData, so sign-up is already greyed before any
		// server answer arrives, and also when no user is logged in and no request is sent.
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (building.getActions() != null) {
			try {
				Date end = sim.parse(building.getActions().get(0)
						.getEndTime());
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
		} else {
			tv_edit.setEnabled(false);
			tv_edit.setBackgroundResource(R.drawable.btn_dot_pressed);
			tv_edit.setTextColor(Color.parseColor("#878787"));
		}
	}

	/**
	 * One ImageView per photo, none without a photo list, so the adapter gets as many views as
	 * photos.
	 */
	private void initViewPager() {
		for (int i = 0; images != null && i < images.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(iv);
		}
		adapter = new HouseDetailsAdapter(this, images, views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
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
			intent.putExtra("buildingId", building.getBuildingId());
			startActivity(intent);
			break;
		// Passes the first action to the sign-up screen with flag 1.
		case R.id.tv_edit:
			Intent intent1 = new Intent(this, SignupActivity.class);
			Bundle bundle = new Bundle();
			Building bu = building.getActions().get(0);
			bundle.putSerializable("action", bu);
			intent1.putExtras(bundle);
			intent1.putExtra("flag", 1);
			startActivity(intent1);
			break;
		// Payment needs a login; when there is none, isLogin shows its dialog and nothing more
		// happens here.
		case R.id.tv_price:
			if (isLogin()) {
				toPay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true at once when a user id exists. Otherwise it shows a dialog whose OK opens the
	 * login screen with loginFlag 3, and it returns false.
	 */
	private boolean isLogin() {
		boolean flag = false;
		if (FDRApplication.userId != null) {
			flag = true;
		} else {
			final MyDialogTextView dialog = new MyDialogTextView(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setText(getResources().getString(R.string.prompt),
					"\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u73b0\u5728\u767b\u5f55\uff1f");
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
					Intent intent = new Intent(HouseDetailsActivity.this,
							UserLoginActivity.class);
					intent.putExtra("loginFlag", 3);
					startActivity(intent);
					dialog.dismiss();
					overridePendingTransition(R.anim.push_up_in,
							R.anim.my_alpha_action);
				}
			});
			dialog.show();
		}
		return flag;
	}

	/**
	 * The dialog text is built from the price and discountPrice stored by the latest parseData. OK
	 * opens the payment screen with the first action's id, that price and from set to 1.
	 */
	private void toPay() {
		final MyDialogPay dialog = new MyDialogPay(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setText(getResources().getString(R.string.prompt), "\u9884\u4ed8" + price
				+ "\u5143\u53ef\u62b5\u6263" + discountPrice + "\u5143\u8d2d\u623f\u6b3e");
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
				Intent intent = new Intent(HouseDetailsActivity.this,
						PayActivity.class);
				intent.putExtra("activityId",
						building.getActions().get(0)
								.getActivityId());
				intent.putExtra("price", price);
				intent.putExtra("from", 1);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows a full-screen popup with three share targets and a cancel button, all sharing a link
	 * to the building's page. Each target sets shareType, shows the progress bar, shares and
	 * dismisses the popup; the result comes back to this activity's onCancel, onComplete or
	 * onError.
	 */
	private void showShare() {
		final String shareUrl = FDRApplication.SERVER_PATH
				+ "house-detail.jsp?buildingId=" + building.getBuildingId();
		View view = LayoutInflater.from(context).inflate(R.layout.share_page,
				null);
		final PopupWindow pw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		Button btn = (Button) view.findViewById(R.id.cancel);
		ImageView tv_weixin = (ImageView) view
				.findViewById(R.id.tv_img_weixin);
		ImageView tv_wechatmoments = (ImageView) view
				.findViewById(R.id.tv_img_friend);
		ImageView tv_sinaweibo = (ImageView) view.findViewById(R.id.tv_img_weibo);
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
				sp.setText("\u4e3a\u60a8\u63a8\u8350\u697c\u76d8\u3010" + title + "\u3011");
				// The WeChat share uses a fixed app icon image, while the other two targets use
				// the current photo.
				sp.setImageUrl(FDRApplication.SERVER_PATH + "styles/appIcon.jpg");
				sp.setUrl(shareUrl);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK.getPlatform(HouseDetailsActivity.this,
						Wechat.NAME);
				wechat.setPlatformActionListener(HouseDetailsActivity.this);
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
				sp.setText("\u4e3a\u60a8\u63a8\u8350\u697c\u76d8\u3010" + title + "\u3011");
				sp.setImageUrl(photourl);
				sp.setUrl(shareUrl);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK.getPlatform(HouseDetailsActivity.this,
						WechatMoments.NAME);
				wechat.setPlatformActionListener(HouseDetailsActivity.this);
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
				// For Weibo the link is also appended to the text, and no share type is set.
				sp.setText("\u4e3a\u60a8\u63a8\u8350\u697c\u76d8\u3010" + title + "\u3011" + shareUrl);
				sp.setImageUrl(photourl);
				sp.setUrl(shareUrl);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(HouseDetailsActivity.this);
				weibo.share(sp);
				pw.dismiss();
			}
		});
		pw.showAtLocation(tv_share, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The adapter's bitmaps are released before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.distoryBitMap();
		}
		super.onDestroy();
	}

	/**
	 * Only page selection matters; it refreshes the overlay for the new photo.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			initData(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
				showToast(getApplicationContext(), "\u53d6\u6d88\u5206\u4eab");
			}
		});
	}

	/**
	 * No success toast is shown after a Weibo share, which is shareType 3.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
				if (shareType != 3) {
					showToast(getApplicationContext(), "\u5206\u4eab\u6210\u529f");
				}
			}
		});
	}

	/**
	 * The stack trace is printed before the progress bar is hidden and an error toast is shown.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
				showToast(getApplicationContext(), "\u5206\u4eab\u9519\u8bef");
			}
		});
	}
}
