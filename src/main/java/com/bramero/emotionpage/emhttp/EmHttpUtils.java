/*
 * Works through one shared instance with blocking HttpURLConnection calls, so it has to run off
 * Android's main thread. dealRequest builds an encrypted form with EmAESUtils, posts it to the
 * gateway address read from ACache, and decrypts the answer body with the same key. The download
 * methods write files into EmDataUtils' folders and report through a DownloadCallBack.
 */
package com.bramero.emotionpage.emhttp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The sticker packs' traffic: gateway requests (2401 pack list, 2402 one pack) to the sticker server
 * (under the app's server: {sysUrl}emotion/ncag/, in EmAESUtils' envelope), and downloads of pack zips
 * and pictures.
 */
public class EmHttpUtils {
    private static final EmHttpUtils instance = new EmHttpUtils();

    public static EmHttpUtils getInstance() {
        return instance;
    }

    private static String gatewayUrl() {
        // The gateway path is appended directly, e.g. a stored base ending in /api/ gives
        // .../api/emotion/ncag/.
        return ACache.get(VWeChatApplication.getApplication()).getAsString("sysUrl") + "emotion/ncag/";
    }

    /** Posts one gateway function; null when it could not be asked or answered. */
    public EmHttpResponse dealRequest(Map<String, String> param, String functionId) {
        Map<String, String> form = EmAESUtils.manageAesParams(param, functionId);
        // The key is taken out of the form, so it is used for decrypting but never posted.
        String key = form.remove(EmAESUtils.ASE_KEY);
        // An empty form means nothing could be built, so no request is made.
        if (form.isEmpty()) {
            return null;
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                // Fields are URL-encoded as UTF-8 and joined with &, with null values sent as
                // empty, e.g. a=1&b=x%26y.
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(gatewayUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            JSONObject answer = JSON.parseObject(new String(readAll(conn.getInputStream()), "UTF-8"));
            String encrypted = answer.getString("response_body");
            // A missing or empty body skips decryption; otherwise the URL-safe Base64 letters -
            // and _ are mapped back to + and / before decoding.
            String plain = encrypted == null || encrypted.isEmpty() ? ""
                    : EmAESUtils.decode(key, encrypted.replace('-', '+').replace('_', '/'));
            return new EmHttpResponse(answer.getString("response_code"), plain);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Downloads a pack's zip and unpacks its pictures into the pack's folder, telling the percent done. */
    public void downloadEmpkg(String pkgId, String url, DownloadCallBack callback) {
        // The zip goes beside the pack folder: .../emotion/7/../7.zip is .../emotion/7.zip, so the
        // folder only ever holds unpacked pictures.
        File zip = new File(EmDataUtils.getInstance().getEmPicPath(pkgId) + ".." + File.separator + pkgId + ".zip");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no length, in which case progress is not reported.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // Percent done from bytes read, e.g. 50000 of 200000 gives 25; computing in
                    // long keeps large files from overflowing.
                    callback.onDownloading(Integer.valueOf((int) (done * 100 / total)));
                }
            }
            out.close();
            in.close();
            String dir = EmDataUtils.getInstance().getEmPicPath(pkgId);
            ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(zip));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Only the last part of the entry's name is kept, so zipped subfolders are
                // flattened into the pack folder and equal names overwrite each other.
                File file = new File(dir, new File(entry.getName()).getName());
                if (entry.isDirectory()) {
                    continue;
                }
                OutputStream fo = new FileOutputStream(file);
                while ((n = zin.read(buffer)) > 0) {
                    fo.write(buffer, 0, n);
                }
                fo.close();
            }
            zin.close();
            zip.delete();
            callback.onSucceed(pkgId);
        } catch (IOException e) {
            zip.delete();
            // An IOException from downloading or unpacking reaches the callback as its message;
            // pictures already unpacked stay.
            callback.onFailure(e.getMessage());
        }
    }

    /** Saves each picture urls[i] as savePath + names[i]. */
    public void loadImageFromUrl(List<String> urls, String savePath, List<String> names, DownloadCallBack callback) {
        try {
            // Runs to the length of the shorter list; names pair with urls by index.
            for (int i = 0; i < urls.size() && i < names.size(); i++) {
                byte[] data = readAll(new URL(urls.get(i)).openStream());
                OutputStream out = new FileOutputStream(new File(savePath, names.get(i)));
                out.write(data);
                out.close();
            }
            callback.onSucceed(savePath);
        } catch (IOException e) {
            // The first failure stops the loop; files already saved remain, and onSucceed is not
            // called.
            callback.onFailure(e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Stops when read returns -1 or 0, then closes the given stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
