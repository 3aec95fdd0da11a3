/*
 * Checks that CrashHandler is already the default uncaught-exception handler once the app starts.
 * After init, an exception thrown on a thread must be written to a single file under files/log
 * that begins with the thread's name. The same exception must then reach the handler that was the
 * default before init.
 */
package com.braberio.fdr.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.braberio.fdr.AppTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrashHandlerTest extends AppTestBase {

	@Test
	public void anUncaughtExceptionIsRecordedAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(CrashHandler.getInstance(), installed);
		final Throwable[] handed = new Throwable[1];
		// a handler in place before init is the one it hands on to
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		try {
			CrashHandler.getInstance().init(app);
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "worker");
			worker.start();
			// Joining waits until the thread has died and its exception has been handled.
			worker.join();
		} finally {
			// Putting the app's handler back keeps later tests from seeing the lambda as the
			// default.
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
		assertEquals("boom", handed[0].getMessage());
		File[] logs = new File(app.getFilesDir(), "log").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		// The log text serves as the failure message, so a mismatch shows the whole record.
		assertTrue(log, log.startsWith("thread: worker") && log.contains("IllegalStateException: boom"));
	}
}
