/*
 * Holds one IP string and int port pair, with the IP at tag 0 and the port at tag 1.
 * GetServerListRes uses a default instance as the element template for its list, and each list
 * element is decoded through this readFrom. writeTo and display follow the same field order.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class MeasureInfo extends JceStruct {

	public String sIP = "";
	public int iPort = 0;

	public String className() {
		return "KQQConfig.MeasureInfo";
	}

	public MeasureInfo() {
	}

	public String getSIP() {
		return sIP;
	}

	public void setSIP(String sIP) {
		this.sIP = sIP;
	}

	public int getIPort() {
		return iPort;
	}

	public void setIPort(int iPort) {
		this.iPort = iPort;
	}

	public boolean equals(Object o) {
		MeasureInfo t = (MeasureInfo) o;
		return JceUtil.equals(sIP, t.sIP) && JceUtil.equals(iPort, t.iPort);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(sIP, 0);
		_os.write(iPort, 1);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// Reads in the tag order that writeTo writes. Missing tags keep the defaults "" and 0.
		setSIP(_is.read(sIP, 0, false));
		setIPort(_is.read(iPort, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(sIP, "sIP");
		_ds.display(iPort, "iPort");
	}
}
