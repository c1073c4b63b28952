/*
 * Copies streams through an 8 KB buffer and reads or writes whole files as byte arrays.
 */
package com.dradator.common.io;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamToolkit {

	/** Copies the input to the output until the input ends; neither is closed. */
	public static void writeTo(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// The loop ends only when read returns -1. A read of 0 bytes writes nothing and the loop
		// continues.
		while ((n = in.read(buf)) >= 0) {
			out.write(buf, 0, n);
		}
		out.flush();
	}

	public static byte[] readRawFromFile(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole file is buffered in memory, so its size is bounded by the heap.
			writeTo(fis, bos);
			return bos.toByteArray();
		} finally {
			fis.close();
		}
	}

	public static void writeRawToFile(byte[] raw, String path) throws IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(raw);
		} finally {
			fos.close();
		}
	}
}
