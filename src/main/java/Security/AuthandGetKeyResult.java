/*
 * Pairs an int key type at tag 0 with a byte array key value at tag 1. writeTo encodes both fields
 * and readFrom decodes them in the same order; display prints them.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AuthandGetKeyResult extends JceStruct {

	public int KeyType = 0;
	public byte[] KeyValue = null;

	public String className() {
		return "Security.AuthandGetKeyResult";
	}

	public AuthandGetKeyResult() {
	}

	public int getKeyType() {
		return KeyType;
	}

	public void setKeyType(int KeyType) {
		this.KeyType = KeyType;
	}

	public byte[] getKeyValue() {
		return KeyValue;
	}

	public void setKeyValue(byte[] KeyValue) {
		this.KeyValue = KeyValue;
	}

	public boolean equals(Object o) {
		AuthandGetKeyResult t = (AuthandGetKeyResult) o;
		return JceUtil.equals(KeyType, t.KeyType) && JceUtil.equals(KeyValue, t.KeyValue);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(KeyType, 0);
		// The key bytes are written unchanged under tag 1.
		_os.write(KeyValue, 1);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setKeyType(_is.read(KeyType, 0, false));
		// Both tags are optional. KeyType falls back to its current value, 0 on a new object.
		setKeyValue(_is.read(KeyValue, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(KeyType, "KeyType");
		_ds.display(KeyValue, "KeyValue");
	}
}
