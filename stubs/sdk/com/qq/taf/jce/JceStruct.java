// Stand-in for the serialization runtime's JceStruct: a struct that writes and reads its fields by tag.
package com.qq.taf.jce;

public abstract class JceStruct implements java.io.Serializable, Cloneable {

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	public void display(StringBuilder sb, int level) {
	}

	public String className() {
		return getClass().getName();
	}

	public byte[] toByteArray() {
		JceOutputStream os = new JceOutputStream();
		writeTo(os);
		return os.toByteArray();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		display(sb, 0);
		return sb.toString();
	}
}
