/*
 * JCE request that pairs a picture session id with the code entered for it, both strings, under
 * tags 0 and 1. Both fields default to the empty string, so a default-constructed instance
 * serializes two empty strings rather than nulls.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RequestVerifyPic extends JceStruct {

	public String vpic_sid = "";
	public String code = "";

	public String className() {
		return "Security.RequestVerifyPic";
	}

	public RequestVerifyPic() {
	}

	public RequestVerifyPic(String vpic_sid, String code) {
		this.vpic_sid = vpic_sid;
		this.code = code;
	}

	public String getVpic_sid() {
		return vpic_sid;
	}

	public void setVpic_sid(String vpic_sid) {
		this.vpic_sid = vpic_sid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean equals(Object o) {
		RequestVerifyPic t = (RequestVerifyPic) o;
		return JceUtil.equals(vpic_sid, t.vpic_sid) && JceUtil.equals(code, t.code);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vpic_sid, 0);
		_os.write(code, 1);
	}

	/**
	 * Reads tag 0 into vpic_sid and tag 1 into code. An absent tag keeps what the field already
	 * held, which is the empty string on a fresh instance.
	 */
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setVpic_sid(_is.read(vpic_sid, 0, false));
		setCode(_is.read(code, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vpic_sid, "vpic_sid");
		_ds.display(code, "code");
	}
}
