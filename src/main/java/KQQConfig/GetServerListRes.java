/*
 * Carries a list of MeasureInfo address entries plus an int time value. writeTo puts the list at
 * tag 0 and iTime at tag 1, and readFrom reads them back in that order. Each list element is
 * encoded and decoded through MeasureInfo's own writeTo and readFrom, so a change to MeasureInfo's
 * tags also changes this message. display renders the nested entries as well.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetServerListRes extends JceStruct {

	public java.util.ArrayList<MeasureInfo> vServerListInfo = null;
	public int iTime = 0;

	public String className() {
		return "KQQConfig.GetServerListRes";
	}

	public GetServerListRes() {
	}

	public java.util.ArrayList<MeasureInfo> getVServerListInfo() {
		return vServerListInfo;
	}

	public void setVServerListInfo(java.util.ArrayList<MeasureInfo> vServerListInfo) {
		this.vServerListInfo = vServerListInfo;
	}

	public int getITime() {
		return iTime;
	}

	public void setITime(int iTime) {
		this.iTime = iTime;
	}

	public boolean equals(Object o) {
		GetServerListRes t = (GetServerListRes) o;
		return JceUtil.equals(vServerListInfo, t.vServerListInfo) && JceUtil.equals(iTime, t.iTime);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vServerListInfo, 0);
		_os.write(iTime, 1);
	}

	/**
	 * Prototype list shared across instances and built lazily on the first readFrom. Its one
	 * default MeasureInfo is not data: it tells the reader which struct type to build for each
	 * element at tag 0.
	 */
	static java.util.ArrayList<MeasureInfo> cache_vServerListInfo = null;
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		if (cache_vServerListInfo == null) {
			cache_vServerListInfo = new java.util.ArrayList<MeasureInfo>();
			cache_vServerListInfo.add(new MeasureInfo());
		}
		setVServerListInfo((java.util.ArrayList<MeasureInfo>) _is.read(cache_vServerListInfo, 0, false));
		// Read with required set to false and the current iTime as fallback, so a missing tag 1
		// keeps the existing value instead of failing.
		setITime(_is.read(iTime, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vServerListInfo, "vServerListInfo");
		_ds.display(iTime, "iTime");
	}
}
