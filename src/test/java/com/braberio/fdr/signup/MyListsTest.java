/*
 * Walks from the user center into its three lists after login: coupons, my activities and my
 * payments. fromCenter waits until the center shows the expected count for an entry, taps that
 * entry, and builds the started screen from the intent the tap queued, so each list is reached the
 * way the app reaches it. Registrations and payment orders are created beforehand through post
 * requests. Rows are read by index among the list's laid-out children.
 */
package com.braberio.fdr.signup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.CouponActivity;
import com.braberio.fdr.activity.MyActionActivity;
import com.braberio.fdr.activity.MyPayActivity;
import com.braberio.fdr.activity.SignupActivity;
import com.braberio.fdr.activity.UserCenterActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user center's lists: coupons, my activities, my payments. */
public class MyListsTest extends SignupTestBase {

	/** Opens the list behind a user center entry once the center shows its count. */
	private <T extends Activity> T fromCenter(Class<T> screen, int entry, final int count, final String shown) throws Exception {
		final UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// Waiting for the count means the center's data has arrived before the entry is tapped.
		waitFor(() -> text(center, count).equals(shown));
		center.findViewById(entry).performClick();
		// next comes from SignupTestBase and takes the intent the tap queued.
		return Robolectric.buildActivity(screen, next(center)).setup().get();
	}

	private static String row(ListView list, int position, int id) {
		// position indexes laid-out child views, not adapter items.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void couponsListTheUsersCoupons() throws Exception {
		login();
		CouponActivity coupons = fromCenter(CouponActivity.class, R.id.ll_coupon, R.id.tv_coupon_count, "2");
		final ListView list = list(coupons, R.id.lv_main);
		waitFor(() -> list.getChildCount() == 2);
		// The first coupon is worth 50, and that value reappears in the payment totals.
		assertEquals("￥ 50", row(list, 0, R.id.tv_price));
		assertEquals("新用户红包", row(list, 0, R.id.tv_name));
		// The second coupon has an empty name and no end date, so it is shown as permanently
		// valid.
		assertEquals("", row(list, 1, R.id.tv_name));
		assertEquals("永久有效", row(list, 1, R.id.tv_date));
	}

	@Test
	public void myActivitiesListRegistrationsAndOpenTheDateChangeOfOneNotEnded() throws Exception {
		login();
		// One registration is for activity 1, two days ahead, and one is for activity 3, five days
		// back.
		post("registration/createRegistration", "clientUserId=1&activityId=1&reserveTime=" + day(2));
		post("registration/createRegistration", "clientUserId=1&activityId=3&reserveTime=" + day(-5));
		MyActionActivity mine = fromCenter(MyActionActivity.class, R.id.ll_action, R.id.tv_action_count, "2");
		final ListView list = list(mine, R.id.lv_bottom);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("滨江壹号开盘品鉴会", row(list, 0, R.id.tv_title));
		SimpleDateFormat md = new SimpleDateFormat("MM.dd");
		// Activity 1 runs from three days ago to ten days ahead and is shown as MM.dd-MM.dd. For
		// example, run on the 10th of a long month, this reads as the 07 to the 20 of that month.
		assertEquals(md.format(new Date(System.currentTimeMillis() - 3 * 86400000L)) + "-"
				+ md.format(new Date(System.currentTimeMillis() + 10 * 86400000L)), row(list, 0, R.id.tv_datetime));
		// Tapping the row for activity 3 starts nothing.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent change = next(mine);
		assertEquals(SignupActivity.class.getName(), change.getComponent().getClassName());
		// The first row opens the sign-up screen with flag 3, the value used when a day is
		// changed, and with registration id 1.
		assertEquals(3, change.getIntExtra("flag", 0));
		assertEquals("1", change.getStringExtra("registrationId"));
	}

	@Test
	public void withoutRegistrationsMyActivitiesShowTheNoDataText() throws Exception {
		login();
		MyActionActivity mine = fromCenter(MyActionActivity.class, R.id.ll_action, R.id.tv_action_count, "0");
		// With no rows to wait for, idle waits for the loading view to disappear instead.
		idle(mine);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_nodata).getVisibility());
	}

	@Test
	public void myPaymentsListOrdersWithTheirPrices() throws Exception {
		login();
		// The order is for activity 1 at price 200 with coupon 1, worth 50, so 200 - 50 = 150 is
		// to be paid, and 5000 is the deduction shown.
		post("paymentOrder/createPaymentOrderOnline", "clientUserId=1&activityId=1&couponId=1");
		MyPayActivity pays = fromCenter(MyPayActivity.class, R.id.ll_pay, R.id.tv_pay_count, "1");
		final ListView list = list(pays, R.id.lv_bottom);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("滨江壹号", row(list, 0, R.id.tv_title));
		assertEquals("￥200", row(list, 0, R.id.tv_price));
		assertEquals("￥5000", row(list, 0, R.id.tv_deduction_price));
		assertEquals("￥150", row(list, 0, R.id.tv_pay_price));
	}
}
