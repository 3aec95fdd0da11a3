/*
 * Starts the app as the launcher would and follows the welcome screen's countdown into the next
 * screen. Conditions vary by clearing the active network, pointing FDRApplication.SERVER_PATH
 * elsewhere, or moving FDRApplication.cacheDir. countDown is shared by the countdown tests. It
 * checks that the package's launch intent targets WelcomeActivity, then steps the main looper
 * until an activity is started.
 */
package com.braberio.fdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.utils.Utils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WelcomeActivityTest extends AppTestBase {

	/** Runs the launcher's welcome screen until its countdown opens the next screen. */
	private Intent countDown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This confirms that the manifest's launcher entry is the welcome screen before that
		// screen is built with the same intent.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		Intent next = null;
		// There are up to 100 rounds. Each advances the paused main looper by 100 ms and sleeps 20
		// ms of real time, so background threads can post their work. The countdown gets 10 s of
		// looper time before the assertion below fails.
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertNotNull("the countdown opened nothing", next);
		// Handing off must also finish the welcome screen, so back does not return to it.
		assertTrue(welcome.isFinishing());
		return next;
	}

	@Test
	public void startOpensHomeWithTheServersRecommends() throws Exception {
		Intent next = countDown();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.lv_bottom);
		// The adapter's count includes header and footer views, so more than two items means data
		// rows have arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// The first data row sits just after the header views.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("滨江壹号开盘品鉴会", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("浦东新区滨江大道1号", ((TextView) first.findViewById(R.id.tv_address)).getText().toString());
		// Data rows are the count minus headers and footers. The server's recommend list yields
		// ten.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void offlineTheWelcomeScreenStillCountsDownIntoHome() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to anything that asks
		// ConnectivityManager.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(MainActivity.class.getName(), countDown().getComponent().getClassName());
	}

	@Test
	public void anAdReplyWithoutDataOrAFailedRequestStillCountsDownIntoHome() throws Exception {
		String base = FDRApplication.SERVER_PATH;
		// This path answers status and message only, without a data array.
		FDRApplication.SERVER_PATH = base + "clientUser/verifyPhoneNo?phoneNo=13900000000&path=";
		assertEquals(MainActivity.class.getName(), countDown().getComponent().getClassName());
		// An unknown path makes the ad request fail outright. The countdown must still reach home.
		FDRApplication.SERVER_PATH = base + "no/such/path?path=";
		assertEquals(MainActivity.class.getName(), countDown().getComponent().getClassName());
	}

	@Test
	public void aFailedAdDownloadIsFetchedAgainOnTheNextStart() throws Exception {
		File cache = FDRApplication.cacheDir;
		// A cache folder that cannot be made under a plain file, so the download has nowhere to go.
		FDRApplication.cacheDir = new File(File.createTempFile("plain", null), "cache");
		countDown();
		// With the real cache folder restored, the second start must download the ad that the
		// first one could not store.
		FDRApplication.cacheDir = cache;
		countDown();
		final SharedPreferences ad = RuntimeEnvironment.getApplication().getSharedPreferences("pictureURL", Context.MODE_PRIVATE);
		// The ad's url and photo are kept in the "pictureURL" preferences, and Utils.getImageName
		// maps them to the file whose existence is checked.
		waitFor(() -> ad.getString("url", "").length() > 0);
		assertTrue(Utils.getImageName(ad.getString("url", ""), ad.getString("photo", "")).exists());
	}

	@Test
	public void backDuringTheCountdownOpensNothing() throws Exception {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		final TextView time = (TextView) c.get().findViewById(R.id.tv_time);
		// Text appearing in tv_time shows that the countdown has started before back is pressed.
		waitFor(() -> time.length() > 0);
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// Idling 4 s after destroy gives a still-running countdown time to fire. It must start
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
