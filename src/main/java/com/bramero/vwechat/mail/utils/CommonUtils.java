/*
 * Static helpers for the mail screens: an MD5 hex digest, blank-text and address checks, date
 * text, reading a file as UTF-8, emptying a folder of decrypted temp files under the app cache,
 * tearing down a WebView and clearing its stored form and HTTP auth data, and a window screenshot.
 * The methods keep no state between calls. readDecryptedFile goes through readFile, and
 * clearDecryptedTempFiles works on the folder that decryptedTempDir names.
 */
package com.bramero.vwechat.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;

import com.bramero.vwechat.VWeChatApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static String md5(String text) {
        // String.valueOf turns null into the text "null", so md5(null) returns the digest of those
        // four letters and does not throw.
        return DigestUtils.md5Hex(String.valueOf(text));
    }

    public static boolean isEmpty(String text) {
        // Text of spaces only counts as empty, because it is trimmed first.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String formatDate(long time) {
        // The device's default time zone is used, so time 0 gives "1970-01-01 08:00" on a phone
        // set to UTC+8.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String readFile(String path) throws IOException {
        // The whole file is read into memory at once and decoded as UTF-8.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Reads a mail body kept in a file (the tables keep only its path). */
    public static String readDecryptedFile(String path) throws IOException {
        return readFile(path);
    }

    private static File decryptedTempDir() {
        return new File(VWeChatApplication.getApplication().getCacheDir(), "mail_decrypted");
    }

    public static void clearDecryptedTempFiles() {
        // listFiles returns null when the folder does not exist or cannot be read, hence the null
        // check; the result of each delete is ignored.
        File[] files = decryptedTempDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static void destroyWebView(ViewGroup webView) {
        if (webView == null) {
            return;
        }
        // The view is taken out of its parent before destroy, and a view with no ViewGroup parent
        // is skipped.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        if (webView instanceof android.webkit.WebView) {
            ((android.webkit.WebView) webView).destroy();
        }
    }

    public static void clearWebViewDatabases(Context context) {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }

    /** The activity's window as a bitmap, without the top offset pixels. */
    public static Bitmap captureScreen(Activity activity, float topOffset) {
        View view = activity.getWindow().getDecorView();
        // Before layout the sizes are 0, and createBitmap throws on a zero size, so each is raised
        // to at least 1.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));
        // Clamping keeps at least one row: with a height of 1920 and an offset of 75.6, top is 75
        // and 1845 rows are returned; an offset past the height leaves only the last row.
        int top = Math.min((int) topOffset, height - 1);
        return Bitmap.createBitmap(full, 0, top, width, height - top);
    }
}
