/*
 * Carries an int vpic_format at tag 0 and a byte array ksid at tag 1. writeTo and readFrom use
 * those tags in that order, and display prints both fields.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RequestNameExchangeUin extends JceStruct {

	public int vpic_format = 0;
	public byte[] ksid = null;

	public String className() {
		return "Security.RequestNameExchangeUin";
	}

	public RequestNameExchangeUin() {
	}

	public int getVpic_format() {
		return vpic_format;
	}

	public void setVpic_format(int vpic_format) {
		this.vpic_format = vpic_format;
	}

	public byte[] getKsid() {
		return ksid;
	}

	public void setKsid(byte[] ksid) {
		this.ksid = ksid;
	}

	public boolean equals(Object o) {
		RequestNameExchangeUin t = (RequestNameExchangeUin) o;
		return JceUtil.equals(vpic_format, t.vpic_format) && JceUtil.equals(ksid, t.ksid);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vpic_format, 0);
		// ksid is written as raw bytes; its content is not interpreted here.
		_os.write(ksid, 1);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setVpic_format(_is.read(vpic_format, 0, false));
		// The byte[] field type selects the byte-array read overload, which matches how writeTo
		// encodes tag 1.
		setKsid(_is.read(ksid, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vpic_format, "vpic_format");
		_ds.display(ksid, "ksid");
	}
}
