package com.braberio.fdr.signup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;
import com.braberio.fdr.activity.ActionDetailsActivity;
import com.braberio.fdr.activity.ActionListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the screens of sign-up and payment the way the app reaches them. */
abstract class SignupTestBase extends AppTestBase {

	/** The details screen of the activity list's first entry (activity 1, from three days ago to ten days ahead). */
	protected ActivityController<ActionDetailsActivity> details() throws Exception {
		ActionListActivity list = Robolectric.buildActivity(ActionListActivity.class).setup().get();
		final TextView title = (TextView) list.findViewById(R.id.tv_title);
		waitFor(() -> title.length() > 0);
		list.findViewById(R.id.iv_main).performClick();
		ActivityController<ActionDetailsActivity> c = Robolectric.buildActivity(ActionDetailsActivity.class, next(list)).setup();
		idle(c.get());
		return c;
	}

	/** Brings a single-task screen back with the intent another screen sent it: onNewIntent, then onResume. */
	protected static void back(ActivityController<? extends Activity> c, Intent intent) {
		c.pause().stop().newIntent(intent).restart().resume();
	}

	protected Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits until the screen's loading view is gone, i.e. its request has been answered. */
	protected void idle(final Activity a) throws Exception {
		waitFor(() -> a.findViewById(R.id.result).getVisibility() == View.GONE);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity times' form: days from today at 10:00:00. */
	protected static String day(int days) {
		return new SimpleDateFormat("yyyy-MM-dd '10:00:00'").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}
}
