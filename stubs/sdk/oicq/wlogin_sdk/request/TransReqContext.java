// Stand-in for the sign-in SDK's transport request context (the app only logs it).
package oicq.wlogin_sdk.request;

public class TransReqContext {
	public byte[] _body;
}
