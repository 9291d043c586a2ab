// Stand-in for the sign-in SDK's ticket holder.
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
	public byte[] _sKey;
	public byte[] _userPasswdSig;
}
