/*
 * Encodes and decodes a request holding a list of uin strings and an int last-time value. writeTo
 * puts vUin at tag 0 and iLastTime at tag 1, and readFrom reads the same tags in the same order.
 * Both methods must change together, because the tag numbers are the wire layout the peer decodes.
 * display prints both fields with their names at the given indent level.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetServerListReq extends JceStruct {

	public java.util.ArrayList<String> vUin = null;
	public int iLastTime = 0;

	public String className() {
		return "KQQConfig.GetServerListReq";
	}

	public GetServerListReq() {
	}

	public java.util.ArrayList<String> getVUin() {
		return vUin;
	}

	public void setVUin(java.util.ArrayList<String> vUin) {
		this.vUin = vUin;
	}

	public int getILastTime() {
		return iLastTime;
	}

	public void setILastTime(int iLastTime) {
		this.iLastTime = iLastTime;
	}

	public boolean equals(Object o) {
		GetServerListReq t = (GetServerListReq) o;
		return JceUtil.equals(vUin, t.vUin) && JceUtil.equals(iLastTime, t.iLastTime);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vUin, 0);
		_os.write(iLastTime, 1);
	}

	/**
	 * Template list shared by every instance and created on the first readFrom. Its single
	 * empty-string element tells the JCE reader that tag 0 holds a list of strings.
	 */
	static java.util.ArrayList<String> cache_vUin = null;
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		if (cache_vUin == null) {
			cache_vUin = new java.util.ArrayList<String>();
			cache_vUin.add("");
		}
		setVUin((java.util.ArrayList<String>) _is.read(cache_vUin, 0, false));
		// The tag is optional (false), so a stream without tag 1 leaves iLastTime at its current
		// value, which is 0 on a fresh object.
		setILastTime(_is.read(iLastTime, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vUin, "vUin");
		_ds.display(iLastTime, "iLastTime");
	}
}
