/*
 * Carries a long uin at tag 0 and a map from long keys to SvcMsgPush entries at tag 1. readFrom
 * uses a shared template map so the reader can build Long keys and SvcMsgPush values. Each value
 * is then decoded through SvcMsgPush.readFrom, so that struct's tag layout is part of this message
 * too.
 */
package QQService;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SvcReqPush extends JceStruct {

	public long lUin = 0L;
	public java.util.Map<Long, SvcMsgPush> mpMsgPush = null;

	public String className() {
		return "QQService.SvcReqPush";
	}

	public SvcReqPush() {
	}

	public long getLUin() {
		return lUin;
	}

	public void setLUin(long lUin) {
		this.lUin = lUin;
	}

	public java.util.Map<Long, SvcMsgPush> getMpMsgPush() {
		return mpMsgPush;
	}

	public void setMpMsgPush(java.util.Map<Long, SvcMsgPush> mpMsgPush) {
		this.mpMsgPush = mpMsgPush;
	}

	public boolean equals(Object o) {
		SvcReqPush t = (SvcReqPush) o;
		return JceUtil.equals(lUin, t.lUin) && JceUtil.equals(mpMsgPush, t.mpMsgPush);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(lUin, 0);
		_os.write(mpMsgPush, 1);
	}

	/**
	 * Built lazily once and shared by all instances. Its single entry, 0L mapped to a default
	 * SvcMsgPush, supplies the key and value types for decoding tag 1 and is not data.
	 */
	static java.util.Map<Long, SvcMsgPush> cache_mpMsgPush = null;
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		if (cache_mpMsgPush == null) {
			cache_mpMsgPush = new java.util.HashMap<Long, SvcMsgPush>();
			cache_mpMsgPush.put(0L, new SvcMsgPush());
		}
		setLUin(_is.read(lUin, 0, false));
		// The unchecked cast is needed because the generic read returns the template's erased
		// type.
		setMpMsgPush((java.util.Map<Long, SvcMsgPush>) _is.read(cache_mpMsgPush, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(lUin, "lUin");
		_ds.display(mpMsgPush, "mpMsgPush");
	}
}
