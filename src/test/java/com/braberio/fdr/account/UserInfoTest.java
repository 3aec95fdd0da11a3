/*
 * Drives the profile screen under Robolectric. Each test logs in and opens UserInfoActivity with
 * the intent that the user center's info row starts. From there it follows the next started intent
 * into an editor screen or the photo picker. Outcomes are read from FDRApplication's user-info
 * SharedPreferences and from the profile's text views. Asynchronous results are awaited with
 * waitFor polling.
 */
package com.braberio.fdr.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braberio.fdr.Constants;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.UserCenterActivity;
import com.braberio.fdr.activity.UserInfoActivity;
import com.braberio.fdr.application.FDRApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The profile screen, its seven editors on activity_change_item and the avatar upload. */
public class UserInfoTest extends AccountTestBase {

	/** Opens the profile as the user center's row does. */
	private ActivityController<UserInfoActivity> open() {
		login();
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The profile opens with the intent that the user center actually starts, so any extras
		// that the user center adds reach the profile unchanged.
		center.findViewById(R.id.rl_user_info).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		return Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
	}

	/** Opens the editor that a profile row starts. */
	private Activity editor(UserInfoActivity info, int row) {
		info.findViewById(row).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		try {
			// The editor class comes from the intent's component name, so one helper serves every
			// row whatever activity it starts. asSubclass throws ClassCastException if that class
			// is not an Activity.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// The checked exception is turned into an AssertionError, so the helper needs no
			// throws clause and a wrong class name fails the test.
			throw new AssertionError(e);
		}
	}

	@Test
	public void eachEditorSavesWhatTheServerEchoes() throws Exception {
		// The controller is kept, not just the activity, so the profile can be paused and resumed
		// after all edits.
		ActivityController<UserInfoActivity> c = open();
		UserInfoActivity info = c.get();
		assertEquals("小王", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
		// These seven arrays run in parallel. For entry i, rows[i] opens the editor and shown[i]
		// is the section that must be visible. fields[i] receives values[i]. Preference keys[i]
		// must then hold saved[i], and texts[i] must show it.
		int[] rows = { R.id.rl_nickname, R.id.rl_name, R.id.rl_phone, R.id.rl_budget, R.id.rl_house_type, R.id.rl_area,
				R.id.rl_purpose };
		int[] shown = { R.id.et_nickname, R.id.et_name, R.id.et_phone, R.id.rl_budget, R.id.rl_house_type, R.id.rl_plate,
				R.id.rl_property };
		int[] fields = { R.id.et_nickname, R.id.et_name, R.id.et_phone, R.id.et_budget, R.id.sp_house_type, R.id.et_plate,
				R.id.sp_tv_property };
		// Spinner values are selection positions, not text. Selecting position 3 of the house-type
		// spinner must store "四房以上", and position 2 of the property spinner must store "投资".
		String[] values = { "老王", "王小明", "13900139000", "500", "3", "张江", "2" };
		String[] keys = { "loginName", "name", "phoneNumber", "budgetTotalPrice", "requiredSize", "requiredArea",
				"requiredType" };
		String[] saved = { "老王", "王小明", "13900139000", "500", "四房以上", "张江", "投资" };
		int[] texts = { R.id.tv_nickname, R.id.tv_name, R.id.tv_phone, R.id.tv_budget, R.id.tv_house_type, R.id.tv_area,
				R.id.tv_purpose };
		SharedPreferences share = FDRApplication.getUserInfoShare();
		for (int i = 0; i < rows.length; i++) {
			final Activity e = editor(info, rows[i]);
			assertEquals(View.VISIBLE, e.findViewById(shown[i]).getVisibility());
			// One other section must be hidden. (i + 1) % 7 picks the next entry's section and
			// wraps the last entry, i = 6, back to entry 0, et_nickname.
			assertEquals(View.GONE, e.findViewById(shown[(i + 1) % shown.length]).getVisibility());
			View field = e.findViewById(fields[i]);
			// Some fields are Spinners and the rest EditTexts, so the type is tested before the
			// cast.
			if (field instanceof Spinner) {
				((Spinner) field).setSelection(Integer.parseInt(values[i]));
			} else {
				((EditText) field).setText(values[i]);
			}
			e.findViewById(R.id.btn_submit).performClick();
			// The editor finishing itself is the sign that the submit round trip ended. Reading
			// the preferences earlier could see the old value.
			waitFor(() -> e.isFinishing());
			assertEquals(saved[i], share.getString(keys[i], null));
		}
		// The profile is paused and resumed rather than rebuilt, so the text-view checks below
		// depend on its resume path picking up the stored values.
		c.pause().resume();
		for (int i = 0; i < texts.length; i++) {
			assertEquals(saved[i], ((TextView) info.findViewById(texts[i])).getText().toString());
		}
	}

	@Test
	public void editorsCheckTheirInput() throws Exception {
		UserInfoActivity info = open().get();
		Activity nick = editor(info, R.id.rl_nickname);
		((EditText) nick.findViewById(R.id.et_nickname)).setText("  ");
		nick.findViewById(R.id.btn_submit).performClick();
		assertEquals("昵称不能为空", notice(nick));
		Activity phone = editor(info, R.id.rl_phone);
		((EditText) phone.findViewById(R.id.et_phone)).setText(" ");
		phone.findViewById(R.id.btn_submit).performClick();
		assertEquals("手机号码不能为空", notice(phone));
		((EditText) phone.findViewById(R.id.et_phone)).setText("23900139000");
		phone.findViewById(R.id.btn_submit).performClick();
		assertEquals("手机号码不正确", notice(phone));
		// None of the refused submits may change the stored phone, which still holds the logged-in
		// account's number.
		assertEquals("13800138000", FDRApplication.getUserInfoShare().getString("phoneNumber", null));
	}

	/**
	 * Native graphics mode gives bitmaps real pixel data, which the JPEG compress, decode and
	 * getPixel steps below need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headRowUploadsAPickedPhotoDownsampled() throws Exception {
		UserInfoActivity info = open().get();
		info.findViewById(R.id.rl_head).performClick();
		// The popup is found through the application shadow, because it is not part of the
		// activity's view hierarchy.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.tv_choose).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// A solid 1200x900 green photo is written as JPEG into the app's files folder. Its strong
		// green channel (200) lets the displayed avatar be recognised later.
		Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(20, 200, 40));
		File file = new File(info.getFilesDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// receiveResult hands the picked file's Uri to the profile's onActivityResult, matched to
		// the pick intent recorded above.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(Constants.UPLOAD_PHOTO, pick.requestCode);

		final SharedPreferences share = FDRApplication.getUserInfoShare();
		// The stored avatarUrl changes to a getAvatar address once the upload reply has been
		// saved.
		waitFor(() -> share.getString("avatarUrl", "").contains("getAvatar"));
		InputStream in = new URL(share.getString("avatarUrl", "")).openStream();
		Bitmap uploaded = BitmapFactory.decodeStream(in);
		in.close();
		// The upload is downsampled by a factor of 4 in each dimension, from 1200x900 to 300x225,
		// keeping the 4:3 shape.
		assertEquals(300, uploaded.getWidth());
		assertEquals(225, uploaded.getHeight());
		final ImageView head = (ImageView) info.findViewById(R.id.iv_head);
		// The head image loads asynchronously. Polling continues until it is a BitmapDrawable
		// whose centre pixel has green above 150, a margin that survives JPEG loss and scaling.
		waitFor(() -> {
			Drawable d = head.getDrawable();
			if (!(d instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return Color.green(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) > 150;
		});
	}
}
