package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The Class presence.<br>
 */
public class Presence implements Serializable {
    /**
     * Pres info type.<br>
     * note
     */
    public static final int TYPE_NOTE = 0;

    /**
     * Pres info type.<br>
     * nickname
     */
    public static final int TYPE_NICKNAME = 1;

    /**
     * Pres info type.<br>
     * homepage
     */
    public static final int TYPE_HOMEPAGE = 2;

    /**
     * Pres info type.<br>
     * SNS access information
     */
    public static final int TYPE_SNS_ACCESS_INFO = 3;

    /**
     * status.<br>
     * status of friend
     */
    public static final int TYPE_STATUS = 4;

    /**
     * Pres info type.<br>
     * photo
     */
    public static final int TYPE_PHOTO = 5;

    /**
     * Pres info type.<br>
     * note name
     */
    public static final int TYPE_NOTENAME = 7;

    /**
     * Pres info type.<br>
     * add buddy
     */
    public static final int TYPE_ADD_BUDDY = 10;

    /**
     * Pres info type.<br>
     * remove buddy
     */
    public static final int TYPE_RMV_BUDDY = 11;

    /**
     * Pres info type.<br>
     * get presence rules
     */
    public static final int TYPE_GET_PRE_RULES = 18;

    /**
     * Pres info type.<br>
     * modify presence rules
     */
    public static final int TYPE_MOD_PRE_RULES = 19;

    /**
     * Pres info type.<br>
     * delete presence rules
     */
    public static final int TYPE_DEL_PRE_RULES = 20;

    /**
     * Presence statuses.<br>
     * online
     */
    public static final int EN_STATUS_TYPE_ONLINE = 0;

    /**
     * Presence statuses.<br>
     * busy
     */
    public static final int EN_STATUS_TYPE_BUSY = 1;

    /**
     * Presence statuses.<br>
     * away
     */
    public static final int EN_STATUS_TYPE_AWAY = 2;

    /**
     * Presence statuses.<br>
     * calling
     */
    public static final int EN_STATUS_TYPE_CALLING = 3;

    /**
     * Presence statuses.<br>
     * offline
     */
    public static final int EN_STATUS_TYPE_OFFLINE = 4;

    /**
     * Presence statuses.<br>
     * meeting
     */
    public static final int EN_STATUS_TYPE_MEETING = 5;

    /**
     * Presence statuses.<br>
     * no disturbing
     */
    public static final int EN_STATUS_TYPE_NO_DISTURBING = 6;

    /**
     * Presence statuses.<br>
     * repast
     */
    public static final int EN_STATUS_TYPE_REPAST = 7;

    /**
     * Friendship status normal.<br>
     */
    public static final int EN_CAPQ_PRES_NORMAL = 0;
    
    /**
     * Friendship status pending.<br>
     */
    public static final int EN_CAPQ_PRES_PENDING = 1;
    
    /**
     * Friendship status active.<br>
     */
    public static final int EN_CAPQ_PRES_ACTIVE = 2;
    
    /**
     * Friendship status waiting.<br>
     */
    public static final int EN_CAPQ_PRES_WAITING = 3;
    
    /**
     * Friendship status deleting.<br>
     */
    public static final int EN_CAPQ_PRES_DELING = 4;
    
    /**
     * Friendship status blocked.<br>
     */
    public static final int EN_CAPQ_PRES_BLOCK = 5;
    
    /**
     * Friendship status buff.<br>
     */
    public static final int EN_CAPQ_PRES_BUFF = 255;

    /**
     * Pres rules info type.<br>
     * rule Uri
     */
    public static final int PRESENCE_RULES_LST_URI = 0;

    /**
     * Pres rules info type.<br>
     * rule ActPrivilege
     */
    public static final int PRESENCE_RULES_LST_ACT_PRIVILEDGE = 1;

    /**
     * Every value put here is a String, so getItemString and getItemBitmap cast without checks.
     * For photo items the value is a normalized number, not image data.
     */
    private HashMap<Integer, Object> items = new HashMap<Integer, Object>();

    private int friendRelation;

    /**
     * Sets the friend relationship status.<br>
     *
     * @param friendRelation the friend relationship status, see EN_CAPQ_PRES_***.
     */
    protected void setFriendRelation(int friendRelation) {
        this.friendRelation = friendRelation;
    }

    /**
     * Gets the friend relationship status.<br>
     *
     * @return Returns, see EN_CAPQ_PRES_***.
     */
    public int getFriendRelation() {
        return this.friendRelation;
    }

    /**
     * Gets the item string.<br>
     *
     * @param type Pres property type.
     *
     * @return The value of a string.
     */
    public String getItemString(int type) {
        // Returns null when no item of this type has been set.
        return (String) this.items.get(type);
    }

    /**
     * Gets the item Bitmap.<br>
     *
     * @param type Pres property type.
     * @param context Android context.
     *
     * @return The Bitmap.
     */
    public Bitmap getItemBitmap(int type, Context context) {
        // The stored value is a key into the capability presence table, and the matching entry
        // holds the photo path.
        String key = (String) items.get(type);
        if (key == null) {
            return null;
        }

        PresenceEntry temp = (PresenceEntry) CapabilityApi.getInstance(context).getPres().get(key);
        // A missing entry yields null instead of trying to decode.
        return temp == null ? null : decodePhoto(context, temp.photoPath);
    }

    /**
     * Gets photo by path.<br>
     *
     * @param context the context.
     * @param filetmp the filetmp.
     *
     * @return the photo by path.
     */
    private static Bitmap decodePhoto(Context context, String filetmp) {
        Bitmap bitmap = null;
        // A null, empty or whitespace-only path returns null without touching the file system.
        if (filetmp == null || filetmp.trim().equals("")) {
            return bitmap;
        }
        // Only the file name is kept and read from the app's files directory, e.g.
        // "/sdcard/x/p.jpg" becomes "<appPath>/files/p.jpg". With "> 0", a path whose only slash
        // is at index 0 is left unchanged.
        if (filetmp.lastIndexOf("/") > 0) {
            filetmp = filetmp.substring(filetmp.lastIndexOf("/") + 1);
        }
        String filename = FileUtils.getAppPath(context) + "/files/" + filetmp;
        LogApi.d("Contact_Presence", "getPhotoByPath filename:" + filetmp + ", newFilename:" + filename);
        try {
            // The important line stops bitmap being loaded into memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // First pass: with inJustDecodeBounds set, only the width and height are filled into
            // options.
            BitmapFactory.decodeFile(filename, options);
            // Must be cleared before the second decode, or that decode would also return no
            // pixels.
            options.inJustDecodeBounds = false;
            // Downsampling factor from the real size towards a 90x90 target, so large photos are
            // not fully loaded.
            options.inSampleSize = SysApi.BitmapUtils.calculateInSampleSize(options, 90, 90);
            // The file is opened again for the real decode, because the first pass read only the
            // bounds.
            FileInputStream fis = new FileInputStream(filename);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            LogApi.d("Contact_Presence", "getPhotoByPath bitmap " + bitmap);
        } catch (OutOfMemoryError e) {
            LogApi.e("Contact_Presence", "getPhotoByPath OutOfMemoryError Exception " + e.getMessage());
        } catch (FileNotFoundException e) {
            LogApi.e("Contact_Presence", "getPhotoByPath FileNotFoundException Exception " + e.getMessage());
        } catch (IOException e) {
            LogApi.e("Contact_Presence", "getPhotoByPath IOException Exception " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Set Pres info to HashMap.
     * @return return 0.
     */
    protected int setPresToHashMap(Integer array, String key) {
        items.put(array, key);
        // Always returns 0.
        return 0;
    }

    /**
     * Set Pres photo info to HashMap, keyed by the number's normalized uri.
     * @return return 0.
     */
    protected int setPresPhotoToHashMap(Integer array, String key) {
        // Spaces and hyphens are stripped before normalizing, e.g. "138 0013-8000" is passed on as
        // "13800138000". A null key throws NullPointerException here.
        String phone = SysApi.PhoneUtils.getOnlyUri(key.replaceAll(" ", "").replaceAll("-", ""));
        items.put(array, phone);
        return 0;
    }

}
