/*
 * Encodes an upgrade query made of a byte protocol version, a list of uin strings, a boolean flag
 * and a list of int app ids, at tags 0 to 3 in that order. writeTo and readFrom walk the fields in
 * the same tag sequence. Before decoding, readFrom sets up two shared template lists so that the
 * reader knows the element type of each list. display prints all four fields.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SDKUpgradeReq extends JceStruct {

	public byte cProtocolVer = (byte) 0;
	public java.util.ArrayList<String> vUin = null;
	public boolean bSdkUpdateFlag = false;
	public java.util.ArrayList<Integer> vAppid = null;

	public String className() {
		return "KQQConfig.SDKUpgradeReq";
	}

	public SDKUpgradeReq() {
	}

	public byte getCProtocolVer() {
		return cProtocolVer;
	}

	public void setCProtocolVer(byte cProtocolVer) {
		this.cProtocolVer = cProtocolVer;
	}

	public java.util.ArrayList<String> getVUin() {
		return vUin;
	}

	public void setVUin(java.util.ArrayList<String> vUin) {
		this.vUin = vUin;
	}

	public boolean getBSdkUpdateFlag() {
		return bSdkUpdateFlag;
	}

	public void setBSdkUpdateFlag(boolean bSdkUpdateFlag) {
		this.bSdkUpdateFlag = bSdkUpdateFlag;
	}

	public java.util.ArrayList<Integer> getVAppid() {
		return vAppid;
	}

	public void setVAppid(java.util.ArrayList<Integer> vAppid) {
		this.vAppid = vAppid;
	}

	public boolean equals(Object o) {
		SDKUpgradeReq t = (SDKUpgradeReq) o;
		return JceUtil.equals(cProtocolVer, t.cProtocolVer) && JceUtil.equals(vUin, t.vUin) && JceUtil.equals(bSdkUpdateFlag, t.bSdkUpdateFlag) && JceUtil.equals(vAppid, t.vAppid);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(cProtocolVer, 0);
		_os.write(vUin, 1);
		_os.write(bSdkUpdateFlag, 2);
		_os.write(vAppid, 3);
	}

	/**
	 * Template for tag 1; its lone empty string marks the list elements as strings.
	 */
	static java.util.ArrayList<String> cache_vUin = null;
	/**
	 * Template for tag 3; the single 0 is autoboxed to Integer, so the elements decode as ints.
	 */
	static java.util.ArrayList<Integer> cache_vAppid = null;
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// Both templates are built only on the first call and then shared by all instances, so
		// later reads skip this setup.
		if (cache_vUin == null) {
			cache_vUin = new java.util.ArrayList<String>();
			cache_vUin.add("");
		}
		if (cache_vAppid == null) {
			cache_vAppid = new java.util.ArrayList<Integer>();
			cache_vAppid.add(0);
		}
		// The byte-typed fallback selects the byte read overload, which matches how tag 0 was
		// written.
		setCProtocolVer(_is.read(cProtocolVer, 0, false));
		setVUin((java.util.ArrayList<String>) _is.read(cache_vUin, 1, false));
		// An absent tag 2 keeps the flag's current value, false on a new object.
		setBSdkUpdateFlag(_is.read(bSdkUpdateFlag, 2, false));
		setVAppid((java.util.ArrayList<Integer>) _is.read(cache_vAppid, 3, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(cProtocolVer, "cProtocolVer");
		_ds.display(vUin, "vUin");
		_ds.display(bSdkUpdateFlag, "bSdkUpdateFlag");
		_ds.display(vAppid, "vAppid");
	}
}
