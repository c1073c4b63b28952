/*
 * Helpers for the BBK test harness: read a whole file into bytes and read a numeric index from a
 * file name.
 */
package com.pelmedex.bbk.TestSuite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class Toolkit {
	public static byte[] readAllToRaw(File f) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			// Reads in 10 KB chunks until read returns 0 or -1; both streams are closed in the
			// finally block, even when a read fails.
			byte[] buf = new byte[1024 * 10];
			int nReaded = -1;
			while ((nReaded = fis.read(buf)) > 0) {
				bos.write(buf, 0, nReaded);
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			bos.close();
		}

		return bos.toByteArray();
	}
	
	public static int parseIndexByFileName(String filename) {
		int i = 0;
		try {
			// "12_Title.txt" gives 12; with no underscore, indexOf returns -1 and substring
			// throws, so the result is 0, as it is for a non-numeric prefix.
			int pos = filename.indexOf("_");
			String index = filename.substring(0, pos);
			i = Integer.parseInt(index);
		} catch (Exception ex) {
		}
		return i;
	}
}
