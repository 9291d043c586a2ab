/*
 * Holds one authentication request record (byte array A1 plus the two ints vpic_type and
 * vpic_format) and moves it through the JCE tagged format. writeTo emits the fields under tags 0,
 * 1 and 2, readFrom reads them back under the same tags as required fields, and display renders
 * them as text.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RequestAuth extends JceStruct {

	public String className() {
		return "Security.RequestAuth";
	}

	/**
	 * Field initializers run before this body, so these setters only reassign the defaults null, 0
	 * and 0.
	 */
	public RequestAuth() {
		setA1(this.A1);
		setVpic_type(this.vpic_type);
		setVpic_format(this.vpic_format);
	}

	public RequestAuth(byte[] auth, int vpicType, int vpicFormat) {
		setA1(auth);
		setVpic_type(vpicType);
		setVpic_format(vpicFormat);
	}

	/**
	 * @return the A1
	 */
	public byte[] getA1() {
		return A1;
	}

	/**
	 * @param A1 the A1 to set
	 */
	public void setA1(byte[] A1) {
		this.A1 = A1;
	}

	/**
	 * @return the vpic_type
	 */
	public int getVpic_type() {
		return vpic_type;
	}

	/**
	 * @param vpic_type the vpic_type to set
	 */
	public void setVpic_type(int vpic_type) {
		this.vpic_type = vpic_type;
	}

	/**
	 * @return the vpic_format
	 */
	public int getVpic_format() {
		return vpic_format;
	}

	/**
	 * @param vpic_format the vpic_format to set
	 */
	public void setVpic_format(int vpic_format) {
		this.vpic_format = vpic_format;
	}

	public boolean equals(Object o) {
		RequestAuth t = (RequestAuth) o;
		return 
		JceUtil.equals(A1, t.A1) && 
		JceUtil.equals(vpic_type, t.vpic_type) && 
		JceUtil.equals(vpic_format, t.vpic_format);
	}

	/**
	 * super.clone copies fields shallowly, so a successful clone shares the same A1 array with its
	 * source.
	 */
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
		_os.write(A1, 0);
		_os.write(vpic_type, 1);
		_os.write(vpic_format, 2);
	}

	/**
	 * One-byte template shared by all instances, created lazily on the first readFrom; it is
	 * passed to the stream so that tag 0 is read as a byte array.
	 */
	static byte[] cache_A1 = null;
	public void readFrom(JceInputStream _is) {
		if (cache_A1 == null) {
			cache_A1 = new byte[1];
			cache_A1[0] = 0;
		}
		setA1(_is.read(cache_A1, 0, true));
		// The current field value is passed as the type template for the int read; the stream's
		// result replaces it.
		setVpic_type(_is.read(vpic_type, 1, true));
		setVpic_format(_is.read(vpic_format, 2, true));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(A1, "A1");
		_ds.display(vpic_type, "vpic_type");
		_ds.display(vpic_format, "vpic_format");

	}

	public byte []A1 = null;
	public int vpic_type = 0;
	public int vpic_format = 0;
}
