/*
 * Persists account credentials, per-uin signatures, a MAC value, area and server selections, and
 * province and operator values in separate SharedPreferences files. Each file is opened in private
 * mode on the Context held by the singleton. Every store method opens its file, writes through an
 * Editor and commits synchronously, and every getter reads back with a fixed default. Signatures
 * are keyed by the uin joined to the file's own name, so one file holds entries for many accounts.
 * The password is AES-encoded with APToolAES before storage, then decoded by getPwd and cut back
 * to its stored length.
 */
package com.vallaBex.dataManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APToolAES;

/**
 * 数据存储管理类
 * 
 */
public class APDataStorage {
	
	/**
	 * Shared instance, created lazily by shareInstance.
	 */
	private static APDataStorage instance = null;
	
	/**
	 * Static flag read by other classes; set back to true by storeAuthSig and by
	 * APPayUserData.clearLastUserData.
	 */
	public static boolean isNeedSearchAuthorize = true;
	
	public static boolean isAuthorized = false;
	
	/**
	 *  密码加解密使用的 Key
	 */
	private static final String PWDkey = "YOUR_AES_KEY_16B";
	
	
	/**
	 * Set only when the instance is first created and used for every preference file opened
	 * afterwards.
	 */
	private Context context = null;
	
	/**
	 * Once an instance exists the argument is ignored, so the Context from the first call stays in
	 * use for all later reads and writes.
	 */
	public static APDataStorage shareInstance(Context contxt)
	{
		if(instance != null)
		{
			return instance;
		}
		else
		{
			instance = new APDataStorage();
			instance.context = contxt;
			return instance;
		}
	}
	
	//--------------------------------account时使用-----------------------------------------//
	
	private static final String UIN = "uin";
	/**
	 * Keys below PWD_LEN are all stored in the ACCOUNTINFO file.
	 */
	private static final String PWD = "pwd";
	private static final String PWD_LEN = "PWDLEN";
	private static final String AUTOLOGIN_FLAG = "AUTOLOGIN";
	private static final String SAVEPWD_FLAG = "SAVEPWD";
	
	/**
	 * Serves both as the file name and as the key suffix, e.g. uin "123" is stored under
	 * "123mabsig".
	 */
	private static final String MABSIG="mabsig";
	
	
	private static final String AUTHSIG = "authsig";
	
	private static final String  RANDIDSIG = "randidsig";

	/**
	 * Serves as both the file name and the single key inside it.
	 */
	private static final String MACADDRESS = "mac";
	//----------------------------------------------------------------------------------//
	
	
	//---------------------------------数据的保存-------------------------------------------//
	
	
	private static final String  ACCOUNTINFO = "account";
	
	/**
	 *  存储uin、pwd、length、标志等、一个总体保存帐号的信息
	 * @param uin
	 * @param pwd
	 * @param isAutoLoginFlag
	 * @param isSavePwdFlag
	 * @param pwdLen
	 */
	public void storeAccountInfo(String uin,String pwd, boolean isAutoLoginFlag, boolean isSavePwdFlag,int pwdLen){
			// Nothing is written unless every step reaches commit, because all puts stay in the
			// Editor until then. A null uin or pwd throws at toString, is logged at debug level,
			// and leaves the stored account untouched.
			try 
			{
				SharedPreferences preference = context.getSharedPreferences(ACCOUNTINFO, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor  = preference.edit();
				// 自动登录标志、记录密码标志存起来
				editor.putBoolean(AUTOLOGIN_FLAG, isAutoLoginFlag);	
				editor.putBoolean(SAVEPWD_FLAG, isSavePwdFlag);
				editor.putString(UIN, uin.toString());
				// The plain length goes in PWD_LEN so that getPwd can trim the decoded text back
				// to the entered password.
				String encryPWD = APToolAES.doEncode(pwd.toString(), PWDkey);
				editor.putString(PWD, encryPWD);
				editor.putInt(PWD_LEN, pwdLen);
				
				 editor.commit();
			 }
			 catch(Exception e)
			 {
				 	APLog.d("storageInfo", String.valueOf(e));
			 }	
		}
		
	/**
	 * 存储临时签名
	 * 
	 * @param uin   :      账户对应的uin
	 * @param mbSig:临时签名
	 * 
	 */
	public void  storeMbSig(String uin,String mbSig) {
		try 
		{
			SharedPreferences preference = context.getSharedPreferences(MABSIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor  = preference.edit();
			// One file holds signatures for several accounts, each under its own uin-prefixed key.
			String key =uin+MABSIG;
			editor.putString(key, mbSig);
			editor.commit();
		 }
		 catch(Exception e)
		 {
			 	APLog.e("storageInfo", String.valueOf(e));
		 }	
		
	}
	
	/**
	 * 存储 authsig
	 * 
	 * @param uin  uin， 账号
	 * @param authsig  权限
	 * 
	 */
	public void  storeAuthSig(String uin,String authsig) {
		try 
		{
			SharedPreferences preference = context.getSharedPreferences(AUTHSIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor  = preference.edit();
			String key =uin+AUTHSIG;
			editor.putString(key, authsig);
			// Storing a new authsig marks that authorization must be looked up again.
			isNeedSearchAuthorize = true;
			editor.commit();
		 }
		 catch(Exception e)
		 {
			 	APLog.e("storeAuthSig", String.valueOf(e));
		 }	
	}

	/**
	 * 存储 mac 地址
	 * @param mac  mac 地址
	 * 
	 */
	public void  storeMac(String mac) {
		try 
		{
			SharedPreferences preference = context.getSharedPreferences(MACADDRESS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor  = preference.edit();
			// Only one MAC is kept; each call overwrites the previous value.
			editor.putString(MACADDRESS, mac);
			editor.commit();
		 }
		 catch(Exception e)
		 {
			 	APLog.e("storeMac", String.valueOf(e));
		 }		
	}
	
	/**
	 * 存储 randidsig
	 * 
	 * @param uin  uin， 账号
	 * @param randidsig  randidsig
	 * 
	 */
	public void  storeRandidSig(String uin,String randidsig) {
		try 
		{
			SharedPreferences preference = context.getSharedPreferences(RANDIDSIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor  = preference.edit();
			String key =uin+RANDIDSIG;
			editor.putString(key, randidsig);
			editor.commit();
		 }
		 catch(Exception e)
		 {
			 	APLog.e("storeRandidSig", String.valueOf(e));
		 }			
	}

	
	
	
	//---------------------------------数据的获取-------------------------------------------//
	
	
	public String getMbSig(String uin) {
		// The result is "" both when no signature was stored for this uin and when reading throws.
		String sig ="";
		try {	
			SharedPreferences preference = context.getSharedPreferences(MABSIG, Context.MODE_PRIVATE);
			String key =uin+MABSIG;
			sig = preference.getString(key, "");
			return sig;
		} catch (Exception e) {
			APLog.e("getMbSig", String.valueOf(e));
		}	
		return sig;
	}
	
	
	public String getMac(){
		String mac ="";
		try {
			SharedPreferences preference = context.getSharedPreferences(MACADDRESS, Context.MODE_PRIVATE);
			mac = preference.getString(MACADDRESS, "");
		} catch (Exception e) {
			APLog.e("getStoreMac", String.valueOf(e));
		}
		return mac;
	}
	
	public String getAuthSig(String uin) {
		String sig = "";
		try {
			SharedPreferences preference = context.getSharedPreferences(AUTHSIG, Context.MODE_PRIVATE);
			// Same key scheme as storeAuthSig, e.g. uin "123" reads "123authsig".
			String key =uin+AUTHSIG;
			sig = preference.getString(key, "");	
			return sig;
		} catch (Exception e) {
			e.printStackTrace();
			APLog.e("getAuthSig", String.valueOf(e));
		}

		return sig;
	}
	
	
	public String getRandid(String uin) {
		String sig ="";
		try {
			SharedPreferences preference = context.getSharedPreferences(RANDIDSIG, Context.MODE_PRIVATE);
			// Same key scheme as storeRandidSig, e.g. uin "123" reads "123randidsig".
			String key =uin+RANDIDSIG;
			sig = preference.getString(key, "");	
			return sig;
		} catch (Exception e) {
			e.printStackTrace();
			APLog.e("getRandid", String.valueOf(e));
		}
		return sig;
	}
	
//---------------------------------数据的清除-------------------------------------------//
	
	/**
	 * 清除保存的帐号信息
	 */
	public void clearAccountInfo()
	{
		// Removes every key in the account file: uin, encoded password, length and both flags.
		SharedPreferences preference = context.getSharedPreferences(ACCOUNTINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = preference.edit();
		if (editor != null) 
		{
			editor.clear();
			editor.commit();
		}
	}
	
	//---------------------------------登录时使用-------------------------------------------//
	
	/**
	 * 获取自动登录标志
	 * @return true or false
	 */
	public boolean getAutoLogin() // 自动登录标志
	{
		SharedPreferences preference = context.getSharedPreferences(ACCOUNTINFO, Context.MODE_PRIVATE);
		// false when no account has been stored or after clearAccountInfo.
		return preference.getBoolean(AUTOLOGIN_FLAG, false);
	}
	
	/**
	 * 获取记录密码标志
	 * 
	 * @return true or false
	 */
	public boolean getSaveFlag()// 记录密码标志
	{
		SharedPreferences preference = context.getSharedPreferences(ACCOUNTINFO, Context.MODE_PRIVATE);
		return preference.getBoolean(SAVEPWD_FLAG, false);
	}
	
	/**
	 * 获取密码长度
	 * @return 密码长度
	 */
	public int getPwdLen() // 密码长度
	{
		SharedPreferences preference = context.getSharedPreferences(ACCOUNTINFO, Context.MODE_PRIVATE);
		// 0 when nothing is stored, which makes getPwd return an empty string if decoding
		// succeeds.
		return preference.getInt(PWD_LEN, 0);
	}
	
	/**
	 * 获取密码
	 * @return 密码
	 */
	public String getPwd()
	{
		SharedPreferences preference = context.getSharedPreferences(ACCOUNTINFO, Context.MODE_PRIVATE);
		// "" when nothing is stored; the decode and trim steps below can then throw.
		String encryPWD =  preference.getString(PWD,"");
		// Stays null when decoding or trimming throws, so callers get null here rather than "".
		String srcPWD = null;
		try 
		{
			String rawPWD = APToolAES.doDecode(encryPWD, PWDkey);
			int lenPWD = preference.getInt(PWD_LEN, 0);
			// Keeps the first lenPWD characters, e.g. a stored length of 6 and 16 decoded
			// characters yields the first 6. A length larger than the decoded text throws and
			// leaves the result null.
			srcPWD =  rawPWD.substring(0, lenPWD);
		}
		catch(Exception e)
		{
			APLog.d("getPwd", String.valueOf(e));
		}
		
		return srcPWD;
	}
	
	/**
	 * 获取uin
	 * @return uin
	 */
	public String getUin(){
		SharedPreferences preference = context.getSharedPreferences(ACCOUNTINFO, Context.MODE_PRIVATE);
		return preference.getString(UIN, "");
	}
	
	//---------------------------data------------------------//
	
	public void clearData(String file)
	{
		// Removes every key in the named file.
		SharedPreferences preference = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = preference.edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * Generic string read from any preference file, returning "" for a missing key.
	 */
	public String getData(String file,String key){
		SharedPreferences preference = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return preference.getString(key, "");
	}
	
	/**
	 * Generic string write to any preference file, committed synchronously.
	 */
	public void storeData(String file,String key,String str){
		SharedPreferences preference = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString(key, str);
		editor.commit();
	}
	
	
	//---------------------------------区服、省份运营商------------------------//
	private static final String AREA_SERVER = "areaserver"; 
	private static final String PROVINCE= "prov";
	private static final String OPERATOR ="oper";
	/**
	 * Province and operator live in this separate file rather than in AREA_SERVER.
	 */
	private static final String OPERATORFILE_NAME = "operator";
	
	public void storeArea(String area){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("area", area);
		editor.commit();
	}
	public void storeServer(String server){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("server", server);
		editor.commit();
	}
	
	public void storeServiceCode(String serviceCode){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("serviceCode", serviceCode);
		editor.commit();
	}
	/**
	 * Stored as an int under "areaindex", separate from the "area" string.
	 */
	public void storeAreaIndex(int area){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putInt("areaindex", area);
		editor.commit();
	}
	public void storeServerIndex(int server){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putInt("serverindex", server);
		editor.commit();
	}

	public void storeGameZoneCode(String server){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("gamezone", server);
		editor.commit();
	}
	public String getGameZoneCode(){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		String gamezone = preference.getString("gamezone", "");
		// An unset or empty zone code is returned as "0" rather than "".
		if(gamezone == null || gamezone.length()<=0){
			gamezone = "0";
		}
		return gamezone;
	}
	public String getServer(){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		return preference.getString("server","");
	}
	public String getServiceCode(){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		return preference.getString("serviceCode","");
	}
	public String getArea(){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		return preference.getString("area","");
	}
	public int getServerIndex(){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		// Defaults to 1 when no server index has been stored, as does getAreaIndex.
		return preference.getInt("serverindex",1);
	}
	public int getAreaIndex(){
		SharedPreferences preference = context.getSharedPreferences(AREA_SERVER, Context.MODE_PRIVATE);
		return preference.getInt("areaindex",1);
	}
	public void storeProvinceOper(String prov,String oper){
		// Both values are written in one commit, so province and operator are replaced together.
		SharedPreferences preference = context.getSharedPreferences(OPERATORFILE_NAME, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString(PROVINCE, prov);
		editor.putString(OPERATOR, oper);
		editor.commit();
	}
	public String getProv(){
		SharedPreferences preference = context.getSharedPreferences(OPERATORFILE_NAME, Context.MODE_PRIVATE);
		return preference.getString(PROVINCE,"");
	}
	public String getOper(){
		SharedPreferences preference = context.getSharedPreferences(OPERATORFILE_NAME, Context.MODE_PRIVATE);
		return preference.getString(OPERATOR,"");
	}
}
