/*
 * Holds a long uin, a long bid and an opaque byte array message at tags 0 to 2. SvcReqPush and
 * SvcRespGet store instances as map values and decode each one through this readFrom. writeTo and
 * display follow the same field order.
 */
package QQService;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SvcMsgPush extends JceStruct {

	public long lUin = 0L;
	public long lBid = 0L;
	public byte[] vMsg = null;

	public String className() {
		return "QQService.SvcMsgPush";
	}

	public SvcMsgPush() {
	}

	public long getLUin() {
		return lUin;
	}

	public void setLUin(long lUin) {
		this.lUin = lUin;
	}

	public long getLBid() {
		return lBid;
	}

	public void setLBid(long lBid) {
		this.lBid = lBid;
	}

	public byte[] getVMsg() {
		return vMsg;
	}

	public void setVMsg(byte[] vMsg) {
		this.vMsg = vMsg;
	}

	public boolean equals(Object o) {
		SvcMsgPush t = (SvcMsgPush) o;
		return JceUtil.equals(lUin, t.lUin) && JceUtil.equals(lBid, t.lBid) && JceUtil.equals(vMsg, t.vMsg);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(lUin, 0);
		_os.write(lBid, 1);
		// The byte array is written as raw bytes under tag 2; its content is not interpreted here.
		_os.write(vMsg, 2);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// The two longs are read back at tags 0 and 1, in the same order that writeTo emits them;
		// an absent tag keeps the current value, 0L on a new object.
		setLUin(_is.read(lUin, 0, false));
		setLBid(_is.read(lBid, 1, false));
		setVMsg(_is.read(vMsg, 2, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(lUin, "lUin");
		_ds.display(lBid, "lBid");
		_ds.display(vMsg, "vMsg");
	}
}
