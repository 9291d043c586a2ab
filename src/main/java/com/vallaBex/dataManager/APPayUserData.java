/*
 * Holds the current payment user's state in memory: uin, nickname, balances, game coin, gift and
 * name, logo bytes, pf, skey, access token and a paged list of trade records. The constructor is
 * private and getInstance creates one shared object on first use. Accessors read and write fields
 * through the static instance rather than through this. clearLastUserData resets the per-user
 * fields and trade paging and sets APDataStorage.isNeedSearchAuthorize so that authorization is
 * looked up again. None of this state is persisted.
 */
package com.vallaBex.dataManager;

import com.vallaBex.tool.APLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户数据管理类
 *
 */
public class APPayUserData {
	
	//单例对象
	private static APPayUserData instance = null;

	// 用户uin
	private String userUin;

	// 用户昵称
	private String nickName;

	// 用户Qb值
	private String acctQb;

	// 用户Qd值
	private String acctQd;

	// 用户头像图片数据
	private byte[] userLogo;

	// 游戏币数量
	private String gameCoin;

	// 游戏赠送数量
	private String gameGift;

	// 游戏名
	private String gameName;
	
    /**
     * Whether verification is needed; false after getInstance first creates the object.
     */
    private boolean needVerifyFlag;

	// 平台
	private String pf;

	// 判断是否获取logo的标志
	private int isGetLogo;

	// skey
	private String skey;

	/**
	 * Starts as "" while the other string fields start as null.
	 */
	private String accessToken = "";
	/**
	 * 交易记录的数组
	 */
	private List<HashMap<String,String>> accountTradeList = new ArrayList<HashMap<String,String>>();
	/**
	 * One-based page counter, reset to 1 by clearAccountTradeInfoAndCurrentPage.
	 */
	private int accountTradeInfoCurrentPage = 1;
	
	private APPayUserData()
	{
	}
	
	/**
	 *  创建新的单例对象
	 * @return 单例对象
	 */
	private static APPayUserData init()
	{
		// Replaces the shared instance with a new object without the field setup that getInstance
		// performs.
		instance = new APPayUserData();
		return instance;
	}
	
	public static APPayUserData getInstance()
	{
		if (instance == null)
		{
			//创建对象并初始化数据
			instance = new APPayUserData();
			// Explicit initial values; isGetLogo starts at 1 rather than the int default of 0.
			instance.needVerifyFlag = false;
			instance.userUin = null;
			instance.nickName = null;
			instance.acctQb = null;
			instance.acctQd = null;
			instance.userLogo = null;
			instance.gameCoin = null;
			instance.gameGift = null;
			instance.gameName = null;
			instance.skey = null;
			instance.isGetLogo = 1;
		}
		return instance;
	}
	
	/**
	 *  清除最后一个用户相关信息，避免遗留上一个用户数据
	 */
	public static void  clearLastUserData()
	{
		// Calling getInstance first ensures instance is non-null before the direct field writes
		// that follow. Balances, game fields, logo, pf, skey and token are left as they were.
		getInstance().userUin = null;
		instance.nickName = null;
		instance.isGetLogo = 1;
		getInstance().clearAccountTradeInfoAndCurrentPage();
		APDataStorage.isNeedSearchAuthorize = true;
	}
	
	/**
	 * 设置是否需要验证的标志
	 * 
	 * @param f： 是否需要验证
	 */
    public void setVerifyFlag(boolean f)
    {
       instance.needVerifyFlag = f;
    }

	/**
	 * 取得是否需要验证的标志
	 * @return true or false
	 */
    public boolean getVerifyFlag()
    {
		return instance.needVerifyFlag;
	}

	/**
	 * 设置用户昵称
	 */
	public void setUserNick(String nick) {
		instance.nickName = nick;
	}

	/**
	 *  设置用户Id
	 * @param uin ：用户Id
	 */
	public void setUserUin(String uin) {
		instance.userUin = uin;
	}

	/**
	 * 设置用户logo图片
	 * @param  logo:logo 图片的byte 数据
	 */
	public void setUserLogo(byte[] logo) {
		instance.userLogo = logo;
	}

	/**
	 * 	获取用户昵称
	 * @return 昵称
	 */
	public String getUserNick() {
		// A missing nickname is replaced by a fixed greeting text and stored, so later calls
		// return that text too.
		if (instance.nickName == null) {
			instance.nickName = "亲爱的用户";
		}
		return instance.nickName;
	}

	/**
	 * 获取用户Id
	 * @return 用户Id
	 */
	public String getUserUin() {
		return instance.userUin;
	}

	/**
	 * 获取用户Logo图片
	 * @return 图片的byte数据
	 */
	public byte[] getUserLogo() {
		return instance.userLogo;
	}

	/**
	 * 设置支付时获取到的用户余额
	 */
	public void setUserAccountQb(String qb) {
		instance.acctQb = qb;
	}

	/**
	 * 设置支付时获取到的用户点券
	 */
	public void setUserAccountQd(String qd) {
		instance.acctQd = qd;
	}

	/**
	 *  游戏币信息
	 */
	public void setGameCoin(String src) {
		instance.gameCoin = src;
	}

	/**
	 * 游戏赠送信息
	 */
	public void setGameGift(String src) {
		instance.gameGift = src;
	}

	/**
	 * 游戏名称
	 */
	public void setGameName(String src) {
		instance.gameName = src;
	}

	/**
	 * 获得游戏币
	 * @return  返回为String
	 */
	public String getGameCoin() {
		return instance.gameCoin;
	}

	/**
	 * 获得游戏赠送信息
	 * @return  返回String
	 */
	public String getGameGift() {
		return instance.gameGift;
	}

	/**
	 * 获得游戏名称
	 * @return  返回String
	 */
	public String getGameName() {
		return instance.gameName;
	}

	/**
	 * 获得支付用户余额
	 * @return String 
	 */
	public String getUserAccountQb() {
		return instance.acctQb;
	}

	/**
	 * 获得支付用户点卷
	 * @return  返回String
	 */
	public String getUserAccountQd() {
		return instance.acctQd;
	}

	/**
	 * 获得平台
	 * @return  返回String
	 */
	public String getPf() {
		return instance.pf;
	}
	
	/**
	 * 设置平台
	 */
	public void setPf(String pf) {
		instance.pf = pf;
	}

	/**
	 * 是否拿到logo的标志
	 * @param isGetLogo
	 */
	public void setIsGetLogo(int isGetLogo) {
		instance.isGetLogo = isGetLogo;
	}
	
	/**
	 * 获取是否拿到logo的标志
	 * @return  返回int 
	 */
	public int getIsGetLogo() {
		return instance.isGetLogo;
	}

	/**
	 * 获取会话
	 * @return 会话
	 */
	public String getSkey() {
		return instance.skey;
	}
	
	/**
	 * 设置会话
	 */
	public void setSkey(String skey){
		instance.skey = skey;
	}
	
	/**
	 * 获取账户交易记录
	 */
	public List<HashMap<String, String>> getAccountTradeList() {
		// Returns the live list, so changes made by callers alter the stored records.
		return accountTradeList;
	}

	/**
	 * 追加交易记录数据
	 */
	public void setAccountTradeList(List<HashMap<String, String>> accountTradeList) {
		// Appends each page to the rows already held, e.g. two pages of 10 records give a list of
		// 20. A null field adopts the caller's list directly.
		if (instance.accountTradeList == null){
			instance.accountTradeList = accountTradeList;
		}
		else {
			instance.accountTradeList.addAll(accountTradeList);
		}
		APLog.i("TradeInfoCurrentPage", instance.accountTradeList.toString());
	}

	/**
	 * 获取展现交易记录的当前页
	 */
	public int getAccountTradeInfoCurrentPage() {
		APLog.i("TradeInfoCurrentPage", String.valueOf(instance.accountTradeInfoCurrentPage));
		return instance.accountTradeInfoCurrentPage;
	}

	/**
	 * 当前交易数据页数
	 * @param accountTradeInfoCurrentPage
	 */
	public void setAccountTradeInfoCurrentPage(
			int accountTradeInfoCurrentPage) {
		instance.accountTradeInfoCurrentPage = accountTradeInfoCurrentPage;
	}

	/**
	 * 清除之前存储的交易数据和页数
	 */
	public void clearAccountTradeInfoAndCurrentPage() {
		// A new empty list is created, so lists returned earlier by getAccountTradeList keep their
		// old rows.
		instance.accountTradeInfoCurrentPage = 1;
		instance.accountTradeList = new ArrayList<HashMap<String, String>>();
	}

	public void setAccessToken(String accessToken) {
		instance.accessToken = accessToken;
	}

	public String getAccessToken() {
		return instance.accessToken;
	}
}
