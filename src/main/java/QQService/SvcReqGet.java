/*
 * Encodes a long uin, a long bid and an int status at tags 0, 1 and 2, with no nested structs.
 * writeTo and readFrom walk the same tags in ascending order, and display prints the three fields.
 */
package QQService;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SvcReqGet extends JceStruct {

	public long lUin = 0L;
	public long lBid = 0L;
	public int iStatus = 0;

	public String className() {
		return "QQService.SvcReqGet";
	}

	public SvcReqGet() {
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

	public int getIStatus() {
		return iStatus;
	}

	public void setIStatus(int iStatus) {
		this.iStatus = iStatus;
	}

	public boolean equals(Object o) {
		SvcReqGet t = (SvcReqGet) o;
		return JceUtil.equals(lUin, t.lUin) && JceUtil.equals(lBid, t.lBid) && JceUtil.equals(iStatus, t.iStatus);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(lUin, 0);
		_os.write(lBid, 1);
		// The int overload is chosen by iStatus's type, so readFrom must read tag 2 with an int
		// fallback for the types to match.
		_os.write(iStatus, 2);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// All tags are optional; each missing tag leaves its field at its current value, 0 or 0L
		// on a new object.
		setLUin(_is.read(lUin, 0, false));
		setLBid(_is.read(lBid, 1, false));
		setIStatus(_is.read(iStatus, 2, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(lUin, "lUin");
		_ds.display(lBid, "lBid");
		_ds.display(iStatus, "iStatus");
	}
}
