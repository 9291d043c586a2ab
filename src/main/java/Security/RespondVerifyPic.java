/*
 * JCE response that pairs picture bytes under tag 0 with a session id string under tag 1. vpic_sid
 * travels under tag 1 here, under tag 0 in RequestVerifyPic and under tag 2 in RespondAuth,
 * because each struct numbers its own tags.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespondVerifyPic extends JceStruct {

	public byte[] vpic_bin = null;
	public String vpic_sid = "";

	public String className() {
		return "Security.RespondVerifyPic";
	}

	public RespondVerifyPic() {
	}

	public RespondVerifyPic(byte[] vpic_bin, String vpic_sid) {
		this.vpic_bin = vpic_bin;
		this.vpic_sid = vpic_sid;
	}

	public byte[] getVpic_bin() {
		return vpic_bin;
	}

	public void setVpic_bin(byte[] vpic_bin) {
		this.vpic_bin = vpic_bin;
	}

	public String getVpic_sid() {
		return vpic_sid;
	}

	public void setVpic_sid(String vpic_sid) {
		this.vpic_sid = vpic_sid;
	}

	public boolean equals(Object o) {
		RespondVerifyPic t = (RespondVerifyPic) o;
		return JceUtil.equals(vpic_bin, t.vpic_bin) && JceUtil.equals(vpic_sid, t.vpic_sid);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vpic_bin, 0);
		_os.write(vpic_sid, 1);
	}

	/**
	 * On a fresh instance, a stream without tag 0 leaves vpic_bin null, and one without tag 1
	 * leaves vpic_sid empty.
	 */
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setVpic_bin(_is.read(vpic_bin, 0, false));
		setVpic_sid(_is.read(vpic_sid, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vpic_bin, "vpic_bin");
		_ds.display(vpic_sid, "vpic_sid");
	}
}
