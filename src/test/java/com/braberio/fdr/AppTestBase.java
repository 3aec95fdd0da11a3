package com.braberio.fdr;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.stub.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against a fresh stub API server and clears the app's static state that a new
 * FDRApplication does not reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		String base = "http://localhost:" + server.getPort() + "/api/";
		FDRApplication.SERVER_PATH = base;
		FDRApplication.IMAGE_SERVER_PATH = base + "photo/getPhoto?photoId=";
		FDRApplication.usershare = null;
		FDRApplication.userId = null;
		FDRApplication.cookie = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Stores the seeded user of stubs/server/data.json as a login does. */
	protected void login() {
		SharedPreferences.Editor edit = FDRApplication.getUserInfoShare().edit();
		edit.putString("clientUserId", "1");
		edit.putString("username", "13800138000");
		edit.putString("phoneNumber", "13800138000");
		edit.putString("loginName", "小王");
		edit.commit();
		FDRApplication.userId = "1";
	}

	/** Stores data on the stub server as another client of the user would, before a screen opens. */
	protected static void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FDRApplication.SERVER_PATH + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		if (c.getResponseCode() != 200) {
			throw new AssertionError(path + " answered " + c.getResponseCode());
		}
		c.disconnect();
	}
}
