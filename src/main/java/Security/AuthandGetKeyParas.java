/*
 * Pairs an int key type at tag 0 with an opaque byte array of parameters at tag 1. The bytes are
 * carried as they are, without interpretation. writeTo, readFrom and display follow that tag
 * order.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AuthandGetKeyParas extends JceStruct {

	public int KeyType = 0;
	public byte[] Paras = null;

	public String className() {
		return "Security.AuthandGetKeyParas";
	}

	public AuthandGetKeyParas() {
	}

	public int getKeyType() {
		return KeyType;
	}

	public void setKeyType(int KeyType) {
		this.KeyType = KeyType;
	}

	public byte[] getParas() {
		return Paras;
	}

	public void setParas(byte[] Paras) {
		this.Paras = Paras;
	}

	public boolean equals(Object o) {
		AuthandGetKeyParas t = (AuthandGetKeyParas) o;
		return JceUtil.equals(KeyType, t.KeyType) && JceUtil.equals(Paras, t.Paras);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(KeyType, 0);
		_os.write(Paras, 1);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setKeyType(_is.read(KeyType, 0, false));
		// Paras's byte[] type selects the byte-array read overload, matching how writeTo encodes
		// tag 1.
		setParas(_is.read(Paras, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(KeyType, "KeyType");
		_ds.display(Paras, "Paras");
	}
}
