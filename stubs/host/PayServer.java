// Stand-in for the payment backend: a JDK HttpServer on a free loopback port, reached by the app's
// payment URLs through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort). It keeps accounts
// with Q币/Q点 balances, trade records, Qk cards and phone cards in memory, seeded from PayServer.data
// beside it, and answers each CGI with {resultcode, message, resultinfo} computed from the request.
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PayServer {
	static class Account {
		int qb, qd;
		boolean securityCheck;
		String sessionToken;
		List<JSONObject> trades = new ArrayList<JSONObject>();
	}

	private static PayServer instance;
	private final HttpServer server;
	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, String[]> qkCards = new HashMap<String, String[]>();
	final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private String lastCode;
	// the newest version of the app and its package, served at APK_PATH
	public String latestVersion = System.getProperty("pay.latestVersion", "1.3.4");
	public String versionInfo = "";
	public final byte[] apk = new byte[40 * 1024];
	static final String APK_PATH = "/download/vallaBex.apk";

	// Starts the server once and points the JVM's HTTP proxy setting at it.
	public static synchronized PayServer start() throws Exception {
		if (instance == null) {
			instance = new PayServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
		}
		return instance;
	}

	private PayServer() throws Exception {
		try (InputStream in = PayServer.class.getResourceAsStream("PayServer.data")) {
			Scanner sc = new Scanner(in, "UTF-8");
			while (sc.hasNextLine()) {
				String line = sc.nextLine().trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+", 8);
				if (f[0].equals("account")) {
					Account a = new Account();
					a.qb = Integer.parseInt(f[2]);
					a.qd = Integer.parseInt(f[3]);
					a.securityCheck = f.length > 4 && f[4].equals("security");
					accounts.put(f[1], a);
				} else if (f[0].equals("trade")) {
					account(f[1]).trades.add(trade(f[2], f[3], f[4], f[5], f[6], f[7]));
				} else if (f[0].equals("qkcard")) {
					qkCards.put(f[1], new String[] { f[2], f[3] });
				}
			}
		}
		random.nextBytes(apk);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String lastVerifyCode() {
		return lastCode;
	}

	public int balance(String uin, String type) {
		return type.equals("qb") ? account(uin).qb : account(uin).qd;
	}

	Account account(String uin) {
		Account a = accounts.get(uin);
		if (a == null) {
			a = new Account();
			accounts.put(uin, a);
		}
		return a;
	}

	private static JSONObject trade(String date, String kind, String amount, String balance, String type, String info) {
		JSONObject t = new JSONObject();
		try {
			t.put("tranday", date).put("pay", kind.equals("pay") ? amount : "").put("save", kind.equals("save") ? amount : "")
					.put("balance", balance).put("accttype", type).put("info", info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return t;
	}

	// type: 1 Q币, 3 Q点
	void record(String uin, String kind, int amount, String type, String info) {
		Account a = account(uin);
		int balance = type.equals("3") ? a.qd : a.qb;
		a.trades.add(0, trade(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), kind, String.valueOf(amount),
				String.valueOf(balance), type, info));
	}

	static byte[] picture(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 24; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = form(body);
			if (ex.getRequestURI().getQuery() != null) {
				p.putAll(form(ex.getRequestURI().getQuery()));
			}
			System.out.println("PayServer: " + path + " " + p);
			JSONObject reply = reply(path, p, ex);
			if (reply == null) {
				return;
			}
			byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
			ex.close();
		}
	}

	static JSONObject result(int code, String message, JSONObject info) throws Exception {
		return new JSONObject().put("resultcode", String.valueOf(code)).put("message", message)
				.put("resultinfo", info == null ? new JSONObject() : info);
	}

	// A request passes with the account's session token or with a right picture code (vs, vc).
	private boolean verified(Account a, Map<String, String> p) {
		String token = p.get("sessiontoken");
		if (token != null && token.length() > 0 && token.equals(a.sessionToken)) {
			return true;
		}
		String code = verifyCodes.remove(String.valueOf(p.get("vs")));
		return code != null && code.equalsIgnoreCase(String.valueOf(p.get("vc")));
	}

	private String newToken(Account a) {
		a.sessionToken = Long.toHexString(random.nextLong());
		return a.sessionToken;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// The package, whole or from "RANGE: bytes=N-" with 206 and a Content-Range.
	private void serveApk(HttpExchange ex) throws Exception {
		String range = ex.getRequestHeaders().getFirst("RANGE");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
		}
		ex.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
		OutputStream out = ex.getResponseBody();
		out.write(apk, from, apk.length - from);
		ex.close();
	}

	JSONObject reply(String path, Map<String, String> p, HttpExchange ex) throws Exception {
		String uin = p.get("uin");
		if (path.equals(APK_PATH)) {
			serveApk(ex);
			return null;
		} else if (path.endsWith("/get_version_info.cgi")) {
			String client = p.get("sub_version");
			int update = client == null || client.equals("null") || compareVersions(client, latestVersion) >= 0 ? 0 : 1;
			return result(0, "ok", new JSONObject().put("update", String.valueOf(update)).put("ver", latestVersion)
					.put("size", String.valueOf(apk.length)).put("unit", "B")
					.put("url", "http://download.payment.example" + APK_PATH).put("per", "1").put("freq", "1")
					.put("verinfo", versionInfo));
		}
		if (path.endsWith("/get_user_information.cgi")) {
			JSONObject face = new JSONObject().put("data",
					Base64.getEncoder().encodeToString(picture(0x3060a0 + (uin.hashCode() & 0x3f3f3f))));
			return result(0, "ok", new JSONObject().put("faceimage", face));
		} else if (path.endsWith("/get_verify_image.cgi")) {
			String session = Long.toHexString(random.nextLong());
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append((char) ('A' + random.nextInt(26)));
			}
			lastCode = code.toString();
			verifyCodes.put(session, lastCode);
			System.out.println("PayServer: the picture code of session " + session + " is " + lastCode);
			return result(0, "ok", new JSONObject().put("session", session)
					.put("image", Base64.getEncoder().encodeToString(picture(0xe0e0c0))));
		} else if (path.endsWith("/balance_query.cgi")) {
			Account a = account(uin);
			if (!verified(a, p)) {
				return result(20021, "请输入验证码", null);
			}
			return result(0, "ok", new JSONObject().put("qb", String.valueOf(a.qb)).put("qd", String.valueOf(a.qd))
					.put("sessiontoken", newToken(a)));
		} else if (path.endsWith("/get_account_tradeinfo.cgi")) {
			Account a = account(uin);
			if (!verified(a, p)) {
				return result(20021, "请输入验证码", null);
			}
			int page = Integer.parseInt(p.containsKey("pagenum") ? p.get("pagenum") : "1");
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * 10; i < Math.min(page * 10, a.trades.size()); i++) {
				list.put(a.trades.get(i));
			}
			return result(0, "ok", new JSONObject().put("tradeinfolist", list).put("sessiontoken", newToken(a)));
		}
		return result(1001, "未知的请求 " + path, null);
	}
}
