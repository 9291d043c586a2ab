/*
 * JCE response that carries signature bytes under tag 0 and an int sigType under tag 1. There is
 * only the no-argument constructor, so callers fill it through the setters or readFrom.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespondCustomSig extends JceStruct {

	/**
	 * Null until set or decoded. readFrom passes this null as the fallback for tag 0, so it stays
	 * null when the stream omits that tag.
	 */
	public byte[] sig = null;
	public int sigType = 0;

	public String className() {
		return "Security.RespondCustomSig";
	}

	public RespondCustomSig() {
	}

	public byte[] getSig() {
		return sig;
	}

	public void setSig(byte[] sig) {
		this.sig = sig;
	}

	public int getSigType() {
		return sigType;
	}

	public void setSigType(int sigType) {
		this.sigType = sigType;
	}

	public boolean equals(Object o) {
		RespondCustomSig t = (RespondCustomSig) o;
		return JceUtil.equals(sig, t.sig) && JceUtil.equals(sigType, t.sigType);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(sig, 0);
		_os.write(sigType, 1);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setSig(_is.read(sig, 0, false));
		setSigType(_is.read(sigType, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(sig, "sig");
		_ds.display(sigType, "sigType");
	}
}
