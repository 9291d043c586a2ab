/*
 * Holds the details of an app update as a mutable bean; each of its eight fields has a plain
 * getter and setter with no validation, defaults or derived values.
 */
package com.vallaBex.entity;

public class AppUpdateInfo {
	/**
	 * An int flag rather than a boolean, it reads as 0 until set and accepts any value.
	 */
	private int isUpdate;
	private String versionInfo;
	/**
	 * Size, unit and code are kept as text, so no numeric parsing or unit conversion happens here.
	 */
	private String versionSize;
	private String versionUnit;
	private String versionCode;
	private String newVersionUrl;
	private String notiPer;
	private String notiFreq;

	public String getNewVersionUrl() {
		return newVersionUrl;
	}

	public void setNewVersionUrl(String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getVersionSize() {
		return versionSize;
	}

	public void setVersionSize(String versionSize) {
		this.versionSize = versionSize;
	}

	public String getVersionUnit() {
		return versionUnit;
	}

	public void setVersionUnit(String versionUnit) {
		this.versionUnit = versionUnit;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getNotiPer() {
		return notiPer;
	}

	public void setNotiPer(String notiPer) {
		this.notiPer = notiPer;
	}

	public String getNotiFreq() {
		return notiFreq;
	}

	public void setNotiFreq(String notiFreq) {
		this.notiFreq = notiFreq;
	}
}
