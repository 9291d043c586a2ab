/*
 * Sends verification-code, signature and SSO requests through GlobalManagerImpl, adding this
 * helper's app id and listener to every call so callers pass only per-request values. The
 * sendSsoMsg overloads narrow to one full form. Values the caller leaves out are filled in:
 * uinType 0, needCallbacker true and a fresh sequence number.
 */
package com.tencent.qphone.base.util;

import android.content.Context;

import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class BusinessHelper {

	public BusinessHelper(Context context, int appid, BusinessActionListener callbacker) {
		this.context = context;
		this.appid = appid;
		this.callbacker = callbacker;
	}
	int appid;
	BusinessActionListener callbacker;
	Context context;
	
	public int sendBusinessVerifyCode(String channel,String uin,int ssoSeq,String picData,int codeRet,String vpic_sid,int svrSeqNo,int timeout) throws Exception
	{
		return GlobalManagerImpl.sendSubmitVerifyCodeBuf(channel,uin,this.appid,ssoSeq,codeRet,picData,vpic_sid,svrSeqNo,timeout,callbacker);
	}

	public int refreshBusinessVerifyPicBuffer(String channel,String uin,int ssoSeq,int errCode,int svrSeqNo,int timeout) throws Exception
	{
		return GlobalManagerImpl.sendReferVerifyCodeBuf(channel,uin,this.appid,ssoSeq,errCode,svrSeqNo,timeout,callbacker);
	}
	public void cancelBusinessVerifyCode(String uin,int ssoSeq) throws Exception
	{
		// Only ssoSeq is passed on, so the uin argument does not affect which request is
		// cancelled.
		GlobalManagerImpl.cancelVerifyCode(ssoSeq);
	}
	public int sendSignatureReq(int checkAppId,String[] args) throws Exception
	{
		return GlobalManagerImpl.sendSignatureReq(this.appid, checkAppId, args, callbacker);
	}
	
	public int sendSsoMsg(String uin,String cmdName,byte[] data,int timeout) throws Exception
	{
		return sendSsoMsg((byte)0, uin, cmdName, data, timeout, true);
	}
	
	public int sendSsoMsg(String uin,String cmdName,byte[] data,int timeout,boolean needCallbacker) throws Exception
	{
		return sendSsoMsg((byte)0, uin, cmdName, data, timeout, needCallbacker);
	}
	
	public int sendSsoMsg(byte uinType,String uin,String cmdName,byte[] data,int timeout,boolean needCallbacker) throws Exception
	{
		// Each call draws a new value from the shared GlobalManager counter; calling the next
		// overload with an explicit seq reuses a known sequence instead.
		int seq = GlobalManager.getSeqFactory().incrementAndGet();

		return sendSsoMsg(seq,uinType,uin, cmdName, data, timeout, needCallbacker);
	}
	
	public int sendSsoMsg(int seq,byte uinType,String uin,String cmdName,byte[] data,int timeout,boolean needCallbacker) throws Exception
	{
		return GlobalManagerImpl.sendSsoMsg(seq, this.appid, uinType,uin, cmdName, data, timeout, callbacker, needCallbacker);
	}
	
	public static int sendSsoMsg(ToServiceMsg to)throws Exception
	{
		int seq = GlobalManager.getSeqFactory().incrementAndGet();
		// Overwrites any sequence already set on the message before sending it.
		to.setRequestSsoSeq(seq);
		return GlobalManagerImpl.sendSsoMsg(to);
	}
}
