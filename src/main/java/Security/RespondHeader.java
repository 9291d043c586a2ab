/*
 * JCE response header with eight fields under tags 0 through 7: result, cmd, requestID, svrSeqNo,
 * uin, the byte arrays D1 and A3, and sidLen. writeTo emits them in tag order. readFrom restores
 * them through the setters in the same order, each tag optional, so missing tags keep their
 * defaults. display lists them in that order too.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespondHeader extends JceStruct {

	public int result = 0;
	public int cmd = 0;
	public int requestID = 0;
	public int svrSeqNo = 0;
	public String uin = "";
	/**
	 * The two byte arrays start null while uin starts as the empty string, so readers of tags 5
	 * and 6 must handle null when the peer left them out.
	 */
	public byte[] D1 = null;
	public byte[] A3 = null;
	public int sidLen = 0;

	public String className() {
		return "Security.RespondHeader";
	}

	public RespondHeader() {
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getRequestID() {
		return requestID;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public int getSvrSeqNo() {
		return svrSeqNo;
	}

	public void setSvrSeqNo(int svrSeqNo) {
		this.svrSeqNo = svrSeqNo;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public byte[] getD1() {
		return D1;
	}

	public void setD1(byte[] D1) {
		this.D1 = D1;
	}

	public byte[] getA3() {
		return A3;
	}

	public void setA3(byte[] A3) {
		this.A3 = A3;
	}

	public int getSidLen() {
		return sidLen;
	}

	public void setSidLen(int sidLen) {
		this.sidLen = sidLen;
	}

	public boolean equals(Object o) {
		RespondHeader t = (RespondHeader) o;
		return JceUtil.equals(result, t.result) && JceUtil.equals(cmd, t.cmd) && JceUtil.equals(requestID, t.requestID) && JceUtil.equals(svrSeqNo, t.svrSeqNo) && JceUtil.equals(uin, t.uin) && JceUtil.equals(D1, t.D1) && JceUtil.equals(A3, t.A3) && JceUtil.equals(sidLen, t.sidLen);
	}

	/**
	 * Adding a field means taking the next free tag, 8, and updating writeTo, readFrom, equals and
	 * display together.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(result, 0);
		_os.write(cmd, 1);
		_os.write(requestID, 2);
		_os.write(svrSeqNo, 3);
		_os.write(uin, 4);
		_os.write(D1, 5);
		_os.write(A3, 6);
		_os.write(sidLen, 7);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		setResult(_is.read(result, 0, false));
		setCmd(_is.read(cmd, 1, false));
		setRequestID(_is.read(requestID, 2, false));
		setSvrSeqNo(_is.read(svrSeqNo, 3, false));
		setUin(_is.read(uin, 4, false));
		setD1(_is.read(D1, 5, false));
		setA3(_is.read(A3, 6, false));
		setSidLen(_is.read(sidLen, 7, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(result, "result");
		_ds.display(cmd, "cmd");
		_ds.display(requestID, "requestID");
		_ds.display(svrSeqNo, "svrSeqNo");
		_ds.display(uin, "uin");
		_ds.display(D1, "D1");
		_ds.display(A3, "A3");
		_ds.display(sidLen, "sidLen");
	}
}
