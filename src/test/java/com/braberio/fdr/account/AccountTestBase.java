package com.braberio.fdr.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;

/** What the account screens' tests read: the in-layout notice and the next started screen. */
public abstract class AccountTestBase extends AppTestBase {

	static String notice(Activity a) {
		return ((TextView) a.findViewById(R.id.nofication)).getText().toString();
	}

	/** Waits for the next screen the activity starts. */
	Intent next(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}
