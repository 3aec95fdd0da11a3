/*
 * Sends requests from TaskActivity and AsyncTaskActivity subclasses, and a JsonArrayPostRequest,
 * to two servers. One is the app's test server at FDRApplication.SERVER_PATH. The other is a local
 * HttpServer started before each test on a free loopback port, which records the method, raw
 * query, Cookie header and body of the request it handles. Probe and AsyncProbe store each reply
 * under its request code. A test issues a request, then polls with waitFor until that code appears
 * before reading the recorded fields.
 */
package com.braberio.fdr.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.network.JsonArrayPostRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** TaskActivity's Volley GET/DELETE, AsyncTaskActivity's POST through TaskManager, JsonArrayPostRequest. */
public class RequestsTest extends AppTestBase {

	/** A screen with no layout of its own that keeps what reaches parseData. */
	public static class Probe extends TaskActivity {
		/**
		 * Replies are keyed by request code, so a repeated code overwrites the earlier reply.
		 */
		Map<Integer, JSONObject> replies = new HashMap<Integer, JSONObject>();

		@Override
		public void parseData(int requestCode, JSONObject response) {
			replies.put(requestCode, response);
		}
	}

	public static class AsyncProbe extends AsyncTaskActivity {
		Map<Integer, JSONObject> replies = new HashMap<Integer, JSONObject>();
		/**
		 * onTaskFinish also runs for requests whose reply never reaches parseData, so this set
		 * tells when both posts are done, failures included.
		 */
		Set<Integer> finished = new HashSet<Integer>();

		@Override
		public void parseData(int requestCode, JSONObject response) {
			replies.put(requestCode, response);
		}

		@Override
		public void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData) {
			// The base class's handling runs first, and only then is the code recorded.
			super.onTaskFinish(requestCode, resultCode, data, extraData);
			finished.add(requestCode);
		}
	}

	/** Test data: answers a POST with a JSON array and anything else with its method; keeps the request. */
	private HttpServer own;
	/**
	 * These fields hold only the most recent request. Each new request overwrites them.
	 */
	private String ownUrl, method, query, cookie, body;

	@Before
	public void startOwn() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
		// default.
		own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		own.createContext("/", ex -> {
			method = ex.getRequestMethod();
			query = ex.getRequestURI().getRawQuery();
			cookie = ex.getRequestHeaders().getFirst("Cookie");
			body = read(ex.getRequestBody());
			// A POST gets a two-element JSON array. Any other method gets an object that echoes
			// it; a DELETE gets {"status":"success","method":"DELETE"}.
			byte[] b = (method.equals("POST") ? "[{\"n\":1},{\"n\":2}]" : "{\"status\":\"success\",\"method\":\"" + method + "\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		own.start();
		// The "/" context matches every path, so "/x" reaches the handler above.
		ownUrl = "http://localhost:" + own.getAddress().getPort() + "/x";
	}

	@After
	public void stopOwn() {
		own.stop(0);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are collected until -1 and decoded as UTF-8 only at the end, so multi-byte
		// characters are never split.
		for (int c; (c = in.read()) != -1;) {
			out.write(c);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> login(String password) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("username", "13800138000");
		m.put("password", password);
		return m;
	}

	@Test
	public void getKeepsTheSessionCookieAndSendsItNextTime() throws Exception {
		final Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		p.onAddTaskGet(1, login("123456"), FDRApplication.SERVER_PATH + "clientUser/loginClientUserByPassword", p);
		waitFor(() -> p.replies.containsKey(1));
		assertEquals("1", p.replies.get(1).getJSONObject("data").getString("clientUserId"));
		String kept = FDRApplication.cookie;
		// The session cookie must be kept in FDRApplication.cookie as JSESSIONID with a hex value.
		// The value itself is the failure message.
		assertTrue(kept, kept.matches("JSESSIONID=[0-9a-f]+"));
		// The same cookie must also be persisted in the "login" preferences.
		assertEquals(kept, RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString("cookie", null));

		p.onAddTaskGet(2, new HashMap<String, String>(), ownUrl, p);
		waitFor(() -> p.replies.containsKey(2));
		// The local server received the kept cookie, so it is sent on later requests even to
		// another host.
		assertEquals(kept, cookie);
	}

	@Test
	public void anErrorShowsRequestError() throws Exception {
		final Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		p.onAddTaskGet(2, new HashMap<String, String>(), FDRApplication.SERVER_PATH + "no/such", p);
		waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed request shows only the toast and never reaches parseData.
		assertTrue(p.replies.isEmpty());
	}

	@Test
	public void deleteReplyReachesParseData() throws Exception {
		final Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		p.onAddTaskDelete(3, new HashMap<String, String>(), ownUrl, p, 0);
		waitFor(() -> p.replies.containsKey(3));
		assertEquals("DELETE", p.replies.get(3).getString("method"));
	}

	/** The value of one parameter of the last query the test server took, decoded. */
	private String param(String name) throws Exception {
		// The raw query is split on & before decoding. An encoded ampersand inside a value, sent
		// as %26, stays within that value. The method returns null when the name is absent.
		for (String kv : query.split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	@Test
	public void getAndDeleteSendAValueWithSpaceAmpersandAndChineseWhole() throws Exception {
		final Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		Map<String, String> m = new HashMap<String, String>();
		m.put("note", "新 房&a=1");
		p.onAddTaskGet(6, m, ownUrl, p);
		waitFor(() -> p.replies.containsKey(6));
		assertEquals("新 房&a=1", param("note"));
		p.onAddTaskDelete(7, m, ownUrl, p, 0);
		waitFor(() -> p.replies.containsKey(7));
		// DELETE must carry its parameters in the query string as GET does, with the same value
		// intact.
		assertEquals("DELETE 新 房&a=1", method + " " + param("note"));
	}

	private static int volleyThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Volley's dispatchers are Thread subclasses, so instanceof picks them out of all live
			// threads.
			if (t instanceof NetworkDispatcher || t instanceof CacheDispatcher) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aScreensRequestThreadsEndWhenItIsDestroyed() throws Exception {
		// The baseline counts threads already running from earlier queues, so only this screen's
		// threads are measured.
		final int before = volleyThreads();
		ActivityController<Probe> screen = Robolectric.buildActivity(Probe.class).setup();
		final Probe p = screen.get();
		p.onAddTaskDelete(3, new HashMap<String, String>(), ownUrl, p, 0);
		waitFor(() -> p.replies.containsKey(3));
		assertTrue(volleyThreads() > before);
		screen.pause().stop().destroy();
		// After destroy the count must return to the baseline, meaning the screen's queue stopped
		// its dispatchers.
		waitFor(() -> volleyThreads() == before);
	}

	@Test
	public void asyncPostParsesA200ReplyAndLeavesOthers() throws Exception {
		final AsyncProbe p = Robolectric.buildActivity(AsyncProbe.class).setup().get();
		// The login map is copied into an Object-valued map, the type onAddTaskPost takes.
		HashMap<String, Object> params = new HashMap<String, Object>(login("123456"));
		p.onAddTaskPost(4, params, FDRApplication.SERVER_PATH + "no/such");
		p.onAddTaskPost(5, params, FDRApplication.SERVER_PATH + "clientUser/loginClientUserByPassword");
		// Request 4 goes to an unknown path and request 5 logs in. Both must finish, but only
		// request 5 may reach parseData.
		waitFor(() -> p.finished.size() == 2);
		assertEquals("13800138000", p.replies.get(5).getJSONObject("data").getString("username"));
		assertFalse(p.replies.containsKey(4));
	}

	@Test
	public void jsonArrayPostSendsItsFormAndHandsTheArrayOn() throws Exception {
		final JSONArray[] got = new JSONArray[1];
		Map<String, String> form = new HashMap<String, String>();
		form.put("clientUserId", "1");
		// The queue is made directly, not through a screen, and no error listener is given.
		Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new JsonArrayPostRequest(ownUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						got[0] = response;
					}
				}, null, form));
		waitFor(() -> got[0] != null);
		// The form must be sent URL-encoded in the body. The body is shown if the check fails.
		assertTrue(body, body.startsWith("clientUserId=1"));
		assertEquals(2, got[0].getJSONObject(1).getInt("n"));
	}
}
