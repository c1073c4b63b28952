/*
 * File helpers built on StreamToolkit that close every stream they open.
 */
package com.dradator.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileToolkit {

	public static void copyFile(String src, String dest) throws IOException {
		FileInputStream in = new FileInputStream(src);
		try {
			// Opened inside the input's try, so the input is still closed if creating the output
			// throws.
			FileOutputStream out = new FileOutputStream(dest);
			try {
				StreamToolkit.writeTo(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Deletes a file, or a folder with everything under it; a missing path is left alone. */
	public static void deleteAll(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// there. The results of delete are ignored.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		f.delete();
	}

	public static byte[] readFileToRaw(String path) throws IOException {
		return StreamToolkit.readRawFromFile(path);
	}
}
