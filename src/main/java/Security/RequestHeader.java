/*
 * Groups nine header fields under tags 0 to 8: four ints (version, cmd, requestID, svrSeqNo), the
 * string uin, the long appid, the strings appName and channelId, and the int reserve. The
 * no-argument constructor keeps the field defaults, and the full constructor sets all nine fields.
 * writeTo, readFrom and display walk the fields in tag order, so adding a field means choosing tag
 * 9 or higher in all three.
 */
package Security;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RequestHeader extends JceStruct {

	public int version = 0;
	public int cmd = 0;
	public int requestID = 0;
	public int svrSeqNo = 0;
	public String uin = "";
	public long appid = 0L;
	public String appName = "";
	public String channelId = "";
	public int reserve = 0;

	public String className() {
		return "Security.RequestHeader";
	}

	public RequestHeader() {
	}

	/**
	 * Assigns every field directly, in tag order, without validating any argument.
	 */
	public RequestHeader(int version, int cmd, int requestID, int svrSeqNo, String uin, long appid, String appName, String channelId, int reserve) {
		this.version = version;
		this.cmd = cmd;
		this.requestID = requestID;
		this.svrSeqNo = svrSeqNo;
		this.uin = uin;
		this.appid = appid;
		this.appName = appName;
		this.channelId = channelId;
		this.reserve = reserve;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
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

	public long getAppid() {
		return appid;
	}

	public void setAppid(long appid) {
		this.appid = appid;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getReserve() {
		return reserve;
	}

	public void setReserve(int reserve) {
		this.reserve = reserve;
	}

	public boolean equals(Object o) {
		RequestHeader t = (RequestHeader) o;
		// Compares all nine fields, so two headers that differ only in requestID are not equal.
		return JceUtil.equals(version, t.version) && JceUtil.equals(cmd, t.cmd) && JceUtil.equals(requestID, t.requestID) && JceUtil.equals(svrSeqNo, t.svrSeqNo) && JceUtil.equals(uin, t.uin) && JceUtil.equals(appid, t.appid) && JceUtil.equals(appName, t.appName) && JceUtil.equals(channelId, t.channelId) && JceUtil.equals(reserve, t.reserve);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(version, 0);
		_os.write(cmd, 1);
		_os.write(requestID, 2);
		_os.write(svrSeqNo, 3);
		_os.write(uin, 4);
		// appid is a long here, unlike the int appid in GrayUinCheckReq. The long overload writes
		// it at tag 5, and readFrom reads it back through the long overload chosen by the field
		// type.
		_os.write(appid, 5);
		_os.write(appName, 6);
		_os.write(channelId, 7);
		_os.write(reserve, 8);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// Each read passes the current value as fallback with required set to false. A header
		// missing some tags therefore keeps the defaults, 0, 0L or "", for those fields.
		setVersion(_is.read(version, 0, false));
		setCmd(_is.read(cmd, 1, false));
		setRequestID(_is.read(requestID, 2, false));
		setSvrSeqNo(_is.read(svrSeqNo, 3, false));
		setUin(_is.read(uin, 4, false));
		setAppid(_is.read(appid, 5, false));
		setAppName(_is.read(appName, 6, false));
		setChannelId(_is.read(channelId, 7, false));
		setReserve(_is.read(reserve, 8, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(version, "version");
		_ds.display(cmd, "cmd");
		_ds.display(requestID, "requestID");
		_ds.display(svrSeqNo, "svrSeqNo");
		_ds.display(uin, "uin");
		_ds.display(appid, "appid");
		_ds.display(appName, "appName");
		_ds.display(channelId, "channelId");
		_ds.display(reserve, "reserve");
	}
}
