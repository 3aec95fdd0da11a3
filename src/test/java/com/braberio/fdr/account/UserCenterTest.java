/*
 * Exercises the user center for a logged-in user. It checks the stored name and the counts fetched
 * from the stub server, the screen each row opens, the new nickname shown on return from the
 * profile, and the privacy page. It also checks cache clearing and logout. Clearing and logout ask
 * for confirmation, which confirm() gives through the latest dialog's ok view.
 */
package com.braberio.fdr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.ChangeNickNameActivity;
import com.braberio.fdr.activity.ChangePassWordActivity;
import com.braberio.fdr.activity.CouponActivity;
import com.braberio.fdr.activity.MainActivity;
import com.braberio.fdr.activity.MyActionActivity;
import com.braberio.fdr.activity.MyPayActivity;
import com.braberio.fdr.activity.SecretActivity;
import com.braberio.fdr.activity.UserCenterActivity;
import com.braberio.fdr.activity.UserInfoActivity;
import com.braberio.fdr.activity.UserLoginActivity;
import com.braberio.fdr.application.FDRApplication;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class UserCenterTest extends AccountTestBase {

	/** Opens the user center as the home screen's user button does for a logged-in user. */
	private UserCenterActivity open() {
		login();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.fl_user).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// With a user stored, the home user button opens the user center rather than the login
		// screen.
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
	}

	private static String text(UserCenterActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// The cache and logout dialogs share this ok view. getLatestDialog returns the one just
		// shown by the preceding click.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
	}

	@Test
	public void showsTheUserAndTheServersCounts() throws Exception {
		final UserCenterActivity a = open();
		assertEquals("小王", text(a, R.id.tv_name));
		assertEquals("1.0", text(a, R.id.tv_version));
		// The counts arrive from the server, so the test waits until the coupon count is filled
		// and then expects the other two already set.
		waitFor(() -> text(a, R.id.tv_coupon_count).length() > 0);
		assertEquals("2", text(a, R.id.tv_coupon_count));
		assertEquals("0", text(a, R.id.tv_action_count));
		assertEquals("0", text(a, R.id.tv_pay_count));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		UserCenterActivity a = open();
		int[] rows = { R.id.ll_coupon, R.id.ll_action, R.id.ll_pay, R.id.rl_user_info, R.id.rl_change_password,
				R.id.rl_privacy_policy };
		Class<?>[] screens = { CouponActivity.class, MyActionActivity.class, MyPayActivity.class, UserInfoActivity.class,
				ChangePassWordActivity.class, SecretActivity.class };
		// Rows and screens are paired by index. Each getNextStartedActivity call consumes one
		// intent, so each check reads exactly that click's intent.
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		a.findViewById(R.id.ll_coupon).performClick();
		// The coupon row tells the coupon screen it was opened from here with fromFlag 2.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("fromFlag", 0));
	}

	@Test
	public void goingBackFromTheProfileShowsTheNewNickname() throws Exception {
		login();
		// The controller is kept so the intent sent back by the profile screen can be delivered to
		// this same instance later.
		ActivityController<UserCenterActivity> c = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity a = c.get();
		a.findViewById(R.id.rl_user_info).performClick();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next(a)).setup().get();
		info.findViewById(R.id.rl_nickname).performClick();
		final Activity e = Robolectric.buildActivity(ChangeNickNameActivity.class, next(info)).setup().get();
		((EditText) e.findViewById(R.id.et_nickname)).setText("老王");
		e.findViewById(R.id.btn_submit).performClick();
		// The nickname is sent to the server, and the edit screen finishes once it is saved.
		waitFor(() -> e.isFinishing());
		// Back on the profile screen starts the user center with an intent and finishes the
		// profile screen.
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = next(info);
		assertEquals(UserCenterActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(info.isFinishing());
		// Delivering that intent to the existing center must refresh the name, so the name is read
		// again on a new intent, not only on creation.
		c.newIntent(back);
		assertEquals("老王", text(a, R.id.tv_name));
	}

	@Test
	public void privacyPolicyRowLoadsThePolicyPage() {
		UserCenterActivity a = open();
		a.findViewById(R.id.rl_privacy_policy).performClick();
		SecretActivity policy = Robolectric.buildActivity(SecretActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.title_tv)).getText().toString());
		WebView wv = (WebView) policy.findViewById(R.id.wv);
		assertEquals("http://www.app-vendor.example/webSrc/policy/privacyPolicy.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		// Creates a file of 3 * 1024 * 1024 bytes in the external cache directory, which the
		// center shows as "3M" when it opens.
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "img.tmp");
		RandomAccessFile f = new RandomAccessFile(cached, "rw");
		f.setLength(3 * 1024 * 1024);
		f.close();
		UserCenterActivity a = open();
		assertEquals("3M", text(a, R.id.tv_cache));
		a.findViewById(R.id.rl_clear_cache).performClick();
		// Confirming deletes the cached file and shows the size as 0M.
		confirm();
		assertEquals("0M", text(a, R.id.tv_cache));
		assertFalse(cached.exists());
	}

	@Test
	public void logoutClearsTheUserAndOpensLogin() throws Exception {
		UserCenterActivity a = open();
		a.findViewById(R.id.btn_logout).performClick();
		confirm();
		assertEquals(UserLoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Logout clears the current user id and every stored userinfo value, then opens the login
		// screen.
		assertNull(FDRApplication.userId);
		assertTrue(FDRApplication.getUserInfoShare().getAll().isEmpty());
	}
}
