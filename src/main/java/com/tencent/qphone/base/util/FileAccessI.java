/*
 * Opens a file for reading and writing and seeks once to the given offset. Each later write then
 * continues sequentially from there. An I/O failure is logged and reported as 0 bytes written.
 */
package com.tencent.qphone.base.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 从指定位置写文件
 */
public class FileAccessI {
	private final RandomAccessFile file;

	public FileAccessI(String path, long pos) throws IOException {
		file = new RandomAccessFile(path, "rw");
		file.seek(pos);
	}

	public synchronized int write(byte[] b, int start, int len) {
		try {
			file.write(b, start, len);
			return len;
		} catch (IOException e) {
			QLog.e("FileAccessI", e.toString(), e);
			return 0;
		}
	}
}
