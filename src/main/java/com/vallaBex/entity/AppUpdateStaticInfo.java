/*
 * Records one update operation as a mutable bean: its id, time, type, and the version code and
 * size involved, each set and read through unchecked accessors.
 */
package com.vallaBex.entity;

public class AppUpdateStaticInfo {

	private long _id;
	private long opration_time;
	private String versionCode;
	private int opration_type;
	/**
	 * A long here, unlike the text size in AppUpdateInfo, so converting between the two is left to
	 * callers.
	 */
	private long versionSize;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getOpration_time() {
		return opration_time;
	}

	public void setOpration_time(long opration_time) {
		this.opration_time = opration_time;
	}

	public int getOpration_type() {
		return opration_type;
	}

	public void setOpration_type(int opration_type) {
		this.opration_type = opration_type;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public long getVersionSize() {
		return versionSize;
	}

	public void setVersionSize(long versionSize) {
		this.versionSize = versionSize;
	}
}
