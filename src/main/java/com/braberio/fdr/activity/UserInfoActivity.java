/*
 * Shows the logged-in user's profile from the user-info preferences and sends each row to its own
 * edit screen. onCreate binds the views and share. onResume calls initData, so a value saved by an
 * editor shows once that editor closes and this screen is back in front. The head row opens a
 * popup for the camera or the gallery; the result arrives in onActivityResult, is turned into a
 * bitmap and goes to ImageUtils.reportPhoto with the clientUserId and the upload path. Both the
 * title's back button and the hardware back key lead to UserCenterActivity.
 */
package com.braberio.fdr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.base.TaskActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.utils.ImageUtils;
import com.braberio.fdr.widget.IconFontTextView;
import com.braberio.fdr.widget.Imageloader;
import com.braberio.fdr.widget.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人资料: shows the stored profile. Each row opens its editor, and the values are read again
 * from the preferences whenever this screen comes back to the front. The head row takes or picks
 * a photo and uploads it as the new avatar.
 */
public class UserInfoActivity extends TaskActivity implements View.OnClickListener {
	private IconFontTextView tv_back;
	private TextView tv_title;
	private RoundImageView iv_head;
	private RelativeLayout rl_head, rl_nickname, rl_name, rl_phone, rl_budget, rl_house_type, rl_area, rl_purpose;
	private TextView tv_nickname, tv_name, tv_phone, tv_domicile, tv_budget, tv_house_type, tv_area, tv_purpose;
	/**
	 * The avatar upload endpoint, handed to ImageUtils.reportPhoto together with the bitmap.
	 */
	private String url = FDRApplication.SERVER_PATH + "clientUser/uploadAvatar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// share is set before onResume runs, and initData relies on that when it reads every shown
		// value.
		share = FDRApplication.getUserInfoShare();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading here rather than in onCreate means values changed by the editor screens appear
		// when they finish and this screen resumes.
		initData();
	}

	private void initView() {
		tv_back = (IconFontTextView) findViewById(R.id.title_left_btn);
		tv_title = (TextView) findViewById(R.id.title_tv);
		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_budget = (RelativeLayout) findViewById(R.id.rl_budget);
		rl_house_type = (RelativeLayout) findViewById(R.id.rl_house_type);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_purpose = (RelativeLayout) findViewById(R.id.rl_purpose);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_domicile = (TextView) findViewById(R.id.tv_domicile);
		tv_budget = (TextView) findViewById(R.id.tv_budget);
		tv_house_type = (TextView) findViewById(R.id.tv_house_type);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_purpose = (TextView) findViewById(R.id.tv_purpose);
		tv_title.setText("个人资料");
		tv_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_budget.setOnClickListener(this);
		rl_house_type.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		rl_purpose.setOnClickListener(this);
	}

	// 显示本地保存的用户信息
	private void initData() {
		// Every key defaults to "", so a value never saved shows as an empty row instead of
		// failing.
		Imageloader.loadImage(share.getString("avatarUrl", ""), context, iv_head);
		tv_nickname.setText(share.getString("loginName", ""));
		tv_name.setText(share.getString("name", ""));
		tv_phone.setText(share.getString("phoneNumber", ""));
		tv_domicile.setText(share.getString("address", ""));
		tv_budget.setText(share.getString("budgetTotalPrice", ""));
		tv_house_type.setText(share.getString("requiredSize", ""));
		tv_area.setText(share.getString("requiredArea", ""));
		tv_purpose.setText(share.getString("requiredType", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// 返回个人中心，它在onNewIntent中重新读取头像和昵称
			startActivity(new Intent(this, UserCenterActivity.class));
			// finish removes this screen, so returning from the user center does not land back
			// here.
			finish();
			break;
		case R.id.rl_head:
			showHeadPop();
			break;
		case R.id.rl_nickname:
			startActivity(new Intent(this, ChangeNickNameActivity.class));
			break;
		case R.id.rl_name:
			startActivity(new Intent(this, ChangeNameActivity.class));
			break;
		case R.id.rl_phone:
			startActivity(new Intent(this, ChangePhoneNumberActivity.class));
			break;
		case R.id.rl_budget:
			startActivity(new Intent(this, ChangeBudgetActivity.class));
			break;
		case R.id.rl_house_type:
			startActivity(new Intent(this, ChangeHouseTypeActivity.class));
			break;
		case R.id.rl_area:
			startActivity(new Intent(this, ChangePlateActivity.class));
			break;
		case R.id.rl_purpose:
			startActivity(new Intent(this, ChangePropertyActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled (repeat count 0), and it goes down the same path as the
		// title's back button. Held-key repeats and all other keys fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onClick(tv_back);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 更换头像：拍照或从相册选择
	private void showHeadPop() {
		// The popup's size is set explicitly to MATCH_PARENT below, because inflating with a null
		// root ignores the layout's own root size.
		View view = LayoutInflater.from(context).inflate(R.layout.pop_change_head, null);
		final PopupWindow pw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Both options dismiss the popup first and use the same request code, so onActivityResult
		// tells them apart only by whether the result carries a Uri.
		view.findViewById(R.id.tv_photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				// No output file is given, so the camera returns its picture as a small bitmap in
				// the "data" extra.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.UPLOAD_PHOTO);
			}
		});
		view.findViewById(R.id.tv_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Constants.UPLOAD_PHOTO);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		pw.showAtLocation(rl_head, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * A picked photo comes back as a Uri; it is copied to a file and read downsampled. The camera,
	 * asked for no output file, hands back a small bitmap in "data". Either is uploaded, and
	 * ImageUtils shows and stores the avatar the server returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and a null intent all return without uploading
		// anything.
		if (requestCode != Constants.UPLOAD_PHOTO || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (data.getData() != null) {
				// The same cache file name is used on every pick, so each pick overwrites the last
				// one.
				File file = new File(getCacheDir(), "head.jpg");
				InputStream is = getContentResolver().openInputStream(data.getData());
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int count;
				// The loop copies exactly count bytes per read and stops when read returns 0 or
				// -1.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				bitmap = ImageUtils.revitionImageSize(context, file.getPath(), 480, 480);
			} else {
				bitmap = data.getParcelableExtra("data");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A bitmap that failed to decode, or a camera result without "data", also leaves this null
		// and skips the upload.
		if (bitmap != null) {
			ImageUtils.reportPhoto(this, share.getString("clientUserId", ""), bitmap, url, iv_head);
		}
	}
}
