/*
 * Writes booleans and maps into a Parcel and reads them back in a length-prefixed layout. A map is
 * written as an int count, or -1 for null, followed by alternating key and value entries. Each
 * read method must be called in the same position and with the same key/value encoding as its
 * matching write; for example, the String map and the Parcelable-value map cannot be mixed. A null
 * parcel makes writes do nothing and reads return null or false.
 */
package com.rennodor.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * Written in place of the count for a null map, so that a null map reads back as null while an
     * empty map writes 0 and reads back as an empty map.
     */
    private static final int FLAG_NULL = -1;

    /**
     * 从包裹中读取结果
     *
     * @param parcel 包裹
     * @return 读取结果
     */
    public static boolean readBoolean(Parcel parcel) {
        // Only an int of exactly 1 reads as true; a null parcel gives false.
        return parcel != null && parcel.readInt() == 1;
    }

    /**
     * 从包裹中读取集合
     *
     * @param parcel 包裹
     * @return 读取的集合
     */
    public static Map<String, String> readMap(Parcel parcel) {
        if (parcel == null) {
            return null;
        }
        // Example: {"a"="b"} was written as 1, "a", "b", so this reads 1 and the loop runs once.
        int size = parcel.readInt();
        if (size == FLAG_NULL) {
            return null;
        }
        // The count is also the initial capacity; a negative count other than -1 makes the HashMap
        // constructor throw IllegalArgumentException.
        Map<String, String> ret = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            // A repeated key keeps the value read last.
            ret.put(key, value);
        }
        return ret;
    }

    /**
     * 从包裹中读取集合
     *
     * @param parcel      包裹
     * @param classLoader class加载器
     * @param <K>         可序列化数据
     * @param <V>         可序列化数据
     * @return 读取的集合
     */
    public static <K extends Parcelable, V extends Parcelable> Map<K, V> readParcelMap(Parcel parcel,
            ClassLoader classLoader) {
        if (parcel == null) {
            return null;
        }
        int size = parcel.readInt();
        if (size == FLAG_NULL) {
            return null;
        }
        Map<K, V> ret = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // Keys and values both use the same class loader, so it must be able to load both
            // classes.
            K key = parcel.readParcelable(classLoader);
            V value = parcel.readParcelable(classLoader);
            ret.put(key, value);
        }
        return ret;
    }

    /**
     * 保存布尔结果到状态里
     *
     * @param parcel 待写入的包裹
     * @param in     待写入的数据
     */
    public static void writeBoolean(Parcel parcel, boolean in) {
        if (parcel == null) {
            return;
        }
        // Encoded as 1 or 0 to match readBoolean.
        parcel.writeInt(in ? 1 : 0);
    }

    /**
     * 写集合到包裹里
     *
     * @param parcel 待写入的包裹
     * @param in     待写入的数据
     */
    public static void writeMap(Parcel parcel, Map<String, String> in) {
        if (parcel == null) {
            return;
        }
        if (in == null) {
            parcel.writeInt(FLAG_NULL);
            return;
        }
        // The count is written first so the reader knows how many pairs follow; pair order follows
        // the map's iteration order.
        int size = in.size();
        parcel.writeInt(size);
        for (Map.Entry<String, String> entry : in.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }

    /**
     * 写数据到状态里
     *
     * @param parcel 待写入的包裹
     * @param in     待写入的数据
     * @param flags  状态码
     * @param <K>    可序列化数据
     * @param <V>    可序列化数据
     */
    public static <K extends Parcelable, V extends Parcelable> void writeParcelMap(Parcel parcel,
            Map<K, V> in,
            int flags) {
        if (parcel == null) {
            return;
        }
        if (in == null) {
            parcel.writeInt(FLAG_NULL);
            return;
        }
        int size = in.size();
        parcel.writeInt(size);
        for (Map.Entry<K, V> entry : in.entrySet()) {
            // The same flags are passed for every key and value.
            parcel.writeParcelable(entry.getKey(), flags);
            parcel.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * 从包裹中读取集合
     *
     * @param parcel      包裹
     * @param classLoader class加载器
     * @param <V>         可序列化数据
     * @return 读取的集合
     */
    public static <V extends Parcelable> Map<String, V> readMap(Parcel parcel,
            ClassLoader classLoader) {
        if (parcel == null) {
            return null;
        }
        int size = parcel.readInt();
        if (size == FLAG_NULL) {
            return null;
        }
        Map<String, V> ret = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            V value = parcel.readParcelable(classLoader);
            ret.put(key, value);
        }
        return ret;
    }

    /**
     * 写数据到状态里
     *
     * @param parcel 待写入的包裹
     * @param in     待写入的数据
     * @param flags  状态码
     * @param <V>    可序列化数据
     */
    public static <V extends Parcelable> void writeMap(Parcel parcel, Map<String, V> in,
            int flags) {
        if (parcel == null) {
            return;
        }
        if (in == null) {
            parcel.writeInt(FLAG_NULL);
            return;
        }
        int size = in.size();
        parcel.writeInt(size);
        for (Map.Entry<String, V> entry : in.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeParcelable(entry.getValue(), flags);
        }
    }

}
