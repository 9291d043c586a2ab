// Stand-in for the sign-in SDK's WtloginHelper. It signs in against the account table that ships
// beside it (accounts.properties: uin=password,nick[,picture code]) and answers through the
// WtloginListener on the main thread: 0 signed in, 1 wrong password or account, 2 picture code
// needed, -1000 no network. It keeps the last account and a per-account A1 in SharedPreferences,
// so a later sign-in needs no password.
package oicq.wlogin_sdk.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtloginHelper {
	private static final Properties accounts = new Properties();
	static {
		try (InputStream in = WtloginHelper.class.getResourceAsStream("accounts.properties")) {
			accounts.load(new java.io.InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private final Context context;
	private final SharedPreferences store;
	private final Handler main = new Handler(Looper.getMainLooper());
	private WtloginListener listener = new WtloginListener();
	private String lastErrMsg = "";
	private String pendingAccount;
	private String pendingPasswd;
	private int pictureCount;

	public WtloginHelper(Context context) {
		this.context = context;
		store = context.getSharedPreferences("wtlogin_stub", Context.MODE_PRIVATE);
	}

	public void SetListener(WtloginListener l) {
		listener = l;
	}

	public void SetAppClientVersion(int version) {
		store.edit().putInt("clientVersion", version).apply();
	}

	public void SetTkTimeOut(int timeout) {
		store.edit().putInt("tkTimeout", timeout).apply();
	}

	public WloginLastLoginInfo GetLastLoginInfo() {
		String account = store.getString("last", null);
		return account == null ? null : new WloginLastLoginInfo(account);
	}

	public byte[] GetA1ByAccount(String account, long appid) {
		String a1 = store.getString("a1_" + account, null);
		return a1 == null ? null : a1.getBytes();
	}

	public boolean IsNeedLoginWithPasswd(String account, long appid) {
		return GetA1ByAccount(account, appid) == null;
	}

	public String GetLastErrMsg() {
		return lastErrMsg;
	}

	private String[] entry(String account) {
		String v = accounts.getProperty(account);
		return v == null ? null : v.split(",");
	}

	private static String a1Of(String account, String passwd) {
		return hex(md5((account + ":" + passwd).getBytes()));
	}

	private boolean hasNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 0 ok, 1 wrong password or account; fills the ticket on success
	private int signIn(String account, String a1, WUserSigInfo sig) {
		String[] e = entry(account);
		if (e == null || !a1Of(account, e[0]).equals(a1)) {
			lastErrMsg = e == null ? "帐号不存在" : "密码错误，请重新输入";
			return 1;
		}
		long now = System.currentTimeMillis();
		sig._sKey = ("@" + hex(md5((account + now).getBytes())).substring(0, 9)).getBytes();
		sig._userPasswdSig = a1.getBytes();
		store.edit().putString("last", account).putString("a1_" + account, a1).apply();
		return 0;
	}

	public int GetStWithoutPasswd(final String account, final long srcAppid, final long dstAppid,
			final WUserSigInfo sig, final int mainSigMap) {
		final byte[] a1 = GetA1ByAccount(account, srcAppid);
		final int ret = !hasNetwork() ? -1000 : a1 == null ? 1 : signIn(account, new String(a1), sig);
		if (a1 == null) {
			lastErrMsg = "请输入密码";
		}
		main.post(new Runnable() {
			public void run() {
				listener.OnGetStWithoutPasswd(account, srcAppid, dstAppid, mainSigMap, dstAppid, sig, ret);
			}
		});
		return ret;
	}

	// An empty password means: use the stored A1.
	public int GetStWithPasswd(final String account, final long appid, final String passwd, final WUserSigInfo sig,
			final int mainSigMap) {
		int ret;
		if (!hasNetwork()) {
			ret = -1000;
			lastErrMsg = "网络未连接";
		} else if (passwd.length() == 0) {
			byte[] a1 = sig._userPasswdSig != null ? sig._userPasswdSig : GetA1ByAccount(account, appid);
			ret = a1 == null ? 1 : signIn(account, new String(a1), sig);
		} else {
			String[] e = entry(account);
			if (e != null && e.length > 2 && e[0].equals(passwd)) {
				pendingAccount = account;
				pendingPasswd = passwd;
				ret = 2;
			} else {
				ret = signIn(account, a1Of(account, passwd), sig);
			}
		}
		final int result = ret;
		main.post(new Runnable() {
			public void run() {
				listener.OnGetStWithPasswd(account, appid, mainSigMap, appid, passwd, sig, result);
			}
		});
		return ret;
	}

	public byte[] GetPictureData(String account) {
		// This stub returns a blank PNG of one of two plain colours, with no characters on it. The
		// real SDK returns a picture that shows the code the user must type.
		Bitmap bmp = Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(pictureCount++ % 2 == 0 ? Color.rgb(200, 220, 255) : Color.rgb(255, 230, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public int CheckPictureAndGetSt(final String account, final byte[] input, final WUserSigInfo sig, int mainSigMap) {
		String[] e = entry(account);
		int ret = 2;
		if (account.equals(pendingAccount) && e != null && e.length > 2
				&& e[2].equalsIgnoreCase(new String(input).trim())) {
			ret = signIn(account, a1Of(account, pendingPasswd), sig);
			pendingAccount = null;
		} else {
			lastErrMsg = "验证码错误";
		}
		final int result = ret;
		main.post(new Runnable() {
			public void run() {
				listener.OnCheckPictureAndGetSt(account, input, sig, result);
			}
		});
		return ret;
	}

	public int RefreshPictureData(final String account, int mainSigMap) {
		final byte[] picture = GetPictureData(account);
		main.post(new Runnable() {
			public void run() {
				listener.OnRefreshPictureData(account, picture, 0);
			}
		});
		return 0;
	}

	public int GetBasicUserInfo(String account, WloginSimpleInfo info) {
		String[] e = entry(account);
		info._uin = Long.parseLong(account);
		info._nick = e == null ? new byte[0] : e[1].getBytes();
		return e == null ? 1 : 0;
	}

	private static byte[] md5(byte[] b) {
		try {
			return MessageDigest.getInstance("MD5").digest(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
