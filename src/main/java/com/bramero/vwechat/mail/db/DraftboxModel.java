/*
 * Stores a mail draft as a DBFlow model whose address, attachment and header fields are flattened
 * to strings by the nested TypeConverters. Each converter delegates to a static helper pair:
 * address lists are joined with ";" and split back apart, while attachments and header maps
 * round-trip through Gson JSON. Null, empty or unparseable input becomes an empty string or an
 * empty container instead of an exception. Drafts are matched and ordered by addr and uid
 * together.
 */
package com.bramero.vwechat.mail.db;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import jodd.mail.EmailAddress;

public class DraftboxModel extends BaseModel implements Comparable<DraftboxModel> {
    public int _id;

    public long uid;

    public String addr;

    public EmailAddress fromAddr;

    public EmailAddress[] toAddrs;

    public EmailAddress[] ccAddrs;

    public EmailAddress[] bccAddrs;

    public String subject;

    public long sendTime;

    public long recvTime;

    public int hasAttachment;

    public Map<String, String> headers;

    public int unread;

    public int size;

    public String content;

    public String mime;

    public Attachment[] attachments;


    public static String EmailAddrToString(EmailAddress addr) {
        return addr == null ? "" : addr.toString();
    }

    /**
     * Null entries are skipped, and the separator depends on the index rather than on what was
     * appended; for example, {a, null, b} traces to "a", then ";", then nothing for null, then
     * "b", giving "a;b".
     */
    public static String EmailAddrsToString(EmailAddress[] emailAddrs) {
        if (emailAddrs == null || emailAddrs.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (int i = 0, count = emailAddrs.length; i < count; i++) {
            if (emailAddrs[i] != null) {
                builder.append(emailAddrs[i].toString());
                if (i < count - 1) builder.append(";");
            }
        }

        return builder.toString();
    }

    /**
     * An empty or null column yields an address with an empty name and an empty address, never
     * null, so callers can dereference fromAddr after loading.
     */
    public static EmailAddress StringToEmailAddr(String str) {
        return (str == null || str.isEmpty()) ? new EmailAddress("", "") : new EmailAddress(str);
    }

    public static EmailAddress[] StringToEmailAddrs(String str) {
        if (str == null || str.isEmpty()) return new EmailAddress[0];

        // Empty segments leave a null slot at their index, so "a;;b" loads as [a, null, b];
        // String.split drops trailing empty segments, so "a;" gives only [a].
        String[] addrs = str.split(";");
        EmailAddress[] emailAddrs = new EmailAddress[addrs.length];
        for (int i = 0, count = addrs.length; i < count; i++) {
            if (addrs[i] != null && !addrs[i].isEmpty())
                emailAddrs[i] = new EmailAddress(addrs[i]);
        }
        return emailAddrs;
    }

    public static String attachmentsToString(Attachment[] attachments) {
        if (attachments == null || attachments.length == 0) return "";
        // A serialization failure is swallowed and stored as "", which stringToAttachments reads
        // back as an empty array.
        try {
            return new Gson().toJson(attachments);
        } catch (Exception ex) {
            return "";
        }
    }

    public static String mapToString(Map<String, String> map) {
        if (map == null || map.isEmpty()) return "";
        try {
            // As with attachments, a failure is stored as "", which stringToMap turns back into an
            // empty HashMap.
            return new Gson().toJson(map);
        } catch (Exception ex) {
            return "";
        }
    }

    public static Attachment[] stringToAttachments(String str) {
        if (str == null || str.isEmpty()) {
            return new Attachment[0];
        }

        try {
            return new Gson().fromJson(str, Attachment[].class);
        } catch (Exception ex) {
        }
        return new Attachment[0];
    }

    public static Map<String, String> stringToMap(String str) {
        if (str == null || str.isEmpty()) return new HashMap<>();

        try {
            // The anonymous TypeToken subclass keeps the generic arguments at runtime, so Gson
            // builds a Map<String, String> rather than guessing the value types.
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            return new Gson().fromJson(str, type);
        } catch (Exception ex) {
            return new HashMap<>();
        }
    }

    /**
     * DBFlow calls getDBValue when saving a field and getModelValue when loading it; this
     * converter handles a single address stored in one text column.
     */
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

    /**
     * Handles the to, cc and bcc arrays as one ";"-separated column.
     */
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

    public static class Attachment {
        /**
         * Evaluated once, when Attachment is first loaded, from the public external-storage
         * directory named "app".
         */
        public static final String BASE_PATH = Environment.getExternalStoragePublicDirectory("app") + "/jwt/attachments";

        public String name;
        public String cid;
        public String path;
        public int size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DraftboxModel that = (DraftboxModel) o;

        // When this draft has no addr, only uid is compared, so a null-addr draft equals any draft
        // of the same class with the same uid.
        if (addr != null && !addr.equals(that.addr)) return false;
        return uid == that.uid;

    }

    @Override
    public int hashCode() {
        // A null addr hashes to 0, and the uid's high and low 32 bits are folded together, so
        // drafts that are equal by addr and uid get equal hashes.
        int result = addr != null ? addr.hashCode() : 0;
        result = 31 * result + (int) (uid ^ (uid >>> 32));
        return result;
    }

    @Override
    public int compareTo(DraftboxModel another) {
        // A null, an addr-less or a zero-uid draft ranks before any other draft; two such drafts tie.
        if (another == null || another.addr == null || another.uid == 0) return (addr == null || uid == 0) ? 0 : 1;
        if (addr == null || uid == 0) return -1;
        if (addr != null) {
            int cmp = addr.compareTo(another.addr);
            if (cmp != 0) return cmp;
        }
        // Within the same addr, a higher uid sorts first; with this uid 5 and another uid 9, the
        // result is 9 - 5 = 4, so this draft is placed after the other one.
        return (int) (another.uid - uid);
    }
}
