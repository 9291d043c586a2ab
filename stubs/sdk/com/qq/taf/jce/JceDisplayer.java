// Stand-in for the serialization runtime's JceDisplayer: writes a struct's fields as indented text.
package com.qq.taf.jce;

public class JceDisplayer {
	private final StringBuilder sb;
	private final int level;

	public JceDisplayer(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	public JceDisplayer display(Object v, String name) {
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
		sb.append(name).append(": ");
		if (v instanceof byte[]) {
			sb.append(HexUtil.bytes2HexStr((byte[]) v));
		} else if (v instanceof JceStruct) {
			sb.append('\n');
			((JceStruct) v).display(sb, level + 1);
		} else {
			sb.append(v);
		}
		sb.append('\n');
		return this;
	}
}
