/*
 * Serializable JCE request with two int fields, vpic_type under tag 0 and vpic_format under tag 1.
 * writeTo and readFrom must use the same tag for each field, because a peer matches values by tag,
 * not by field name or position.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RequestRefreshVPic extends JceStruct {

	public int vpic_type = 0;
	public int vpic_format = 0;

	public String className() {
		return "Security.RequestRefreshVPic";
	}

	public RequestRefreshVPic() {
	}

	public RequestRefreshVPic(int vpic_type, int vpic_format) {
		this.vpic_type = vpic_type;
		this.vpic_format = vpic_format;
	}

	public int getVpic_type() {
		return vpic_type;
	}

	public void setVpic_type(int vpic_type) {
		this.vpic_type = vpic_type;
	}

	public int getVpic_format() {
		return vpic_format;
	}

	public void setVpic_format(int vpic_format) {
		this.vpic_format = vpic_format;
	}

	public boolean equals(Object o) {
		RequestRefreshVPic t = (RequestRefreshVPic) o;
		return JceUtil.equals(vpic_type, t.vpic_type) && JceUtil.equals(vpic_format, t.vpic_format);
	}

	/**
	 * The tag numbers are the wire contract: changing one breaks decoding on the other side, while
	 * renaming a field does not.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(vpic_type, 0);
		_os.write(vpic_format, 1);
	}

	/**
	 * Each read passes the field's current value as the fallback and marks the tag as not
	 * required, so a tag missing from the stream leaves that field unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setVpic_type(_is.read(vpic_type, 0, false));
		setVpic_format(_is.read(vpic_format, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vpic_type, "vpic_type");
		_ds.display(vpic_format, "vpic_format");
	}
}
