/*
 * Binder interface through which clients post ToServiceMsg requests to a sub-service, either
 * one-way or waiting for a FromServiceMsg reply. Stub decodes the request and calls the
 * implementation. Proxy encodes it, transacts and, for the synchronous call, decodes the reply.
 * The reply holds the no-exception header first, then a presence flag and the message, and both
 * sides follow that order.
 */
package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 子服务接口(AIDL形式)
 */
public interface IBaseService extends IInterface {
	void sendToServiceMsg(ToServiceMsg msg) throws RemoteException;

	FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IBaseService {
		private static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseService";
		static final int TRANSACTION_sendToServiceMsg = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_sendSyncToServiceMsg = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBaseService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBaseService) {
				return (IBaseService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_sendToServiceMsg || code == TRANSACTION_sendSyncToServiceMsg) {
				data.enforceInterface(DESCRIPTOR);
				ToServiceMsg msg = data.readInt() != 0 ? ToServiceMsg.CREATOR.createFromParcel(data) : null;
				// The header is written before the handler runs, so the result flag and message
				// come after it, matching Proxy's readException followed by readInt.
				reply.writeNoException();
				if (code == TRANSACTION_sendToServiceMsg) {
					sendToServiceMsg(msg);
				} else {
					FromServiceMsg res = sendSyncToServiceMsg(msg);
					if (res != null) {
						reply.writeInt(1);
						res.writeToParcel(reply, 0);
					} else {
						reply.writeInt(0);
					}
				}
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBaseService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Returns the caller's reply parcel after readException, positioned at the result. The
			 * caller owns it and must recycle it; only the request parcel is recycled here.
			 */
			private Parcel call(int code, ToServiceMsg msg, Parcel reply) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The presence flag is always 1, so msg must not be null.
					data.writeInt(1);
					msg.writeToParcel(data, 0);
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
				Parcel reply = Parcel.obtain();
				// A one-way call's reply carries only the header, so it is recycled at once.
				call(TRANSACTION_sendToServiceMsg, msg, reply).recycle();
			}

			public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException {
				Parcel reply = call(TRANSACTION_sendSyncToServiceMsg, msg, Parcel.obtain());
				try {
					// A 0 flag means the service returned null, as BaseSubService does for any
					// command other than sync-user.
					return reply.readInt() != 0 ? FromServiceMsg.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
