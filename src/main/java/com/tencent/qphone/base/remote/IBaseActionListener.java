/*
 * Binder interface that delivers service replies back to a client. Stub is the receiving side:
 * onTransact unpacks a FromServiceMsg and dispatches it by transaction code. Proxy is the sending
 * side: it packs the message in the same layout and calls transact. asInterface chooses between
 * them and returns the local object when the binder lives in this process.
 */
package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 消息回调接口(AIDL形式)
 */
public interface IBaseActionListener extends IInterface {
	void onRecvFromMsg(FromServiceMsg msg) throws RemoteException;

	void onActionResult(FromServiceMsg msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IBaseActionListener {
		private static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseActionListener";
		static final int TRANSACTION_onRecvFromMsg = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onActionResult = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBaseActionListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBaseActionListener) {
				return (IBaseActionListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Both codes share one layout: the interface token, an int flag that is nonzero when a
			// message follows, then the message.
			if (code == TRANSACTION_onRecvFromMsg || code == TRANSACTION_onActionResult) {
				data.enforceInterface(DESCRIPTOR);
				FromServiceMsg msg = data.readInt() != 0 ? FromServiceMsg.CREATOR.createFromParcel(data) : null;
				if (code == TRANSACTION_onRecvFromMsg) {
					onRecvFromMsg(msg);
				} else {
					onActionResult(msg);
				}
				// The reply holds only the no-exception header, which Proxy.call consumes with
				// readException.
				reply.writeNoException();
				return true;
			}
			// Any other code goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBaseActionListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * With flags 0 the transact is a blocking call. Both parcels are recycled in finally,
			 * even when transact or readException throws.
			 */
			private void call(int code, FromServiceMsg msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (msg != null) {
						data.writeInt(1);
						msg.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onRecvFromMsg(FromServiceMsg msg) throws RemoteException {
				call(TRANSACTION_onRecvFromMsg, msg);
			}

			public void onActionResult(FromServiceMsg msg) throws RemoteException {
				call(TRANSACTION_onActionResult, msg);
			}
		}
	}
}
