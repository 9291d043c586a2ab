/*
 * Holds one integer result code, 0x65, as an interface constant.
 */
package Security.cnst;

//返回结果码
public interface RESULT_Code {
	public static int value = 0x65;
}
