/*
 * Covers registration and the forgotten-password screen, each reached from its link on the login
 * screen. Both ask the stub server for a texted code and read its value back through
 * server.lastCode. They then submit once with a wrong code and once with the right one, waiting
 * for each server answer through the notice view. The registration tests also check the local
 * field checks and the countdown on the get-code button.
 */
package com.braberio.fdr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.UserForgetPassWordActivity;
import com.braberio.fdr.activity.UserLoginActivity;
import com.braberio.fdr.activity.UserRegistActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registration and the forgotten password, both opened from the login screen. */
public class RegisterTest extends AccountTestBase {

	/**
	 * Clicks the link, asserts which screen it starts, then builds that screen from the started
	 * intent.
	 */
	private <T extends Activity> T openFromLogin(int link, Class<T> screen) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits for the exact message, because the answer arrives from the server after the click
	 * returns.
	 */
	private void submitAndWaitFor(final Activity a, final String message) throws Exception {
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> notice(a).equals(message));
	}

	/** Asks for a code and waits for the server's answer; the button counts down meanwhile. */
	private String askCode(final Activity a, String phone) throws Exception {
		type(a, R.id.et_phone, phone);
		TextView get = (TextView) a.findViewById(R.id.tv_get_identity);
		get.performClick();
		waitFor(() -> notice(a).equals("验证码已发送"));
		assertFalse(get.isEnabled());
		// While counting down, the button is disabled and shows digits followed by 秒, for example
		// "60秒".
		assertTrue(get.getText().toString().matches("\\d+秒"));
		// The code the stub server recorded for this phone is the one the app must accept.
		return server.lastCode(phone);
	}

	@Test
	public void registerWithTheTextedCodeOpensLogin() throws Exception {
		UserRegistActivity a = openFromLogin(R.id.tv_regist, UserRegistActivity.class);
		String code = askCode(a, "13900139000");
		// Advances the main looper's clock past sixty seconds so the countdown ends. The button
		// then shows its retry text and is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TextView get = (TextView) a.findViewById(R.id.tv_get_identity);
		assertEquals("重新获取验证码", get.getText().toString());
		assertTrue(get.isEnabled());
		type(a, R.id.et_identity, "1");
		type(a, R.id.et_pwd, "abc123");
		type(a, R.id.et_repwd, "abc123");
		// "1" is not the texted code, so the server rejects it and no screen starts.
		submitAndWaitFor(a, "验证码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.et_identity, code);
		a.findViewById(R.id.btn_submit).performClick();
		// On success the login screen starts, the notice reports the registration and the screen
		// finishes.
		assertEquals(UserLoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("注册成功", notice(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerFieldsAreChecked() throws Exception {
		UserRegistActivity a = openFromLogin(R.id.tv_regist, UserRegistActivity.class);
		// Each row holds phone, code, password, repeat and the expected notice. Each row has one
		// fault, and the last row is a ten-digit number starting with 2.
		String[][] cases = { { "", "1", "a", "a", "手机号码不能为空" }, { "13900139000", "", "a", "a", "验证码不能为空" },
				{ "13900139000", "1", "", "a", "密码不能为空" }, { "13900139000", "1", "a", "", "确认密码不能为空" },
				{ "13900139000", "1", "a", "b", "两次输入的密码不一致" }, { "2390013900", "1", "a", "a", "手机号码不正确" } };
		for (String[] c : cases) {
			type(a, R.id.et_phone, c[0]);
			type(a, R.id.et_identity, c[1]);
			type(a, R.id.et_pwd, c[2]);
			type(a, R.id.et_repwd, c[3]);
			a.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[4], notice(a));
		}
		// A too-short phone is rejected before any request, and the button stays enabled, so no
		// countdown started.
		type(a, R.id.et_phone, "139");
		a.findViewById(R.id.tv_get_identity).performClick();
		assertEquals("手机号码不正确", notice(a));
		assertTrue(a.findViewById(R.id.tv_get_identity).isEnabled());
	}

	@Test
	public void forgottenPasswordChecksTheCode() throws Exception {
		UserForgetPassWordActivity a = openFromLogin(R.id.tv_forget_pwd, UserForgetPassWordActivity.class);
		// Uses the seeded user's phone, which has an account to reset.
		String code = askCode(a, "13800138000");
		type(a, R.id.et_identity, "1");
		submitAndWaitFor(a, "验证码错误");
		type(a, R.id.et_identity, code);
		submitAndWaitFor(a, "新密码已发送到您的手机");
		// After the new password is sent, the screen stays open.
		assertFalse(a.isFinishing());
	}
}
