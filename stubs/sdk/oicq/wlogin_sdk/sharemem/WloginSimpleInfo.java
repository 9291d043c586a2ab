// Stand-in for the sign-in SDK's basic account info.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
	public long _uin;
	public byte[] _nick = new byte[0];
}
