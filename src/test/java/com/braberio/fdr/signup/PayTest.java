/*
 * Runs the payment flow against a PayTask whose outcome comes from a static paid flag, and the
 * flag is reset after every test. pay builds the pay screen with the extras the details screen
 * sends for activity 1 at price 200, while one test reaches that screen through the details
 * screen's price dialog instead. Coupons are picked on the coupon screen, and the pick is handed
 * back with back from SignupTestBase. Results are read from the notification text, from started
 * intents and from the payments list.
 */
package com.braberio.fdr.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.ActionDetailsActivity;
import com.braberio.fdr.activity.CouponActivity;
import com.braberio.fdr.activity.MyPayActivity;
import com.braberio.fdr.activity.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends SignupTestBase {

	@After
	public void unpaid() {
		// The flag is static, so a paid outcome would otherwise carry over into the next test.
		PayTask.setPaid(false);
	}

	/** The pay screen as the details screen of activity 1 opens it. */
	private ActivityController<PayActivity> pay() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
		intent.putExtra("activityId", "1");
		intent.putExtra("price", "200");
		intent.putExtra("from", 0);
		// setup takes the screen through create, start and resume, so its buttons can be tapped
		// straight away.
		return Robolectric.buildActivity(PayActivity.class, intent).setup();
	}

	@Test
	public void paidOrderShowsSuccessOnTheDetails() throws Exception {
		login();
		PayTask.setPaid(true);
		ActivityController<ActionDetailsActivity> details = details();
		// Tapping the price opens a dialog with the prepay offer, and its ok button starts the pay
		// screen.
		details.get().findViewById(R.id.tv_price).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("预付200元可抵扣5000元购房款",
				((TextView) dialog.findViewById(R.id.dialog_textview_edt_dialog_TextView)).getText().toString());
		dialog.findViewById(R.id.dialog_textview_ok).performClick();
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(details.get())).setup().get();
		assertEquals("￥ 200", text(pay, R.id.tv_totle_price));
		pay.findViewById(R.id.btn_submit).performClick();
		// peek leaves the result intent in the queue so that next can take it on the following
		// line.
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// The result goes back to the details screen, which must then report success and disable
		// its price button.
		back(details, next(pay));
		assertEquals("支付成功", text(details.get(), R.id.nofication));
		assertFalse(details.get().findViewById(R.id.tv_price).isEnabled());
	}

	@Test
	public void unpaidOrderSaysPaymentFailed() throws Exception {
		login();
		final PayActivity pay = pay().get();
		pay.findViewById(R.id.btn_submit).performClick();
		// While PayTask is unpaid, the submit ends in the failure note and starts no screen.
		waitFor(() -> text(pay, R.id.nofication).equals("支付失败"));
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	/** Picks the first coupon on the coupon screen and comes back with it. */
	private ToggleButton pickCoupon(ActivityController<PayActivity> pay) throws Exception {
		ToggleButton coupon = (ToggleButton) pay.get().findViewById(R.id.tb_coupon);
		// Switching the toggle on starts the coupon screen with fromFlag 1. There, tapping a
		// coupon finishes that screen and sends the pick back.
		coupon.performClick();
		Intent toCoupons = next(pay.get());
		assertEquals(1, toCoupons.getIntExtra("fromFlag", 0));
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, toCoupons).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.lv_main);
		waitFor(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(coupons.isFinishing());
		back(pay, next(coupons));
		return coupon;
	}

	@Test
	public void pickedCouponLowersTheTotalAndSwitchingOffRestoresIt() throws Exception {
		login();
		ActivityController<PayActivity> pay = pay();
		ToggleButton coupon = pickCoupon(pay);
		assertEquals(View.VISIBLE, pay.get().findViewById(R.id.rl_should_price).getVisibility());
		// 200 minus the first coupon's 50 gives 150, and the row with the price to pay appears.
		assertEquals("￥ 150", text(pay.get(), R.id.tv_totle_price));
		assertTrue(coupon.isChecked());
		// A second tap unchecks the toggle and drops the coupon, so the row hides and the total
		// returns to 200.
		coupon.performClick();
		assertEquals(View.GONE, pay.get().findViewById(R.id.rl_should_price).getVisibility());
		assertEquals("￥ 200", text(pay.get(), R.id.tv_totle_price));
	}

	@Test
	public void aCouponDroppedAfterAnOfflineSubmitIsNotSentWithTheOrder() throws Exception {
		login();
		ActivityController<PayActivity> pay = pay();
		ToggleButton coupon = pickCoupon(pay);
		ConnectivityManager cm = (ConnectivityManager) pay.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The first submit happens offline, and the network is restored before the coupon is
		// dropped.
		shadowOf(cm).setActiveNetworkInfo(null);
		pay.get().findViewById(R.id.btn_submit).performClick();
		shadowOf(cm).setActiveNetworkInfo(online);
		coupon.performClick();
		pay.get().findViewById(R.id.btn_submit).performClick();
		// The order is still created on an unpaid submit, so the payments list must show 200 to
		// pay, not 150 with the coupon.
		waitFor(() -> text(pay.get(), R.id.nofication).equals("支付失败"));
		MyPayActivity pays = Robolectric.buildActivity(MyPayActivity.class).setup().get();
		final ListView list = (ListView) pays.findViewById(R.id.lv_bottom);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("￥200", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pay_price)).getText().toString());
	}
}
