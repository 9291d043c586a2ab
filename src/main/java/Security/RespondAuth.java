/*
 * JCE response that holds picture bytes, a tips string, a session id and an int type under tags 0
 * to 3. A receiver decodes it by calling readFrom on a fresh instance. display renders the same
 * four fields in tag order for logging.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespondAuth extends JceStruct {

	/**
	 * Starts null, unlike the string fields, so getVpic_bin can return null on a fresh or partly
	 * decoded instance.
	 */
	public byte[] vpic_bin = null;
	public String vpic_tips = "";
	public String vpic_sid = "";
	public int vpic_type = 0;

	public String className() {
		return "Security.RespondAuth";
	}

	public RespondAuth() {
	}

	/**
	 * Sets only the first three fields. vpic_type stays 0 and is still written as tag 3.
	 */
	public RespondAuth(byte[] vpic_bin, String vpic_tips, String vpic_sid) {
		this.vpic_bin = vpic_bin;
		this.vpic_tips = vpic_tips;
		this.vpic_sid = vpic_sid;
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

	public int getVpic_type() {
		return vpic_type;
	}

	public void setVpic_type(int vpic_type) {
		this.vpic_type = vpic_type;
	}

	public boolean equals(Object o) {
		RespondAuth t = (RespondAuth) o;
		return JceUtil.equals(vpic_bin, t.vpic_bin) && JceUtil.equals(vpic_tips, t.vpic_tips) && JceUtil.equals(vpic_sid, t.vpic_sid) && JceUtil.equals(vpic_type, t.vpic_type);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vpic_bin, 0);
		_os.write(vpic_tips, 1);
		_os.write(vpic_sid, 2);
		_os.write(vpic_type, 3);
	}

	/**
	 * Fields are read in tag order 0 to 3, the same order in which writeTo emits them.
	 */
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setVpic_bin(_is.read(vpic_bin, 0, false));
		setVpic_tips(_is.read(vpic_tips, 1, false));
		setVpic_sid(_is.read(vpic_sid, 2, false));
		setVpic_type(_is.read(vpic_type, 3, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vpic_bin, "vpic_bin");
		_ds.display(vpic_tips, "vpic_tips");
		_ds.display(vpic_sid, "vpic_sid");
		_ds.display(vpic_type, "vpic_type");
	}
}
