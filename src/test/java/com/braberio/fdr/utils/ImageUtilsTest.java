/*
 * Checks picture handling with native graphics, so real pixels are drawn and read. A large PNG is
 * read back downsampled to fit a bound and then rounded until its corners turn transparent. Image
 * URLs are mapped to paths under the app's external storage folder, and image files are listed
 * from its download folder. It also draws a bordered RoundImageView and checks that the app uses
 * the internal cache directory when there is no external one.
 */
package com.braberio.fdr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.widget.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest extends AppTestBase {

	@Test
	public void aPictureIsDownsampledRoundedAndFiled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap big = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.RED);
		File file = new File(app.getCacheDir(), "big.png");
		FileOutputStream out = new FileOutputStream(file);
		big.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The 400x300 picture is fitted within 100x100, and a factor of 4 gives 100x75.
		Bitmap small = ImageUtils.revitionImageSize(app, file.getPath(), 100, 100);
		assertEquals("100x75", small.getWidth() + "x" + small.getHeight());
		Bitmap round = ImageUtils.GetRoundedCornerBitmap(small);
		// The corner pixel at (0,0) becomes fully transparent, while the centre at (50,37) stays
		// solid red.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.RED, round.getPixel(50, 37));

		String sd = Environment.getExternalStorageDirectory().getPath() + "/com.braberio.fdr/";
		// Only the URL's last segment is kept, filed under header, and the call also leaves that
		// folder in place.
		assertEquals(sd + "header/c.png", ImageUtils.getImagePath("http://host/a/b/c.png"));
		assertTrue(new File(sd + "header").isDirectory());
		File images = new File(sd + "download/images");
		images.mkdirs();
		// Two image files with extensions in different case and one text file are created. Only
		// the two images may be listed.
		for (String name : new String[] { "a.jpg", "b.PNG", "notes.txt" }) {
			new File(images, name).createNewFile();
		}
		List<String> found = ImageUtils.getImagePathFromSD();
		// Sorting removes any dependence on the order in which files are listed.
		Collections.sort(found);
		assertEquals(Arrays.asList(images + "/a.jpg", images + "/b.PNG"), found);
	}

	@Test
	public void eachRoundPictureDrawsTheBorderItsOwnLayoutAsks() {
		Application app = RuntimeEnvironment.getApplication();
		// An instance without border attributes is built first, and the ringed one must still draw
		// from its own attributes.
		new RoundImageView(app, Robolectric.buildAttributeSet().build());
		RoundImageView ringed = new RoundImageView(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.border_thickness, "1dp").addAttribute(R.attr.border_outside_color, "#e0e0e0").build());
		ringed.layout(0, 0, 44, 44);
		Bitmap shot = Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888);
		ringed.draw(new Canvas(shot));
		// The top-centre pixel lies inside the 1dp border, so its colour without alpha must equal
		// e0e0e0.
		assertEquals(0xe0e0e0, shot.getPixel(22, 0) & 0xffffff);
	}

	/** A device whose external storage is not mounted. */
	public static class NoExternalStorage extends FDRApplication {
		@Override
		public File getExternalCacheDir() {
			// A null external cache directory makes this application class behave as a device with
			// no mounted storage.
			return null;
		}
	}

	@Test
	@Config(application = NoExternalStorage.class)
	public void withoutExternalStorageTheAppStartsAndCachesPicturesInternally() {
		// cacheDir is read as a static field once the application has started.
		assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), FDRApplication.cacheDir);
	}
}
