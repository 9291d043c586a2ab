/*
 * Encodes two string lists, signatures and uins, at tags 0 and 1, followed by two ints, base and
 * lcid, at tags 2 and 3. readFrom reads in the same order that writeTo writes. It first prepares
 * two shared template lists so that both list fields decode their elements as strings. display
 * prints the four fields in tag order.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SignatureReq extends JceStruct {

	public java.util.ArrayList<String> signatures = null;
	public java.util.ArrayList<String> uins = null;
	public int base = 0;
	public int lcid = 0;

	public String className() {
		return "KQQConfig.SignatureReq";
	}

	public SignatureReq() {
	}

	public java.util.ArrayList<String> getSignatures() {
		return signatures;
	}

	public void setSignatures(java.util.ArrayList<String> signatures) {
		this.signatures = signatures;
	}

	public java.util.ArrayList<String> getUins() {
		return uins;
	}

	public void setUins(java.util.ArrayList<String> uins) {
		this.uins = uins;
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public int getLcid() {
		return lcid;
	}

	public void setLcid(int lcid) {
		this.lcid = lcid;
	}

	public boolean equals(Object o) {
		SignatureReq t = (SignatureReq) o;
		return JceUtil.equals(signatures, t.signatures) && JceUtil.equals(uins, t.uins) && JceUtil.equals(base, t.base) && JceUtil.equals(lcid, t.lcid);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(signatures, 0);
		_os.write(uins, 1);
		_os.write(base, 2);
		_os.write(lcid, 3);
	}

	/**
	 * Prototype for tag 0, shared by every instance; its one empty string marks the element type.
	 */
	static java.util.ArrayList<String> cache_signatures = null;
	/**
	 * Same role for tag 1, kept as a template separate from the signatures one.
	 */
	static java.util.ArrayList<String> cache_uins = null;
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// Each template is created once, on the first readFrom, and reused afterwards.
		if (cache_signatures == null) {
			cache_signatures = new java.util.ArrayList<String>();
			cache_signatures.add("");
		}
		if (cache_uins == null) {
			cache_uins = new java.util.ArrayList<String>();
			cache_uins.add("");
		}
		// Every read passes required as false, so a missing tag does not throw. The int fields
		// base and lcid keep their current value, 0 on a new object, when their tag is absent.
		setSignatures((java.util.ArrayList<String>) _is.read(cache_signatures, 0, false));
		setUins((java.util.ArrayList<String>) _is.read(cache_uins, 1, false));
		setBase(_is.read(base, 2, false));
		setLcid(_is.read(lcid, 3, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(signatures, "signatures");
		_ds.display(uins, "uins");
		_ds.display(base, "base");
		_ds.display(lcid, "lcid");
	}
}
