/*
 * Holds a verification-picture response: the picture bytes vpic_bin, the tip text vpic_tips and
 * the sid vpic_sid. writeTo and readFrom use JCE tags 1, 2 and 3 with no tag 0, so both sides of
 * the exchange must agree on this numbering, and all three are required when reading.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespondAuthMail extends JceStruct {

	public String className() {
		return "Security.RespondAuthMail";
	}

	/**
	 * The setters rerun with the initialized values, leaving vpic_bin null and both strings empty.
	 */
	public RespondAuthMail() {
		setVpic_bin(vpic_bin);
		setVpic_tips(vpic_tips);
		setVpic_sid(vpic_sid);
	}

	public RespondAuthMail(byte[] auth, String authTips, String Utoken) {
		setVpic_bin(auth);
		setVpic_tips(authTips);
		setVpic_sid(Utoken);
	}
	
	public byte[] getVpic_bin() {
		return vpic_bin;
	}

	public void setVpic_bin(byte[] auth) {
		this.vpic_bin = auth;
	}

	public String getVpic_tips() {
		return vpic_tips;
	}

	public void setVpic_tips(String AuthTips) {
		this.vpic_tips = AuthTips;
	}

	public String getVpic_sid() {
		return vpic_sid;
	}

	public void setVpic_sid(String Ufrom) {
		this.vpic_sid = Ufrom;
	}

	public boolean equals(Object o) {
		RespondAuthMail t = (RespondAuthMail) o;
		return 
		JceUtil.equals(vpic_bin, t.vpic_bin) && 
		JceUtil.equals(vpic_tips, t.vpic_tips) && 
		JceUtil.equals(vpic_sid, t.vpic_sid);
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return o;
	}

	/**
	 * Tag numbers here must match those used in readFrom so each value lands back in the same
	 * field.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(vpic_bin, 1);
		_os.write(vpic_tips, 2);
		_os.write(vpic_sid, 3);
	}

	/**
	 * Lazily created one-byte template that marks tag 1 as a byte array when reading; the strings
	 * need none because readString already fixes their type.
	 */
	static byte[] cache_vpic_bin = null;
	public void readFrom(JceInputStream _is) {
		if (cache_vpic_bin == null) {
			cache_vpic_bin = new byte[1];
			cache_vpic_bin[0] = 0;
		}
		setVpic_bin(_is.read(cache_vpic_bin, 1, true));
		setVpic_tips(_is.readString(2, true));
		setVpic_sid(_is.readString(3, true));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vpic_bin, "vpic_bin");
		_ds.display(vpic_tips, "vpic_tips");
		_ds.display(vpic_sid, "vpic_sid");

	}

	public byte []vpic_bin = null;
	public String vpic_tips = "";
	public String vpic_sid = "";

}
