/*
 * Converts between strings of decimal digits and packed bytes that hold one digit per 4-bit half.
 * encPress packs two characters into one byte. The three unpacking methods split each byte back
 * into its high and low halves and append each half as a decimal number. decPress and deBytePress
 * have identical bodies and skip the first five bytes, while deFirstByte reads only the first six.
 */
package com.vallaBex.tool;

/**
 * 压缩转换
 */
public class APComPress {
	/**
	 * 压缩的方法：每两个数字字符合并为一个字节，比如 "8550" --> 0x85 0x50
	 * @param src 压缩前字符串
	 * @return  压缩后字节数组
	 */
	public static byte[] encPress(String src) {
        // getBytes uses the platform charset, and digit characters encode to single bytes there,
        // so each digit is one entry.
        byte[] tmp = src.getBytes();
        byte[] ret = new byte[tmp.length / 2];
        byte cFirst, cSecond;
        int j = 0;
        // With an odd length, the last character is dropped. For example, "855" packs to just
        // 0x85.
        for (int i = 0; i < tmp.length / 2; i++) {       
            // Subtracting 48 ('0') gives the digit value. For "85", the high half is 8<<4 = 0x80
            // and the low half is 5, so the byte is 0x85.
            cFirst = (byte)(((tmp[i * 2]) - 48) << 4);       
            cSecond = (byte)((tmp[i * 2 + 1]) - 48);
            ret[j] = (byte)(cFirst | cSecond);        
            j += 1;
        }
        return ret;
    }
	
	/**
	 * 拆解的方法，从第5个字节开始拆解
	 * @param src 拆解前字节数组
	 * @return 拆解后字符串
	 */
	public static String decPress(byte[] src){
		byte mask = 0x0F;
		byte frontCp, backCp;
		StringBuffer  buf = new StringBuffer();
        // Bytes 0 to 4 are skipped, so an array of five bytes or fewer yields an empty string.
        for (int i = 5;i<src.length; i++) {
            // 取出前4位目标
            frontCp = (byte)((src[i] >> 4) & mask);
            //取出后4位目标
            backCp= (byte)(src[i] & mask);
    		
            // append(byte) writes the number in decimal, so a half holding 0x0A appends "10"
            // rather than one character.
            buf.append(frontCp);
            buf.append(backCp);
		}
       return buf.toString();
	}

	// 拆解前6个字节
	public static String deFirstByte(byte[] src){
		byte mask = 0x0F;
		byte frontCp, backCp;
		StringBuffer  buf = new StringBuffer();
        // The loop always reads indexes 0 to 5, so an array shorter than six bytes throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0;i<6; i++) {
            // 取出前4位目标
            frontCp = (byte)((src[i] >> 4) & mask);
            //取出后4位目标
            backCp= (byte)(src[i] & mask);
    		
            buf.append(frontCp);
            buf.append(backCp);
		}
       return buf.toString();
	}
	
	// 从第5个字节开始拆解
	public static String deBytePress(byte[] src) {
		byte mask = 0x0F;
		byte frontCp, backCp;
		StringBuffer  buf = new StringBuffer();
        // Same unpacking as decPress. The & mask after >> 4 removes sign extension: 0x85 is -123
        // as a byte, >> 4 gives -8, and & 0x0F gives 8.
        for (int i = 5;i<src.length; i++) {
            // 取出前4位目标
            frontCp = (byte)((src[i] >> 4) & mask);
            //取出后4位目标
            backCp= (byte)(src[i] & mask);
    		
            buf.append(frontCp);
            buf.append(backCp);
		}
       return buf.toString();
	}
}
