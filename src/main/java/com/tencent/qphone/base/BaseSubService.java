/*
 * Base for a bindable service: onBind hands out a single binder whose two entry points both route
 * to handle. handle passes only the sync-user command to the subclass, together with the caller's
 * uid; any other command yields null.
 */
package com.tencent.qphone.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * 可绑定的子服务: 帐号同步请求交给handleAccountSyncRequest
 */
public abstract class BaseSubService extends Service {
	public static final String CMD_SYNC_USER = "cmd_sync_syncuser";

	private final IBaseService.Stub binder = new IBaseService.Stub() {
		public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
			handle(msg);
		}

		// The synchronous path returns the subclass result, which may be null. The one-way path
		// above drops it.
		public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException {
			return handle(msg);
		}
	};

	private FromServiceMsg handle(ToServiceMsg msg) {
		if (CMD_SYNC_USER.equals(msg.getServiceCmd())) {
			// When reached through IPC, getCallingUid is read on the binder thread that serves the
			// call, so it reports the remote caller's uid.
			return handleAccountSyncRequest(msg, Binder.getCallingUid());
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	protected abstract FromServiceMsg handleAccountSyncRequest(ToServiceMsg request, int uid);
}
