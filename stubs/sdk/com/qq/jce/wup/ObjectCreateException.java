// Stand-in for the serialization runtime's ObjectCreateException: a value could not be decoded.
package com.qq.jce.wup;

public class ObjectCreateException extends RuntimeException {
	public ObjectCreateException(Throwable cause) {
		super(cause);
	}
}
