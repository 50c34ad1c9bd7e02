/*
 * Writes a list of files and folders into one zip archive, descending into folders recursively.
 * zipFiles opens the archive stream and calls zipFile once for each top-level item with an empty
 * base path. zipFile builds each entry name from the accumulated path, so a top-level folder keeps
 * its name as a prefix.
 */
package com.rennodor.library.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataUtils {
    private static final int BUFF_SIZE = 1024 * 1024; // 1M 读取或写入的缓冲

    /**
     * 压缩单个文件
     *
     * @param srcFile
     *            File 要压缩的文件
     * @param out
     *            ZipOutputStream zip输出流
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static void zipFile(File srcFile, ZipOutputStream out, String basePath)
            throws FileNotFoundException, IOException {
        // With an empty base the name is just the file name; otherwise the separator joins the
        // two, so base "v-crash-log" and file "a.db" give the entry "v-crash-log/a.db".
        String tmpFileName = basePath + (basePath.trim().length() == 0 ? "" : File.separator) + srcFile.getName();
        tmpFileName = new String(tmpFileName.getBytes("utf-8"), "utf-8");
        BufferedInputStream in = null;
        ZipEntry entry = null;
        byte[] tempByte;
        // A folder adds no entry of its own, so an empty folder leaves nothing in the archive.
        if (srcFile.isDirectory()) { // 文件夹 则递归
            File[] files = srcFile.listFiles();
            for (File f : files) {
                zipFile(f, out, tmpFileName);
            }
        } else { // 文件
            // The buffer is copied chunk by chunk into the current entry, which is closed before
            // the next putNextEntry.
            tempByte = new byte[BUFF_SIZE];
            in = new BufferedInputStream(new FileInputStream(srcFile), BUFF_SIZE);
            entry = new ZipEntry(tmpFileName);
            out.putNextEntry(entry);
            int len = 0;
            while ((len = in.read(tempByte)) != -1) {
                out.write(tempByte, 0, len);
            }
            in.close();
            out.flush();
            out.closeEntry();
        }
    }

    /**
     *
     * @param srcFileList 要压缩的文件列表 （如果是文件夹则级联压缩(包含其子文件夹及文件)）
     * @param zipFile 压缩包全路径名
     * @throws IOException
     */
    public static void zipFiles(Collection<File> srcFileList, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
        for (File srcFile : srcFileList) {
            zipFile(srcFile, out, "");
        }
        // Closing after the loop finishes the archive and releases the file.
        out.close();
    }
}
