/*
 * Turns each put into a file in one folder per store, named from the key, and each get back into a
 * value from that file. Every typed put turns its value into bytes, and write prefixes an expiry
 * time. Every typed get uses read, which drops and deletes a value whose expiry has passed. Each
 * folder has exactly one instance, so the synchronized write, read and remove of that instance do
 * not interleave on the same files.
 */
package com.bramero.vwechat.netty.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bramero.vwechat.VWeChatApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The app's key-value store on disk: the settings and login state (get(context)) and, kept apart from
 * the cache folder, the pictures and data of get(context, true). A value put with a save time (seconds)
 * reads as missing once that time is past.
 */
public class ACache {
    /**
     * One instance per folder path, shared by every caller, so two requests for the same store get
     * the same object and the same lock.
     */
    private static final Map<String, ACache> caches = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder at once; write creates it again in case it was removed afterwards,
        // for example when the cache folder is cleared.
        dir.mkdirs();
    }

    public static ACache get() {
        return get(VWeChatApplication.getInstance());
    }

    public static ACache create() {
        return get();
    }

    public static ACache get(Context context) {
        return get(context, false);
    }

    /** persistent: the store in the files folder, which clearing the cache folder leaves. */
    public static synchronized ACache get(Context context, boolean persistent) {
        // Prefers the application context, so that no activity is held on to through the shared
        // map.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = new File(persistent ? app.getFilesDir() : app.getCacheDir(), "ACache");
        // Keyed by the path, so get(ctx) and get(ctx, false) share one instance, while get(ctx,
        // true) has its own.
        ACache cache = caches.get(dir.getPath());
        if (cache == null) {
            cache = new ACache(dir);
            caches.put(dir.getPath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        put(key, value, 0);
    }

    public void put(String key, String value, int saveTime) {
        // A null value deletes the key instead of storing anything.
        write(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8), saveTime);
    }

    public void put(String key, Serializable value) {
        put(key, value, 0);
    }

    public void put(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // When serializing fails, the method returns before write, so any older value under the
        // key stays as it was.
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // writeObject(null) succeeds, and the null check then turns the put into a removal, as the
        // String put does.
        write(key, value == null ? null : out.toByteArray(), saveTime);
    }

    public void put(String key, Bitmap value) {
        put(key, value, 0);
    }

    public void put(String key, Bitmap value, int saveTime) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value != null) {
            // PNG is lossless, so the quality argument 100 has no effect; a stored bitmap comes
            // back with the same pixels.
            value.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        write(key, value == null ? null : out.toByteArray(), saveTime);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        // A value that fails to deserialize, for example because its class changed, yields null,
        // and the file is left in place.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    /**
     * Name = hex of key.hashCode() + "_" + the key with each character outside A-Z, a-z, 0-9, '_',
     * '.', '-' turned into '_', cut to 80 characters. "a b" and "a/b" both become "a_b", and only
     * the hash prefix tells their files apart.
     */
    private File file(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_")
                .substring(0, Math.min(key.length(), 80)));
    }

    /** The file: the time (ms) the value expires at, 0 for never, then the value's bytes. */
    private synchronized void write(String key, byte[] data, int saveTime) {
        if (data == null) {
            remove(key);
            return;
        }
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            // saveTime 60 gives now + 60000 ms. A saveTime of 0 or below writes 0, which read
            // treats as never expiring. The 1000L keeps the product in long arithmetic.
            out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expires = in.readLong();
            // The value expires strictly after its stored time. A file too short to hold the
            // 8-byte time throws here and reads as null.
            if (expires != 0 && expires < System.currentTimeMillis()) {
                // Closes the stream before deleting the file, so the file is not removed while it
                // is still open.
                in.close();
                file.delete();
                return null;
            }
            // Everything after the 8-byte expiry time is the value.
            return IOUtils.toByteArray(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
