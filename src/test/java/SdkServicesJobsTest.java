/*
 * Runs one ordered scenario against SsoServer: an upgrade check, two signature checks, business
 * messages with and without a signed-in account, the business picture-code exchange, and push
 * registration. Replies for BaseServiceHelper arrive on one listener queue. Business callbacks go
 * to the Business recorder as arrays whose first element names the event. Later steps depend on
 * server state changed by earlier ones (the registered signatures, the picture lifetime) and on
 * the events already consumed, so the steps cannot be reordered freely.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import KQQConfig.SignatureResp;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.PushCenter;
import com.tencent.qphone.base.remote.AppUpdateInfo;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseServiceHelper;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.BusinessHelper;
import com.tencent.qphone.base.util.LoginHelper;

// Jobs 31 to 34: the upgrade check, the signature check, business messages (and their picture code), push.
@RunWith(RobolectricTestRunner.class)
public class SdkServicesJobsTest {
	/**
	 * The code event keeps only what sendBusinessVerifyCode needs back, in the order the test
	 * passes it on: sso sequence, request id, sid, server sequence number. The picture and the
	 * note are dropped.
	 */
	static class Business extends BusinessActionListener {
		final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		public void onRecvBusinResp(ToServiceMsg to, FromServiceMsg from) { events.add(new Object[] { "resp", from }); }
		public void onRecvBusinCode(int ssoSeq, int wupRequestId, String sid, int svrSeqNo, byte[] pic, String note) {
			events.add(new Object[] { "code", ssoSeq, wupRequestId, sid, svrSeqNo });
		}
		public void onRecvBusinCodeTimeout(FromServiceMsg from) { events.add(new Object[] { "codeTimeout", from }); }
		public void onUserNoLogin(String uin, ToServiceMsg to, FromServiceMsg from) { events.add(new Object[] { "noLogin", uin }); }
		public void onSendMsgError(ToServiceMsg to, int code) { events.add(new Object[] { "sendError" }); }
		public void onWaiteRespTimeout(ToServiceMsg to) { events.add(new Object[] { "timeout" }); }

		Object[] next() throws InterruptedException {
			Object[] e = events.poll(15, TimeUnit.SECONDS);
			assertNotNull("no callback", e);
			return e;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void upgradeSignatureBusinessAndPush() throws Exception {
		SsoServer sso = SsoServer.start();
		final LinkedBlockingQueue<FromServiceMsg> got = new LinkedBlockingQueue<FromServiceMsg>();
		BaseActionListener listener = new BaseActionListener() {
			public void onActionResult(FromServiceMsg msg) {
				got.add(msg);
			}
		};
		BaseServiceHelper helper = BaseServiceHelper.getBaseServiceHelper(GlobalManager.getAppid(), listener);
		helper.checkUpgrade();
		// poll gives null after 15 seconds, so a missing reply surfaces as a NullPointerException
		// on the next line rather than as an assertion.
		FromServiceMsg upgrade = got.poll(15, TimeUnit.SECONDS);
		// The upgrade list comes back as an attribute keyed by the service command. One entry is
		// expected, and its URL is built from the app id.
		ArrayList<AppUpdateInfo> infos = (ArrayList<AppUpdateInfo>) upgrade.getAttribute("ConfigService.ClientReq");
		assertEquals(1, infos.size());
		assertEquals("http://download.sso.example/app/" + GlobalManager.getAppid() + ".apk", infos.get(0).strUrl);

		// Only this signature is registered, so "ffff" must give status 0 and the registered one
		// status 1.
		sso.signatures.add("0123456789abcdef0123456789abcdef");
		helper.sendSignatureReq(1, new String[] { "ffff" });
		assertEquals(0, signatureStatus(got.poll(15, TimeUnit.SECONDS)));
		helper.sendSignatureReq(1, new String[] { "0123456789abcdef0123456789abcdef" });
		assertEquals(1, signatureStatus(got.poll(15, TimeUnit.SECONDS)));

		// business messages need a signed-in account; a guarded command asks for a picture code first
		LoginHelper[] h = new LoginHelper[1];
		SdkLoginJobsTest.Recorder rec = SdkLoginJobsTest.signedIn(h, "10001", "pass1234");
		assertEquals("succ", rec.next()[0]);
		Business biz = new Business();
		BusinessHelper business = new BusinessHelper(RuntimeEnvironment.getApplication(), GlobalManager.getAppid(), biz);
		business.sendSsoMsg("10001", "echo.hello", "abc".getBytes(), 10000);
		// The echo answer carries the request body reversed: "abc" comes back as "cba".
		assertEquals("answer to echo.hello: cba", new String(((FromServiceMsg) biz.next()[1]).getWupBuffer()));
		// 10002 is not signed in, so the send yields two events: noLogin, then a response whose
		// message is not successful. Both are taken so that the guarded command's events come
		// next.
		business.sendSsoMsg("10002", "echo.hello", "abc".getBytes(), 10000);
		assertEquals("noLogin", biz.next()[0]);
		assertTrue(!((FromServiceMsg) biz.next()[1]).isSuccess());
		// guard.pay is answered first with a code event instead of a response.
		business.sendSsoMsg("10001", "guard.pay", "xyz".getBytes(), 10000);
		Object[] code = biz.next();
		assertEquals("code", code[0]);
		// a wrong code brings a new picture; the right one then answers the original command
		business.sendBusinessVerifyCode("guard.pay", "10001", (Integer) code[1], "WRONG", (Integer) code[2],
				(String) code[3], (Integer) code[4], 10000);
		code = biz.next();
		assertEquals("code", code[0]);
		// Each code event carries fresh sequence values, so the second send uses the ones from the
		// newest event, not the first.
		business.sendBusinessVerifyCode("guard.pay", "10001", (Integer) code[1], sso.lastPictureCode, (Integer) code[2],
				(String) code[3], (Integer) code[4], 10000);
		Object[] answer = biz.next();
		assertEquals("guard.pay", ((FromServiceMsg) answer[1]).getServiceCmd());
		assertEquals("answer to guard.pay: zyx", new String(((FromServiceMsg) answer[1]).getWupBuffer()));
		// a code answered too late: the timeout names the original command
		business.sendSsoMsg("10001", "guard.pay", "xyz".getBytes(), 10000);
		code = biz.next();
		// With the lifetime at 0 and a 10 ms sleep, the picture has already expired when the right
		// code arrives. The reply is then codeTimeout, and it names guard.pay.
		sso.businessPictureLifetime = 0;
		Thread.sleep(10);
		business.sendBusinessVerifyCode("guard.pay", "10001", (Integer) code[1], sso.lastPictureCode, (Integer) code[2],
				(String) code[3], (Integer) code[4], 10000);
		answer = biz.next();
		assertEquals("codeTimeout", answer[0]);
		assertEquals("guard.pay", ((FromServiceMsg) answer[1]).getServiceCmd());

		// push: held messages come with StatSvc.get after the registration; an unasked push is acknowledged
		sso.hold("10001", 4, "held message");
		PushCenter.registerUinPush("10001", 4, 11, listener);
		FromServiceMsg push = got.poll(15, TimeUnit.SECONDS);
		assertEquals("baseSdk.Msf.PushResp", push.getServiceCmd());
		assertTrue(new String(push.extraData.getByteArray("pushMsgs")).contains("held message"));
		// This push arrives unasked. The SDK must acknowledge it, and the loop below waits for
		// that for up to 50 × 100 ms = 5 seconds.
		sso.push("10001", 4, "news");
		push = got.poll(15, TimeUnit.SECONDS);
		assertTrue(new String(push.extraData.getByteArray("pushMsgs")).contains("news"));
		for (int i = 0; i < 50 && sso.pushAcks == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, sso.pushAcks);
		// After unregistering, a push must deliver nothing within one second, so null is the
		// expected poll result.
		assertTrue(PushCenter.unRegisterUinPush("10001", 4));
		sso.push("10001", 4, "after");
		assertEquals(null, got.poll(1, TimeUnit.SECONDS));
	}

	/**
	 * Decodes the reply body as a UniPacket and reads its "res" entry as a SignatureResp to get
	 * the status.
	 */
	private static int signatureStatus(FromServiceMsg msg) {
		UniPacket p = new UniPacket();
		p.decode(msg.getWupBuffer());
		return p.getByClass("res", new SignatureResp()).status;
	}
}
