package Security.cnst;

//返回结果码
public interface RESULT_Succ {
	//返回正确
	public static int value = 0x0;
}
