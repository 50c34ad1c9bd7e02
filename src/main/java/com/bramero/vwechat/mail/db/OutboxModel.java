/*
 * Persists one mail message as a DBFlow table row, storing composite fields as text through nested
 * TypeConverters. Single and multiple addresses are written with toString, and multiple ones are
 * joined by ';'; attachments and headers go through Gson as JSON. Each converter pairs a to-string
 * helper for writes with a parse helper for reads. Null or empty values are written as an empty
 * string and read back as a blank address, an empty array or an empty HashMap, and Gson exceptions
 * fall back the same way. equals and hashCode key on uid and addr, and compareTo orders by addr,
 * then by uid descending.
 */
package com.bramero.vwechat.mail.db;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.HashMap;
import java.util.Map;

import jodd.mail.EmailAddress;

@Table(database = MailDatabase.class)
public class OutboxModel extends BaseModel implements Comparable<OutboxModel> {
    /**
     * This is the local autoincrement row key; equality and ordering ignore it and use uid and
     * addr instead.
     */
    @PrimaryKey(autoincrement = true)
    public int _id;
    @Column
    public long uid;

    @Column
    public String addr;

    @Column
    public String content;

    @Column
    public String subject;

    @Column
    public long sendTime; // send time

    @Column(typeConverter = AttachmentsConverter.class)
    public Attachment[] attachments;

    @Column
    public int hasAttachment;

    @Column(typeConverter = SEmailAddressConverter.class)
    public EmailAddress fromAddr;

    @Column(typeConverter = MEmailAddressConverter.class)
    public EmailAddress[] ccAddrs;

    @Column(typeConverter = MEmailAddressConverter.class)
    public EmailAddress[] toAddrs;

    @Column(typeConverter = MEmailAddressConverter.class)
    public EmailAddress[] bccAddrs;

    // ----------------------------------------------------------------
    public static String EmailAddrToString(EmailAddress addr) {
        if (addr == null) {
            return "";
        }
        return addr.toString();
    }

    public static String EmailAddrsToString(EmailAddress[] addrs) {
        // A ';' follows each non-null entry whose index is not the last, so [a, b] gives "a;b",
        // matching the split in StringToEmailAddrs.
        if (addrs == null || addrs.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        final int length = addrs.length;
        for (int i = 0; i < length; i++) {
            if (addrs[i] != null) {
                builder.append(addrs[i].toString());
                if (i < length - 1) {
                    builder.append(";");
                }
            }
        }
        return builder.toString();
    }

    public static EmailAddress StringToEmailAddr(String addr) {
        // A null or empty column reads back as an address built from two empty strings rather than
        // null, so the fromAddr field is populated after every read.
        if (addr == null || addr.isEmpty()) {
            return new EmailAddress("", "");
        } else {
            return new EmailAddress(addr);
        }
    }

    public static EmailAddress[] StringToEmailAddrs(String addrs) {
        if (addrs == null || addrs.isEmpty()) {
            return new EmailAddress[0];
        } else {
            // split drops trailing empty pieces, so "a@x;" gives a one-element array, while
            // "a@x;;b@y" gives three slots with the empty middle one left null.
            String[] strings = addrs.split(";");
            EmailAddress[] addresses = new EmailAddress[strings.length];
            for (int i = 0; i < addresses.length; i++) {
                if (strings[i] != null && !strings[i].isEmpty()) {
                    addresses[i] = new EmailAddress(strings[i]);
                }
            }
            return addresses;
        }
    }

    public static class SEmailAddressConverter extends TypeConverter<String, EmailAddress> {
        @Override
        public String getDBValue(EmailAddress model) {
            return EmailAddrToString(model);
        }

        @Override
        public EmailAddress getModelValue(String data) {
            return StringToEmailAddr(data);
        }
    }

    public static class MEmailAddressConverter extends TypeConverter<String, EmailAddress[]> {
        @Override
        public String getDBValue(EmailAddress[] model) {
            return EmailAddrsToString(model);
        }

        @Override
        public EmailAddress[] getModelValue(String data) {
            return StringToEmailAddrs(data);
        }
    }
    // ----------------------------------------------------------------
    // attachments --------------------------------------------------------------

    public static String attachmentsToString(Attachment[] attachments) {
        // Both an empty array and a Gson exception store an empty string, which
        // stringToAttachments reads back as a zero-length array.
        if (attachments == null || attachments.length == 0) {
            return "";
        }
        String result;
        Gson gson = new Gson();
        try {
            result = gson.toJson(attachments);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static Attachment[] stringToAttachments(String data) {
        if (data == null || data.isEmpty()) {
            return new Attachment[0];
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(data, Attachment[].class);
        } catch (Exception e) {
            return new Attachment[0];
        }
    }

    public static class AttachmentsConverter extends TypeConverter<String, Attachment[]> {
        @Override
        public String getDBValue(Attachment[] model) {
            return attachmentsToString(model);
        }

        @Override
        public Attachment[] getModelValue(String data) {
            return stringToAttachments(data);
        }
    }

    public static class Attachment {
        /**
         * Evaluated once when the class loads: the public external storage directory named "app",
         * with "/jwt/attachments" appended to its path.
         */
        public final static String BASE_PATH = Environment.getExternalStoragePublicDirectory("app") + "/jwt/attachments";
        public int size;

        public String name;
        public String path;
        public String cid;
    }
    // attachments end --------------------------------------------------------------

    // headers --------------------------------------------------------------
    @Column(typeConverter = MapConverter.class)
    public Map<String, String> headers;

    public static String mapToString(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            // The same fallback as for attachments applies: an empty map or a Gson error stores
            // "", which stringToMap turns into a new empty HashMap.
            return "";
        }
        String result;
        Gson gson = new Gson();
        try {
            result = gson.toJson(headers);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static Map<String, String> stringToMap(String data) {
        if (data == null || data.isEmpty()) {
            return new HashMap<>();
        }
        Gson gson = new Gson();
        try {
            // The anonymous TypeToken subclass carries the generic Map<String, String> type, so
            // Gson builds a String-to-String map instead of inferring value types itself.
            return gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public static class MapConverter extends TypeConverter<String, Map<String, String>> {
        @Override
        public String getDBValue(Map<String, String> model) {
            return mapToString(model);
        }

        @Override
        public Map<String, String> getModelValue(String data) {
            return stringToMap(data);
        }
    }
    // headers end --------------------------------------------------------------
    @Column
    public int size;

    @Column
    public long recvTime;//recive time

    @Column
    public String mime;

    @Column
    public int unread;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OutboxModel model = (OutboxModel) o;

        // Equality rests on uid and addr alone; when this model's addr is null, any addr on the
        // other model is accepted.
        if (uid != model.uid) return false;
        return addr == null || addr.equals(model.addr);
    }

    @Override
    public int hashCode() {
        int result = addr != null ? addr.hashCode() : 0;
        // The 64-bit uid is folded into an int by XORing its high and low halves, the same scheme
        // as Long.hashCode.
        result = 31 * result + (int) (uid ^ (uid >>> 32));
        return result;
    }

    @Override
    public int compareTo(OutboxModel another) {
        // Returning 1 places this model after a null other model, or after one with a null addr or
        // a zero uid.
        if (another == null || another.addr == null || another.uid == 0) {
            return 1;
        }
        int result;
        if (this.addr != null) {
            // The address comparison runs only when this addr is non-null; otherwise the ordering
            // falls straight through to uid.
            result = this.addr.compareTo(another.addr);
            if (result != 0) {
                return result;
            }
        }
        // The reversed subtraction gives descending uid order: with this.uid 5 and another.uid 9
        // it yields 4, placing this after the higher uid.
        long uidDiff = another.uid - this.uid;
        return (int) uidDiff;

    }
}
