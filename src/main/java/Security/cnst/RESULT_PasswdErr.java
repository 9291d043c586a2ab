package Security.cnst;

//返回结果码
public interface RESULT_PasswdErr {
	//密码错误
	public static int value = 0xcb;
}
