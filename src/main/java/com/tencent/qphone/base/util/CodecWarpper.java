/*
 * Encodes outgoing request frames and splits the incoming byte stream into response frames, using
 * the layouts in the class comment. A2 and sid per uin, and the set of uins using the short
 * header, live in static maps shared by all instances. setAccountKey must therefore run before
 * encodeRequest for a uin's keys to be sent; otherwise empty values are written. Each instance
 * owns a pending buffer that onReceData appends to and trims as frames complete, and init and
 * onConnClose clear it. Decoded frames go to onResponse, and bad lengths go to onInvalidData.
 */
package com.tencent.qphone.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;

import com.tencent.qphone.base.remote.FromServiceMsg;

/**
 * 收发包编解码。
 * 请求帧: int 总长度, int seq, UTF imei(简单包头时为空), UTF cmd, int appid, int appid2, UTF uin, byte uinType,
 * UTF sid, int A2长度 + A2, int 包体长度 + 包体。
 * 回包帧: int 总长度, int seq, UTF uin, UTF cmd, int 结果码, int 业务码, UTF 错误信息, int 包体长度 + 包体。
 */
public abstract class CodecWarpper {
	private static int maxPackageSize = 1024 * 1024;
	// uin -> {A2, sid}
	private static final ConcurrentHashMap<String, Object[]> accountKeys = new ConcurrentHashMap<String, Object[]>();
	private static final HashSet<String> simpleHeadUins = new HashSet<String>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public void init(Context context) {
		pending.reset();
	}

	public static void setMaxPackageSize(int size) {
		maxPackageSize = size;
	}

	public static void setAccountKey(String uin, byte[] a1, byte[] a2, byte[] a3, byte[] d1, byte[] d2, byte[] s2,
			byte[] key, byte[] cookie, String sid) {
		// Only a2 and sid are kept from the arguments. Nulls become an empty array and an empty
		// string, so encodeRequest can write them without checks.
		accountKeys.put(uin, new Object[] { a2 == null ? new byte[0] : a2, sid == null ? "" : sid });
	}

	public static void removeAccountKey(String uin) {
		accountKeys.remove(uin);
	}

	public void setUseSimpleHead(String uin, boolean val) {
		synchronized (simpleHeadUins) {
			if (val) {
				simpleHeadUins.add(uin);
			} else {
				simpleHeadUins.remove(uin);
			}
		}
	}

	public static byte[] encodeRequest(int seq, String imei, String cmd, int appid, int appid2, String uin,
			byte uinType, byte[] wup) {
		try {
			Object[] keys = accountKeys.get(uin);
			boolean simple;
			synchronized (simpleHeadUins) {
				simple = simpleHeadUins.contains(uin);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeInt(seq);
			out.writeUTF(simple || imei == null ? "" : imei);
			out.writeUTF(cmd);
			out.writeInt(appid);
			out.writeInt(appid2);
			out.writeUTF(uin == null ? "0" : uin);
			out.writeByte(uinType);
			out.writeUTF(keys == null ? "" : (String) keys[1]);
			byte[] a2 = keys == null ? new byte[0] : (byte[]) keys[0];
			out.writeInt(a2.length);
			out.write(a2);
			out.writeInt(wup.length);
			out.write(wup);
			out.flush();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			// The length prefix counts itself: a 30-byte body gives a prefix of 34.
			new DataOutputStream(frame).writeInt(body.size() + 4);
			body.writeTo(frame);
			return frame.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	// 从字节流中切出完整的回包帧
	public synchronized void onReceData(byte[] data) {
		pending.write(data, 0, data.length);
		while (pending.size() >= 4) {
			byte[] all = pending.toByteArray();
			// Big-endian length of the first buffered frame, taken from its first four bytes; the
			// value includes those four bytes.
			int len = ((all[0] & 0xff) << 24) | ((all[1] & 0xff) << 16) | ((all[2] & 0xff) << 8) | (all[3] & 0xff);
			// A length outside 4..maxPackageSize discards all buffered bytes, since no frame
			// boundary can be found after it, and reports the bad length.
			if (len < 4 || len > maxPackageSize) {
				pending.reset();
				onInvalidData(len);
				return;
			}
			if (all.length < len) {
				return;
			}
			pending.reset();
			// Keeps the bytes after this frame: with 10 bytes buffered and len 6, the last 4
			// remain for the next pass of the loop.
			pending.write(all, len, all.length - len);
			// decodeResponse gives null for a truncated or malformed frame, and that null is
			// handed to onResponse as is.
			onResponse(decodeResponse(all, len));
		}
	}

	private static FromServiceMsg decodeResponse(byte[] all, int len) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all, 4, len - 4));
			int seq = in.readInt();
			// Reads uin and then cmd, matching the order in the response frame.
			FromServiceMsg from = new FromServiceMsg(0, seq, in.readUTF(), in.readUTF());
			int result = in.readInt();
			from.setBusinessFail(result, in.readInt(), in.readUTF());
			byte[] wup = new byte[in.readInt()];
			in.readFully(wup);
			from.putWupBuffer(wup);
			return from;
		} catch (IOException e) {
			return null;
		}
	}

	public void onConnClose() {
		pending.reset();
	}

	public abstract void onResponse(Object obj);

	public abstract void onInvalidSign();

	public abstract void onInvalidData(int len);
}
