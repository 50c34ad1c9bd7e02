/*
 * Stores one mail message of one mailbox as a row in the inbox table, using the mailbox address
 * plus the uid as its identity. The nested converters turn the headers map, the addresses and the
 * attachment list into single text columns through the static helpers below. The map and the
 * attachments go through Gson JSON, and the addresses go through EmailAddress.toString joined with
 * ";". Null or empty values are written as "" and read back as empty containers or an empty
 * address, never as null. equals, hashCode and compareTo look only at addr and uid.
 */
package com.bramero.vwechat.mail.db;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.HashMap;
import java.util.Map;

import jodd.mail.EmailAddress;

public class InboxModel extends BaseModel implements Comparable<InboxModel> {

    /**
     * Auto-increment primary key; stays 0 until the table adapter writes back the row id after
     * insert.
     */
    public int _id;

    /**
     * Saved as JSON text through MapConverter; an empty or unreadable column reads back as an
     * empty HashMap.
     */
    public Map<String, String> headers;

    // 关联的邮箱地址
    public String addr;

    // 邮件在邮箱中的uid(邮箱内唯一)
    public long uid;


    /**
     * Saved via EmailAddress.toString; an empty column reads back as EmailAddress("", "") rather
     * than null.
     */
    public EmailAddress fromAddr;

    /**
     * Saved as the addresses' strings joined by ";", and the same holds for ccAddrs and bccAddrs.
     */
    public EmailAddress[] toAddrs;

    public EmailAddress[] ccAddrs;

    public EmailAddress[] bccAddrs;

    public int size;

    public String subject;

    public long sendTime;

    public long recvTime;

    /**
     * Int flag; the adapter reads it with default 0, as it does unread.
     */
    public int hasAttachment;

    public String mime;

    public String content;

    /**
     * Saved as a JSON array of Attachment objects through AttachmentsConverter.
     */
    public Attachment[] attachments;

    public int unread;


    public static class MapConverter extends TypeConverter<String, Map<String, String>> {
        @Override
        public String getDBValue(Map<String, String> model) {
            return mapToString(model);
        }

        @Override
        public Map<String, String> getModelValue(String string) {
            return stringToMap(string);
        }
    }

    /**
     * A null map and an empty map both give "", and a Gson failure also gives "", so all three
     * read back as an empty map.
     */
    public static String mapToString(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            try {
                Gson gson = new Gson();
                return gson.toJson(map);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static Map<String, String> stringToMap(String string) {
        if (string != null && !string.isEmpty()) {
            try {
                Gson gson = new Gson();

                // The anonymous TypeToken keeps the String,String type arguments, which a plain
                // Class literal would lose to erasure.
                return gson.fromJson(string, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
                return new HashMap<>();
            }
        } else {
            return new HashMap<>();
        }
    }

    // 单个EmailAddress
    public static class SEmailAddressConverter extends TypeConverter<String, EmailAddress> {
        @Override
        public String getDBValue(EmailAddress model) {
            return EmailAddrToString(model);
        }

        @Override
        public EmailAddress getModelValue(String string) {
            return StringToEmailAddr(string);
        }
    }

    public static class MEmailAddressConverter extends TypeConverter<String, EmailAddress[]> {
        @Override
        public String getDBValue(EmailAddress[] model) {
            return EmailAddrsToString(model);
        }

        @Override
        public EmailAddress[] getModelValue(String string) {
            return StringToEmailAddrs(string);
        }
    }

    public static class Attachment {
        /**
         * Computed once when the class loads; being static, Gson leaves it out of the JSON, so
         * only name, size, cid and path are stored.
         */
        public static final String BASE_PATH = Environment.getExternalStoragePublicDirectory("app") + "/jwt/attachments";
        public String name;
        public int size;
        public String cid;
        public String path;
    }

    public static class AttachmentsConverter extends TypeConverter<String, Attachment[]> {
        @Override
        public String getDBValue(Attachment[] model) {
            return attachmentsToString(model);
        }

        @Override
        public Attachment[] getModelValue(String string) {
            return stringToAttachments(string);
        }
    }

    public static String EmailAddrToString(EmailAddress addr) {
        if (addr == null) {
            return "";
        }
        return addr.toString();
    }

    /**
     * Null entries are skipped but the separator follows the index: [a, b] gives "a;b", while [a,
     * null] gives "a;", which String.split later reads as one piece.
     */
    public static String EmailAddrsToString(EmailAddress[] addrs) {
        if (addrs == null || addrs.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        int l = addrs.length;
        for (int i = 0; i < l; i++) {
            if (addrs[i] != null) {
                sb.append(addrs[i].toString());
                if (i < l - 1) {
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Empty or null input yields an address with empty parts instead of null, so readers of
     * fromAddr get a non-null object.
     */
    public static EmailAddress StringToEmailAddr(String str) {
        if (str == null || str.isEmpty()) {
            return new EmailAddress("", "");
        }
        return new EmailAddress(str);
    }

    public static EmailAddress[] StringToEmailAddrs(String str) {
        if (str == null || str.isEmpty()) {
            return new EmailAddress[0];
        }
        // split drops trailing empty pieces but keeps inner ones: "a;;b" gives three pieces, and
        // the empty middle slot stays null in the result.
        String[] seps = str.split(";");
        int l = seps.length;

        EmailAddress[] addrs = new EmailAddress[l];
        for (int i = 0; i < l; i++) {
            if (seps[i] != null && !seps[i].isEmpty()) {
                addrs[i] = new EmailAddress(seps[i]);
            }
        }
        return addrs;
    }

    public static String attachmentsToString(Attachment[] attachments) {
        if (attachments == null || attachments.length == 0) {
            return "";
        }
        try {
            Gson gson = new Gson();
            return gson.toJson(attachments);
        } catch (Exception e) {
            return "";
        }
    }

    public static Attachment[] stringToAttachments(String string) {
        if (string == null || string.isEmpty()) {
            return new Attachment[0];
        }
        try {
            Gson gson = new Gson();
            // Malformed JSON lands in the catch below and yields an empty array instead of
            // throwing.
            return gson.fromJson(string, Attachment[].class);
        } catch (Exception e) {
            return new Attachment[0];
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals an InboxModel.
        if (o == null || getClass() != o.getClass()) return false;

        InboxModel that = (InboxModel) o;
//        需要同时满足地址和uid才相等
        return addr != null ? addr.equals(that.addr) && (uid == that.uid) : uid == that.uid;

    }

    @Override
    public int hashCode() {
        int result = addr != null ? addr.hashCode() : 0;
        // Folds the 64-bit uid into 32 bits the same way Long.hashCode does, so rows equal by addr
        // and uid hash alike.
        result = 31 * result + (int) (uid ^ (uid >>> 32));
        return result;
    }

    //    addr按照字符串序排列,uid按照降序
    @Override
    public int compareTo(InboxModel another) {
        // A positive result ranks this after a null or incomplete other, so such entries go to the
        // front of an ascending sort.
        if (another == null || another.addr == null || another.uid == 0) {
            return 1;
        }
        int res = 0;
        if (addr != null) {
            res = addr.compareTo(another.addr);
            if (res != 0) {
                return res;
            }
        }
        // Other minus this gives the descending order: uid 5 against another's 9 yields 4, so the
        // newer uid 9 sorts first.
        return (int) (another.uid - uid);
    }

}
