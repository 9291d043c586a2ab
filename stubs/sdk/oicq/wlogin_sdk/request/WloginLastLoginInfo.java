// Stand-in for the sign-in SDK's record of the last account that signed in.
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
	public String mAccount;

	public WloginLastLoginInfo(String account) {
		mAccount = account;
	}
}
