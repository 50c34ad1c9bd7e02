/*
 * Stores announcement pages as files in one folder on external storage and prunes them. writeHTML
 * saves a page, and deleteMoreGG reads the id and numeric version out of each file name and
 * deletes all but the highest version per id. DeleteFile removes the whole folder.
 */
package com.bramero.vwechat.ui.im.announcement.util;

import android.os.Environment;

import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The announcement pages kept on the device, one file "id_version.html" each, in V_WeChat/.HTML_INFO.
 */
public class GGUtil {

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "V_WeChat/.HTML_INFO");
    }

    /** Writes the page; nothing is written when the folder can't be made. */
    public static void writeHTML(String fileName, String html) {
        try {
            // A null page is written as an empty file; an IOException is printed and dropped, so
            // the caller gets no sign of failure.
            FileUtils.writeStringToFile(new File(folder(), fileName), html == null ? "" : html, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Keeps only the newest version of each announcement. */
    public static void deleteMoreGG() {
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        Map<String, File> newest = new HashMap<String, File>();
        for (File file : files) {
            String name = file.getName();
            int sep = name.lastIndexOf('_');
            // Names without an underscore, or not ending in .html, are left on disk untouched.
            if (sep < 0 || !name.endsWith(".html")) {
                continue;
            }
            String id = name.substring(0, sep);
            File kept = newest.get(id);
            // Example: a_3.html and a_10.html compare as 3 < 10, so a_3.html is deleted whatever
            // order listFiles returns. On equal versions the file met later is deleted.
            if (kept == null || version(kept) < version(file)) {
                if (kept != null) {
                    kept.delete();
                }
                newest.put(id, file);
            } else {
                file.delete();
            }
        }
    }

    private static long version(File file) {
        String name = file.getName();
        try {
            // Takes the text between the last underscore and .html, so a_b_7.html gives 7. A
            // non-number such as a_x.html gives -1 and loses to any valid version.
            return Long.parseLong(name.substring(name.lastIndexOf('_') + 1, name.length() - ".html".length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Removes all kept pages. */
    public static void DeleteFile() {
        FileUtils.deleteQuietly(folder());
    }
}
