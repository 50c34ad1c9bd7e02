/*
 * Small file helpers: turn a path into a File, test whether a path is a directory, and total the
 * bytes of a file or of a whole directory tree by recursion.
 */
package com.bramero.vwechat.ui.im.util;

import java.io.File;

/**
 * <p>
 * 文件的些操做工
 * </p>
 */
public class CacheFileUtil {
    /**
     * 将文件路径转换文件
     * 
     */
    public File toFile(String path) {
        File file = new File(path);
        return file;
    }

    /**
     * 获取文件夹或文件的大小
     */
    public long getDirectorySize(File file) {

    long size = 0;

    // listFiles returns null for a plain file or when the folder cannot be read, and that case
    // returns the file's own length.
    File[] fileIndex = file.listFiles();

    if (fileIndex == null) {
        return file.length();
    }

    for (int i = 0; i < fileIndex.length; i++) {

    if (fileIndex[i].isDirectory()) {

        // Recursion adds the size of subfolders at any depth; the folders themselves add nothing.
        size = size + getDirectorySize(fileIndex[i]);

    } else {

        size = size + fileIndex[i].length();

    }

    }
    return size;
    }
    
    /**
     * False both for a plain file and for a path that does not exist.
     */
    public boolean isDirectory2(String path) {
        File dir = new File(path);
        return dir.isDirectory();
    }
}
