/*
 * Holds a byte reply code, an int interval and a map from long keys to SvcMsgPush entries, at tags
 * 0 to 2. readFrom decodes the two scalars and then the map, using a shared template to learn the
 * key and value types. display prints every field, including each nested SvcMsgPush.
 */
package QQService;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SvcRespGet extends JceStruct {

	public byte cReplyCode = (byte) 0;
	public int iInterval = 0;
	public java.util.Map<Long, SvcMsgPush> mpMsgPush = null;

	public String className() {
		return "QQService.SvcRespGet";
	}

	public SvcRespGet() {
	}

	public byte getCReplyCode() {
		return cReplyCode;
	}

	public void setCReplyCode(byte cReplyCode) {
		this.cReplyCode = cReplyCode;
	}

	public int getIInterval() {
		return iInterval;
	}

	public void setIInterval(int iInterval) {
		this.iInterval = iInterval;
	}

	public java.util.Map<Long, SvcMsgPush> getMpMsgPush() {
		return mpMsgPush;
	}

	public void setMpMsgPush(java.util.Map<Long, SvcMsgPush> mpMsgPush) {
		this.mpMsgPush = mpMsgPush;
	}

	public boolean equals(Object o) {
		SvcRespGet t = (SvcRespGet) o;
		return JceUtil.equals(cReplyCode, t.cReplyCode) && JceUtil.equals(iInterval, t.iInterval) && JceUtil.equals(mpMsgPush, t.mpMsgPush);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(cReplyCode, 0);
		_os.write(iInterval, 1);
		_os.write(mpMsgPush, 2);
	}

	/**
	 * Template map shared across instances and created on the first readFrom. The entry 0L mapped
	 * to a default SvcMsgPush only marks the key and value types.
	 */
	static java.util.Map<Long, SvcMsgPush> cache_mpMsgPush = null;
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		if (cache_mpMsgPush == null) {
			cache_mpMsgPush = new java.util.HashMap<Long, SvcMsgPush>();
			cache_mpMsgPush.put(0L, new SvcMsgPush());
		}
		setCReplyCode(_is.read(cReplyCode, 0, false));
		setIInterval(_is.read(iInterval, 1, false));
		// Tag 2 is optional, so a reply without a message map does not raise a decode error.
		setMpMsgPush((java.util.Map<Long, SvcMsgPush>) _is.read(cache_mpMsgPush, 2, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(cReplyCode, "cReplyCode");
		_ds.display(iInterval, "iInterval");
		_ds.display(mpMsgPush, "mpMsgPush");
	}
}
