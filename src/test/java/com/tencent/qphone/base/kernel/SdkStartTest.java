/*
 * Checks that the SDK started with exactly one socket endpoint and no open connection. It also
 * checks that the login request from AccountCenter decodes into a header and an auth block. The
 * auth block's A1 field decrypts with a key derived from the password MD5 and the uin, and it
 * carries both.
 */
package com.tencent.qphone.base.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Security.RequestAuth;
import Security.RequestHeader;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.util.Cryptor;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.EndpointKey;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
	@Test
	public void applicationStartsSdkAndLoginRequestDecodes() throws Exception {
		// the application's onCreate started the SDK and TestHelper set the endpoint, no socket yet
		assertTrue(GlobalManagerImpl.inited.get());
		assertEquals(1, NetConnWrapper.socketEndpointKeys.size());
		assertEquals(EndpointKey.fromString("socket://203.0.113.10:60000"), NetConnWrapper.socketEndpointKeys.get(0));
		assertFalse(NetConnWrapper.isConned.get());

		byte[] pwdMD5 = MD5.toMD5Byte("pass1234");
		UniPacket packet = new UniPacket();
		packet.decode(AccountCenter.getLoginBytes("10001", pwdMD5, false));
		RequestHeader header = packet.getByClass("RequestHeader", new RequestHeader());
		assertEquals("10001", header.uin);
		assertEquals(0, header.cmd);
		assertEquals(GlobalManager.getAppid(), header.appid);
		RequestAuth auth = packet.getByClass("RequestAuth", new RequestAuth());
		assertEquals(1, auth.vpic_type);

		// A1 opens with S2 = MD5(password MD5, 4 zero bytes, uin) and carries the uin and password MD5
		byte[] s2src = new byte[24];
		System.arraycopy(pwdMD5, 0, s2src, 0, 16);
		AccountCenter.DWord2Byte(s2src, 20, 10001);
		DataInputStream a1 = new DataInputStream(new ByteArrayInputStream(
				new Cryptor().decrypt(auth.A1, MD5.toMD5Byte(s2src))));
		// The reads follow fixed offsets: a short, an int and 12 bytes, then the uin as a long, 9
		// more bytes, and the 16-byte MD5. Any change to A1's layout moves them.
		a1.readShort();
		a1.readInt();
		a1.skipBytes(12);
		assertEquals(10001L, a1.readLong());
		a1.skipBytes(9);
		byte[] md5 = new byte[16];
		a1.readFully(md5);
		assertArrayEquals(pwdMD5, md5);
	}
}
