/*
 * Maps file extensions and a few special entries to drawable resource ids for a file browser.
 * getIconResId lowercases the text after the last dot of a path and looks it up, falling back to
 * the unknown icon.
 */
package com.bramero.vwechat.ui.im.util;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.file.OpenFileDialog;

import java.util.HashMap;
import java.util.Map;

public class FileIconUtils {

    /**
     * Builds a new map on every call, so each icon lookup also allocates and fills the map.
     */
    public static Map getIconMap() {
        Map map = new HashMap();
        map.put(OpenFileDialog.ROOT, R.drawable.filelook_root);
        map.put("..", R.drawable.filelook_folder_up);
        map.put(".", R.drawable.filelook_folder);
        // The empty key holds the fallback icon that is used for any unlisted extension.
        map.put("", R.drawable.filelook_icon_unknow);
        map.put("wav", R.drawable.filelook_icon_mp3);
        map.put("mp3", R.drawable.filelook_icon_mp3);
        map.put("txt", R.drawable.filelook_icon_txt);
        map.put("doc", R.drawable.filelook_icon_doc);
        map.put("docx", R.drawable.filelook_icon_doc);
        map.put("apk", R.drawable.filelook_icon_apk);
        map.put("jpg", R.drawable.filelook_icon_jpg);
        map.put("xls", R.drawable.filelook_icon_xls);
        map.put("ppt", R.drawable.filelook_icon_ppt);
        map.put("pdf", R.drawable.filelook_icon_pdf);
        map.put("png", R.drawable.filelook_icon_jpg);
        map.put("zip", R.drawable.filelook_icon_zip);
        map.put("mp4", R.drawable.filelook_icon_video);
        map.put("avi", R.drawable.filelook_icon_video);
        map.put("3gp", R.drawable.filelook_icon_video);
        map.put("JPEG", R.drawable.filelook_icon_jpg);
        map.put("html", R.drawable.filelook_icon_html);
        return map;
    }

    /**
     * Example: "Report.DOCX" gives "docx" and the doc icon, while "archive.rar" is not listed and
     * gets the unknown icon.
     */
    public static int getIconResId(String mPath) {
        Map mIconMap = getIconMap();
        // A null path throws here, because getExtension dereferences it.
        String ext = getExtension(mPath).toLowerCase();
        int id = 0;
        if (mIconMap == null)
            id = 0;
        else {
            if (mIconMap.containsKey(ext))
                id = (Integer) mIconMap.get(ext);
            else if (mIconMap.containsKey(""))
                id = (Integer) mIconMap.get("");
        }
        return id;
    }

    /**
     * Without a dot, the whole path is returned as the extension, which normally misses the map
     * and gets the unknown icon.
     */
    private static String getExtension(String mPath) {
        int sep = mPath.lastIndexOf('.');
        String ext = mPath;
        if (sep >= 0) {
            ext = mPath.substring(sep + 1);
        }
        return ext;
    }
}
