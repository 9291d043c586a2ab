package Security.cnst;

//返回结果码
public interface RESULT_Succ_Half {
	//返回正确一部分
	public static int value = 0xa;
}
