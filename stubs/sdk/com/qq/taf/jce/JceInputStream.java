// Stand-in for the serialization runtime's reader: reads what JceOutputStream wrote, by tag,
// with prototypes telling the type of lists, maps and structs.
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
	private final ByteBuffer buf;
	private int headType, headTag, headLen;

	public JceInputStream(byte[] data) {
		buf = ByteBuffer.wrap(data);
	}

	private void peekHead() {
		int b = buf.get(buf.position()) & 0xff;
		headType = b & 0x0f;
		headTag = b >> 4;
		headLen = 1;
		if (headTag == 15) {
			headTag = buf.get(buf.position() + 1) & 0xff;
			headLen = 2;
		}
	}

	// Moves to the field with this tag in the current struct; false when it is absent.
	private boolean skipToTag(int tag, boolean require) {
		while (buf.hasRemaining()) {
			peekHead();
			if (headType == JceOutputStream.STRUCT_END || headTag > tag) {
				break;
			}
			buf.position(buf.position() + headLen);
			if (headTag == tag) {
				return true;
			}
			skipField(headType);
		}
		if (require) {
			// A missing required field throws IllegalStateException in this stub, while the real
			// library throws its own JceDecodeException.
			throw new IllegalStateException("required field " + tag + " missing");
		}
		return false;
	}

	private void skipField(int type) {
		switch (type) {
		case JceOutputStream.BYTE: buf.get(); break;
		case JceOutputStream.SHORT: buf.getShort(); break;
		case JceOutputStream.INT: case JceOutputStream.FLOAT: buf.getInt(); break;
		case JceOutputStream.LONG: case JceOutputStream.DOUBLE: buf.getLong(); break;
		case JceOutputStream.STRING: case JceOutputStream.BYTES: buf.position(buf.position() + buf.getInt()); break;
		case JceOutputStream.LIST: {
			int n = buf.getInt();
			for (int i = 0; i < n; i++) {
				skipAny();
			}
			break;
		}
		case JceOutputStream.MAP: {
			int n = buf.getInt();
			for (int i = 0; i < n * 2; i++) {
				skipAny();
			}
			break;
		}
		case JceOutputStream.STRUCT_BEGIN: skipToStructEnd(); break;
		default: break;
		}
	}

	private void skipAny() {
		peekHead();
		buf.position(buf.position() + headLen);
		skipField(headType);
	}

	private void skipToStructEnd() {
		while (true) {
			peekHead();
			buf.position(buf.position() + headLen);
			if (headType == JceOutputStream.STRUCT_END) {
				return;
			}
			skipField(headType);
		}
	}

	private long readNumber() {
		switch (headType) {
		case JceOutputStream.BYTE: return buf.get();
		case JceOutputStream.SHORT: return buf.getShort();
		case JceOutputStream.INT: return buf.getInt();
		case JceOutputStream.LONG: return buf.getLong();
		default: throw new IllegalStateException("type " + headType + " is no number");
		}
	}

	public boolean read(boolean v, int tag, boolean require) {
		return skipToTag(tag, require) ? readNumber() != 0 : v;
	}

	public byte read(byte v, int tag, boolean require) {
		return skipToTag(tag, require) ? (byte) readNumber() : v;
	}

	public short read(short v, int tag, boolean require) {
		return skipToTag(tag, require) ? (short) readNumber() : v;
	}

	public int read(int v, int tag, boolean require) {
		return skipToTag(tag, require) ? (int) readNumber() : v;
	}

	public long read(long v, int tag, boolean require) {
		return skipToTag(tag, require) ? readNumber() : v;
	}

	public float read(float v, int tag, boolean require) {
		return skipToTag(tag, require) ? buf.getFloat() : v;
	}

	public double read(double v, int tag, boolean require) {
		return skipToTag(tag, require) ? buf.getDouble() : v;
	}

	public String readString(int tag, boolean require) {
		return skipToTag(tag, require) ? new String(readBlock(), StandardCharsets.UTF_8) : null;
	}

	public String read(String v, int tag, boolean require) {
		String s = readString(tag, require);
		return s == null ? v : s;
	}

	public byte[] read(byte[] v, int tag, boolean require) {
		return skipToTag(tag, require) ? readBlock() : v;
	}

	private byte[] readBlock() {
		byte[] b = new byte[buf.getInt()];
		buf.get(b);
		return b;
	}

	public JceStruct read(JceStruct proto, int tag, boolean require) {
		return skipToTag(tag, require) ? readStruct(proto) : null;
	}

	private JceStruct readStruct(JceStruct proto) {
		try {
			JceStruct s = proto.getClass().getDeclaredConstructor().newInstance();
			s.readFrom(this);
			skipToStructEnd();
			return s;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// Reads a list, map, struct, string, byte[] or number like the prototype.
	@SuppressWarnings("unchecked")
	public <T> Object read(T proto, int tag, boolean require) {
		if (!skipToTag(tag, require)) {
			return null;
		}
		return readValue(proto);
	}

	private Object readValue(Object proto) {
		switch (headType) {
		case JceOutputStream.STRING: return new String(readBlock(), StandardCharsets.UTF_8);
		case JceOutputStream.BYTES: return readBlock();
		case JceOutputStream.FLOAT: return buf.getFloat();
		case JceOutputStream.DOUBLE: return buf.getDouble();
		case JceOutputStream.STRUCT_BEGIN: return readStruct((JceStruct) proto);
		case JceOutputStream.LIST: {
			int n = buf.getInt();
			Object itemProto = proto instanceof List && !((List<?>) proto).isEmpty() ? ((List<?>) proto).get(0) : null;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < n; i++) {
				peekHead();
				buf.position(buf.position() + headLen);
				list.add(readValue(itemProto));
			}
			return list;
		}
		case JceOutputStream.MAP: {
			int n = buf.getInt();
			Map.Entry<?, ?> entry = proto instanceof Map && !((Map<?, ?>) proto).isEmpty()
					? ((Map<?, ?>) proto).entrySet().iterator().next() : null;
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (int i = 0; i < n; i++) {
				peekHead();
				buf.position(buf.position() + headLen);
				Object k = readValue(entry == null ? null : entry.getKey());
				peekHead();
				buf.position(buf.position() + headLen);
				map.put(k, readValue(entry == null ? null : entry.getValue()));
			}
			return map;
		}
		default: {
			long v = readNumber();
			if (proto instanceof Long) return v;
			if (proto instanceof Short) return (short) v;
			if (proto instanceof Byte) return (byte) v;
			if (proto instanceof Boolean) return v != 0;
			if (proto instanceof Integer || headType == JceOutputStream.INT) return (int) v;
			if (headType == JceOutputStream.LONG) return v;
			return headType == JceOutputStream.SHORT ? (Object) (short) v : (Object) (byte) v;
		}
		}
	}
}
