// Stand-in for the messaging SDK's server: a loopback socket server that the SDK's endpoint list reaches
// through the JVM's SOCKS setting (socksProxyHost/socksProxyPort). It answers the SOCKS5 greeting (no auth,
// CONNECT), then reads and writes CodecWarpper's frames. It signs in against the sign-in stand-in's account
// table (password MD5, picture code), hands out tickets the client opens with S2, changes tokens, answers
// the config service (server list, SDK upgrade), signature and gray checks, push register/get, and business
// commands, all computed from the requests.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import KQQConfig.GetServerListRes;
import KQQConfig.GrayUinCheckReq;
import KQQConfig.GrayUinCheckResp;
import KQQConfig.MeasureInfo;
import KQQConfig.SDKUpgradeReq;
import KQQConfig.SDKUpgradeRes;
import KQQConfig.SignatureReq;
import KQQConfig.SignatureResp;
import KQQConfig.UpgradeInfo;
import QQService.SvcMsgPush;
import QQService.SvcReqGet;
import QQService.SvcReqPush;
import QQService.SvcReqRegister;
import QQService.SvcRespGet;
import Security.RequestAuth;
import Security.RequestHeader;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondCustomSig;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;
import Security.ResponseNameExchangeUin;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.util.Cryptor;
import com.tencent.qphone.base.util.MD5;

/**
 * One daemon thread accepts loopback connections and gives each its own daemon thread. After the
 * SOCKS handshake, serve parses every length-prefixed frame and handle dispatches it on its
 * command string; the reply goes out through the synchronized send. push sends unasked frames on
 * the most recent connection. Sign-in state lives in maps shared by all connections: tickets,
 * pending pictures and business pictures.
 */
public class SsoServer {
	private static SsoServer instance;
	private final ServerSocket server;
	private final Random random = new Random();
	// uin -> {password, nick, picture code}
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	// e-mail or micro-blog name -> uin
	final Map<String, String> names = new HashMap<String, String>();
	// signatures (MD5 text) the signature check accepts
	public final List<String> signatures = new ArrayList<String>();
	// tickets handed out: uin -> A2
	final Map<String, byte[]> tickets = new ConcurrentHashMap<String, byte[]>();
	// uin -> {S2 of the pending login, picture code}
	private final Map<String, Object[]> pendingPictures = new ConcurrentHashMap<String, Object[]>();
	// picture sid -> {code, the guarded business request's reply, when the picture was made}
	private final Map<String, Object[]> businessPictures = new ConcurrentHashMap<String, Object[]>();
	// how long a business picture code may be answered, in ms
	public volatile long businessPictureLifetime = 300000;
	// push: uin -> registered bits; uin -> held messages by push id
	final Map<String, Long> pushRegistered = new ConcurrentHashMap<String, Long>();
	final Map<String, Map<Long, SvcMsgPush>> heldPushes = new ConcurrentHashMap<String, Map<Long, SvcMsgPush>>();
	public volatile int pushAcks;
	private volatile OutputStream lastClient;
	public volatile String lastPictureCode;

	public static synchronized SsoServer start() throws Exception {
		if (instance == null) {
			instance = new SsoServer();
			// These system properties route every later plain Socket connection in this JVM
			// through this server, not only the SDK's.
			System.setProperty("socksProxyHost", "127.0.0.1");
			System.setProperty("socksProxyPort", String.valueOf(instance.server.getLocalPort()));
		}
		return instance;
	}

	private SsoServer() throws Exception {
		Properties table = new Properties();
		try (InputStream in = SsoServer.class.getResourceAsStream("/oicq/wlogin_sdk/request/accounts.properties")) {
			table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		for (String uin : table.stringPropertyNames()) {
			String[] f = table.getProperty(uin).split(",");
			accounts.put(uin, new String[] { f[0], f[1], f.length > 2 ? f[2] : null });
			names.put(f[1].toLowerCase() + "@mail.example", uin);
			names.put(f[1].toLowerCase(), uin);
		}
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "SsoServer");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (true) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "SsoServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			// SOCKS5: greeting, no authentication, CONNECT to the endpoint the SDK asked for
			in.readByte();
			in.skipBytes(in.readByte());
			// Always picks no authentication whatever methods the client offered, where a SOCKS5
			// server answers 0xFF when none of them is acceptable.
			out.write(new byte[] { 5, 0 });
			// The version, command and reserved bytes are read but not checked, so a BIND or UDP
			// ASSOCIATE request is answered as if it were CONNECT.
			in.readByte();
			in.readByte();
			in.readByte();
			int atyp = in.readByte();
			in.skipBytes(atyp == 1 ? 4 : atyp == 4 ? 16 : in.readByte());
			in.readShort();
			out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
			out.flush();
			lastClient = out;
			while (true) {
				int len = in.readInt();
				byte[] frame = new byte[len - 4];
				in.readFully(frame);
				handle(new DataInputStream(new ByteArrayInputStream(frame)), out);
			}
		} catch (Exception e) {
			// the client closed the connection
		}
	}

	private void handle(DataInputStream f, OutputStream out) throws Exception {
		int seq = f.readInt();
		f.readUTF(); // imei
		String cmd = f.readUTF();
		int appid = f.readInt();
		f.readInt();
		String uin = f.readUTF();
		f.readByte();
		f.readUTF(); // sid
		byte[] a2 = new byte[f.readInt()];
		f.readFully(a2);
		byte[] body = new byte[f.readInt()];
		f.readFully(body);
		System.out.println("SsoServer: " + cmd + " uin " + uin + " seq " + seq);
		byte[] reply;
		int result = 1000, code = 0;
		String msg = "";
		if (cmd.equals("login.auth") || cmd.equals("login.chgTok")) {
			reply = login(uin, body);
		} else if (cmd.equals("ConfigService.ClientReq")) {
			reply = config(appid, body);
		} else if (cmd.equals("Signature.auth")) {
			UniPacket in = decode(body);
			SignatureReq req = in.getByClass("req", new SignatureReq());
			SignatureResp resp = new SignatureResp();
			for (String sig : req.signatures) {
				if (signatures.contains(sig)) {
					resp.status = 1;
				}
			}
			reply = packet("t", "res", resp);
		} else if (cmd.equals("GrayUinPro.Check")) {
			GrayUinCheckReq req = decode(body).getByClass("req", new GrayUinCheckReq());
			GrayUinCheckResp resp = new GrayUinCheckResp();
			resp.status = accounts.containsKey(req.uin) ? 0 : 1;
			reply = packet("t", "res", resp);
		} else if (cmd.equals("StatSvc.register")) {
			SvcReqRegister reg = decode(body).getByClass("SvcReqRegister", new SvcReqRegister());
			pushRegistered.put(String.valueOf(reg.lUin), reg.lBid);
			reply = packet("PushSvc", "SvcRespRegister", Long.valueOf(reg.lBid));
		} else if (cmd.equals("StatSvc.get")) {
			SvcReqGet get = decode(body).getByClass("SvcReqGet", new SvcReqGet());
			SvcRespGet resp = new SvcRespGet();
			String who = String.valueOf(get.lUin);
			Long bits = pushRegistered.get(who);
			resp.cReplyCode = (byte) (bits == null || bits == 0 ? 1 : 0);
			resp.iInterval = 30;
			resp.mpMsgPush = new HashMap<Long, SvcMsgPush>();
			Map<Long, SvcMsgPush> held = heldPushes.remove(who);
			if (held != null && resp.cReplyCode == 0) {
				for (Map.Entry<Long, SvcMsgPush> e : held.entrySet()) {
					if ((e.getKey() & bits) != 0) {
						resp.mpMsgPush.put(e.getKey(), e.getValue());
					}
				}
			}
			reply = packet("PushSvc", "SvcRespGet", resp);
		} else if (cmd.equals("PushService.push")) {
			pushAcks++;
			return;
		} else if (cmd.endsWith(".__verify")) {
			UniPacket in = decode(body);
			RequestVerifyPic pic = in.getByClass("RequestVerifyPic", new RequestVerifyPic());
			Object[] guarded = businessPictures.get(pic.vpic_sid);
			if (guarded != null && System.currentTimeMillis() - (Long) guarded[2] > businessPictureLifetime) {
				// answered too late: the round is over
				businessPictures.remove(pic.vpic_sid);
				reply = new byte[0];
				result = 1001;
				code = -10007;
			} else if (guarded != null && ((String) guarded[0]).equalsIgnoreCase(pic.code)) {
				businessPictures.remove(pic.vpic_sid);
				reply = (byte[]) guarded[1];
			} else {
				// a wrong code: a new picture for the same guarded request
				if (guarded != null) {
					guarded[0] = pictureCode();
				}
				reply = pictureReply(pic.vpic_sid, in.getByClass("RequestHeader", new RequestHeader()).requestID);
				result = 1001;
				code = -10000;
			}
		} else {
			// a business command: the answer names the command and gives the request back reversed
			byte[] answer = ("answer to " + cmd + ": " + new StringBuilder(new String(body, StandardCharsets.UTF_8)).reverse())
					.getBytes(StandardCharsets.UTF_8);
			if (!uin.equals("0") && !Arrays.equals(a2, tickets.get(uin))) {
				result = 1001;
				code = -10001;
				msg = "请重新登录";
				reply = new byte[0];
			} else if (cmd.startsWith("guard.")) {
				reply = businessPicture(answer, seq);
				result = 1001;
				code = -10000;
			} else {
				reply = answer;
			}
		}
		send(out, seq, uin, cmd, result, code, msg, reply);
	}

	private synchronized void send(OutputStream out, int seq, String uin, String cmd, int result, int code, String msg,
			byte[] body) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(seq);
		d.writeUTF(uin);
		d.writeUTF(cmd);
		d.writeInt(result);
		d.writeInt(code);
		d.writeUTF(msg);
		d.writeInt(body.length);
		d.write(body);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		new DataOutputStream(frame).writeInt(b.size() + 4);
		b.writeTo(frame);
		out.write(frame.toByteArray());
		out.flush();
	}

	// A push the server sends unasked, on the open connection.
	public void push(String uin, long pushId, String text) throws Exception {
		SvcReqPush push = new SvcReqPush();
		push.lUin = Long.parseLong(uin);
		push.mpMsgPush = new HashMap<Long, SvcMsgPush>();
		SvcMsgPush m = new SvcMsgPush();
		m.lUin = push.lUin;
		m.lBid = pushId;
		m.vMsg = text.getBytes(StandardCharsets.UTF_8);
		push.mpMsgPush.put(pushId, m);
		send(lastClient, random.nextInt(100000), uin, "PushService.push", 1000, 0, "", packet("PushSvc", "SvcReqPush", push));
	}

	// A message held for the uin until its next StatSvc.get.
	public void hold(String uin, long pushId, String text) {
		SvcMsgPush m = new SvcMsgPush();
		m.lUin = Long.parseLong(uin);
		m.lBid = pushId;
		m.vMsg = text.getBytes(StandardCharsets.UTF_8);
		Map<Long, SvcMsgPush> held = heldPushes.get(uin);
		if (held == null) {
			held = new ConcurrentHashMap<Long, SvcMsgPush>();
			heldPushes.put(uin, held);
		}
		held.put(pushId, m);
	}

	// A guarded business request: its answer waits behind a picture code.
	private byte[] businessPicture(byte[] answer, int requestId) throws Exception {
		String sid = Long.toHexString(random.nextLong());
		businessPictures.put(sid, new Object[] { pictureCode(), answer, System.currentTimeMillis() });
		return pictureReply(sid, requestId);
	}

	private byte[] pictureReply(String sid, int requestId) throws Exception {
		RespondHeader head = new RespondHeader();
		head.result = 101;
		head.cmd = 0;
		head.requestID = requestId;
		head.svrSeqNo = random.nextInt(1000);
		UniPacket p = new UniPacket();
		p.put("RespondHeader", head);
		p.put("RespondAuth", new RespondAuth(picture(), "请输入验证码", sid));
		return p.encode();
	}

	private String pictureCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append((char) ('A' + random.nextInt(26)));
		}
		lastPictureCode = sb.toString();
		System.out.println("SsoServer: picture code " + lastPictureCode);
		return lastPictureCode;
	}

	private static byte[] picture() {
		byte[] b = new byte[64];
		new Random().nextBytes(b);
		return b;
	}

	private static UniPacket decode(byte[] body) {
		UniPacket p = new UniPacket();
		p.decode(body);
		return p;
	}

	private static byte[] packet(String servant, String name, Object value) {
		UniPacket p = new UniPacket();
		p.setServantName(servant);
		p.setFuncName(name);
		p.put(name, value);
		return p.encode();
	}

	private byte[] config(int appid, byte[] body) throws Exception {
		UniPacket in = decode(body);
		int type = (Integer) in.get("iCmdType");
		UniPacket out = new UniPacket();
		out.setFuncName("ClientRes");
		out.put("iResult", 0);
		out.put("iCmdType", type);
		if (type == 1) {
			SDKUpgradeReq req = in.getByClass("SDKUpgradeReq", new SDKUpgradeReq());
			SDKUpgradeRes res = new SDKUpgradeRes();
			res.vUpgradeInfo = new ArrayList<UpgradeInfo>();
			for (Integer id : req.vAppid) {
				UpgradeInfo u = new UpgradeInfo();
				u.iAppid = id;
				u.iUpgradeType = id % 2 == 0 ? 1 : 2;
				u.strUrl = "http://download.sso.example/app/" + id + ".apk";
				u.strUpgradeDesc = "应用" + id + "有新版本";
				u.strTitle = "升级" + id;
				res.vUpgradeInfo.add(u);
			}
			out.put("SDKUpgradeRes", res);
		} else {
			GetServerListRes res = new GetServerListRes();
			res.vServerListInfo = new ArrayList<MeasureInfo>();
			MeasureInfo own = new MeasureInfo();
			own.sIP = "127.0.0.1";
			// The server list names only this server, so a client that switches endpoints by this
			// list still lands here.
			own.iPort = server.getLocalPort();
			res.vServerListInfo.add(own);
			res.iTime = (int) (System.currentTimeMillis() / 1000);
			out.put("GetServerListRes", res);
		}
		return out.encode();
	}

	private byte[] login(String uin, byte[] body) throws Exception {
		UniPacket in = decode(body);
		RequestHeader req = in.getByClass("RequestHeader", new RequestHeader());
		RespondHeader head = new RespondHeader();
		head.cmd = req.cmd;
		head.uin = req.uin;
		head.requestID = req.requestID;
		head.svrSeqNo = req.svrSeqNo + 1;
		UniPacket out = new UniPacket();
		out.setRequestId(req.requestID);
		String[] account = accounts.get(req.uin);
		if (req.cmd == 8 || req.cmd == 10) {
			// an e-mail or micro-blog name for a number
			String found = names.get(req.uin.toLowerCase());
			head.uin = found == null ? "0" : found;
		} else if (req.cmd == 9) {
			head.result = tickets.containsKey(req.uin) ? 0 : 1;
			RespondCustomSig sig = new RespondCustomSig();
			sig.sig = md5((req.uin + ":" + random.nextLong()).getBytes());
			out.put("RespondCustomSig", sig);
		} else if (req.cmd == 13) {
			head.result = 101;
			// the client keeps no S2 for a change of uin: its tickets come under the empty key
			pendingPictures.put(req.uin, new Object[] { new byte[0], pictureCode() });
			ResponseNameExchangeUin ex = new ResponseNameExchangeUin();
			ex.uin = req.uin;
			ex.ksid = new byte[0];
			ex.vpic_bin = picture();
			ex.vpic_tips = "请输入验证码";
			ex.vpic_sid = Long.toHexString(random.nextLong());
			out.put("ResponseNameExchangeUin", ex);
		} else if (account == null) {
			head.result = 203;
			out.put("RespondAuth", new RespondAuth(new byte[0], "帐号不存在", ""));
		} else if (req.cmd == 0 || req.cmd == 12) {
			byte[] pwdMD5 = md5(account[0].getBytes());
			byte[] s2 = s2(req.uin, pwdMD5);
			RequestAuth auth = in.getByClass("RequestAuth", new RequestAuth());
			if (!holds(new Cryptor().decrypt(auth.A1, s2), req.uin, pwdMD5)) {
				head.result = 203;
				out.put("RespondAuth", new RespondAuth(new byte[0], "密码错误", ""));
			} else if (account[2] != null) {
				head.result = 101;
				pendingPictures.put(req.uin, new Object[] { s2, pictureCode() });
				out.put("RespondAuth", new RespondAuth(picture(), "请输入验证码", Long.toHexString(random.nextLong())));
			} else {
				signIn(head, req.uin, s2);
			}
		} else if (req.cmd == 1) {
			RequestVerifyPic pic = in.getByClass("RequestVerifyPic", new RequestVerifyPic());
			Object[] pending = pendingPictures.get(req.uin);
			if (pending != null && ((String) pending[1]).equalsIgnoreCase(pic.code)) {
				pendingPictures.remove(req.uin);
				signIn(head, req.uin, (byte[]) pending[0]);
			} else {
				head.result = 101;
				if (pending != null) {
					pending[1] = pictureCode();
				}
				out.put("RespondVerifyPic", new RespondVerifyPic(picture(), Long.toHexString(random.nextLong())));
			}
		} else if (req.cmd == 2) {
			Object[] pending = pendingPictures.get(req.uin);
			head.result = 101;
			if (pending != null) {
				pending[1] = pictureCode();
			}
			out.put("RespondRefreshVPic", new RespondRefreshVPic(picture(), "请输入验证码", Long.toHexString(random.nextLong())));
		}
		out.put("RespondHeader", head);
		return out.encode();
	}

	// A1 as AccountCenter builds it holds the uin at byte 18 and the password's MD5 at byte 35.
	private static boolean holds(byte[] a1, String uin, byte[] pwdMD5) throws Exception {
		if (a1 == null || a1.length < 51) {
			return false;
		}
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(a1, 18, 8));
		return d.readLong() == Long.parseLong(uin) && Arrays.equals(Arrays.copyOfRange(a1, 35, 51), pwdMD5);
	}

	// The tickets: D1 = S2{key16, A2}, A3 = key16{len(D2)+4, D2, key4, sid}.
	private void signIn(RespondHeader head, String uin, byte[] s2) throws Exception {
		byte[] key16 = new byte[16], a2 = new byte[32], d2 = new byte[16], key4 = new byte[4];
		random.nextBytes(key16);
		random.nextBytes(a2);
		random.nextBytes(d2);
		random.nextBytes(key4);
		String sid = Long.toHexString(random.nextLong() | Long.MIN_VALUE) + "00000000";
		ByteArrayOutputStream d1 = new ByteArrayOutputStream();
		d1.write(key16);
		d1.write(a2);
		ByteArrayOutputStream a3 = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(a3);
		d.writeInt(d2.length + 4);
		d.write(d2);
		d.write(key4);
		d.write(sid.getBytes());
		head.result = 0;
		head.D1 = new Cryptor().encrypt(d1.toByteArray(), s2);
		head.A3 = new Cryptor().encrypt(a3.toByteArray(), key16);
		head.sidLen = sid.length();
		tickets.put(uin, a2);
	}

	private static byte[] s2(String uin, byte[] pwdMD5) {
		byte[] b = new byte[24];
		System.arraycopy(pwdMD5, 0, b, 0, 16);
		long id = Long.parseLong(uin);
		b[20] = (byte) (id >> 24);
		b[21] = (byte) (id >> 16);
		b[22] = (byte) (id >> 8);
		b[23] = (byte) id;
		return md5(b);
	}

	static byte[] md5(byte[] b) {
		return MD5.toMD5Byte(b);
	}
}
