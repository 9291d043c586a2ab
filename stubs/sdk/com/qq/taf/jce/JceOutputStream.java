// Stand-in for the serialization runtime's writer. Own tag/value encoding: a head byte holds the
// type (low 4 bits) and the tag (high 4 bits; 15 means the tag follows in the next byte), then the value.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
	static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING = 6, MAP = 7,
			LIST = 8, STRUCT_BEGIN = 9, STRUCT_END = 10, BYTES = 11;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

	void writeHead(int type, int tag) {
		try {
			if (tag < 15) {
				out.writeByte((tag << 4) | type);
			} else {
				out.writeByte(0xF0 | type);
				out.writeByte(tag);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(boolean v, int tag) {
		write((byte) (v ? 1 : 0), tag);
	}

	public void write(byte v, int tag) {
		writeHead(BYTE, tag);
		bytes.write(v);
	}

	public void write(short v, int tag) {
		writeHead(SHORT, tag);
		try {
			out.writeShort(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This always writes four bytes under the INT type. The real library writes the smallest type
	 * that holds the value, and gives zero a head with no payload, so lengths differ from real
	 * output.
	 */
	public void write(int v, int tag) {
		writeHead(INT, tag);
		try {
			out.writeInt(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(long v, int tag) {
		writeHead(LONG, tag);
		try {
			out.writeLong(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(float v, int tag) {
		writeHead(FLOAT, tag);
		try {
			out.writeFloat(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(double v, int tag) {
		writeHead(DOUBLE, tag);
		try {
			out.writeDouble(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(String v, int tag) {
		if (v == null) {
			return;
		}
		byte[] b = v.getBytes(StandardCharsets.UTF_8);
		writeHead(STRING, tag);
		writeBlock(b);
	}

	public void write(byte[] v, int tag) {
		if (v == null) {
			return;
		}
		writeHead(BYTES, tag);
		writeBlock(v);
	}

	private void writeBlock(byte[] b) {
		try {
			out.writeInt(b.length);
			out.write(b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void writeCount(int n) {
		try {
			out.writeInt(n);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(JceStruct v, int tag) {
		if (v == null) {
			return;
		}
		writeHead(STRUCT_BEGIN, tag);
		v.writeTo(this);
		writeHead(STRUCT_END, 0);
	}

	public <T> void write(Collection<T> v, int tag) {
		if (v == null) {
			return;
		}
		writeHead(LIST, tag);
		writeCount(v.size());
		for (T item : v) {
			write(item, 0);
		}
	}

	public <K, V> void write(Map<K, V> v, int tag) {
		if (v == null) {
			return;
		}
		writeHead(MAP, tag);
		writeCount(v.size());
		for (Map.Entry<K, V> e : v.entrySet()) {
			write(e.getKey(), 0);
			write(e.getValue(), 1);
		}
	}

	public void write(Object v, int tag) {
		if (v == null) {
			return;
		} else if (v instanceof Boolean) {
			write(((Boolean) v).booleanValue(), tag);
		} else if (v instanceof Byte) {
			write(((Byte) v).byteValue(), tag);
		} else if (v instanceof Short) {
			write(((Short) v).shortValue(), tag);
		} else if (v instanceof Integer) {
			write(((Integer) v).intValue(), tag);
		} else if (v instanceof Long) {
			write(((Long) v).longValue(), tag);
		} else if (v instanceof Float) {
			write(((Float) v).floatValue(), tag);
		} else if (v instanceof Double) {
			write(((Double) v).doubleValue(), tag);
		} else if (v instanceof String) {
			write((String) v, tag);
		} else if (v instanceof byte[]) {
			write((byte[]) v, tag);
		} else if (v instanceof JceStruct) {
			write((JceStruct) v, tag);
		} else if (v instanceof Collection) {
			write((Collection<?>) v, tag);
		} else if (v instanceof Map) {
			write((Map<?, ?>) v, tag);
		} else {
			throw new IllegalArgumentException("cannot write " + v.getClass());
		}
	}
}
