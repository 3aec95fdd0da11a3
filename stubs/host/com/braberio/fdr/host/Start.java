// Stand-in for the device's launcher, used by the README's start command (see the class comment).
package com.braberio.fdr.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the device's launcher (the host's part of the start, no more): starts the stub API
 * server, points the app at it, opens the manifest's launcher activity under FDRApplication in
 * Robolectric, lets the welcome countdown pass into the home screen, prints each recommend's title
 * and address as the home screen shows them and saves a PNG of that screen to target/home.png.
 * Run by the README's start command: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("start.port", 0));
		String base = "http://localhost:" + server.getPort() + "/api/";
		FDRApplication.SERVER_PATH = base;
		FDRApplication.IMAGE_SERVER_PATH = base + "photo/getPhoto?photoId=";
		System.out.println("stub server: " + base);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("launched: " + welcome.getClass().getSimpleName());

		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException("the welcome screen opened nothing");
		}
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_bottom);
		for (int i = 0; i < 500 && (list.getAdapter() == null
				|| list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("home screen: " + home.getClass().getSimpleName());
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.tv_title);
			TextView address = (TextView) row.findViewById(R.id.tv_address);
			if (title != null) {
				System.out.println("  " + title.getText() + " | " + address.getText());
			}
		}

		View root = home.getWindow().getDecorView();
		int width = home.getResources().getDisplayMetrics().widthPixels;
		int height = home.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + png.getAbsolutePath());
		server.stop();
	}
}
