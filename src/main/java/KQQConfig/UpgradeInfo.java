/*
 * Describes one upgrade entry: an int app id and an int upgrade type at tags 0 and 1, then URL,
 * description and title strings at tags 2 to 4. SDKUpgradeRes keeps these entries in its list and
 * decodes each one through readFrom here. writeTo, readFrom and display walk the five fields in
 * the same order.
 */
package KQQConfig;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UpgradeInfo extends JceStruct {

	public int iAppid = 0;
	public int iUpgradeType = 0;
	public String strUrl = "";
	public String strUpgradeDesc = "";
	public String strTitle = "";

	public String className() {
		return "KQQConfig.UpgradeInfo";
	}

	public UpgradeInfo() {
	}

	public int getIAppid() {
		return iAppid;
	}

	public void setIAppid(int iAppid) {
		this.iAppid = iAppid;
	}

	public int getIUpgradeType() {
		return iUpgradeType;
	}

	public void setIUpgradeType(int iUpgradeType) {
		this.iUpgradeType = iUpgradeType;
	}

	public String getStrUrl() {
		return strUrl;
	}

	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}

	public String getStrUpgradeDesc() {
		return strUpgradeDesc;
	}

	public void setStrUpgradeDesc(String strUpgradeDesc) {
		this.strUpgradeDesc = strUpgradeDesc;
	}

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public boolean equals(Object o) {
		UpgradeInfo t = (UpgradeInfo) o;
		return JceUtil.equals(iAppid, t.iAppid) && JceUtil.equals(iUpgradeType, t.iUpgradeType) && JceUtil.equals(strUrl, t.strUrl) && JceUtil.equals(strUpgradeDesc, t.strUpgradeDesc) && JceUtil.equals(strTitle, t.strTitle);
	}

	/**
	 * Tags 0 to 4 form the wire layout. A new field needs an unused tag in both writeTo and
	 * readFrom; reusing an existing tag would clash with decoding of existing messages.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(iAppid, 0);
		_os.write(iUpgradeType, 1);
		_os.write(strUrl, 2);
		_os.write(strUpgradeDesc, 3);
		_os.write(strTitle, 4);
	}

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is) {
		// Each read is optional and falls back to the field's current value. A freshly created
		// element therefore decodes missing strings as "" and missing ints as 0.
		setIAppid(_is.read(iAppid, 0, false));
		setIUpgradeType(_is.read(iUpgradeType, 1, false));
		setStrUrl(_is.read(strUrl, 2, false));
		setStrUpgradeDesc(_is.read(strUpgradeDesc, 3, false));
		setStrTitle(_is.read(strTitle, 4, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(iAppid, "iAppid");
		_ds.display(iUpgradeType, "iUpgradeType");
		_ds.display(strUrl, "strUrl");
		_ds.display(strUpgradeDesc, "strUpgradeDesc");
		_ds.display(strTitle, "strTitle");
	}
}
