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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * start() builds the single instance. Its constructor reads PayServer.data line by line (account,
 * trade, qkcard, pcard, service, game, area, plainscript lines) and fills the package with random
 * bytes before the server is created. For each request the form body is merged with the query
 * string, and the query wins on a clash. reply then picks the answer by path: the package and
 * area-script paths write their own response and return null, and every other path gives a JSON
 * result sent with status 200. Only http.proxyHost and http.proxyPort are set, so https requests
 * made by the JVM do not reach this server.
 */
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
	final Map<String, String[]> phoneCards = new HashMap<String, String[]>();
	// service code -> {Q币 a month, name}; game code -> {coins for 1 Q币, name}; codes kept in lower case
	final Map<String, String[]> services = new HashMap<String, String[]>();
	final Map<String, String[]> games = new HashMap<String, String[]>();
	// urlcode -> the game's area list, as its area script holds it
	final Map<String, JSONArray> gameAreas = new HashMap<String, JSONArray>();
	// urlcodes whose area script ends without the closing comment
	final Set<String> plainScripts = new HashSet<String>();
	// phone-card serial -> what the card, settled when it was accepted, bought
	final Map<String, String> phoneCardResults = new HashMap<String, String>();
	final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private String lastCode;
	public Map<String, String> lastRequest;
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
				} else if (f[0].equals("pcard")) {
					phoneCards.put(f[1], new String[] { f[2], f[3] });
				} else if (f[0].equals("service")) {
					services.put(f[1].toLowerCase(), new String[] { f[2], f[3] });
				} else if (f[0].equals("game")) {
					games.put(f[1].toLowerCase(), new String[] { f[2], f[3] });
				} else if (f[0].equals("area")) {
					JSONObject area = new JSONObject().put("t", f[3]).put("v", f[2]);
					if (!f[4].equals("-")) {
						JSONArray servers = new JSONArray();
						for (String server : f[4].split(",")) {
							String[] vt = server.split(":");
							servers.put(new JSONObject().put("t", vt[1]).put("v", vt[0]).put("status", "1"));
						}
						area.put("opt_data_array", servers);
					}
					if (gameAreas.get(f[1]) == null) {
						gameAreas.put(f[1], new JSONArray());
					}
					gameAreas.get(f[1]).put(area);
				} else if (f[0].equals("plainscript")) {
					plainScripts.add(f[1]);
				}
			}
		}
		random.nextBytes(apk);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				PayServer.this.handle(ex);
			}
		});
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

	// a service's or game's entry by its code in any case; an unknown code costs 10 and is named by itself
	private static String[] lookUp(Map<String, String[]> table, String sc) {
		String[] found = table.get(sc.toLowerCase());
		return found == null ? new String[] { "10", sc } : found;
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
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[4096];
			for (int n = in.read(b); n > 0; n = in.read(b)) {
				bytes.write(b, 0, n);
			}
			String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			Map<String, String> p = form(body);
			if (ex.getRequestURI().getQuery() != null) {
				p.putAll(form(ex.getRequestURI().getQuery()));
			}
			System.out.println("PayServer: " + path + " " + p);
			lastRequest = p;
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
		// Only the open form bytes=N- is read. HTTP also lets a range name its last byte, which a
		// web server would honour and this stub does not.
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
		} else if (path.contains("/js/game_area/")) {
			// the game's area script: its list, then a comment (the app cuts the script there) unless it is plain
			String code = path.substring(path.lastIndexOf('/') + 1).replace(".js", "");
			JSONArray areas = gameAreas.containsKey(code) ? gameAreas.get(code) : new JSONArray();
			byte[] out = (areas.toString() + (plainScripts.contains(code) ? "" : "/* " + code + " */")).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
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
			// The picture sent is a plain block that does not show the code, unlike a picture code
			// a user reads off the image. The code is given out through lastVerifyCode() and the
			// console line instead. It is removed at its first check, right or wrong.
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
		} else if (path.endsWith("/uniform_pay3g.fcg")) {
			return pay(uin, p);
		} else if (path.endsWith("/phonecard_result.cgi")) {
			String done = phoneCardResults.get(String.valueOf(p.get("serial")));
			JSONObject status = done == null
					? new JSONObject().put("status", "2").put("serialno", String.valueOf(p.get("serial"))).put("msg", "没有这笔充值卡订单")
					: new JSONObject().put("status", "0").put("serialno", p.get("serial")).put("msg", "充值卡充值成功，" + done);
			return result(0, "ok", new JSONObject().put("optional", status.toString()));
		} else if (path.endsWith("/mdev_authority.cgi")) {
			String sig = p.get("authsig");
			// Any non-empty authsig is accepted as authorised; the signature itself is never
			// checked.
			return sig != null && sig.length() > 0 ? result(0, "已授权", null) : result(1001, "未授权", null);
		} else if (path.endsWith("/telecom_query.cgi")) {
			String op = String.valueOf(p.get("teleop"));
			String prov = String.valueOf(p.get("prov"));
			// the operator's service number and a prefix from the province
			String num = (op.equals("mobile") ? "12590" : op.equals("unicom") ? "10155" : "11888")
					+ String.format("%04d", Math.abs(prov.hashCode()) % 10000);
			return result(0, "ok", new JSONObject().put("opcode", op).put("opnum", num)
					.put("opmsg", prov + "的充值号码是" + num));
		}
		return result(1001, "未知的请求 " + path, null);
	}

	private boolean isGame(String sc, String gamezone) {
		return gamezone != null || games.containsKey(sc.toLowerCase());
	}

	// Adds what a card of VALUE yuan (= Q币) buys for sc: Q币, Q点, months of a service or game coins.
	String credit(String uin, String sc, int value, String gamezone, String how) {
		Account a = account(uin);
		if (sc.equals("QQACCT_SAVE")) {
			a.qb += value;
			record(uin, "save", value, "1", how + "充值Q币");
			return "充值" + value + "Q币";
		} else if (sc.equals("-QQPOINT")) {
			a.qd += value * 10;
			record(uin, "save", value * 10, "3", how + "充值Q点");
			return "充值" + value * 10 + "Q点";
		} else if (isGame(sc, gamezone)) {
			String[] g = lookUp(games, sc);
			return "购买" + value * Integer.parseInt(g[0]) + g[1];
		}
		String[] svc = lookUp(services, sc);
		return "开通" + value / Integer.parseInt(svc[0]) + "个月" + svc[1];
	}

	// What an order of om costs in yuan (= Q币): om Q币, om Q点, om game coins or om months of a service.
	int cost(String sc, int om, String gamezone) {
		if (sc.equals("QQACCT_SAVE")) {
			return om;
		} else if (sc.equals("-QQPOINT")) {
			return om / 10;
		} else if (isGame(sc, gamezone)) {
			return om / Integer.parseInt(lookUp(games, sc)[0]);
		}
		return om * Integer.parseInt(lookUp(services, sc)[0]);
	}

	private JSONObject pay(String uin, Map<String, String> p) throws Exception {
		Account a = account(uin);
		String ch = String.valueOf(p.get("ch"));
		String sc = String.valueOf(p.get("sc"));
		int om = p.containsKey("om") ? Integer.parseInt(p.get("om")) : 0;
		if (ch.equals("3")) {
			// the web gateway: a token for the order, which the gateway page takes
			String token = Long.toHexString((uin + sc + om + System.nanoTime()).hashCode() & 0xffffffffL);
			return result(0, "ok", new JSONObject().put("optional", new JSONObject().put("status", "0").put("msg", token)));
		} else if (ch.equals("6")) {
			if (!verified(a, p)) {
				return result(20021, "请输入验证码", null);
			}
			String[] card = qkCards.get(String.valueOf(p.get("pn")));
			if (card == null || !card[0].equals(p.get("qkpwd"))) {
				return result(1001, "QQ卡卡号或密码错误", new JSONObject().put("optional", "0"));
			}
			// the order's cost (the whole card where the order names no amount) comes off the card
			int value = Integer.parseInt(card[1]);
			int cost = p.containsKey("om") ? cost(sc, om, p.get("gamezone")) : value;
			if (cost > value) {
				return result(1001, "QQ卡余额不足", new JSONObject().put("optional", "0"));
			}
			card[1] = String.valueOf(value - cost);
			if (value == cost) {
				qkCards.remove(p.get("pn"));
			}
			String done = credit(uin, sc, cost, p.get("gamezone"), "QQ卡");
			return result(0, done + "成功", new JSONObject().put("optional", done.replaceAll("[^0-9]", "")));
		} else if (ch.equals("12")) {
			String[] card = phoneCards.get(String.valueOf(p.get("pn")));
			// the face value chosen, in fen (the open-service and recharge screens) or yuan (the game screen)
			int cardamt = p.containsKey("cardamt") ? Integer.parseInt(p.get("cardamt")) : 0;
			JSONObject status = new JSONObject();
			if (card == null || !card[0].equals(p.get("pwd"))) {
				status.put("status", "2").put("serialno", "").put("msg", "充值卡卡号或密码错误");
			} else if (Integer.parseInt(card[1]) * 100 != cardamt && Integer.parseInt(card[1]) != cardamt) {
				status.put("status", "2").put("serialno", "").put("msg", "充值卡面值与所选面值不符");
			} else {
				// the card is settled now; the answer says it is in processing, as a card processor's does
				phoneCards.remove(p.get("pn"));
				String serial = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				phoneCardResults.put(serial, credit(uin, sc, Integer.parseInt(card[1]), p.get("gamezone"), "充值卡"));
				status.put("status", "1").put("serialno", serial).put("msg", "充值卡正在处理中，请稍后查询");
			}
			return result(0, "ok", new JSONObject().put("optional", status.toString()));
		}
		// ch 2: from the balance, Q点 first, then Q币
		if (a.securityCheck && !"7".equals(p.get("rq"))) {
			// The flag clears on the first refusal, so the account's next ch 2 order passes
			// without the check page ever being visited.
			a.securityCheck = false;
			return result(20059, "请先完成功能安检", new JSONObject().put("url",
					"http://security.payment.example/cn2/safe_service/mobile_version/check"));
		}
		if (isGame(sc, p.get("gamezone"))) {
			String[] g = lookUp(games, sc);
			int costQd = om * 10 / Integer.parseInt(g[0]);
			String what = "购买" + om + g[1];
			if (a.qd < costQd) {
				return result(20020, "您的Q点余额不足", new JSONObject().put("optional", "0"));
			}
			a.qd -= costQd;
			record(uin, "pay", costQd, "3", what);
			return result(0, what + "成功", new JSONObject().put("optional", String.valueOf(om)));
		}
		String[] svc = lookUp(services, sc);
		int costQb = om * Integer.parseInt(svc[0]);
		String what = "开通" + svc[1] + om + "个月";
		if (a.qd >= costQb * 10) {
			a.qd -= costQb * 10;
			record(uin, "pay", costQb * 10, "3", what);
		} else if (a.qb >= costQb) {
			a.qb -= costQb;
			record(uin, "pay", costQb, "1", what);
		} else {
			return result(20020, "您的Q点Q币余额不足", new JSONObject().put("optional", "0"));
		}
		return result(0, what + "成功", new JSONObject().put("optional", String.valueOf(om)));
	}
}
