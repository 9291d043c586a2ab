/*
 * JCE response with five fields: a uin string (tag 0), ksid bytes (tag 1), picture bytes (tag 2),
 * tips (tag 3) and a picture session id (tag 4). Only a no-argument constructor exists, and
 * readFrom fills the fields by tag through the setters. The picture fields sit at different tags
 * than the same-named fields in RespondAuth, so code that moves values between the two must go
 * field by field, not by tag.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ResponseNameExchangeUin extends JceStruct {

	public String uin = "";
	/**
	 * The two byte arrays start null while the three strings start empty. equals and display
	 * receive them as they are.
	 */
	public byte[] ksid = null;
	public byte[] vpic_bin = null;
	public String vpic_tips = "";
	public String vpic_sid = "";

	public String className() {
		return "Security.ResponseNameExchangeUin";
	}

	public ResponseNameExchangeUin() {
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public byte[] getKsid() {
		return ksid;
	}

	public void setKsid(byte[] ksid) {
		this.ksid = ksid;
	}

	public byte[] getVpic_bin() {
		return vpic_bin;
	}

	public void setVpic_bin(byte[] vpic_bin) {
		this.vpic_bin = vpic_bin;
	}

	public String getVpic_tips() {
		return vpic_tips;
	}

	public void setVpic_tips(String vpic_tips) {
		this.vpic_tips = vpic_tips;
	}

	public String getVpic_sid() {
		return vpic_sid;
	}

	public void setVpic_sid(String vpic_sid) {
		this.vpic_sid = vpic_sid;
	}

	public boolean equals(Object o) {
		ResponseNameExchangeUin t = (ResponseNameExchangeUin) o;
		return JceUtil.equals(uin, t.uin) && JceUtil.equals(ksid, t.ksid) && JceUtil.equals(vpic_bin, t.vpic_bin) && JceUtil.equals(vpic_tips, t.vpic_tips) && JceUtil.equals(vpic_sid, t.vpic_sid);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(uin, 0);
		_os.write(ksid, 1);
		_os.write(vpic_bin, 2);
		_os.write(vpic_tips, 3);
		_os.write(vpic_sid, 4);
	}

	/**
	 * Each read falls back to the field's current value when its tag is absent.
	 */
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setUin(_is.read(uin, 0, false));
		setKsid(_is.read(ksid, 1, false));
		setVpic_bin(_is.read(vpic_bin, 2, false));
		setVpic_tips(_is.read(vpic_tips, 3, false));
		setVpic_sid(_is.read(vpic_sid, 4, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(uin, "uin");
		_ds.display(ksid, "ksid");
		_ds.display(vpic_bin, "vpic_bin");
		_ds.display(vpic_tips, "vpic_tips");
		_ds.display(vpic_sid, "vpic_sid");
	}
}
