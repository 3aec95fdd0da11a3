// Small working replacement of the app's HTTP API for tests and the start (see the class comment).
package com.braberio.fdr.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement of the app's HTTP API (FDRApplication.SERVER_PATH), written from the
 * app's callers: every path they call under /api/, with the parameters they send and the JSON
 * fields they read. State lives in memory, seeded from data.json beside this file (system property
 * stub.data, or the second argument of main). Verification codes are printed to stdout and kept
 * for lastCode(phone).
 */
public class StubServer implements HttpHandler {

	private static final String ACTIVITY = "activityId buildingId name nameHtml address code price discountPrice description introduction startTime endTime seq creationTime lastUpdateTime pageUrl photo majorPhoto appPhoto";
	private static final String BUILDING = "buildingId name nameHtml address addressHtml code price description seq creationTime lastUpdateTime pageUrl photo majorPhoto appPhoto";
	private static final String PHOTO = "seq activityId buildingId title type photo description color";
	private static final String RECOMMEND = "recommendId type description buildingId activityId seq creationTime";
	private static final String COUPON = "couponId clientUserId code price description used useTime creationTime";
	private static final String USER = "clientUserId username password loginName loginType name avatarUrl personalId address sex phoneNumber budgetTotalPrice requiredSize requiredArea requiredType city integral weixinId description creationTime lastUpdateTime lastLoginTime enabled";
	// 修改资料时客户端可改的字段
	private static final String EDITABLE = "username loginName loginType name avatarUrl personalId address sex phoneNumber budgetTotalPrice requiredSize requiredArea requiredType";

	private HttpServer server;
	private JSONArray buildings, activities, photos, recommends, advertisements, coupons;
	private JSONArray users = new JSONArray();
	private JSONArray comments = new JSONArray();
	private JSONArray registrations = new JSONArray();
	private JSONArray orders = new JSONArray();
	private Map<String, String> codes = new HashMap<String, String>();
	private Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private SecureRandom random = new SecureRandom();
	private KeyPair keys;

	public static void main(String[] args) throws Exception {
		if (args.length > 1) {
			System.setProperty("stub.data", args[1]);
		}
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://localhost:" + s.getPort() + "/api/");
	}

	/** Starts on the loopback address; port 0 takes a free port. */
	public static StubServer start(int port) throws Exception {
		String path = System.getProperty("stub.data", "stubs/server/data.json");
		StubServer s = new StubServer(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")));
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/api/", s);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Lets exchanges in progress finish, for up to a second, so that no reply is cut off. */
	public void stop() {
		server.stop(1);
	}

	/** The last verification code issued for phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	private StubServer(JSONObject d) throws Exception {
		buildings = d.getJSONArray("buildings");
		activities = d.getJSONArray("activities");
		photos = d.getJSONArray("photos");
		recommends = d.getJSONArray("recommends");
		advertisements = d.getJSONArray("advertisements");
		coupons = d.getJSONArray("coupons");
		// 活动时间在数据文件里写成相对今天的天数
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd '10:00:00'");
		for (JSONObject a : select(activities, null, null)) {
			for (String k : new String[] { "startTime", "endTime" }) {
				a.put(k, day.format(new Date(System.currentTimeMillis() + a.getLong(k) * 86400000L)));
			}
		}
		for (JSONObject u : select(d.getJSONArray("users"), null, null)) {
			newUser(u);
		}
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		keys = g.generateKeyPair();
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			parse(p, ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(p, new String(body, "ISO-8859-1"), type.replaceAll(".*boundary=([^;]+).*", "$1"));
			} else {
				parse(p, new String(body, "UTF-8"));
			}
			String path = ex.getRequestURI().getPath().substring("/api/".length());
			System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " " + p.keySet());
			if (path.equals("photo/getPhoto")) {
				BufferedImage img = new BufferedImage(size(p.get("width")), size(p.get("height")), BufferedImage.TYPE_INT_RGB);
				int colour = Color.HSBtoRGB((p.get("photoId").hashCode() & 0xff) / 255f, 0.45f, 0.85f);
				Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), colour);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				send(ex, 200, "image/png", out.toByteArray());
				return;
			}
			if (path.equals("clientUser/getAvatar")) {
				send(ex, 200, "image/jpeg", avatars.get(p.get("name")));
				return;
			}
			answer(ex, path, p);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", fail(e.toString()).toString().getBytes("UTF-8"));
		}
	}

	private void answer(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		Object data = list;
		String message = "success";
		JSONObject u = find(users, "clientUserId", p.get("clientUserId"));
		switch (path) {
		case "advertisement/getAdvertisement":
			data = advertisements;
			break;
		case "recommend/getRecommends":
			for (JSONObject r : page(select(recommends, null, null), p)) {
				list.put(recommend(r));
			}
			break;
		case "activity/getActivities":
			for (JSONObject a : page(select(activities, null, null), p)) {
				list.put(activity(a));
			}
			break;
		case "building/getBuildings":
			for (JSONObject b : page(select(buildings, null, null), p)) {
				list.put(building(b));
			}
			break;
		case "activity/getActivity":
			data = activity(find(activities, "activityId", p.get("activityId")))
					.put("registrationId", mine(registrations, "registrationId", p))
					.put("paymentOrderId", mine(orders, "paymentOrderId", p));
			break;
		case "building/getBuilding":
			data = building(find(buildings, "buildingId", p.get("buildingId")))
					.put("registrationId", mine(registrations, "registrationId", p))
					.put("paymentOrderId", mine(orders, "paymentOrderId", p));
			break;
		case "comment/getComments":
			List<JSONObject> l = select(comments, "buildingId", p.get("buildingId"));
			Collections.reverse(l);
			for (JSONObject c : page(l, p)) {
				JSONObject cu = find(users, "clientUserId", c.get("clientUserId"));
				list.put(fill(c, "commentId clientUserId content creationTime").put("enabled", true)
						.put("buildingName", find(buildings, "buildingId", c.get("buildingId")).get("name"))
						.put("clientUserName", cu.get("name")).put("clientUserLoginName", cu.get("loginName"))
						.put("clientUserAvatar", cu.get("avatarUrl")));
			}
			break;
		case "comment/createComment":
			data = add(comments, "commentId", p, "clientUserId buildingId content");
			break;
		case "registration/createRegistration":
			data = reg(add(registrations, "registrationId", p, "clientUserId activityId reserveTime"));
			break;
		case "registration/updateRegistration":
			data = reg(find(registrations, "registrationId", p.get("registrationId")).put("reserveTime", p.get("reserveTime")));
			break;
		case "registration/getRegistrationsByClientUser":
			for (JSONObject r : select(registrations, "clientUserId", p.get("clientUserId"))) {
				list.put(reg(r));
			}
			break;
		case "paymentOrder/createPaymentOrderOnline":
			JSONObject a = find(activities, "activityId", p.get("activityId"));
			JSONObject coupon = find(coupons, "couponId", p.get("couponId"));
			double price = a.optDouble("price", 0);
			if (coupon != null) {
				price -= coupon.optDouble("price", 0);
				coupon.put("used", true).put("useTime", now());
			}
			JSONObject o = add(orders, "paymentOrderId", p, "clientUserId activityId couponId");
			o.put("orderCode", "FDR" + System.currentTimeMillis() + o.get("paymentOrderId"))
					.put("price", new DecimalFormat("0.##").format(price));
			data = order(o);
			break;
		case "paymentOrder/getAlipayParamByOrder":
			JSONObject order = find(orders, "orderCode", p.get("orderCode"));
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/";
			data = new JSONObject().put("partner", "2088000000000000").put("seller_email", "pay@fdr.example")
					.put("notify_url", base + "paymentOrder/notify").put("return_url", base + "paymentOrder/return")
					.put("price", order.get("price")).put("orderId", order.get("orderCode"))
					.put("title", find(activities, "activityId", order.get("activityId")).get("name"))
					.put("key", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()))
					.put("ali_public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
			break;
		case "paymentOrder/getPaymentOrdersByClientUser":
			for (JSONObject po : select(orders, "clientUserId", p.get("clientUserId"))) {
				list.put(order(po));
			}
			break;
		case "clientUser/getCouponsByClientUser":
			for (JSONObject c : select(coupons, "clientUserId", p.get("clientUserId"))) {
				list.put(fill(c, COUPON));
			}
			break;
		case "clientUser/getClientUser":
			data = user(u);
			break;
		case "clientUser/loginClientUserByPassword":
			u = find(users, "username", p.get("username"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				reply(ex, fail("用户名或密码错误"));
				return;
			}
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + Long.toHexString(random.nextLong()) + "; Path=/");
			data = login(u);
			break;
		case "clientUser/loginClientUser":
			u = null;
			for (JSONObject x : select(users, "username", p.get("username"))) {
				if (x.optString("loginType").equals(p.get("type"))) {
					u = x;
				}
			}
			if (u == null) {
				u = newUser(new JSONObject().put("username", p.get("username")).put("loginName", p.get("loginName"))
						.put("avatarUrl", p.get("avatarUrl")).put("loginType", p.get("type")));
			}
			data = login(u);
			break;
		case "clientUser/verifyPhoneNo":
			if ("true".equals(p.get("validate")) && find(users, "username", p.get("phoneNo")) != null) {
				reply(ex, fail("该手机号已注册"));
				return;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.get("phoneNo"), code);
			System.out.println("[stub] 验证码 " + p.get("phoneNo") + ": " + code);
			data = null;
			message = "验证码已发送";
			break;
		case "clientUser/registerUserByApp":
			if (!p.get("vCode").equals(codes.get(p.get("username")))) {
				reply(ex, fail("验证码错误"));
				return;
			}
			if (find(users, "username", p.get("username")) != null) {
				reply(ex, fail("该手机号已注册"));
				return;
			}
			codes.remove(p.get("username"));
			data = user(newUser(new JSONObject().put("username", p.get("username")).put("phoneNumber", p.get("username"))
					.put("password", p.get("password")).put("loginType", "phone")));
			message = "注册成功";
			break;
		case "clientUser/forgotPassword":
			u = find(users, "username", p.get("phoneNo"));
			if (!p.get("vCode").equals(codes.get(p.get("phoneNo")))) {
				reply(ex, fail("验证码错误"));
				return;
			}
			if (u == null) {
				reply(ex, fail("该手机号未注册"));
				return;
			}
			codes.remove(p.get("phoneNo"));
			u.put("password", String.format("%06d", random.nextInt(1000000)));
			System.out.println("[stub] 新密码 " + p.get("phoneNo") + ": " + u.get("password"));
			data = null;
			message = "新密码已发送到您的手机";
			break;
		case "clientUser/updatePassword":
			if (!u.getString("password").equals(p.get("oldPassword"))) {
				reply(ex, fail("原密码错误"));
				return;
			}
			u.put("password", p.get("newPassword"));
			data = null;
			message = "修改成功";
			break;
		case "clientUser/updateClientUser":
			for (String k : EDITABLE.split(" ")) {
				if (p.containsKey(k)) {
					u.put(k, p.get(k));
				}
			}
			if (p.containsKey("age")) {
				u.put("age", Integer.parseInt(p.get("age")));
			}
			data = user(u.put("lastUpdateTime", now()));
			break;
		case "clientUser/uploadAvatar":
			String name = u.get("clientUserId") + "-" + avatars.size() + ".jpg";
			avatars.put(name, p.get("image").getBytes("ISO-8859-1"));
			u.put("avatarUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/clientUser/getAvatar?name=" + name);
			data = user(u);
			break;
		default:
			send(ex, 404, "application/json;charset=UTF-8", fail("no such path: " + path).toString().getBytes("UTF-8"));
			return;
		}
		JSONObject r = new JSONObject().put("status", "success").put("message", message);
		reply(ex, data == null ? r : r.put("data", data));
	}

	private JSONObject activity(JSONObject a) throws JSONException {
		return fill(a, ACTIVITY).put("enabled", a.optBoolean("enabled", true)).put("major", a.optBoolean("major"))
				.put("buildingName", find(buildings, "buildingId", a.get("buildingId")).get("name"))
				.put("clientAppPhotoResponses", photos(select(photos, "activityId", a.getString("activityId"))));
	}

	private JSONObject building(JSONObject b) throws JSONException {
		JSONArray acts = new JSONArray();
		for (JSONObject a : select(activities, "buildingId", b.getString("buildingId"))) {
			acts.put(activity(a));
		}
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (JSONObject ph : select(photos, "buildingId", b.getString("buildingId"))) {
			if (ph.isNull("activityId")) {
				own.add(ph);
			}
		}
		return fill(b, BUILDING).put("enabled", b.optBoolean("enabled", true)).put("major", b.optBoolean("major"))
				.put("activityResponses", acts).put("clientAppPhotoResponses", photos(own));
	}

	private JSONArray photos(List<JSONObject> l) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject ph : l) {
			r.put(fill(ph, PHOTO));
		}
		return r;
	}

	private JSONObject recommend(JSONObject r) throws JSONException {
		boolean enabled = r.optBoolean("enabled", true);
		JSONObject o = fill(r, RECOMMEND).put("enabled", enabled).put("enabledStr", enabled ? "启用" : "禁用");
		JSONObject b = find(buildings, "buildingId", r.get("buildingId"));
		o.put("buildingName", b.get("name"));
		if (r.getString("type").equals("activity")) {
			JSONObject a = find(activities, "activityId", r.get("activityId"));
			return o.put("activityName", a.get("name")).put("activityResponse", activity(a));
		}
		return o.put("activityName", JSONObject.NULL).put("buildingResponse", building(b));
	}

	/** The fields a registration and a payment order share: activity, building and user. */
	private JSONObject withActivity(JSONObject o, JSONObject src) throws JSONException {
		JSONObject a = find(activities, "activityId", src.get("activityId"));
		JSONObject u = find(users, "clientUserId", src.get("clientUserId"));
		return o.put("activityName", a.get("name")).put("buildingId", a.get("buildingId"))
				.put("buildingName", find(buildings, "buildingId", a.get("buildingId")).get("name"))
				.put("clientUserName", u.get("name")).put("clientUserLoginName", u.get("loginName"))
				.put("clientUserPhoneNumber", u.get("phoneNumber")).put("activityResponse", activity(a));
	}

	private JSONObject reg(JSONObject r) throws JSONException {
		return withActivity(fill(r, "registrationId clientUserId activityId reserveTime creationTime"), r);
	}

	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject a = find(activities, "activityId", o.get("activityId"));
		return withActivity(fill(o, "paymentOrderId orderCode clientUserId activityId couponId price paymentType paymentTime creationTime"), o)
				.put("activityPrice", a.get("price")).put("activityDiscountPrice", a.get("discountPrice"));
	}

	private JSONObject newUser(JSONObject src) throws JSONException {
		JSONObject u = fill(src, USER).put("age", src.optInt("age")).put("firstLogin", src.optBoolean("firstLogin", true))
				.put("infoFinished", src.optBoolean("infoFinished")).put("enabled", true);
		if (u.isNull("clientUserId")) {
			u.put("clientUserId", users.length() + 1).put("creationTime", now());
		}
		users.put(u);
		return u;
	}

	/** The stored user without its password, with the counts the user center shows. */
	private JSONObject user(JSONObject u) throws JSONException {
		String id = u.getString("clientUserId");
		JSONObject r = new JSONObject(u.toString());
		r.remove("password");
		return r.put("registrationCount", select(registrations, "clientUserId", id).size())
				.put("paymentOrderCount", select(orders, "clientUserId", id).size())
				.put("couponCount", select(coupons, "clientUserId", id).size());
	}

	/** Answers the user and marks the first login as done. */
	private JSONObject login(JSONObject u) throws JSONException {
		JSONObject r = user(u.put("lastLoginTime", now()));
		u.put("firstLogin", false);
		return r;
	}

	/** The id of the user's registration or order for the activity, or for any activity of the building. */
	private Object mine(JSONArray l, String idKey, Map<String, String> p) throws JSONException {
		for (JSONObject o : select(l, "clientUserId", p.get("clientUserId"))) {
			JSONObject a = find(activities, "activityId", o.get("activityId"));
			if (eq(a, "activityId", p.get("activityId")) || eq(a, "buildingId", p.get("buildingId"))) {
				return o.get(idKey);
			}
		}
		return JSONObject.NULL;
	}

	private JSONObject add(JSONArray l, String idKey, Map<String, String> p, String keys) throws JSONException {
		JSONObject o = new JSONObject().put(idKey, l.length() + 1).put("creationTime", now());
		for (String k : keys.split(" ")) {
			o.put(k, p.containsKey(k) ? p.get(k) : JSONObject.NULL);
		}
		l.put(o);
		return o;
	}

	/** Enabled rows only when enabled=true is sent, then start and limit (-1: all). */
	private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		int start = Integer.parseInt(p.containsKey("start") ? p.get("start") : "0");
		int limit = Integer.parseInt(p.containsKey("limit") ? p.get("limit") : "-1");
		for (JSONObject o : l) {
			if (!"true".equals(p.get("enabled")) || o.optBoolean("enabled", true)) {
				r.add(o);
			}
		}
		return r.subList(Math.min(start, r.size()), limit < 0 ? r.size() : Math.min(start + limit, r.size()));
	}

	private static JSONObject fill(JSONObject src, String keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys.split(" ")) {
			r.put(k, src.has(k) ? src.get(k) : JSONObject.NULL);
		}
		return r;
	}

	private static boolean eq(JSONObject o, String key, Object value) {
		return value != null && String.valueOf(o.opt(key)).equals(String.valueOf(value));
	}

	private static List<JSONObject> select(JSONArray l, String key, Object value) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < l.length(); i++) {
			if (key == null || eq(l.getJSONObject(i), key, value)) {
				r.add(l.getJSONObject(i));
			}
		}
		return r;
	}

	private static JSONObject find(JSONArray l, String key, Object value) throws JSONException {
		List<JSONObject> r = select(l, key, value);
		return r.isEmpty() ? null : r.get(0);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int size(String s) {
		return s == null ? 100 : Math.max(1, Integer.parseInt(s));
	}

	private static JSONObject fail(String message) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("status", "fail");
		m.put("message", message);
		return new JSONObject(m);
	}

	private static void parse(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** Form fields and the uploaded file of a multipart body read as ISO-8859-1 (file bytes kept as chars). */
	private static void multipart(Map<String, String> p, String body, String boundary) throws IOException {
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part.substring(0, Math.max(h, 0)));
			if (h > 0 && m.find()) {
				String value = part.substring(h + 4, part.length() - 2);
				p.put(m.group(1), part.substring(0, h).contains("filename=") ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, JSONObject r) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
