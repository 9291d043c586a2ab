// Stand-in for the sign-in SDK's listener: the results of WtloginHelper's requests.
package oicq.wlogin_sdk.request;

public class WtloginListener {
	public void OnException(Exception e) {
	}

	public void OnInit(int ret) {
	}

	public void OnGetStWithPasswd(String userAccount, long dwAppid, int dwMainSigMap, long dwSubDstAppid,
			String userPasswd, WUserSigInfo userSigInfo, int ret) {
	}

	public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, int ret) {
	}

	public void OnRefreshPictureData(String userAccount, byte[] pictureData, int ret) {
	}

	public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap,
			long dwSubDstAppid, WUserSigInfo userSigInfo, int ret) {
	}

	public void OnRequestTransport(String userAccount, long appid, long role, TransReqContext req_context, int ret) {
	}
}
