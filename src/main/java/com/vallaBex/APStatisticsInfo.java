/*
 * Event ID strings for custom statistics events, grouped by screen; the splash screen passes
 * UserLogin with the label before-login to StatService.trackCustomEvent.
 */
package com.vallaBex;

/**
 * Most IDs follow androidapp.pay.<page>.<action>, where pagestay marks time spent on a page, click
 * a button or list tap, and change a tab switch.
 */
public class APStatisticsInfo {
	
	// 支付页面统计日志
	public static final String PayClick = "androidapp.pay.click";						// 总的支付次数
	/**
	 * This ID and the next one omit the pay segment that the others carry.
	 */
	public static final String AcctAuthrizeClick = "androidapp.acctauthrize.click";		// 实名认证按钮点击
	public static final String AcctMbSigClick = "androidapp.acctmbsig.click";			// 高防认证按钮点击
	/**
	 * The four update IDs below differ only in the page segment and all end in pagestay.
	 */
	public static final String PayForceUpdate = "androidapp.pay.payforceupdate.pagestay";// 强制更新的次数
	public static final String PayAdviceUpdate = "androidapp.pay.payadviceupdate.pagestay";// 建议更新的次数
	public static final String PayCanelUpdate = "androidapp.pay.paycancelupdate.pagestay";// 不更新的次数
	public static final String PayPauceUpdate = "androidapp.pay.payPauseupdate.pagestay";// 暂停更新的次数
	public static final String PayGamePageStay = "androidapp.pay.paygame.pagestay";		// 游戏帐号支付页面停留
	public static final String PayBackBtnClick = "androidapp.pay.back.click"; 			// 支付页面返回按钮点击
	/**
	 * Ends in paytime with no action suffix, unlike its neighbours.
	 */
	public static final String PayTime = "androidapp.pay.paytime"; 						// 支付耗时
	
	// QQ认证页面页面统计
	public static final String PayTabChange = "androidapp.pay.paytab.change";			// 焦点切换
	public static final String PayAcctPageStay = "androidapp.pay.payacct.pagestay";		// QQ认证页面停留
	public static final String PayAcctBtnClick = "androidapp.pay.payacct.click";		// QQ认证页面按钮点击
	
	// 扫码支付统计
	public static final String QRCodePageStay = "androidapp.pay.qrcode.pagestay";		// 扫码支付页面停留 
	
	// 开服列表页面
	public static final String OpenServiceTabChange = "androidapp.pay.servicetab.change";// 开服列表的TAB
	/**
	 * The page part here is servicelist, shared with OpenServiceListClick, while ServicePageStay
	 * uses service.
	 */
	public static final String ServiceListPageStay = "androidapp.pay.servicelist.pagestay";// 开服列表页面停留 
	public static final String ServicePageStay = "androidapp.pay.service.pagestay";		// 开服支付的页面停留 
	public static final String OpenServicePayBtnClick = "androidapp.pay.openservice.click";// 开服支付的按钮点击 
	public static final String OpenServiceListClick = "androidapp.pay.servicelist.click";// 开服支付的列表点击
	
	// 游戏列表页面
	public static final String GameTabChange = "androidapp.pay.gametab.change";			// 游戏列表的TAB
	public static final String GameListPageStay = "androidapp.pay.gamelist.pagestay";	// 游戏列表页面停留 
	public static final String GameListClick = "androidapp.pay.gamelist.click";			// 游戏列表页面点击；
	/**
	 * Its page part is paygame, the same as PayGamePageStay, not gamelist.
	 */
	public static final String GamePayBtnClick = "androidapp.pay.paygame.click";		// 游戏支付页面点击
	
	//  个人中心页面
	public static final String UserCenterPageStay = "androidapp.pay.usercenter.pagestay"; // 个人中心页面停留 
	/**
	 * The page and click IDs here share the usercenter page part.
	 */
	public static final String UserCenterClick = "androidapp.pay.usercenter.click";		// 个人中心页面点击 
	
	// 异常上报
	public static final String AppleError = "androidapp.pay.error";						// 异常上报日志
	
	// 用户登录动作
	public static final String UserLogin = "androidapp.pay.login";						// 用户登录的动作
	
}
