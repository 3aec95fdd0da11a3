/*
 * Covers choosing a day to attend an activity. The sign-up screen lists one row for each remaining
 * day of the activity, tapping a row picks it, and submit registers the pick and reports back to
 * the screen that opened it. A sign-up starts from the details screen's edit button, while a
 * change of day starts from a row in my activities, which opens the same screen with the current
 * day already picked. Dates come from day in SignupTestBase, and rows are matched by its
 * yyyy-MM-dd prefix.
 */
package com.braberio.fdr.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.ActionDetailsActivity;
import com.braberio.fdr.activity.MyActionActivity;
import com.braberio.fdr.activity.SignupActivity;
import com.braberio.fdr.model.Building;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SignupTest extends SignupTestBase {

	private SignupActivity signup(ActionDetailsActivity details) {
		details.findViewById(R.id.tv_edit).performClick();
		// The edit button queues the sign-up intent, and the sign-up screen is built from that
		// intent.
		return Robolectric.buildActivity(SignupActivity.class, next(details)).setup().get();
	}

	/** The shown row of the day (yyyy-MM-dd). */
	private static View row(SignupActivity signup, String date) {
		// Only laid-out children are searched, and the test fails with an AssertionError if no
		// child shows the date.
		ListView days = (ListView) signup.findViewById(R.id.lv_main);
		for (int i = 0; i < days.getChildCount(); i++) {
			if (((TextView) days.getChildAt(i).findViewById(R.id.tv_date)).getText().toString().equals(date)) {
				return days.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + date);
	}

	private static boolean picked(View row) {
		ImageView rb = (ImageView) row.findViewById(R.id.iv_rb);
		// A row counts as picked when its radio image was created from radio_on.
		return shadowOf(rb.getDrawable()).getCreatedFromResId() == R.drawable.radio_on;
	}

	@Test
	public void signingUpForADayMarksTheDetailsSignedUp() throws Exception {
		login();
		final ActivityController<ActionDetailsActivity> details = details();
		final SignupActivity signup = signup(details.get());
		// substring(0, 10) keeps only the yyyy-MM-dd part of the day string.
		row(signup, day(2).substring(0, 10)).findViewById(R.id.rl_main).performClick();
		signup.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
		// The sign-up's result intent reaches the details screen as a new intent, followed by a
		// resume.
		back(details, next(signup));
		assertEquals("报名成功", text(details.get(), R.id.nofication));
		assertFalse(details.get().findViewById(R.id.tv_edit).isEnabled());
		// The screen asks the server again on resume: the registration is stored.
		waitFor(() -> text(details.get(), R.id.tv_edit).equals("已报名"));
	}

	@Test
	public void anAfternoonActivityIsBookedAtItsOwnHour() throws Exception {
		login();
		// Activity 1 as a details screen hands it over, held from two in the afternoon.
		Building action = new Building();
		action.setActivityId("1");
		// Both times are day strings with 10:00 replaced by 14:00, so the activity runs from
		// tomorrow 14:00:00 to three days ahead 14:00:00.
		action.setStartTime(day(1).replace("10:00", "14:00"));
		action.setEndTime(day(3).replace("10:00", "14:00"));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class).putExtra("action", action);
		final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, in).setup().get();
		row(signup, day(2).substring(0, 10)).findViewById(R.id.rl_main).performClick();
		signup.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
		MyActionActivity mine = Robolectric.buildActivity(MyActionActivity.class).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.lv_bottom);
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The reserve time handed to the change screen must begin with day two at 14:00:00.
		assertTrue(next(mine).getStringExtra("reserveTime").startsWith(day(2).replace("10:00", "14:00")));
	}

	@Test
	public void submitWithoutAPickAsksForADate() throws Exception {
		login();
		SignupActivity signup = signup(details().get());
		signup.findViewById(R.id.btn_submit).performClick();
		// Without a picked row, submit only shows the note asking for a date.
		assertEquals("请选择日期", text(signup, R.id.nofication));
		assertEquals(null, shadowOf(signup).getNextStartedActivity());
	}

	@Test
	public void daysAlreadyPastAreLeftOut() throws Exception {
		// No login is done here, and the day list still shows.
		SignupActivity signup = signup(details().get());
		ListView days = (ListView) signup.findViewById(R.id.lv_main);
		// Activity 1 runs from three days ago to ten days ahead at 10:00; today stays while 10:00 is ahead.
		boolean today = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10;
		// Before 10:00 today's row comes first and eleven rows remain, today through ten days
		// ahead. From 10:00 onwards tomorrow comes first and ten rows remain.
		assertEquals(day(today ? 0 : 1).substring(0, 10), ((TextView) days.getChildAt(0).findViewById(R.id.tv_date)).getText());
		assertEquals(today ? 11 : 10, days.getAdapter().getCount());
	}

	@Test
	public void changingTheDayFromMyActivities() throws Exception {
		login();
		// A registration for two days ahead is created directly, so my activities holds exactly
		// one row.
		post("registration/createRegistration", "clientUserId=1&activityId=1&reserveTime=" + day(2));
		final ActivityController<MyActionActivity> mine = Robolectric.buildActivity(MyActionActivity.class).setup();
		final ListView list = (ListView) mine.get().findViewById(R.id.lv_bottom);
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, next(mine.get())).setup().get();
		// The change screen opens with the registered day already picked.
		assertTrue(picked(row(signup, day(2).substring(0, 10))));
		row(signup, day(3).substring(0, 10)).findViewById(R.id.rl_main).performClick();
		signup.findViewById(R.id.btn_submit).performClick();
		// A change finishes the sign-up screen, so the wait is on isFinishing, and next still
		// yields the result it sent.
		waitFor(() -> signup.isFinishing());
		back(mine, next(signup));
		assertEquals("修改成功", text(mine.get(), R.id.nofication));
		// The list is read again on resume; a new tap carries the changed day.
		idle(mine.get());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent again = next(mine.get());
		assertTrue(again.getStringExtra("reserveTime").startsWith(day(3)));
	}
}
