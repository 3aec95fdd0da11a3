/*
 * Checks the login screen opened from the home screen's user button when nobody is logged in. It
 * covers the local phone and password checks, a password login of the stub server's seeded user, a
 * wrong password, QQ and Weibo logins, and the loginFlag extra that sends the user back to the
 * screen that asked. Results are read from the notice view, the stored userinfo preferences,
 * FDRApplication.userId and the next started activity.
 */
package com.braberio.fdr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.ActionDetailsActivity;
import com.braberio.fdr.activity.CommentActivity;
import com.braberio.fdr.activity.HouseDetailsActivity;
import com.braberio.fdr.activity.MainActivity;
import com.braberio.fdr.activity.PerfectUserInfoActivity;
import com.braberio.fdr.activity.SignupActivity;
import com.braberio.fdr.activity.UserCenterActivity;
import com.braberio.fdr.activity.UserLoginActivity;
import com.braberio.fdr.application.FDRApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AccountTestBase {

	/** Opens the login screen as the home screen's user button does when nobody is logged in. */
	private UserLoginActivity openLogin() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.fl_user).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// With a user stored, the same button opens the user center instead, so this assertion
		// also proves that no user is left over.
		assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
	}

	private void login(Activity a, String phone, String pwd) {
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void phoneAndPasswordAreCheckedBeforeSending() throws Exception {
		UserLoginActivity a = openLogin();
		login(a, "", "123456");
		assertEquals("手机号码不能为空", notice(a));
		// A number starting with 2 and a ten-digit number both get the same notice, checked before
		// anything is sent.
		login(a, "23800138000", "123456");
		assertEquals("手机号码不正确", notice(a));
		login(a, "1380013800", "123456");
		assertEquals("手机号码不正确", notice(a));
		login(a, "13800138000", "");
		assertEquals("密码不能为空", notice(a));
		// None of the rejected inputs starts a screen or stores a user; AppTestBase resets userId
		// before each test.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(FDRApplication.userId);
	}

	@Test
	public void rightPasswordStoresTheUserAndOpensTheUserCenter() throws Exception {
		UserLoginActivity a = openLogin();
		login(a, "13800138000", "123456");
		// next() waits, because the screen only starts the user center after the server answers.
		assertEquals(UserCenterActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		SharedPreferences share = a.getSharedPreferences("userinfo", 0);
		assertEquals("1", share.getString("clientUserId", null));
		assertEquals("小王", share.getString("loginName", null));
		// requiredArea was never typed here, so it must come from the server's user record.
		assertEquals("陆家嘴", share.getString("requiredArea", null));
		assertEquals("1", FDRApplication.userId);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		final UserLoginActivity a = openLogin();
		login(a, "13800138000", "654321");
		// Waits for any notice and then compares it, so a different server message fails with its
		// own text.
		waitFor(() -> notice(a).length() > 0);
		assertEquals("用户名或密码错误", notice(a));
		assertNull(FDRApplication.userId);
	}

	@Test
	public void firstQqLoginOpensTheProfileToComplete() throws Exception {
		// Gives the QQ platform an account before the click. The finally block clears it so later
		// tests see no QQ account.
		Platform.setAccount(QQ.NAME, "qq-openid-7", "QQ小李", "http://qq.example/7.png");
		try {
			UserLoginActivity a = openLogin();
			a.findViewById(R.id.tv_qq).performClick();
			assertEquals(PerfectUserInfoActivity.class.getName(), next(a).getComponent().getClassName());
			SharedPreferences share = a.getSharedPreferences("userinfo", 0);
			// A first QQ login stores the login type and the QQ nickname. The stored clientUserId
			// becomes the current user.
			assertEquals("qq", share.getString("loginType", null));
			assertEquals("QQ小李", share.getString("loginName", null));
			assertEquals(share.getString("clientUserId", null), FDRApplication.userId);
		} finally {
			Platform.setAccount(QQ.NAME, null, null, null);
		}
	}

	@Test
	public void weiboWithoutAnAccountFailsTheSignIn() throws Exception {
		// No Weibo account is set, so the authorization fails and its failure text appears as the
		// notice.
		final UserLoginActivity a = openLogin();
		a.findViewById(R.id.tv_sina).performClick();
		waitFor(() -> notice(a).length() > 0);
		assertEquals("授权失败", notice(a));
	}

	@Test
	public void loginFlagReturnsToTheScreenThatAsked() throws Exception {
		Class<?>[] screens = { CommentActivity.class, ActionDetailsActivity.class, HouseDetailsActivity.class,
				SignupActivity.class };
		// Flag n must return to screens[n - 1] and pass the flag back. For example, flag 3 starts
		// HouseDetailsActivity with loginFlag 3. Each flag gets a fresh login screen built with
		// it.
		for (int flag = 1; flag <= 4; flag++) {
			Intent intent = new Intent().putExtra("loginFlag", flag);
			UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
			login(a, "13800138000", "123456");
			Intent back = next(a);
			assertEquals(screens[flag - 1].getName(), back.getComponent().getClassName());
			assertEquals(flag, back.getIntExtra("loginFlag", 0));
		}
	}
}
