/*
 * Serializable value holder for an upgrade check result: four ints and three strings, set once by
 * the constructor, all fields public.
 */
package com.tencent.qphone.base.remote;

import java.io.Serializable;

/**
 * 应用升级信息
 */
public class AppUpdateInfo implements Serializable {
	public int iResult;
	public int iUpgradeType;
	public int iNewVersion;
	public int iUpgradeSdkId;
	public String strUrl;
	public String strUpgradeDesc;
	public String strTitle;

	public AppUpdateInfo(int iResult, int iUpgradeType, int iNewVersion, int iUpgradeSdkId, String strUrl,
			String strUpgradeDesc, String strTitle) {
		this.iResult = iResult;
		this.iUpgradeType = iUpgradeType;
		this.iNewVersion = iNewVersion;
		this.iUpgradeSdkId = iUpgradeSdkId;
		this.strUrl = strUrl;
		this.strUpgradeDesc = strUpgradeDesc;
		this.strTitle = strTitle;
	}

	/**
	 * Leaves out iNewVersion, iUpgradeSdkId and strUpgradeDesc.
	 */
	public String toString() {
		return "AppUpdateInfo result:" + iResult + " type:" + iUpgradeType + " url:" + strUrl + " title:" + strTitle;
	}
}
