/*
 * Carries a list of UpgradeInfo entries at JCE tag 0. writeTo encodes the whole list at that tag.
 * readFrom decodes each element through UpgradeInfo.readFrom, using a shared template list to
 * learn the element type. display prints every nested entry.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SDKUpgradeRes extends JceStruct {

	public java.util.ArrayList<UpgradeInfo> vUpgradeInfo = null;

	public String className() {
		return "KQQConfig.SDKUpgradeRes";
	}

	public SDKUpgradeRes() {
	}

	public java.util.ArrayList<UpgradeInfo> getVUpgradeInfo() {
		return vUpgradeInfo;
	}

	public void setVUpgradeInfo(java.util.ArrayList<UpgradeInfo> vUpgradeInfo) {
		this.vUpgradeInfo = vUpgradeInfo;
	}

	public boolean equals(Object o) {
		SDKUpgradeRes t = (SDKUpgradeRes) o;
		return JceUtil.equals(vUpgradeInfo, t.vUpgradeInfo);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(vUpgradeInfo, 0);
	}

	/**
	 * Built lazily on the first readFrom and then reused by all instances. Its single default
	 * UpgradeInfo serves only as the element type marker, not as content.
	 */
	static java.util.ArrayList<UpgradeInfo> cache_vUpgradeInfo = null;
	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		if (cache_vUpgradeInfo == null) {
			cache_vUpgradeInfo = new java.util.ArrayList<UpgradeInfo>();
			cache_vUpgradeInfo.add(new UpgradeInfo());
		}
		// Tag 0 is optional, so a message without it does not raise a decode error.
		setVUpgradeInfo((java.util.ArrayList<UpgradeInfo>) _is.read(cache_vUpgradeInfo, 0, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(vUpgradeInfo, "vUpgradeInfo");
	}
}
