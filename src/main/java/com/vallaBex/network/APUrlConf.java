/*
 * Holds the endpoint addresses as constants with no logic. Many endpoints come in release,
 * AP_SANDBOX_ and AP_DEV_ variants, and callers pick which one to use. Release entries name their
 * hosts, while most sandbox and dev entries use IP literals, with app CGI endpoints and portal
 * endpoints on different sandbox and dev hosts. Nothing is derived from a shared base, so moving
 * an environment's host means editing each of its constants.
 */
package com.vallaBex.network;

public class APUrlConf {
    /**
     * The only mutable field; it stays 0 until a caller assigns it at runtime.
     */
    public static int APPID = 0;

    /**
     * Phone-card result query; its sandbox and dev variants are declared further down, next to the
     * telecom ones.
     */
    public static final String AP_PHONECARD_QUERY = "http://api.payment.example/cgi-bin/app/phonecard_result.cgi" ;
    public static final String AP_TELECOM_QRY_URL = "http://api.payment.example/cgi-bin/app/telecom_query.cgi" ;
    public static final String AP_CFTPay_URL = "http://gateway.payment.example/cgi-bin/wappayv2.0/wappay_gate.cgi";
    /**
     * AP_UPAYPORTAL_URL, AP_TENPAY_URL and AP_SAVE_QBQD_URL hold the same string, as do their
     * sandbox variants and their dev variants, so swapping these names never changes the request
     * target.
     */
    public static final String AP_UPAYPORTAL_URL = "http://portal.payment.example/cgi-bin/uniform_pay3g.fcg";
    public static final String AP_DEV_TENPAY_URL = "http://203.0.113.11/cgi-bin/uniform_pay3g.fcg";
    public static final String AP_TENPAY_URL = "http://portal.payment.example/cgi-bin/uniform_pay3g.fcg";
    public static final String AP_SANDBOX_TENPAY_URL = "http://203.0.113.21/cgi-bin/uniform_pay3g.fcg";
	/**
	 * Each signed safe-center constant is its environment's base safe-center address with an
	 * auth_manage path appended.
	 */
	public static final String AP_RELEASE_SAFE_CENTER = "http://security.payment.example/";
	public static final String AP_SANDBOX_SAFE_CENTER_SIGNED = "http://test.security.payment.example/cn2/safe_service/mobile_version/auth_manage";
	public static final String AP_RELEASE_SAFE_CENTER_SIGNED = "http://security.payment.example/cn2/safe_service/mobile_version/auth_manage";
	public static final String AP_SANDBOX_SAFE_CENTER = "http://test.security.payment.example/";
    public static final String AP_SANDBOX_UPAYPORTAL_URL = "http://203.0.113.21/cgi-bin/uniform_pay3g.fcg";
    public static final String AP_DEV_UPAYPORTAL_URL = "http://203.0.113.11/cgi-bin/uniform_pay3g.fcg";
    /**
     * Already carries a query string, unlike the other entries.
     */
    public static final String AP_PAY_CENTER_URL = "http://www.payment.example/paycenter/index.shtml?cm=mobile";
    
    public static final String AP_SAVE_QBQD_URL = "http://portal.payment.example/cgi-bin/uniform_pay3g.fcg";
    public static final String AP_SANDBOX_SAVE_QBQD_URL = "http://203.0.113.21/cgi-bin/uniform_pay3g.fcg";
    public static final String AP_DEV_SAVE_QBQD_URL = "http://203.0.113.11/cgi-bin/uniform_pay3g.fcg";
    /**
     * Verify-image endpoint; its sandbox and dev variants are declared further down.
     */
    public static final String AP_VERYCODE_URL = "http://api.payment.example/cgi-bin/app/get_verify_image.cgi";
    public static final String AP_GET_USER_INFO_URL = "http://api.payment.example/cgi-bin/app/get_user_information.cgi";
    public static final String AP_SANDBOX_GET_USER_INFO_URL = "http://203.0.113.20/cgi-bin/app/get_user_information.cgi";
    public static final String AP_DEV_GET_USER_INFO_URL = "http://203.0.113.10/cgi-bin/app/get_user_information.cgi";
    public static final String AP_SECURE_SYNC_SID_URL = "http://api.payment.example/cgi-bin/app/secure_sync_sid.cgi";
    public static final String AP_SERRCH_AUTHSIG = "http://api.payment.example/cgi-bin/app/mdev_authority.cgi";
    
    /**
     * Account trade info, balance, game trade info and game balance all follow the same release,
     * sandbox, dev pattern on the app hosts.
     */
    public static final String AP_ACCT_TRADEINFO_URL = "http://api.payment.example/cgi-bin/app/get_account_tradeinfo.cgi";
    public static final String AP_SANDBOX_ACCT_TRADEINFO_URL = "http://203.0.113.20/cgi-bin/app/get_account_tradeinfo.cgi";
    public static final String AP_DEV_ACCT_TRADEINFO_URL = "http://203.0.113.10/cgi-bin/app/get_account_tradeinfo.cgi";
    
    public static final String AP_BALANCE_QUERY_URL = "http://api.payment.example/cgi-bin/app/balance_query.cgi" ;
    public static final String AP_SANDBOX_BALANCE_QUERY_URL = "http://203.0.113.20/cgi-bin/app/balance_query.cgi" ;
    public static final String AP_DEV_BALANCE_QUERY_URL = "http://203.0.113.10/cgi-bin/app/balance_query.cgi" ;
    
    public static final String AP_GAME_TRADEINFO_URL = "http://api.payment.example/cgi-bin/app/game_trade_info.cgi" ;
    public static final String AP_SANDBOX_GAME_TRADEINFO_URL = "http://203.0.113.20/cgi-bin/app/game_trade_info.cgi" ;
    public static final String AP_DEV_GAME_TRADEINFO_URL = "http://203.0.113.10/cgi-bin/app/game_trade_info.cgi" ;
    public static final String AP_GAME_BALANCE_URL = "http://api.payment.example/cgi-bin/app/game_balance_query.cgi";
    public static final String AP_SANDBOX_GAME_BALANCE_URL = "http://203.0.113.20/cgi-bin/app/game_balance_query.cgi";
    public static final String AP_DEV_GAME_BALANCE_URL = "http://203.0.113.10/cgi-bin/app/game_balance_query.cgi";
    /**
     * The dev variant uses the dev portal host, not the host of the other dev app CGI constants.
     */
    public static final String AP_RELEASE_UPDATE_URL  = "http://api.payment.example/cgi-bin/app/get_version_info.cgi";
    public static final String AP_SANDBOX_UPDATA_URL = "http://203.0.113.20/cgi-bin/app/get_version_info.cgi" ;
    public static final String AP_DEV_UPDATE_URL = "http://203.0.113.11/cgi-bin/app/get_version_info.cgi" ;
    /**
     * Points at a static config file rather than a CGI, and its sandbox variant uses a host that
     * no other constant shares.
     */
    public static final String AP_VERSION_URL = "http://static.payment.example/bossweb/pay/mobile/version_android.config" ;
	public static final String AP_SANDBOX_VERSION_URL = "http://203.0.113.30/bossweb/pay/mobile/version_android.config";
	public static final String AP_SANDBOX_TELECOM_QRY_URL = "http://203.0.113.20/cgi-bin/app/telecom_query.cgi" ;
	/**
	 * Each message-code constant holds the same string as the telecom query constant of its
	 * environment.
	 */
	public static final String AP_SANDBOX_MESSAGE_CODE_URL = "http://203.0.113.20/cgi-bin/app/telecom_query.cgi" ;
	public static final String AP_DEV_TELECOM_QRY_URL = "http://203.0.113.10/cgi-bin/app/telecom_query.cgi" ;
	public static final String AP_DEV_MESSAGE_CODE_URL = "http://203.0.113.10/cgi-bin/app/telecom_query.cgi" ;
	public static final String AP_SANDBOX_PHONECARD_QUERY = "http://203.0.113.20/cgi-bin/app/phonecard_result.cgi";
	public static final String AP_DEV_PHONECARD_QUERY = "http://203.0.113.10/cgi-bin/app/phonecard_result.cgi";
	public static final String AP_SANDBOX_VERYCODE_URL = "http://203.0.113.20/cgi-bin/app/get_verify_image.cgi";
	
    public static final String AP_SANDBOX_SERRCH_AUTHSIG = "http://203.0.113.20/cgi-bin/app/mdev_authority.cgi";
    public static final String AP_DEV_SERRCH_AUTHSIG = "http://203.0.113.10/cgi-bin/app/mdev_authority.cgi";
    public static final String AP_DEV_VERYCODE_URL = "http://203.0.113.10/cgi-bin/app/get_verify_image.cgi";
    /**
     * Bare sandbox and dev app hosts ending in a slash, the same hosts the other sandbox and dev
     * app CGI constants use.
     */
    public static final String AP_SANDBOX_PAY = "http://203.0.113.20/";
    public static final String AP_DEV_PAY = "http://203.0.113.10/";
    public static final String AP_SANDBOX_SECURE_SYNC_SID_URL = "http://203.0.113.20/cgi-bin/app/secure_sync_sid.cgi";
    public static final String AP_DEV_SECURE_SYNC_SID_URL = "http://203.0.113.10/cgi-bin/app/secure_sync_sid.cgi";
    /**
     * Bare dev and sandbox portal hosts ending in a slash, matching the hosts in the portal CGI
     * constants.
     */
    public static final String AP_DEV_UPAYPORTAL = "http://203.0.113.11/";
    public static final String AP_SANDBOX_UPAYPORTAL = "http://203.0.113.21/";
}
