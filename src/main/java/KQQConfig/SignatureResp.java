/*
 * Wraps one int status at JCE tag 0. writeTo, readFrom and display each handle only that field.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SignatureResp extends JceStruct {

	public int status = 0;

	public String className() {
		return "KQQConfig.SignatureResp";
	}

	public SignatureResp() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean equals(Object o) {
		SignatureResp t = (SignatureResp) o;
		return JceUtil.equals(status, t.status);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(status, 0);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// Optional read: without tag 0 the current status is kept, 0 on a fresh instance.
		setStatus(_is.read(status, 0, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(status, "status");
	}
}
