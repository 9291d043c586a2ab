package com.vallaBex;

/**
 * Plain data holder with public mutable fields and no checks on their values.
 */
public class APAcctountInfo {
	public String m_account;			// 用户账号
	public int m_version;				// 客户端版本号
	public boolean m_autoLogin;			// 是否自动登陆
	public boolean m_savePwd;			// 是否保存密码
	public String m_pwd;				// 用户密码
	public String m_name;				// 用户昵称
	public long m_loginTime;
}
