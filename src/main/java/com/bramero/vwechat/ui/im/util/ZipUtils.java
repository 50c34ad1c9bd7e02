/*
 * zipFiles writes a flat archive in which each regular file becomes one entry named by its bare
 * file name. unzip walks the entries in order, recreating folders and writing files under the
 * target folder, and throws an IOException at the first entry whose resolved path would leave that
 * folder.
 */
package com.bramero.vwechat.ui.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs files (each under its own name) into one zip file, and unpacks one into a folder.
 */
public class ZipUtils {
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Folders and missing paths are skipped, not recursed into. Two files with the
                // same name from different folders both map to that one entry name, and the zip
                // stream rejects the duplicate with an exception.
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    public static void unzip(File zipFile, String toDir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            String dirPath = new File(toDir).getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/out2 from passing the prefix
            // test for /data/out.
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(toDir, entry.getName());
                // The separator added here lets an entry that resolves to the folder itself pass,
                // while a name like ../x throws before anything is written.
                if (!(file.getCanonicalPath() + File.separator).startsWith(dirPath)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made before each file because a file entry can come without entries
                // for its folders.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
