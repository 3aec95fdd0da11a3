/*
 * Checks that each BaseActivity screen registers a HomeKeyEventBroadCastReceiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS while alive and unregisters it when destroyed. It also checks that
 * BaseActivity.ActivityManager drops destroyed screens. Receivers are counted through the
 * application shadow rather than by sending the broadcast.
 */
package com.braberio.fdr.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.activity.MainActivity;
import com.braberio.fdr.activity.UserRegistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeKeyTest extends AppTestBase {

	/** The home-key receivers registered now (its home-key branch ends the process, so it is not sent). */
	private int homeKeyReceivers() {
		int n = 0;
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))) {
			// Only this receiver class is counted, so other receivers for the same action do not
			// change the numbers.
			if (r instanceof BaseActivity.HomeKeyEventBroadCastReceiver) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void everyScreenListensForTheHomeKeyWhileItLives() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<UserRegistActivity> regist = Robolectric.buildActivity(UserRegistActivity.class).setup();
		// Two live screens give two receivers, one per screen.
		assertEquals(2, homeKeyReceivers());
		regist.pause().stop().destroy();
		// Destroying one screen removes exactly its own receiver and leaves the other screen's in
		// place.
		assertEquals(1, homeKeyReceivers());
		// exit() finishes only the screens still alive
		assertFalse(BaseActivity.ActivityManager.contains(regist.get()));
		assertTrue(BaseActivity.ActivityManager.contains(home.get()));
		home.pause().stop().destroy();
		assertEquals(0, homeKeyReceivers());
		assertFalse(BaseActivity.ActivityManager.contains(home.get()));
	}
}
