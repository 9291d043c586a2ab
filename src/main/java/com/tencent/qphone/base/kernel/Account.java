/*
 * Per-uin record of byte-array credentials, a sid, login flags and sequence numbers. toStoreString
 * flattens most of it into one comma-separated line, and parseAccount rebuilds an Account from
 * that line. getSimpleAccount copies a subset into a SimpleAccount. loginWupSeq, svrSeqNo and
 * cur_AuthPic_sid are not part of the stored line, so after a round trip they come back as 0, 0
 * and the empty string.
 */
package com.tencent.qphone.base.kernel;

import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.remote.SimpleAccount;

/**
 * 帐号及其票据; toStoreString/parseAccount 用于持久化
 */
public class Account {
	private String uin;
	/**
	 * The arrays start empty rather than null. The setters accept null, and hex() writes a null
	 * array as an empty field.
	 */
	private byte[] A1 = new byte[0];
	private byte[] A2 = new byte[0];
	private byte[] A3 = new byte[0];
	private byte[] D1 = new byte[0];
	private byte[] D2 = new byte[0];
	private byte[] S2 = new byte[0];
	private byte[] key = new byte[0];
	private byte[] cookie = new byte[0];
	private String sid = "";
	private boolean alive;
	private boolean share;
	private long loginTime;
	private int loginWupSeq;
	private int svrSeqNo;
	private String cur_AuthPic_sid = "";
	private String simpleStore = "";

	public Account(String uin) {
		this.uin = uin;
	}

	// 各字段以逗号分隔, 字节数组和字符串以十六进制保存
	public String toStoreString() {
		// The field order here must match the indexes in parseAccount: 0 uin, 1 to 8 the eight
		// byte arrays, 9 sid, 10 alive, 11 share, 12 loginTime, 13 simpleStore. uin is written as
		// is, not as hex, so a comma inside it would shift every later index.
		return uin + "," + hex(A1) + "," + hex(A2) + "," + hex(A3) + "," + hex(D1) + "," + hex(D2) + "," + hex(S2)
				+ "," + hex(key) + "," + hex(cookie) + "," + hex(sid.getBytes()) + "," + alive + "," + share + ","
				+ loginTime + "," + hex(simpleStore.getBytes());
	}

	public static Account parseAccount(String s) {
		// The -1 limit keeps trailing empty fields, so a line that ends with an empty simpleStore
		// still splits into 14 entries and f[13] exists. A line with fewer than 14 fields throws
		// ArrayIndexOutOfBoundsException, and a non-numeric field 12 throws NumberFormatException.
		String[] f = s.split(",", -1);
		Account a = new Account(f[0]);
		a.A1 = bytes(f[1]);
		a.A2 = bytes(f[2]);
		a.A3 = bytes(f[3]);
		a.D1 = bytes(f[4]);
		a.D2 = bytes(f[5]);
		a.S2 = bytes(f[6]);
		a.key = bytes(f[7]);
		a.cookie = bytes(f[8]);
		// sid and simpleStore are stored as hex of getBytes() in the platform default charset and
		// decoded with that same default, so the round trip holds when both sides share one
		// default.
		a.sid = new String(bytes(f[9]));
		a.alive = Boolean.parseBoolean(f[10]);
		a.share = Boolean.parseBoolean(f[11]);
		a.loginTime = Long.parseLong(f[12]);
		a.simpleStore = new String(bytes(f[13]));
		return a;
	}

	private static String hex(byte[] b) {
		return b == null ? "" : HexUtil.bytes2HexStr(b);
	}

	private static byte[] bytes(String s) {
		return HexUtil.hexStr2Bytes(s);
	}

	/**
	 * Passes uin, simpleStore, the login flags and time, A2, A3 and sid. The other arrays stay
	 * only in this Account.
	 */
	public SimpleAccount getSimpleAccount() {
		SimpleAccount simple = new SimpleAccount(uin, simpleStore);
		simple.setLogined(alive);
		simple.setLoginTime(loginTime);
		simple.setShare(share);
		simple.setA2(A2);
		simple.setA3(A3);
		simple.setSid(sid);
		return simple;
	}

	public String getUin() { return uin; }
	/**
	 * Getters return the stored array itself, so a caller who changes it changes this Account and
	 * the next toStoreString output.
	 */
	public byte[] getA1() { return A1; }
	public void setA1(byte[] a1) { A1 = a1; }
	public byte[] getA2() { return A2; }
	public void setA2(byte[] a2) { A2 = a2; }
	public byte[] getA3() { return A3; }
	public void setA3(byte[] a3) { A3 = a3; }
	public byte[] getD1() { return D1; }
	public void setD1(byte[] d1) { D1 = d1; }
	public byte[] getD2() { return D2; }
	public void setD2(byte[] d2) { D2 = d2; }
	public byte[] getS2() { return S2; }
	public void setS2(byte[] s2) { S2 = s2; }
	public byte[] getKey() { return key; }
	public void setKey(byte[] key) { this.key = key; }
	public byte[] getCookie() { return cookie; }
	public String getSid() { return sid; }
	public void setSid(String sid) { this.sid = sid; }
	public boolean isAlive() { return alive; }
	public void setAlive(boolean alive) { this.alive = alive; }
	public boolean isShare() { return share; }
	public void setShare(boolean share) { this.share = share; }
	public void setLoginTime(long t) { loginTime = t; }
	public int getLoginWupSeq() { return loginWupSeq; }
	public void setLoginWupSeq(int seq) { loginWupSeq = seq; }
	public int getSvrSeqNo() { return svrSeqNo; }
	public void setSvrSeqNo(int seq) { svrSeqNo = seq; }
	public String getCur_AuthPic_sid() { return cur_AuthPic_sid; }
	public void setCur_AuthPic_sid(String sid) { cur_AuthPic_sid = sid; }
	public void setSimpleStore(String store) { simpleStore = store; }
}
