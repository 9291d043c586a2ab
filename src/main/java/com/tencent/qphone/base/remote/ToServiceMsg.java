/*
 * Request sent to a service across processes. It carries the target service name, uin, command,
 * identity type and appId, plus a sequence number, timeout, callback flag, payload buffer, extra
 * Bundle and an optional listener for replies. writeToParcel and CREATOR must keep the same field
 * order. The listener travels as a binder, so the receiving process gets an object it can call
 * back through.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发往服务的消息
 */
public class ToServiceMsg implements Parcelable {
	public String serviceName;
	public String uin;
	public String serviceCmd;
	public byte identityType;
	public int appId;
	public IBaseActionListener actionListener;
	public Bundle extraData = new Bundle();
	private int requestSsoSeq;
	private long timeout = -1;
	private boolean needCallback = true;
	private byte[] wupBuffer;

	public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
		this(serviceName, uin, (byte) 0, serviceCmd);
	}

	public ToServiceMsg(String serviceName, String uin, byte identityType, String serviceCmd) {
		this.serviceName = serviceName;
		this.uin = uin;
		this.identityType = identityType;
		this.serviceCmd = serviceCmd;
	}

	public Bundle getExtraData() {
		return extraData;
	}

	public String getDestServiceId() {
		return serviceName;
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

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getRequestSsoSeq() {
		return requestSsoSeq;
	}

	public void setRequestSsoSeq(int seq) {
		requestSsoSeq = seq;
	}

	/**
	 * Returns requestSsoSeq, since there is no separate request id field, so setRequestSsoSeq
	 * changes both getters.
	 */
	public int getRequestId() {
		return requestSsoSeq;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public boolean isNeedCallback() {
		return needCallback;
	}

	public void setNeedCallback(boolean needCallback) {
		this.needCallback = needCallback;
	}

	public byte[] getWupBuffer() {
		return wupBuffer;
	}

	public void putWupBuffer(byte[] buffer) {
		wupBuffer = buffer;
	}

	public String toString() {
		return "ToServiceMsg seq:" + requestSsoSeq + " uin:" + uin + " cmd:" + serviceCmd + " service:" + serviceName
				+ " appId:" + appId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(serviceName);
		out.writeString(uin);
		out.writeString(serviceCmd);
		out.writeByte(identityType);
		out.writeInt(appId);
		out.writeInt(requestSsoSeq);
		out.writeLong(timeout);
		// Encoded as 1 or 0, and the reader treats only 1 as true.
		out.writeInt(needCallback ? 1 : 0);
		out.writeByteArray(wupBuffer);
		out.writeBundle(extraData);
		// A null listener is written as a null binder, and asInterface turns it back into null on
		// the reading side.
		out.writeStrongBinder(actionListener == null ? null : actionListener.asBinder());
	}

	public static final Parcelable.Creator<ToServiceMsg> CREATOR = new Parcelable.Creator<ToServiceMsg>() {
		public ToServiceMsg createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, matching the first three writes. This
			// constructor sets identityType to 0, which the next line overwrites with the parceled
			// value.
			ToServiceMsg msg = new ToServiceMsg(in.readString(), in.readString(), in.readString());
			msg.identityType = in.readByte();
			msg.appId = in.readInt();
			msg.requestSsoSeq = in.readInt();
			msg.timeout = in.readLong();
			msg.needCallback = in.readInt() == 1;
			msg.wupBuffer = in.createByteArray();
			msg.extraData = in.readBundle(ToServiceMsg.class.getClassLoader());
			// In the same process asInterface returns the original listener object. Across
			// processes it wraps the binder in a Proxy.
			msg.actionListener = IBaseActionListener.Stub.asInterface(in.readStrongBinder());
			return msg;
		}

		public ToServiceMsg[] newArray(int size) {
			return new ToServiceMsg[size];
		}
	};
}
