/*
 * Drives the change-password screen as the user center's row opens it, with the stored test user
 * logged in. One test submits a wrong old password and then the right one to the stub server. It
 * then logs in with the new password on a fresh login screen to prove the server stored it. The
 * other test covers the local field checks, whose notice appears without waiting.
 */
package com.braberio.fdr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.ChangePassWordActivity;
import com.braberio.fdr.activity.UserCenterActivity;
import com.braberio.fdr.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AccountTestBase {

	/** Opens the screen as the user center's row does. */
	private ChangePassWordActivity open() {
		// Stores the user first, so the user center and this screen open as for a logged-in user.
		login();
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.rl_change_password).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		return Robolectric.buildActivity(ChangePassWordActivity.class, intent).setup().get();
	}

	private static void submit(Activity a, String old, String pwd, String again) {
		((EditText) a.findViewById(R.id.et_old_pwd)).setText(old);
		((EditText) a.findViewById(R.id.et_new_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.et_renew_pwd)).setText(again);
		a.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void theServerChecksTheOldPasswordBeforeChangingIt() throws Exception {
		final ChangePassWordActivity a = open();
		submit(a, "000000", "abc123", "abc123");
		// The old password is checked by the server, so the test waits for the answer. A failed
		// check leaves the screen open for another try.
		waitFor(() -> notice(a).equals("原密码错误"));
		assertFalse(a.isFinishing());
		// 123456 is the seeded user's password, as the login tests also use.
		submit(a, "123456", "abc123", "abc123");
		// On success the screen finishes itself and shows a toast, which is read once it has
		// finished.
		waitFor(() -> a.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(UserCenterActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void theThreeFieldsAreChecked() {
		ChangePassWordActivity a = open();
		// Each case leaves exactly one field wrong, so the notice shows which check fires. The
		// expected notices follow the field order: old, new, confirm, then mismatch.
		submit(a, "", "a", "a");
		assertEquals("原密码不能为空", notice(a));
		submit(a, "123456", "", "a");
		assertEquals("新密码不能为空", notice(a));
		submit(a, "123456", "a", "");
		assertEquals("确认密码不能为空", notice(a));
		submit(a, "123456", "a", "b");
		assertEquals("两次输入的密码不一致", notice(a));
		assertFalse(a.isFinishing());
	}
}
