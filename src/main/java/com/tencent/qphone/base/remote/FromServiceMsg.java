/*
 * Reply sent back from a service across processes. It identifies the request by appId, requestId,
 * uin and command, and carries a result code, an optional business-failure code and text, a
 * payload buffer, an extra Bundle and a map of attributes. writeToParcel and CREATOR must keep the
 * same field order, because a Parcel carries no field names. isSuccess is true only when
 * resultCode equals SUCCESS.
 */
package com.tencent.qphone.base.remote;

import java.util.HashMap;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务返回的消息
 */
public class FromServiceMsg implements Parcelable {
	public static final int SUCCESS = 1000;
	public static final int BUSINESS_FAIL = 1001;
	public int appId;
	public String uin;
	public String serviceCmd;
	public int resultCode;
	/**
	 * Starts as an empty Bundle, but unparceling replaces it with the Bundle read from the stream.
	 */
	public Bundle extraData = new Bundle();
	private int requestId;
	private int requestSsoSeq;
	private int businessFailCode;
	private String businessFailMsg;
	private byte[] wupBuffer;
	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * resultCode starts at 0, so isSuccess is false until setMsgSuccess or setMsgResult(SUCCESS)
	 * is called.
	 */
	public FromServiceMsg(String uin, String serviceCmd) {
		this.uin = uin;
		this.serviceCmd = serviceCmd;
	}

	public FromServiceMsg(int appId, int requestId, String uin, String serviceCmd) {
		this(uin, serviceCmd);
		this.appId = appId;
		this.requestId = requestId;
	}

	public boolean isSuccess() {
		return resultCode == SUCCESS;
	}

	public void setMsgSuccess() {
		resultCode = SUCCESS;
	}

	public void setMsgResult(int code) {
		resultCode = code;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setBusinessFail(int code) {
		setBusinessFail(code, null);
	}

	/**
	 * Sets resultCode to BUSINESS_FAIL, which makes isSuccess false, and keeps the detail code and
	 * text separately for the receiver.
	 */
	public void setBusinessFail(int code, String msg) {
		resultCode = BUSINESS_FAIL;
		businessFailCode = code;
		businessFailMsg = msg;
	}

	/**
	 * Unlike the two-argument form, the caller picks resultCode here, so a detail code can be
	 * recorded while resultCode is still SUCCESS.
	 */
	public void setBusinessFail(int result, int code, String msg) {
		resultCode = result;
		businessFailCode = code;
		businessFailMsg = msg;
	}

	public int getBusinessFailCode() {
		return businessFailCode;
	}

	public String getBusinessFailMsg() {
		return businessFailMsg;
	}

	public int getAppId() {
		return appId;
	}

	public String getUin() {
		return uin;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public void setServiceCmd(String cmd) {
		serviceCmd = cmd;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int id) {
		requestId = id;
	}

	public int getRequestSsoSeq() {
		return requestSsoSeq;
	}

	public void setRequestSsoSeq(int seq) {
		requestSsoSeq = seq;
	}

	public byte[] getWupBuffer() {
		return wupBuffer;
	}

	public void putWupBuffer(byte[] buffer) {
		wupBuffer = buffer;
	}

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public String toString() {
		return "FromServiceMsg seq:" + requestSsoSeq + " uin:" + uin + " cmd:" + serviceCmd + " result:" + resultCode
				+ " businessCode:" + businessFailCode + " msg:" + businessFailMsg;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Write order: appId, requestId, uin, serviceCmd, resultCode, requestSsoSeq, businessFailCode,
	 * businessFailMsg, wupBuffer, extraData, attributes. Attribute values must be types that
	 * Parcel.writeMap accepts, or writing throws.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(appId);
		out.writeInt(requestId);
		out.writeString(uin);
		out.writeString(serviceCmd);
		out.writeInt(resultCode);
		out.writeInt(requestSsoSeq);
		out.writeInt(businessFailCode);
		out.writeString(businessFailMsg);
		out.writeByteArray(wupBuffer);
		out.writeBundle(extraData);
		out.writeMap(attributes);
	}

	public static final Parcelable.Creator<FromServiceMsg> CREATOR = new Parcelable.Creator<FromServiceMsg>() {
		public FromServiceMsg createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so these four reads line up with the
			// first four writes: appId, requestId, uin, serviceCmd.
			FromServiceMsg msg = new FromServiceMsg(in.readInt(), in.readInt(), in.readString(), in.readString());
			msg.resultCode = in.readInt();
			msg.requestSsoSeq = in.readInt();
			msg.businessFailCode = in.readInt();
			msg.businessFailMsg = in.readString();
			msg.wupBuffer = in.createByteArray();
			msg.extraData = in.readBundle(FromServiceMsg.class.getClassLoader());
			// Reads into the map made by the field initializer, which is empty on a new instance.
			in.readMap(msg.attributes, FromServiceMsg.class.getClassLoader());
			return msg;
		}

		public FromServiceMsg[] newArray(int size) {
			return new FromServiceMsg[size];
		}
	};
}
