/*
 * Runs the client side of a login SDK's message kernel as static state shared by the whole
 * process. init wires up network, push, config store and accounts, loads the stored server list
 * and device id, and starts the Sender and TimeoutThread threads. Outgoing messages go from
 * sendSsoMsg into addSendMsg, which records them in sendedMsg and the timeout detector and then
 * queues them. Sender dequeues, encodes and sends with retries until each message's deadline,
 * while TimeoutThread reports messages that get no reply. onResp clears a message once its reply
 * arrives, and handleBusinessResp routes picture-code replies, using verifyToMsgMap to map local
 * seqs back to the original command. init must run once before any send, and the running flag
 * suspends sending and timeout callbacks.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GetServerListReq;
import KQQConfig.GrayUinCheckReq;
import KQQConfig.SignatureReq;

import Security.RequestHeader;
import Security.RequestRefreshVPic;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.qq.jce.wup.UniPacket;
import com.tencent.msf.boot.config.NativeConfigStore;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BaseServiceProxyFactory;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.EndpointKey;
import com.tencent.qphone.base.util.HelperCallbacker;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All fields and methods are static, so the queue, maps, threads and configuration are one set per
 * class loader, shared by every caller.
 */
public class GlobalManagerImpl {
    static final String tag = "GlobalManagerImpl";
    /**
     * Becomes true only as the last step of a successful init, so sendSsoMsg throws until every
     * part of init has finished.
     */
    static AtomicBoolean inited = new AtomicBoolean();
    
    /**
     * Appears only in the start and finish log lines of init.
     */
    public static final int sdkVersion = 153;
    
    static NetConnWrapper netConnWrapper;
    static BaseApplication baseApplication;
    static int appid;
    static HelperCallbacker helperCallbacker;
    
    /**
     * Call this once: sender and timeoutThread are single static Thread objects, and starting a
     * Thread a second time throws IllegalThreadStateException. The config store must be loaded
     * before the stored check time and server list are read. appid and the other fields must be
     * set before sender.start, because the Sender reads appid for every message it encodes.
     */
    public static void init(BaseApplication baseApplication, int appid, HelperCallbacker callbacker) {
        QLog.d(tag, "try init " + sdkVersion + " LoginSdk");
        // 初始化网络相关控制类
        NetConnInfoCenter.init();
        GlobalManagerImpl.netConnWrapper = new NetConnWrapper();
        QLog.d(tag, "try netConnWrapper init");
        // 初始化网络包装类
        GlobalManagerImpl.netConnWrapper.init(baseApplication); 
        // 设置pushcenter相关设值并注册push广播
        PushCenterImpl.registerForBroadcasts(baseApplication);
        
        // Assigned before setSaveRootPath and loadConfig, because both calls go through this
        // static field.
        GlobalManagerImpl.nativeConfigStore = new NativeConfigStore(baseApplication);
        nativeConfigStore.setSaveRootPath(KernelUtil.getSaveRootPath(baseApplication));
        QLog.d(tag, "try store init");
        GlobalManagerImpl.nativeConfigStore.loadConfig(baseApplication,false);
        QLog.d(tag, "try userAccount init");
        // 初始化用户信息管理
        AccountCenter.loadUser();
        // 注册用户管理广播
        AccountCenter.registerAccountSyncReceiver();
        
        GlobalManagerImpl.baseApplication = baseApplication;
        GlobalManagerImpl.appid = appid;
        GlobalManagerImpl.helperCallbacker = callbacker;
 
        // Passed on as a static setting, so it applies to every connection the wrapper makes
        // afterwards.
        NetConnWrapper.setMaxPackageSize(baseApplication.getMaxPackageSize());
        // 启动发送线程
        sender.start();
        // 启动超时线程
        timeoutThread.start();
        // The stored value is a millisecond timestamp kept as a string. A missing or empty value
        // becomes "0", which makes the Sender run checkSso on the first message it sends.
        String temp = GlobalManagerImpl.nativeConfigStore.getConfig(checkSsoTimeKey);
        if (temp == null || temp.length()==0) {
            temp = "0";
        }
        lastCheckSsoTime = Long.parseLong(temp);
        temp = GlobalManagerImpl.nativeConfigStore.getConfig(ssoListKey);
        if (temp == null || temp.length()==0) {
            temp = "";
        }
        // The list is stored as endpoints joined by ";". For example, "a;;b;" splits to
        // ["a","","b"] because Java drops trailing empty pieces, and an empty stored value splits
        // to [""]. The length check below skips the empty pieces.
        String[] ssoArray = temp.split(";");
        
        ArrayList<EndpointKey> serviceLists = new ArrayList<EndpointKey>();
        
        for (String sso : ssoArray) {
            if (sso.length() > 0) {
                serviceLists.add(EndpointKey.fromString(sso));
            }
        }
        // May be given an empty list when nothing has been stored yet.
        NetConnWrapper.setSso(serviceLists);
        
        TelephonyManager mTelephonyMgr = (TelephonyManager) baseApplication
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can throw, for example a SecurityException when the phone-state permission
        // is missing. The catch then falls back to a random id so that imei is never left unset.
        try {
            setImei(mTelephonyMgr.getDeviceId());
        } catch (Exception ex) {
            QLog.e(tag, ex.toString(), ex);
            setImei(getRandomImei());
        }
        // Also covers a device that returns null or an empty id without throwing.
        if(imei == null || imei.length() == 0){
            setImei(getRandomImei());
        }
        // Registered last, after the network wrapper and server list are ready, so
        // connection-change events find them set up.
        NetConnInfoCenter.registerConnectionChangeReceiver(); 
        inited.set(true);
        QLog.d(tag, "init " + sdkVersion + " LoginSdk finished.");
    }
    
    /**
     * Builds 15 characters, each a decimal digit from 0 to 9, and may start with "0". For example,
     * it can return "042913377019563".
     */
    public static String getRandomImei(){
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<15;i++){
            sb.append(new Random().nextInt(10));
        }
        return sb.toString();
    }
    

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////验证码码流相关/////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    // 处理业务应答，区分验证码相关的应答
    public static void handleBusinessResp(ToServiceMsg to, FromServiceMsg from) {
        // On success, a command ending in VERIFY_CMD_SUFFIX is the reply to a picture-code submit
        // and needs its command restored. Every other successful reply goes to the listener
        // unchanged.
        if (from.isSuccess()) {
            if (to.serviceCmd.endsWith(VERIFY_CMD_SUFFIX)) {
                onRecvBusinCodeSucc(to, from, to.actionListener);
            } else {
                try {
                    to.actionListener.onRecvFromMsg(from);
                } catch (RemoteException e) {
                    QLog.e(tag, e.toString(), e);
                }
            }
        } else {
            // Failed replies are split by business fail code. Only -10000 and -10007 get special
            // handling, and every other code is forwarded as it is.
            int businessCode = from.getBusinessFailCode();
            if (businessCode == -10000) {
                // 需要验证码
                onRecvBusinCode(to, from, to.actionListener);
            } else if (businessCode == -10007) {
                // 验证码超时
                onRecvBusinCodeTimeout(from, to.actionListener);
            } else {
                try {
                    to.actionListener.onRecvFromMsg(from);
                } catch (RemoteException e) {
                    QLog.e(tag, e.toString(), e);
                }
            }
        }
    }

    // 验证码提交成功，还原原请求的命令字
    public static void onRecvBusinCodeSucc(ToServiceMsg to, FromServiceMsg from, IBaseActionListener callbacker) {
        // Looks up the original command under the seq the submit was sent with. Worked example: a
        // "Foo.Bar" request fails with -10000, and onRecvBusinCode maps local seq 501 to
        // "Foo.Bar". If the caller then submits through sendSubmitVerifyCodeBuf with ssoSequence
        // 501, the success reply carries seq 501 and is renamed back to "Foo.Bar". The remove also
        // ends that code round.
        from.setServiceCmd(verifyToMsgMap.remove(from.getRequestSsoSeq()));
        if (callbacker instanceof BusinessActionListener) {
            BusinessActionListener listener = (BusinessActionListener) callbacker;
            listener.onRecvBusinResp(to, from);
        } else {
            try {
                callbacker.onRecvFromMsg(from);
            } catch (RemoteException e) {
                QLog.e(tag, e.toString(), e);
            }
        }
    }

    // 收到验证码，缓存验证码seq与原请求命令字的映射
    public static void onRecvBusinCode(ToServiceMsg to, FromServiceMsg from, IBaseActionListener callbacker) {
        // Works on a new message built from the reply, so the original from is not changed.
        FromServiceMsg newFrom = decodeVerifyCode(from);
        // Draws the local seq from the same counter used for outgoing request seqs.
        int verifyCodeLocalSeq = seqFactory.incrementAndGet();
        // The entry lives until a submit succeeds or cancelVerifyCode removes it for this seq. A wrong
        // code's new round is filed under the original command too, not its ".__verify" submit.
        String cmd = to.serviceCmd;
        // Worked example: a submit sent as "Foo.Bar.__verify" that gets yet another code loses the
        // 9-character suffix and is filed as "Foo.Bar". A ConcurrentHashMap rejects null values,
        // so cmd must be non-null here.
        verifyToMsgMap.put(verifyCodeLocalSeq, cmd.endsWith(VERIFY_CMD_SUFFIX) ? cmd.substring(0, cmd.length() - VERIFY_CMD_SUFFIX.length()) : cmd);
        if (callbacker instanceof BusinessActionListener) {
            BusinessActionListener listener = (BusinessActionListener) callbacker;
            // The values are read back from the extraData keys that decodeVerifyCode fills. The
            // first argument is the local seq that the caller must pass as ssoSequence when it
            // submits or refreshes.
            listener.onRecvBusinCode(verifyCodeLocalSeq, newFrom.extraData.getInt("wupRequestId"),
                    newFrom.extraData.getString("verifySid"), newFrom.extraData.getInt("verifyAppSeq"),
                    newFrom.extraData.getByteArray("pic"), newFrom.extraData.getString("notestr"));
        } else {
            try {
                // Listeners that are not BusinessActionListener learn the local seq only through
                // this field, which replaces the seq of the original request.
                newFrom.setRequestSsoSeq(verifyCodeLocalSeq);
                callbacker.onRecvFromMsg(newFrom);
            } catch (RemoteException e) {
                QLog.e(tag, e.toString(), e);
            }
        }
    }

    // 验证码超时
    public static void onRecvBusinCodeTimeout(FromServiceMsg from, IBaseActionListener callbacker) {
        // Timeouts can arrive for seqs that were never mapped. In that case the command is left as
        // it came, and only a mapped seq has its original command restored and its entry dropped.
        if (verifyToMsgMap.containsKey(from.getRequestSsoSeq())) {
            from.setServiceCmd(verifyToMsgMap.remove(from.getRequestSsoSeq()));
        }
        if (callbacker instanceof BusinessActionListener) {
            BusinessActionListener listener = (BusinessActionListener) callbacker;
            listener.onRecvBusinCodeTimeout(from);
        } else {
            try {
                callbacker.onRecvFromMsg(from);
            } catch (RemoteException e) {
                QLog.e(tag, e.toString(), e);
            }
        }
    }

    // 解析验证码应答包
    public static FromServiceMsg decodeVerifyCode(FromServiceMsg response) {
        // The new message keeps the app id, request id, uin, command and sso seq of the reply. The
        // header's cmd field then chooses which body packet to read from the UTF-8 UniPacket.
        FromServiceMsg from = new FromServiceMsg(response.getAppId(), response.getRequestId(), response.getUin(),
                response.getServiceCmd());
        from.setRequestSsoSeq(response.getRequestSsoSeq());
        UniPacket in = new UniPacket();
        in.setEncodeName("UTF-8");
        in.decode(response.getWupBuffer());
        RespondHeader respHead = in.getByClass(AccountCenter.WUP_AUTH_RESOPNSE_HEADER_PACKETNAME, new RespondHeader());
        String sid = null;
        int svrSeqNo = 0;
        // Cases 0, 1 and 2 each read their own body type, mark the message with business fail 2002
        // and copy the picture. Only cases 0 and 2 also copy the tip text. Any other value leaves
        // sid null and svrSeqNo 0.
        switch (respHead.cmd) {
            case 0: {
                RespondAuth respAuth = in.getByClass(AccountCenter.WUP_AUTH_RESOPNSE_AUTH_PACKETNAME, new RespondAuth());
                sid = respAuth.vpic_sid;
                svrSeqNo = respHead.getSvrSeqNo();
                from.setBusinessFail(2002);
                from.extraData.putByteArray("pic", respAuth.vpic_bin);
                from.extraData.putString("notestr", respAuth.vpic_tips);
                break;
            }
            case 1: {
                RespondVerifyPic respVerifyPic = in.getByClass(AccountCenter.WUP_AUTH_RESOPNSE_VERIFYPIC_PACKETNAME, new RespondVerifyPic());
                sid = respVerifyPic.vpic_sid;
                svrSeqNo = respHead.getSvrSeqNo();
                from.setBusinessFail(2002);
                from.extraData.putByteArray("pic", respVerifyPic.vpic_bin);
                break;
            }
            case 2: {
                RespondRefreshVPic respRefreshVPic = in.getByClass(AccountCenter.WUP_AUTH_RESOPNSE_REFRESHVPIC_PACKETNAME, new RespondRefreshVPic());
                sid = respRefreshVPic.vpic_sid;
                svrSeqNo = respHead.getSvrSeqNo();
                from.setBusinessFail(2002);
                from.extraData.putByteArray("pic", respRefreshVPic.vpic_bin);
                from.extraData.putString("notestr", respRefreshVPic.vpic_tips);
                break;
            }
            default:
                break;
        }
        // These three keys are written in every case, including the default one, so readers always
        // find them even when sid is null.
        from.extraData.putInt("verifyAppSeq", svrSeqNo);
        from.extraData.putString("verifySid", sid);
        from.extraData.putInt("wupRequestId", respHead.requestID);
        QLog.d(tag, "rece businessVerifyCode seq:" + from.getRequestSsoSeq() + " uin:" + from.getUin() + " cmd:"
                + from.getServiceCmd() + " seqNo:" + svrSeqNo + " sid:" + sid + " wupSeq:" + respHead.requestID);
        return from;
    }

    // 收到验证码应答时缓存验证码seq与原请求命令字的映射，在收到submit应答时再转换回来
    private static ConcurrentHashMap<Integer, String> verifyToMsgMap = new ConcurrentHashMap<Integer, String>();
    // 发送缓存队列，用于统计超时
    private static ConcurrentHashMap<Integer, ToServiceMsg> sendedMsg = new ConcurrentHashMap<Integer, ToServiceMsg>();
    /**
     * Holds at most 1000 messages. offer fails once it is full, and addSendMsg then throws.
     */
    private static LinkedBlockingQueue<ToServiceMsg> _waitSendQueue = new LinkedBlockingQueue<ToServiceMsg>(1000);
    // 发送数据时的socket超时时间
    public static int socketTimeout = 10000;
    // 系统内部使用的自增sequence
    public static final AtomicInteger seqFactory = new AtomicInteger(new Random().nextInt(1000));
    // 发送线程
    static Sender sender = new Sender();
    // 超时捕获线程
    static TimeoutThread timeoutThread = new TimeoutThread();
    // 发送线程和超时捕获线程的同步锁对象
    static Object timeoutLock = new Object();
    /**
     * Set only by TimeoutThread while it holds timeoutLock. addSendMsg reads it under the same
     * lock to decide whether a notify is needed.
     */
    static AtomicBoolean isTimeoutThreadSleep = new AtomicBoolean(); // 查询一下超时控制线程是否在sleep状态
    // 超时控制类
    static TimeoutDetector<ToServiceMsg> td = new TimeoutDetector<ToServiceMsg>();
    
    // 超时的累计标志，如果连续超时标志大于一定数目就会强制关闭连接
    static AtomicInteger continueTimeoutCount = new AtomicInteger();
    // 是否此条超时消息收到了返回包
    static AtomicBoolean lastMsgHasResp = new AtomicBoolean(true);
    // 超时处理回调
    static TimeoutHandler<ToServiceMsg> timeoutHandler = new TimeoutHandler<ToServiceMsg>() {
        @Override
        public void handle(ToServiceMsg item, long datatime) {
            // The remove decides whether this message is still waiting. A null result means a
            // reply or another path already took the message, so nothing is reported.
            ToServiceMsg wrapper = sendedMsg.remove(item.getRequestSsoSeq());
            // 超时
            if (wrapper != null) {
                QLog.d(tag, "found timeout msg " + wrapper);
                // While suspended, the message is still dropped from sendedMsg but no listener is
                // told.
                if (!running.get()) {
                    QLog.e(tag, "mini sdk is suspended.");
                    return;
                }
                // 上条超时消息收到了返回包
                if (!lastMsgHasResp.get()) {
                    lastMsgHasResp.set(true);
                } else {
                    // 进行超时累计
                    int count = continueTimeoutCount.incrementAndGet();
                    // 超过超时门限
                    if (count > BaseConstants.continueTimeoutCount) {
                        try {
                            QLog.e(tag, "continueTimeoutCount is " + count + ",try close conn");
                            // 重置累计超时计数器
                            continueTimeoutCount.set(0);
                            // 关闭连接
                            netConnWrapper.closeConn();
                        } catch (Exception ex1) {
                            QLog.e(tag, ex1.toString(), ex1);
                        }
                    }
                }
                // 超时错误处理
                if (wrapper.actionListener instanceof ActionListener) {
                    ActionListener listener = (ActionListener) wrapper.actionListener;
                    listener.onWaiteRespTimeout(wrapper);
                } else {
                    FromServiceMsg rsp = Utils.constructResponse(item, 1002, 1002, "超时", null);
                    try {
                        wrapper.actionListener.onRecvFromMsg(rsp);
                    } catch (RemoteException e) {
                        QLog.e(tag, e.toString(), e);
                    }
                }
            }
        }
    };

    /**
     * Checked by sendSsoMsg, both sub-service sends and the timeout handler. While it is false,
     * messages are skipped or dropped instead of being sent or reported.
     */
    public static AtomicBoolean running = new AtomicBoolean(true);

    // 发送线程实现
    static class Sender extends Thread {
        public void run() {
            while (true) {
                try {
                    // 从准备发送的队列中获取一个发送包及其缓存
                    ToServiceMsg wrapper = _waitSendQueue.take ();
                    if (wrapper != null) {
                        // 此处try的作用主要是不让此处的异常传递到外部，否则函数sleep 10 不会被执行到
                        try {
                            // The deadline counts from the moment the message was queued, not from
                            // when it was taken. Worked example: a 30000 ms message that waited
                            // 25000 ms in the queue has 5000 ms left for send attempts.
                            long addtime= wrapper.extraData.getLong(extraAddSendQueueTime);
                            // 每隔12小时的首次请求要进行checkSso
                            if ((lastCheckSsoTime == 0) ||
                                    (System.currentTimeMillis() - lastCheckSsoTime) > 43200000L) {
                                try {
                                    checkSso(wrapper.uin, 60000);
                                } catch (Exception ex) {
                                    QLog.e(tag, ex.toString(), ex);
                                }
                            }
                            long dataSize=0;
                            byte[] bytes;
                            // A message with no wup buffer is sent as an empty byte array without
                            // encoding. bytes can only be null when encodeRequest returns null.
                            if (wrapper.getWupBuffer() != null) {
                                dataSize=wrapper.getWupBuffer().length;
                                bytes = CodecWarpper.encodeRequest(wrapper.getRequestSsoSeq(),
                                        GlobalManager.getImei(),
                                        wrapper.serviceCmd,
                                        appid,
                                        appid,
                                        wrapper.getUin(), 
                                        (byte) 0,
                                        wrapper.getWupBuffer());
                            }else{
                                bytes = new byte[0];
                            }
                            // 如果组包失败则生成一个组包失败的Callback
                            if (bytes == null) {
                                if (wrapper.actionListener instanceof ActionListener)
                                {
                                    ActionListener listener = (ActionListener) wrapper.actionListener;
                                    listener.onSendMsgError(wrapper, 1007);
                                } else {
                                    FromServiceMsg rsp = Utils.constructResponse(wrapper, 1007, 1007, "组包错误", null);
                                    try {
                                        wrapper.actionListener.onRecvFromMsg(rsp);
                                    } catch (RemoteException e) {
                                        QLog.e(tag, e.toString(), e);
                                    }
                                }
                                onResp(wrapper.getRequestSsoSeq());
                                continue;
                            }else{
                                QLog.d(NetConnWrapper.tag, "encode msg "+bytes.length+" data size: "+dataSize);
                                // In gray mode, each uin other than "0" gets one role check.
                                // checkGrayRole queues it, so it goes out after the current
                                // message.
                                if( GlobalManagerImpl.getBaseApplication().isGrayMode()){
                                    if( !wrapper.uin.equals("0")){
                                        checkGrayRole( wrapper.uin , wrapper.getAppId() );
                                    }
                                }
                            }
                            // 发送并且校验
                            boolean sendSucc = false;
                            // Tries sendData again after every failed attempt, sleeping
                            // BaseConstants.reSendIntrevTime between tries, until it succeeds or
                            // the deadline passes.
                            while (!sendSucc) {
                                long now = System.currentTimeMillis();
                                if (now - addtime > wrapper.getTimeout()) {
                                    // null: the timeout detector has answered this message already
                                    if (onResp(wrapper.getRequestSsoSeq()) == null) {
                                        break;
                                    }
                                    if (wrapper.actionListener instanceof ActionListener)
                                    {
                                        ActionListener listener = (ActionListener) wrapper.actionListener;
                                        listener.onSendMsgError(wrapper, 1009);
                                    } else {
                                        FromServiceMsg rsp = Utils.constructResponse(wrapper, 1009, 1009, "发送超时", "发送错误");
                                        try {
                                            wrapper.actionListener.onRecvFromMsg(rsp);
                                        } catch (RemoteException e) {
                                            QLog.e(tag, e.toString(), e);
                                        }
                                    }
                                    break;
                                } else {
                                    sendSucc = netConnWrapper.sendData(wrapper.getServiceCmd(), wrapper.getRequestSsoSeq(), 
                                            bytes, socketTimeout);
                                    if (!sendSucc) {
                                        // 休眠一段时间后重发
                                        try {
                                            Thread.sleep(BaseConstants.reSendIntrevTime);
                                        } catch (Exception e) {
                                        	QLog.e(tag, e.toString(), e);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                        	QLog.e(tag, t.toString(), t);
                            onResp(wrapper.getRequestSsoSeq());
                            if (wrapper.actionListener instanceof ActionListener) {
                                ActionListener listener = (ActionListener) wrapper.actionListener;
                                listener.onSendMsgError(wrapper, 1009);
                            } else {
                                FromServiceMsg rsp = Utils.constructResponse(wrapper, 1009, 1009, "发送错误", t.toString());
                                try {
                                    wrapper.actionListener.onRecvFromMsg(rsp);
                                } catch (RemoteException e) {
                                	QLog.e(tag, e.toString(), e);
                                }
                            }
                        }
                    }
                    // Pauses 10 ms after each message before the next take.
                    Thread.sleep(10);
                } catch (Throwable t) {
                	QLog.e(tag, t.toString(), t);
                }
            }
        }
    }

    // 超时控制线程
    static class TimeoutThread extends Thread {
        public void run() {
            while (true) {
                // 只有待处理消息个数大于0，才执行TimeoutDetector的wake对缓存进行对比
                synchronized (timeoutLock) {
                    if (sendedMsg.size() == 0) {
                        isTimeoutThreadSleep.set(true);
                        try {
                            timeoutLock.wait();
                        } catch (InterruptedException e) {
                        	QLog.e(tag, e.toString(), e);
                        }
                        isTimeoutThreadSleep.set(false);
                    }
                }
                // 缓存里的消息在各自超时时间内没有返回的话则上报超时
                td.wake(timeoutHandler);
                try {
                    // Timeouts are therefore reported up to about 500 ms after they expire.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
					QLog.e(tag, e.toString(), e);
                }
            }
        }
    }
    // checkSso定时上报时间
    static long lastCheckSsoTime = 0L;
    public static final String checkSsoTimeKey = "__loginSdk_checkssotime";
    // 同步服务器ip列表更新标志
    public static final String getSsoTimeKey = "__loginSdk_ssotime";
    // 用于存放服务器ip列表
    public static final String ssoListKey = "__loginSdk_ssolist";
    // 配置管理类
    static NativeConfigStore nativeConfigStore = null;
    /**
     * The extraData key under which addSendMsg stores the time a message was queued, read by the
     * Sender.
     */
    private static final String extraAddSendQueueTime="__extraAddSendQueueTime";
    /**
     * One shared listener that receives the replies to every checkSso config request.
     */
    private static ConfigCallbacker configCallbacker = new ConfigCallbacker();
    /**
     * Goes through addSendMsg again, so the queue time, timeout registration and deadline all
     * start fresh.
     */
    static void reSendMsg(ToServiceMsg wrapper) {
        addSendMsg(wrapper);
    }

    // 发起checkSso包，在应该业务包之前发送
    private static void checkSso(String uin, int timeout) throws Exception {
        byte[] buffer = getSsoBytes(uin);
        ToServiceMsg wrapper = new ToServiceMsg("", uin, (byte) 0,
                AccountCenter.CMD_CONFIG);
        wrapper.setRequestSsoSeq(seqFactory.incrementAndGet());
        wrapper.setAppId(appid);
        wrapper.putWupBuffer(buffer);
        wrapper.setTimeout(timeout);
        wrapper.actionListener = configCallbacker;
        addSendMsg(wrapper);
        lastCheckSsoTime = System.currentTimeMillis();
        nativeConfigStore.setConfig(checkSsoTimeKey, String.valueOf(lastCheckSsoTime));
    }

    /**
     * Encodes a ClientReq for the config servant with iCmdType CONFIG_CMD_SERVERLIST_UPGRADE and
     * the single uin. It also sends the stored list time, with a missing value sent as 0.
     */
    private static byte[] getSsoBytes(String uin){
        UniPacket out = new UniPacket();
        out.setRequestId(0);
        out.setServantName("KQQ.ConfigService.ConfigServantObj");
        out.setFuncName("ClientReq");
        out.put("iCmdType", CONFIG_CMD_SERVERLIST_UPGRADE);
        GetServerListReq req = new GetServerListReq();
        ArrayList<String> v = new ArrayList<String>();
        v.add(uin);
        req.vUin = v;

        String temp = GlobalManagerImpl.nativeConfigStore.getConfig(getSsoTimeKey);
        if (temp == null || temp.length() == 0) {
            temp = "0";
        }
        // A stored value that is not an int throws NumberFormatException here. The Sender's try
        // around checkSso catches and logs it.
        req.iLastTime = Integer.parseInt(temp);
        out.put("GetServerListReq", req);
        return out.encode();
    }
    public static NetConnWrapper getNetConnWrapper(){
        return GlobalManagerImpl.netConnWrapper;
    }
    public static BaseApplication getBaseApplication(){
        return GlobalManagerImpl.baseApplication;
    }
    public static int getAppid(){
        return GlobalManagerImpl.appid;
    }
    public static HelperCallbacker getHelperCallbacker(){
        return GlobalManagerImpl.helperCallbacker;
    }
    
    // 发送一个消息，根据service是否为空来单独走不同的发送通道
    public static int sendSsoMsg(ToServiceMsg msg) throws Exception {
        if (!inited.get()) {
            throw new RuntimeException("must init GlobalManager at fitst");
        }
        if (!running.get()) {
            QLog.e(tag, "mini sdk is suspended. " + msg + " skipped.");
            return -1;
        }
        if(msg.getDestServiceId().equals("")){
            // 加入到主发送队列中进行发送
            addSendMsg(msg);
            return msg.getRequestSsoSeq();
        }else{
            // 系统直接发送到子服务
            sendAsyncMsgToSubService(msg);
            return -1;
        }
    }
    
    
    public static void sendAsyncMsgToSubService(ToServiceMsg msg) throws RemoteException{
        if (!running.get()) {
            QLog.e(tag, "mini sdk is suspended.");
            return;
        }
        BaseServiceProxyFactory.sendToServiceMsg(msg);
    }
    /**
     * While suspended, returns a made-up response with result 2009 instead of calling the
     * sub-service.
     */
    public static FromServiceMsg sendSyncMsgToSubService(ToServiceMsg msg) throws RemoteException{
        if (!running.get()) {
            QLog.e(tag, "mini sdk is suspended.");
            FromServiceMsg resMsg = new FromServiceMsg(msg.getAppId(),
                    msg.getRequestSsoSeq(),msg.getUin(),msg.getServiceCmd());
            resMsg.setMsgResult(2009);
            return resMsg;
        }
        return BaseServiceProxyFactory.sendSyncToServiceMsg(msg);
    }
    // 发送一个消息，主要由外部分发程序调用
    public static int sendSsoMsg(
            int seq,
            int appid, 
            byte identityType, 
            String uin, 
            String cmd, 
            byte[] buffer,
            long timeout,
            IBaseActionListener callback) throws Exception {
        return sendSsoMsg(seq, appid, identityType, uin, cmd, buffer, timeout, callback, true);
    }
    
    /**
     * Packs the arguments into a ToServiceMsg and hands it to the message overload, which decides
     * the route.
     */
    public static int sendSsoMsg(
            int seq,
            int appid, 
            byte identityType, 
            String uin, 
            String cmd, 
            byte[] buffer,
            long timeout,
            IBaseActionListener callback,
            boolean isCallback) throws Exception {
        ToServiceMsg su = new ToServiceMsg("", uin, identityType, cmd);
        su.setRequestSsoSeq(seq);
        su.setAppId(appid);
        su.putWupBuffer(buffer);
        su.setTimeout(timeout);
        su.actionListener = callback;
        // When false, addSendMsg neither records the message in sendedMsg nor gives it a timeout,
        // so no timeout callback can fire for it.
        su.setNeedCallback(isCallback);
        return sendSsoMsg(su);
        
    }

    // 添加一个包到发送缓存队列
    private static void addSendMsg(ToServiceMsg wrapper) throws RuntimeException {
        // Stamped before anything else, because the Sender measures the send deadline from this
        // time.
        wrapper.extraData.putLong(extraAddSendQueueTime, System.currentTimeMillis());
        if(wrapper.isNeedCallback()){
            QLog.d(tag, "add " + wrapper + " to send");
            sendedMsg.put(wrapper.getRequestSsoSeq(), wrapper);
            // Registered in sendedMsg first, so that a timeout found by the detector can claim the
            // message there.
            td.addWithTimeout(wrapper, wrapper.getTimeout());
            // 如果发现检测线程在休眠则唤醒。进入方法前加锁是防止处理方法
            // 被执行前出现入队操作的不同步
            synchronized (timeoutLock) {
                if (isTimeoutThreadSleep.get()) {
                    timeoutLock.notify();
                }
            }
        }else{
            QLog.d(tag, "found not need callbacker msg " + wrapper + " ");
        }
        // Registered before offer, so a reply that comes before this method returns still finds
        // its request. On a full queue the registration is taken back before the throw, so a
        // rejected message is never reported as timed out.
        if (!_waitSendQueue.offer(wrapper)) {
            sendedMsg.remove(wrapper.getRequestSsoSeq());
            throw new RuntimeException("send queue is full!");
        }
    }

    static HashSet<String> grayBlackList=new HashSet<String>();//保存 被硬加载 到 黑名单里
    /**
     * A plain HashSet. In the shown code it is used only from checkGrayRole, which runs on the
     * Sender thread.
     */
    static HashSet<String> checkedGrayMap=new HashSet<String>();//已发送过灰度检查的uin
    private static final String GrayUinProCheckCmd="GrayUinPro.Check";
    public static final String WUP_REQUEST_SIGNATURE_PACKETNAME="req";
    public static final String WUP_RESPONSE_SIGNATURE_PACKETNAME="res";
    // a business command's picture-code submit goes under the command plus this suffix
    public static final String VERIFY_CMD_SUFFIX = ".__verify";
    //请求灰度用户 的用户级别
    private static void checkGrayRole( String uin , int appid ){
        if( uin.equals("0") ){//临时登陆用户
            return ;
        }
        if( checkedGrayMap.contains(uin) ){
            //已经 发送过检查 uin
            return ;
        }
        checkedGrayMap.add(uin);
        UniPacket uniPacket = new UniPacket();
        // The wup request id and the sso seq below come from two separate increments of the shared
        // counter, so they differ.
        uniPacket.setRequestId( seqFactory.incrementAndGet() );
        uniPacket.setServantName("KQQ.ConfigService.ConfigServantObj");
        uniPacket.setFuncName("ClientReq");
        GrayUinCheckReq grayUinCheckReq=new GrayUinCheckReq();
        grayUinCheckReq.appid=appid;
        grayUinCheckReq.uin=uin;
        //必须 检查这2项
        uniPacket.put(WUP_REQUEST_SIGNATURE_PACKETNAME, grayUinCheckReq);
        GrayRoleCallbacker callbacker=new GrayRoleCallbacker(uin, appid);
        //uid == uin
        ToServiceMsg to=new ToServiceMsg("",uin,GrayUinProCheckCmd);
        to.setAppId( getBaseApplication().getAppid() );
        to.setRequestSsoSeq( seqFactory.incrementAndGet() );
        to.putWupBuffer( uniPacket.encode() );
        to.setTimeout( 30*1000 );//30s
        to.actionListener=callbacker;
        addSendMsg( to );
        QLog.d( tag , "...role send gray check for "+uin+" use "+appid +" to:"+to);
    }
    
    // 当收到应答的时候从发送缓存里面删除
    public static ToServiceMsg onResp(int requestId) {
        QLog.d(tag, "remove sended msg " + String.valueOf(requestId));
        return sendedMsg.remove(requestId);
    }

    /**
     * Set only by init, from the device id or a random 15-digit value.
     */
    private static String imei = null;

    private static void setImei(String newImei) {
        imei = newImei;
    }

    public static String getImei() {
        return imei;
    }
    
    // 取消掉该seq上的验证码任务
    public static void cancelVerifyCode(int seq) {
        verifyToMsgMap.remove(seq);
    }
    
    //请求当前 软件 签名md5
    public static int sendSignatureReq(
            int appid , 
            int checkAppId , 
            String[] validSignature , 
            BusinessActionListener callbacker) throws Exception  {
        ToServiceMsg msg=new ToServiceMsg("","0",BaseConstants.CMD_REQ_CHECKSIGNATURE);
        msg.actionListener=callbacker;
        SignatureReq req=new SignatureReq();
        
        req.signatures=new ArrayList<String>();
        for( int i=0 ; i<validSignature.length ; i++ ){
            req.signatures.add( validSignature[i] );
        }
        ArrayList<SimpleAccount> accounts=AccountCenter.getUserList();
        if( accounts !=null ){
            req.uins=new ArrayList<String>();
            for( SimpleAccount s:accounts ){
                req.uins.add( s.getUin() );
            }
        }

        req.base=1;
        req.lcid=checkAppId;
        
        UniPacket uniPacket=new UniPacket();
        uniPacket.setServantName("t");
        uniPacket.setFuncName("t");
        uniPacket.put( WUP_REQUEST_SIGNATURE_PACKETNAME , req );
        byte[] buffer = uniPacket.encode();
        msg.putWupBuffer(buffer);
        int seq=GlobalManager.getSeqFactory().incrementAndGet();
        msg.setRequestSsoSeq(seq);
        msg.setAppId(appid);
        msg.setTimeout(60*1000);//60s
        sendSsoMsg(msg);
        return msg.getRequestSsoSeq();
    }
    // 下单提交验证码
    public static int sendSubmitVerifyCodeBuf(
            String cmdType,
            String uin,
            int appid,
            int ssoSequence,
            int wupRequestId,
            String msgCode,
            String sid,
            int wupSeqNo,
            long timeout,
            IBaseActionListener listener) throws Exception  {

        // The suffix makes handleBusinessResp treat a successful reply as a submit result.
        String sendCmd = cmdType + VERIFY_CMD_SUFFIX;

        // 组验证码包体
        UniPacket out = new UniPacket();
        out.setServantName(AccountCenter.SERVANTNAME_WUP_AUTH);
        out.setFuncName(AccountCenter.FUNCNAME_WUP_AUTH);
        
         // 构建请求包头
        RequestHeader reqhead = new RequestHeader(1,
        		1,
        		wupRequestId, wupSeqNo, uin, appid, String.valueOf(appid), AccountCenter.VERIFY_CODECHANNELID, 0);
        out.put(AccountCenter.WUP_AUTH_REQUEST_HEADER_PACKETNAME, reqhead);
        
        // 构建业务请求包
        RequestVerifyPic reqVerifyPic = new RequestVerifyPic(sid, msgCode);
        out.put(AccountCenter.WUP_AUTH_REQUEST_VERIFYPIC_PACKETNAME, reqVerifyPic);
        out.setRequestId(wupRequestId);
        
        byte[] buffer = out.encode();
        
        QLog.d(tag, "sendSubmitVerifyCodeBuf seq:"+ssoSequence+" uin:"+uin+" cmd:"+cmdType+ " seqNo:"+wupSeqNo+" sid:"+sid+" wupSeq:"+wupRequestId);
        // Uses the overload that asks for a callback, so the submit is tracked for timeout like
        // any request.
        return sendSsoMsg(ssoSequence, appid, (byte) 0, uin, sendCmd, buffer, timeout,listener);
    }
    
    // 投递请求新验证码
    public static int sendReferVerifyCodeBuf(
            String cmdType,
            String uin,
            int appid,
            int ssoSequence,
            int wupRequestId,
            int wupSeqNo,
            long timeout,
            IBaseActionListener listener) throws Exception {
        
        // Only VERIFY_CMD_SUFFIX is matched on success, so a successful refresh reply reaches the
        // listener with this command unchanged.
        String sendCmd = cmdType + ".__refresh";

        // 组验证码包体
        UniPacket out = new UniPacket();
        out.setServantName(AccountCenter.SERVANTNAME_WUP_AUTH);
        out.setFuncName(AccountCenter.FUNCNAME_WUP_AUTH);
        
        // 构建新验证码请求包头
        RequestHeader reqhead = new RequestHeader(1,
        		2,
        		wupRequestId, wupSeqNo, uin, appid, String.valueOf(appid), AccountCenter.VERIFY_CODECHANNELID, 0);
        out.put(AccountCenter.WUP_AUTH_REQUEST_HEADER_PACKETNAME, reqhead);
        
        // 构建重新请求验证码业务包
        RequestRefreshVPic reqRefreshVPic = new RequestRefreshVPic(1, 0);
        out.put(AccountCenter.WUP_AUTH_REQUEST_REFRESHVPIC_PACKETNAME, reqRefreshVPic);
        
        out.setRequestId(wupRequestId);
        byte[] buffer = out.encode();
        
        QLog.d(tag, "sendReferVerifyCodeBuf seq:"+ssoSequence+" uin:"+uin+" cmd:"+cmdType+ " seqNo:"+wupSeqNo);
        return sendSsoMsg(ssoSequence, appid, (byte) 0, uin, sendCmd, buffer,
                timeout, listener);
    }

    public static NativeConfigStore getNativeConfigStore()
    {
        return nativeConfigStore;
    }

    public static final int CONFIG_CMD_SDK_UPGRADE = 0x01;
    /**
     * Sent as iCmdType in the server-list request that getSsoBytes builds.
     */
    private static final int CONFIG_CMD_SERVERLIST_UPGRADE = 0x04;
}
