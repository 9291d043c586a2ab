// Stand-in for the serialization runtime's JceUtil: value equality for the structs' equals.
package com.qq.taf.jce;

import java.util.Objects;

public class JceUtil {
	public static boolean equals(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}
}
