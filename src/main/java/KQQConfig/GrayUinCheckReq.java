/*
 * Pairs an int appid with a string uin for JCE transport, using appid at tag 0 and uin at tag 1.
 * writeTo, readFrom and display all walk the two fields in that order.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GrayUinCheckReq extends JceStruct {

	public int appid = 0;
	public String uin = "";

	public String className() {
		return "KQQConfig.GrayUinCheckReq";
	}

	public GrayUinCheckReq() {
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public boolean equals(Object o) {
		GrayUinCheckReq t = (GrayUinCheckReq) o;
		return JceUtil.equals(appid, t.appid) && JceUtil.equals(uin, t.uin);
	}

	public void writeTo(JceOutputStream _os) {
		// The tag numbers here must match readFrom and the peer's schema; renumbering breaks
		// decoding of existing messages.
		_os.write(appid, 0);
		_os.write(uin, 1);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setAppid(_is.read(appid, 0, false));
		// An absent tag keeps the current value, which is "" for a new object.
		setUin(_is.read(uin, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(appid, "appid");
		_ds.display(uin, "uin");
	}
}
