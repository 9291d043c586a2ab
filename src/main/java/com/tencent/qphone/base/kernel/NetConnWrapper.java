/*
 * Keeps one TCP socket, shared by all instances through static fields, to a list of socket
 * endpoints, sends request bytes over it and passes received bytes to the codec base class.
 * openConn tries the endpoints in list order until doConn connects, and doConn sets up the static
 * streams and starts a SocketReader thread. That thread polls for waiting bytes, sleeps on
 * socketReaderLock for up to 500 ms between polls, and hands each chunk to onReceData. sendData
 * opens the connection if needed, writes, and then wakes the reader. closeConn tears down streams,
 * socket and reader, resets simple-head users and resends push registration if one is recorded.
 * onResponse matches each response to its pending request on the callbacker thread pool and
 * dispatches it.
 */
package com.tencent.qphone.base.kernel;

import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.EndpointKey;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetConnWrapper extends CodecWarpper
{
	public static final String tag = "NetConnWrapper";
	public static final int CODE_D2Expired = -10001;
	public static final int CODE_A3_Error = 210;
	public static final int CODE_InvalidD2 = -10003;
	public static final int CODE_D2Key2NotExisted = -10004;
	public static final int CODE_D2Required = -10005;
	public static final int CODE_UinNoMatch = -10006;
	public static final int CODE_USER_EXPIRED = -12003;
	
	public static final int CODE_ConnFull = 302;
	public static final int CODE_NEEDA2ANDIMEI = -10008;
	
	static Socket socket;
	
	/**
	 * Used instead of the endpoint list when BaseApplication.validateMode is set, and then it is
	 * the only endpoint openConn tries.
	 */
	EndpointKey validateModeServerEndpointKey = EndpointKey.fromString("socket://203.0.113.1:14000");
	static ArrayList<EndpointKey> defaultSocketSso = new ArrayList<EndpointKey>();
	static {
			defaultSocketSso.add(EndpointKey.fromString("socket://203.0.113.2:14000"));
	}
	static ArrayList<EndpointKey> socketEndpointKeys = new ArrayList<EndpointKey>();
	static{
		socketEndpointKeys.addAll(defaultSocketSso);
	}
	
	/**
	 * Only socket-protocol entries not already present are added, and HTTP or other protocols are
	 * skipped. Each new one is inserted at index 0, so adding [A, B] to [D] gives [A, D], then [B,
	 * A, D], and later entries are tried first.
	 */
	public static void setSso(ArrayList<EndpointKey> serviceLists)
	{
		for (EndpointKey endpointKey : serviceLists) {
			
			if (endpointKey.getProtocol().equals(EndpointKey.HTTP_PROTOCOL)) {
				continue;
			}else if (endpointKey.getProtocol().equals(EndpointKey.SOCKET_PROTOCOL)) {
				if (!socketEndpointKeys.contains(endpointKey)) {
					socketEndpointKeys.add(0, endpointKey);
				}
			}
		}
	}
	
	/**
	 * Clearing first replaces the list instead of merging into it. Closing the connection makes
	 * the next openConn use the new entries. If serviceLists holds no socket entries, the list
	 * stays empty.
	 */
	public void setTestSso( ArrayList<EndpointKey> serviceLists){
		socketEndpointKeys.clear();
		setSso(serviceLists);
		closeConn();
	}
	
	
/************************************************/	
	
	static int endpointKeyPoint = 0;
	
	/**
	 * The pointer is advanced by openConn failures and by closeConn, and it wraps to 0 once it
	 * passes the end. With three endpoints and the pointer at 3, it resets and the first one is
	 * returned. An empty list makes get throw.
	 */
	public synchronized static EndpointKey getUsedEndPointKey(){
		if (endpointKeyPoint >= socketEndpointKeys.size()) {
			endpointKeyPoint = 0;
		}
		return socketEndpointKeys.get(endpointKeyPoint);
	}
/************************************************/	
	
	
	SocketReader socketReader;	
	static AtomicBoolean isConned = new AtomicBoolean();
	static AtomicInteger threadNum = new AtomicInteger();
	
	/**
	 * Returns true at once while isConned is set. Otherwise it tries endpoints from the start of
	 * the list, not from endpointKeyPoint. Each failure is logged and advances the pointer, and
	 * false is returned once every endpoint has failed.
	 */
	public synchronized boolean openConn(int socketTimeout){
		
		if (!isConned.get()) {
			if (!BaseApplication.validateMode) {
				for (EndpointKey endpointKey : socketEndpointKeys) {
					try {
						doConn(socketTimeout,endpointKey);
						return true;
					} catch (Exception e) {
						QLog.e(tag,e.toString(), e);
					}
					endpointKeyPoint ++;
				}
				return false;
			}else{
				try {
					doConn(socketTimeout,validateModeServerEndpointKey);
					return true;
				} catch (Exception e) {
					QLog.e(tag,e.toString(), e);
				}
				endpointKeyPoint ++;
					return false;	
			}
		}
		return true;
	}

	/**
	 * socketTimeout is used both as the connect timeout and as the read timeout. A failed connect
	 * closes and nulls the socket before rethrowing, so closeConn later finds no socket. The
	 * streams are assigned before the reader starts because it reads the static in field, and
	 * isConned is set only after that.
	 */
	private void doConn(int socketTimeout, EndpointKey endpointKey)
			throws SocketException, IOException {
		InetSocketAddress socketAddr = new InetSocketAddress(endpointKey.getHost(),
				endpointKey.getPort());
		socket = new Socket();
		socket.setSoTimeout(socketTimeout);
		socket.setTcpNoDelay(true);
		socket.setKeepAlive(true);
		QLog.d(tag, "try conn " + endpointKey);
		try {
			socket.connect(socketAddr,socketTimeout);
		} catch (IOException e) {
			socket.close();
			socket = null;
			throw e;
		}
		// The local address:port and endpoint text are kept for log lines and for the onConnOpened
		// callback.
		nowSocketConnAdd = socket.getLocalAddress().getHostAddress() + ":"
				+ socket.getLocalPort();
		nowUsedAdd = endpointKey.toString();
		out = socket.getOutputStream();
		in = new BufferedInputStream(socket.getInputStream());
		socketReader = new SocketReader();
		/* 打开接收数据线程 */
		socketReader.start();
		isConned.set(true);
		QLog.d(tag, "conn " + endpointKey + " succ");
		BaseApplication.getApplicationHelperCallbacker().onConnOpened(endpointKey.toString(),
					nowSocketConnAdd);		
	}

	
	/**
	 * Polls in.available() rather than blocking in read. sendData and closeConn notify
	 * socketReaderLock to cut the 500 ms wait short. The loop runs until closeConn clears
	 * readerRunning.
	 */
	class SocketReader extends Thread
	{
		boolean readerRunning = true;
		long lastReadDataTime = System.currentTimeMillis();

		@Override
		public void run()
		{
			while(readerRunning){
				try{
					int len = 0;
					while(readerRunning && in != null)
					{
						//接收到数据后退出等待
						if ((len = in.available()) != 0)
						{
							break;
						}
						synchronized(socketReaderLock){
							socketReaderLock.wait(500);
						}
						// Idle timeout. Unless waitDataIntervTime is -1, the connection is closed
						// once no data has arrived for longer than that interval. For example,
						// with 60000 and data last seen 61000 ms ago, it closes. lastReadDataTime
						// starts at thread creation.
						if(-1 != BaseConstants.waitDataIntervTime &&
								(System.currentTimeMillis() - lastReadDataTime) > BaseConstants.waitDataIntervTime)
						{
							closeConn();
						}
					}
					if (!readerRunning)
					{
						break;
					}
					// The buffer is sized to the byte count reported as waiting. read may return
					// fewer bytes, so exactly len bytes are copied into mergedData. A result of 0
					// or -1 skips delivery.
					byte[] recvBuf = new byte[len];
					len = in.read(recvBuf);/* read以阻塞形式读socket管道中的数据并写入到recvBuf中 */
					if (len > 0)
					{
						lastReadDataTime = System.currentTimeMillis();
						byte[] mergedData = new byte[len];
						System.arraycopy(recvBuf, 0, mergedData, 0, len);
						readBytes+= mergedData.length;
						QLog.d(tag,"read bytes:" + mergedData.length +" all:" + readBytes);
						
						onReceData(mergedData);
						
						// While NetConnInfoCenter reports no network support, connection info is
						// rechecked at most once every 3000 ms through the static lastCheckTime. A
						// value of -1 means it has never been checked.
						if (!NetConnInfoCenter.isNetSupport()){
							if(lastCheckTime == -1 || (System.currentTimeMillis() - lastCheckTime) > 3000){
								lastCheckTime = System.currentTimeMillis();
								NetConnInfoCenter.checkConnInfo(BaseApplication.getContext());
							}
						}
					}
				}catch (Throwable e) {
					QLog.e(tag, e.toString(), e);
					closeConn();
				}
			}
		}
	}

	long sendBytes = 0;
	long readBytes = 0;
	/**
	 * Returns false only when openConn could not connect. A write failure closes the connection
	 * and rethrows. Notifying the lock after the flush wakes the reader so a reply is picked up
	 * without waiting out the 500 ms.
	 */
	public boolean sendData(String cmd,int seq,byte[] data,int socketTimeout) throws Exception
	{
		openConn(socketTimeout);
		try
		{
			if (isConned.get())
			{
				out.write(data);
				sendBytes+= data.length;
				out.flush();
				synchronized(socketReaderLock){
					socketReaderLock.notify();
				}
				QLog.d(tag, "send msg "+cmd+" seq:" + seq + " at " + nowUsedAdd +" succ. bytes:" + data.length + " all:" + sendBytes);
				return true;
			}
		}catch (Exception sendException)
		{
			closeConn();
			throw sendException;
		}
		return false;
	}

	static OutputStream out = null;
	static BufferedInputStream in = null;
	static Object socketReaderLock = new Object();
	/**
	 * Returns at once when no socket exists, so calls after the first do nothing. readerRunning is
	 * cleared before the notify so the woken reader sees the flag, and then input and socket are
	 * closed. Advancing endpointKeyPoint makes getUsedEndPointKey report the next endpoint.
	 */
	synchronized public void closeConn(){
		
		if (socket == null) {
			QLog.d(tag, "socket also closed, return.");
			return;
		}
		QLog.d(tag, "try "+socket + " close");
		nowSocketConnAdd = null;
		
		if (out != null)
		{
			try
			{
				out.close();
			}catch (Exception closeException){
				
			}
		}
		
		if (socketReader!= null) {
			socketReader.readerRunning = false;
		}
		synchronized (socketReaderLock) {
			socketReaderLock.notify();
		}
		if (in != null)
		{
			try{
				in.close();
			}catch (Exception closeException)
			{
			}
		}
		socketReader = null;
		if (socket != null)
		{
			try{
				socket.close();
			}catch (IOException e){
			}
			socket = null;
		}
		isConned.set(false);
		endpointKeyPoint ++;
		QLog.d(tag,"close socket finished");
		
		reSetUserSimpleHead();
		
		// When a push id and a non-empty push uin are recorded, sendPushRegister runs on its own
		// thread instead of inside this synchronized method. Its errors are logged there.
		if (PushCenterImpl.queryPushId != 0 && PushCenterImpl.pushUin != null && PushCenterImpl.pushUin.length() != 0) {
			QLog.d(tag,"found pushInfo queryPushId:" + PushCenterImpl.queryPushId + " pushUin:" + PushCenterImpl.pushUin +", try reopen conn");
			Thread t = new Thread(){
				public void run() {
					try {
						PushCenterImpl.sendPushRegister();
					} catch (Exception e) {
						QLog.e(tag, "send push Register error ", e);
					}
				};
			};
			t.start();
		}
		// An exception from the codec's onConnClose is logged so it cannot escape closeConn.
		BaseApplication.getApplicationHelperCallbacker().onConnClose();
		try {
			onConnClose();
		} catch (Exception e) {
			QLog.e(tag, "onConnClose ", e);
		}
	}
	
	/**
	 * Holds the uins whose simple-head flag was last set true, so reSetUserSimpleHead can set it
	 * false for each one after a close. Entries stay in the set after that reset.
	 */
	HashSet<String> simpleHeadUsers = new HashSet<String>();
	/**
	 * Keeps the set in step with the codec flag: true adds the uin, false removes it, and the
	 * value is then passed on.
	 */
	synchronized void setUinUseSimpleHead(String uin,boolean val){
		
		if (val) {
			simpleHeadUsers.add(uin);
		}else{
			simpleHeadUsers.remove(uin);
		}
		setUseSimpleHead(uin,val);	
	}
	
	synchronized void reSetUserSimpleHead(){
		Iterator<String> its = simpleHeadUsers.iterator();
		while (its.hasNext()) {
			String uin = its.next();
			setUseSimpleHead(uin,false);
		}
	}
	
	static String nowSocketConnAdd = null;
	static String nowUsedAdd = "";

    @Override 
    public void onResponse(Object obj) {
    	if (obj != null) {
    		FromServiceMsg fromServiceMsg = (FromServiceMsg) obj;
 			SimpleAccount account = AccountCenter.getUser(fromServiceMsg.getUin());
    		if(!simpleHeadUsers.contains(fromServiceMsg.getUin()) &&account != null && account.isLogined() && fromServiceMsg.isSuccess()){
    		}else if(!simpleHeadUsers.contains(fromServiceMsg.getUin())){
    		}
    	}
    	// The work runs on the callbacker thread pool, so the calling thread returns without
    	// running listener code.
    	GlobalManagerImpl.getBaseApplication().getCallbackerThreadPool().submit(new Runnable(){
    		public void run() {
    			    			
    		    try
				{
    		    	if (obj!= null) {
    		    		
    		    		FromServiceMsg fromServiceMsg = (FromServiceMsg) obj;
    		    		fromServiceMsg.setRequestSsoSeq(fromServiceMsg.getRequestId());
    		    		
    		    		if (fromServiceMsg.getWupBuffer() != null) {
    		    			QLog.d(tag, "onResponse " + fromServiceMsg + " wupLen:" + fromServiceMsg.getWupBuffer().length);
    		    		}else{
    		    			QLog.d(tag, "onResponse " + fromServiceMsg);
    		    		}
    		    		    		    	
    		    		// A null result means no pending request matches the SSO seq, which is
    		    		// copied from the request id, so the message is handled as a push.
    		    		ToServiceMsg toServiceMsg  = GlobalManagerImpl.onResp(fromServiceMsg.getRequestSsoSeq());

    		    		// Checks run in this order: a suspended SDK drops the message, then in
    		    		// gray mode a uin in grayBlackList answers the request with error 2008.
    		    		// Only after that is the message treated as a push or as a response.
    		    		if (!GlobalManagerImpl.running.get()) {
							QLog.e(tag, "mini sdk is suspended.");
						} else if (GlobalManagerImpl.getBaseApplication().isGrayMode()
								&& GlobalManagerImpl.grayBlackList.contains(fromServiceMsg.getUin())) {
							QLog.e(tag, "error, " + fromServiceMsg.getUin() +" not in gray list");
							if (toServiceMsg != null) {
								FromServiceMsg errMsg = Utils.constructResponse(toServiceMsg.uin,
										toServiceMsg.getServiceCmd(), toServiceMsg.getAppId(), 2008, 2008,
										"号码不在灰度名单中", null);
								toServiceMsg.actionListener.onRecvFromMsg(errMsg);
							}
    		    		}else if (toServiceMsg == null) {
    		    			QLog.d(tag, "receiced push msg " + fromServiceMsg);
    		    			PushCenter.onFromServiceMsg(fromServiceMsg);
						}else{
	    		    		GlobalManagerImpl.lastMsgHasResp.set(true);
	    		    		GlobalManagerImpl.continueTimeoutCount.set(0);
		    		    	
		    		    	// The listener gets the request's own app id and request id rather
		    		    	// than the SSO seq.
		    		    	fromServiceMsg.appId = toServiceMsg.getAppId();
		    		    	fromServiceMsg.setRequestId(toServiceMsg.getRequestId());
			    		    
		    		    	if (!fromServiceMsg.isSuccess()) {
		    		    		int businessFailCode = fromServiceMsg.getBusinessFailCode();
		    		    		// Login-related codes mark the account not logged in and call
		    		    		// setBusinessFail with 2001 and the original code, for example
		    		    		// 2001 with -10001. The listener is then told according to its
		    		    		// type. break only leaves the switch, so the dispatch below still
		    		    		// runs.
		    		    		switch (businessFailCode) {
								case CODE_D2Expired:
								case CODE_D2Key2NotExisted:
								case CODE_InvalidD2:
								case CODE_D2Required:
								case CODE_USER_EXPIRED:
								case CODE_A3_Error:
									AccountCenter.setAccountNoLogin(fromServiceMsg.uin);
									fromServiceMsg.setBusinessFail(2001, businessFailCode, fromServiceMsg.getBusinessFailMsg());
									if(toServiceMsg.actionListener instanceof BusinessActionListener){
										((BusinessActionListener)toServiceMsg.actionListener).onUserNoLogin(fromServiceMsg.uin,toServiceMsg, fromServiceMsg);
									}else if(toServiceMsg.actionListener instanceof LoginActionListener){
										((LoginActionListener) toServiceMsg.actionListener).onLoginFailed(toServiceMsg.uin,fromServiceMsg.getBusinessFailCode(),fromServiceMsg.getBusinessFailMsg());
									}else{
										try
										{
											toServiceMsg.actionListener
													.onRecvFromMsg(fromServiceMsg);
										} catch (RemoteException e)
										{
											QLog.e(tag, e.toString(), e);
										}
									}
									break;
								// The connection is closed, and the response still goes to the
								// dispatch below.
								case CODE_ConnFull:
									closeConn();
									break;
								case CODE_NEEDA2ANDIMEI:
									// The uin also leaves simpleHeadUsers before the request is
									// resent.
									NetConnWrapper.this.setUinUseSimpleHead(fromServiceMsg.getUin(), false);
									GlobalManagerImpl.reSendMsg(toServiceMsg);
									// the resent request gets the answer
									return;
								default:
									break;
								}
		    		    	}

			    		    // An ActionListener gets the request and response pair. Otherwise the
			    		    // login-auth and change-token commands go to AccountCenter, and every
			    		    // other command goes to handleBusinessResp.
			    		    if (toServiceMsg.actionListener instanceof ActionListener) {
								((ActionListener)toServiceMsg.actionListener).onRecvResp(toServiceMsg, fromServiceMsg);
							}else{
				    		    String reqCmd = toServiceMsg.getServiceCmd();
				    		    
				    		    if (reqCmd.equals(AccountCenter.CMD_LOGIN_AUTH)
				    		    		|| reqCmd.equals(AccountCenter.CMD_CHANGETOKEN)) {
				    		    	AccountCenter.HandlerLoginResp(fromServiceMsg,toServiceMsg.actionListener);
				    		    } else {
				    		    	GlobalManagerImpl.handleBusinessResp(toServiceMsg,fromServiceMsg);
								}
							}
						}
					}
				}catch (Throwable e){
					QLog.e(tag, e.toString(), e);
				}
			}
		});
    }

	@Override
	public void onInvalidSign()
	{
		GlobalManager.getHelperCallbacker().onInvalidSign();
	}
	
	static long lastCheckTime = -1; 
	/**
	 * Undecodable data drops the connection. With isConned cleared, the next sendData reconnects
	 * through openConn.
	 */
	@Override
	public void onInvalidData(int len)
	{
		QLog.d(tag, "found inVaildData, size is " + len + ", try to closeConn");
		closeConn();
	};
}
