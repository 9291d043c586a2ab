/*
 * Carries the A3 byte array and a reserve byte array for a sid re-fetch request. writeTo
 * serialises them under JCE tags 0 and 1, and readFrom reads them back in the same order, with
 * both tags required.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RequestReFetchSid extends JceStruct {

	public String className() {
		return "Security.RequestReFetchSid";
	}

	/**
	 * Field initializers have already set both arrays to null, so these calls leave them
	 * unchanged.
	 */
	public RequestReFetchSid() {
		setA3(this.A3);
		setReserve(this.reserve);
	}

	public RequestReFetchSid(byte[] ft, byte[] res) {
		setA3(ft);
		setReserve(res);
	}

	/**
	 * @return the A3
	 */
	public byte[] getA3() {
		return A3;
	}

	/**
	 * @param ft the A3 to set
	 */
	public void setA3(byte[] ft) {
		this.A3 = ft;
	}

	/**
	 * @return the reserve
	 */
	public byte[] getReserve() {
		return reserve;
	}

	/**
	 * @param res the reserve to set
	 */
	public void setReserve(byte[] res) {
		this.reserve = res;
	}

	/**
	 * Two records are equal when both arrays match under JceUtil.equals.
	 */
	public boolean equals(Object o) {
		RequestReFetchSid t = (RequestReFetchSid) o;
		return 
		JceUtil.equals(A3, t.A3) && 
		JceUtil.equals(reserve, t.reserve);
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

	public void writeTo(JceOutputStream _os) {
		_os.write(A3, 0);
		_os.write(reserve, 1);
	}

	/**
	 * Shared one-byte templates tell the stream that tags 0 and 1 hold byte arrays; each is
	 * created once, on the first readFrom.
	 */
	static byte[] cache_A3 = null;
	static byte[] cache_reserve = null;
	public void readFrom(JceInputStream _is) {
		if (cache_A3 == null) {
			cache_A3 = new byte[1];
			cache_A3[0] = 0;
		}
		setA3(_is.read(cache_A3, 0, true));
		if (cache_reserve == null) {
			cache_reserve = new byte[1];
			cache_reserve[0] = 0;
		}
		setReserve(_is.read(cache_reserve, 1, true));
	}

	/**
	 * Each field is written with its name through JceDisplayer at the given indent level.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(A3, "A3");
		_ds.display(reserve, "reserve");

	}

	public byte []A3 = null;
	public byte []reserve = null;
}
