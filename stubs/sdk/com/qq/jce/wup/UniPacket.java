// Stand-in for the serialization runtime's UniPacket: named values plus servant, function and
// request id, in the own encoding of com.qq.taf.jce.
package com.qq.jce.wup;

import java.util.HashMap;
import java.util.Set;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Each value is encoded alone under tag 0 by put and decoded only on get or getByClass, while
 * encode writes the request id, servant, function and name-to-bytes map as tags 1 to 4.
 */
public class UniPacket {
	private String servantName = "";
	private String funcName = "";
	private int requestId;
	private HashMap<String, byte[]> values = new HashMap<String, byte[]>();

	public void setServantName(String name) {
		servantName = name;
	}

	public String getServantName() {
		return servantName;
	}

	public void setFuncName(String name) {
		funcName = name;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setRequestId(int id) {
		requestId = id;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setEncodeName(String name) {
		// the own encoding always uses UTF-8
	}

	public <T> void put(String name, T value) {
		JceOutputStream os = new JceOutputStream();
		os.write(value, 0);
		values.put(name, os.toByteArray());
	}

	public Set<String> getKeySet() {
		return values.keySet();
	}

	// A number, string or byte[] value; structs need getByClass.
	public Object get(String name) {
		byte[] b = values.get(name);
		return b == null ? null : new JceInputStream(b).read((Object) null, 0, true);
	}

	@SuppressWarnings("unchecked")
	public <T> T getByClass(String name, T proto) {
		byte[] b = values.get(name);
		if (b == null) {
			return null;
		}
		try {
			JceInputStream is = new JceInputStream(b);
			if (proto instanceof JceStruct) {
				return (T) is.read((JceStruct) proto, 0, true);
			}
			return (T) is.read(proto, 0, true);
		} catch (RuntimeException e) {
			throw new ObjectCreateException(e);
		}
	}

	public byte[] encode() {
		JceOutputStream os = new JceOutputStream();
		os.write(requestId, 1);
		os.write(servantName, 2);
		os.write(funcName, 3);
		os.write(values, 4);
		return os.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public void decode(byte[] data) {
		JceInputStream is = new JceInputStream(data);
		requestId = is.read(0, 1, false);
		servantName = is.read("", 2, false);
		funcName = is.read("", 3, false);
		HashMap<String, byte[]> proto = new HashMap<String, byte[]>();
		proto.put("", new byte[0]);
		values = new HashMap<String, byte[]>((java.util.Map<String, byte[]>) is.read(proto, 4, true));
	}
}
