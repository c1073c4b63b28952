/*
 * Extracts every entry of a zip archive under a destination folder, streaming each file entry
 * straight from the ZipInputStream into its own output file. Entries are handled in archive order,
 * and each output file is closed before the next entry is read.
 */
package com.beldarel.bbreader.common;

import com.dradator.common.io.StreamToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipToolkit {

    /**
     * Unpacks the zip file into the destination folder, which is created when missing.
     */
    public static void decompress(File zipFile, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before any directory entry for its folder, so its parent
                // folders are created here.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    StreamToolkit.writeTo(zis, fos);
                } finally {
                    fos.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
