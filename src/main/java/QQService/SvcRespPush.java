/*
 * Carries a long uin at tag 0 and a byte reply code at tag 1. writeTo, readFrom and display handle
 * the two fields in that order.
 */
package QQService;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SvcRespPush extends JceStruct {

	public long lUin = 0L;
	public byte cReplyCode = (byte) 0;

	public String className() {
		return "QQService.SvcRespPush";
	}

	public SvcRespPush() {
	}

	public long getLUin() {
		return lUin;
	}

	public void setLUin(long lUin) {
		this.lUin = lUin;
	}

	public byte getCReplyCode() {
		return cReplyCode;
	}

	public void setCReplyCode(byte cReplyCode) {
		this.cReplyCode = cReplyCode;
	}

	public boolean equals(Object o) {
		SvcRespPush t = (SvcRespPush) o;
		return JceUtil.equals(lUin, t.lUin) && JceUtil.equals(cReplyCode, t.cReplyCode);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(lUin, 0);
		// The byte overload writes the reply code at tag 1; readFrom reads it back through the
		// byte overload chosen by the field type.
		_os.write(cReplyCode, 1);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setLUin(_is.read(lUin, 0, false));
		// An absent tag keeps the current value, 0 on a new object.
		setCReplyCode(_is.read(cReplyCode, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(lUin, "lUin");
		_ds.display(cReplyCode, "cReplyCode");
	}
}
