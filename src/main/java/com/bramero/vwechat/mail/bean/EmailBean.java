/*
 * Holds one mail message (addresses, subject, body, flags, size, charset, path, and attachment
 * names with their sizes) and can be passed between Android components as a Parcelable. The sent
 * date is kept both as the raw sentdata string and as the millisecond time parsed from it,
 * accepting a numeric timestamp, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". Attachment names and sizes
 * live in two parallel lists that getAttachmentJson and parseAttachmentJson turn into, and back
 * from, a JSON array of name/size objects. Ordering uses the parsed send date when both messages
 * have one and the uid otherwise. The hash combines message id and uid.
 */
package com.bramero.vwechat.mail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * email实体类
 */
@NotProguard
public class EmailBean extends EmailBaseBean implements Parcelable {

    private static final long serialVersionUID = -2069967505578185154L;
    /**
     * The full date-time format is tried first, and DF2 (date only) is the fallback when it fails.
     */
    private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DF2 = new SimpleDateFormat("yyyy-MM-dd");
    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    /**
     * Raw sent date, either a millisecond timestamp or a dashed date string. time holds the value
     * parsed from it.
     */
    private String sentdata;
    private long   time;
    private String content;
    private String contentNoHtml;
    private boolean replysign;
    private boolean html;
    private boolean news;
    /**
     * Parallel to sizeList: the size for attachments.get(i) is sizeList.get(i), so sizeList must
     * be at least as long for getAttachmentJson.
     */
    private ArrayList<String> attachments;
    private ArrayList<Long> sizeList;
    private int size;
    private String charset;
    private String path;
    private int  savesource;
    public EmailBean() {
        attachments = new ArrayList<>();
        sizeList = new ArrayList<>();
    }

    /**
     * Copies the scalar fields and the ids of another bean, but attachments and sizeList start
     * empty rather than copied. A null source gives an empty bean.
     */
    public EmailBean(EmailBean email) {
        super();
        attachments = new ArrayList<>();
        sizeList = new ArrayList<>();
        if (email != null) {
            this.setUid(email.getUid());
            this.setMessageID(email.getMessageID());
            this.from = email.from;
            this.to = email.to;
            this.cc = email.cc;
            this.bcc = email.bcc;
            this.subject = email.subject;
            this.sentdata = email.sentdata;
            this.time = email.time;
            this.content = email.content;
            this.contentNoHtml = email.contentNoHtml;
            this.replysign = email.replysign;
            this.html = email.html;
            this.news = email.news;
            this.size = email.size;
            this.charset = email.charset;
            this.path = email.path;
            this.savesource = email.savesource;
        }
    }

    public int getSaveSource() {
        return savesource;
    }

    public void setSaveSource(int savesource) {
        this.savesource = savesource;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<Long> getSizeList() {
        return sizeList;
    }

    public void setSizeList(ArrayList<Long> sizeList) {
        this.sizeList = sizeList;
    }

    public int getSize() {
        return size;
    }

    public String getFormatSize() {
        return FileUtils.byteCountToDisplaySize(size);
    }

    public void setSize(int size) {
        this.size = size;
    }


    public String getFrom() {
        return from;
    }

    /**
     * Returns the text before '<', so "Name <addr>" gives "Name " with its trailing space. A value
     * starting with '<' gives the text between it and the last '>'. A value with no '<' is
     * returned whole, and null gives an empty string.
     */
    public String getFromName() {
        if (from == null) {
            return "";
        }
        int i = from.indexOf("<");
        if (i > 0) {
            return from.substring(0, i);
        } else if (i == 0) {
            return from.substring(1, from.lastIndexOf(">"));
        }
        return from;
    }

    /**
     * Takes the text between '<' and the first '>' only when '<' is not the first character;
     * otherwise the whole value is returned. Unlike getFromName, from must not be null here.
     */
    public String getFromEmail() {
        String emial;
        int i = from.indexOf("<");
        int j = from.indexOf(">");

        if (i > 0 && j > 0) {
            emial = from.substring(i + 1, j);
        } else {
            emial = from;
        }

        return emial;
    }

    public void setFrom(String from) {
        this.from = from;
    }


    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    /**
     * Splits a comma-separated list, skips blank entries, removes all quote marks and strips angle
     * brackets only from entries that begin with '<'. Entries are not trimmed, so a leading space
     * keeps the brackets. Example: "<x>,<y>" gives "x;\r\ny".
     */
    public String getFormat(String mail) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(mail)) {
            for (String data : mail.split(",")) {
                if (StringUtils.isEmpty(data) || StringUtils.isEmpty(data.trim())) {
                    continue;
                }
                data = data.replace("\"", "").replace("'", "");
                if (data.indexOf("<") == 0) {
                    data=data.replace("<", "").replace(">", "");
                }
                sb.append(data).append(";\r\n");
            }
            if (sb.length() > 0) {
                // The separator after the last entry is three characters (';', CR and LF), so this
                // leaves separators only between entries.
                sb.delete(sb.length() - 3, sb.length()); // 删除";\r\n"
            }
        }
        return sb.toString();
    }

    public void setCc(String cc) {
        this.cc = cc;
    }


    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSentdata() {
        return sentdata;
    }

    /**
     * Re-parses sentdata into time on every call, formats it with CommonUtils.formatDate, and cuts
     * the year plus the following character when the text starts with the current year. A null or
     * non-numeric dash-free value returns "未知". A dashed value failing both formats keeps the
     * earlier time.
     */
    public String getFormatDate() {
        if (sentdata == null || sentdata.indexOf("-") <= 0) {
            try {
                this.time = Long.parseLong(sentdata);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return "未知";
            }
        } else {
            try {
                this.time = DF.parse(sentdata).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    this.time = DF2.parse(sentdata).getTime();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        }

        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(System.currentTimeMillis());
        String text = CommonUtils.formatDate(time);

        int year = cl.get(Calendar.YEAR);
        String s = String.valueOf(year);
        if (text.startsWith(s)) {
            return text.substring(s.length() + 1).trim();
        }
        return text.trim();
    }

    public void setSentdata(String sentdata) {
        this.sentdata = sentdata;
        // A first dash at index 0, as in a negative number, also takes the numeric branch.
        // sentdata must not be null, and a non-numeric dash-free value sets time to 0.
        if (sentdata.indexOf("-") <= 0) {
            try {
                this.time = Long.parseLong(sentdata);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.time = 0;
            }
        } else {
            try {
                this.time = DF.parse(sentdata).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    this.time = DF2.parse(sentdata).getTime();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public long getTime() {
        return time;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        this.contentNoHtml = StringUtils.defaultIfEmpty(content);
    }

    public String getContentNoHtml() {
        return contentNoHtml;
    }

    public boolean isReplysign() {
        return replysign;
    }

    public void setReplysign(boolean replysign) {
        this.replysign = replysign;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public boolean isNews() {
        return news;
    }

    public void setNews(boolean news) {
        this.news = news;
    }


    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public ArrayList<String> getAttachments() {
        return attachments;
    }

    public boolean hasAttachments() {
        return !(attachments == null || attachments.isEmpty());
    }

    /**
     * The file lives in MailReceiver.getFileDir() and is named by the CommonUtils.md5 value of to
     * plus uid, an underscore, then the cleaned attachment name. That way equal attachment names
     * from different messages or recipients map to different files.
     */
    public String getAttachmentFilePath(int i) {
        return new File(MailReceiver.getFileDir(), CommonUtils.md5(to + getUid()) + "_" + toFileName(attachments.get(i))).getAbsolutePath(); // 附件的文件名缀md5消息的uid和to地址
    }

    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        // Replacing both slash kinds keeps an attachment name from adding directory levels to the
        // path.
        return name.replace('/', '_').replace('\\', '_');
    }

    public String getAttachmentJson() {
        JSONArray data;
        if (attachments != null && !attachments.isEmpty()) {
            data = new JSONArray();
            JSONObject obj;
            int size = attachments.size();
            for (int i = 0; i < size; i++) {
                String s = attachments.get(i);
                if (StringUtils.isEmpty(s)) { // 空名称以空格代替
                    s = "  ";
                }
                obj = new JSONObject();
                try {
                    obj.put("name", s);
                    // A sizeList shorter than attachments throws IndexOutOfBoundsException here,
                    // which the JSONException catch does not handle.
                    obj.put("size", sizeList.get(i));
                    data.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data instanceof JSONArray ? JSONArrayInstrumentation.toString(data) : data.toString();

        } else {
            return "";
        }
    }

    /**
     * Appends to the current lists rather than replacing them, and a missing size becomes 0. Each
     * array element must be an object, since a non-object makes optJSONObject return null before
     * optString is called on it.
     */
    public void parseAttachmentJson(String data) {
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONArray array = JSONArrayInstrumentation.init(data);
                JSONObject jsonObject;
                for (int i = 0, len = array.length(); i < len; i++) {
                    jsonObject = array.optJSONObject(i);
                    attachments.add(jsonObject.optString("name"));
                    sizeList.add(jsonObject.optLong("size", 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    /**
     * Compares parsed send times when both beans have one, else uids. Any exception, such as o not
     * being an EmailBean or a null sentdata or uid, is logged and the result is 0.
     */
    @Override
    public int compareTo(Object o) {
        int result = 0;
        try {
            if (getSendTime() == null || ((EmailBean)o).getSendTime() == null) {
                result = (getUid()).compareTo(((EmailBean)o).getUid());
            } else {
                result = getSendTime().compareTo(((EmailBean)o).getSendTime());
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }
        return result;
    }


    /**
     * Starts from 37 and folds in the message id, then the uid, as 37*h + s.hashCode(), skipping
     * either when null. Both null gives 37.
     */
    @Override
    public int hashCode() {
        int hash = getHashCode(getMessageID(), 37);
        return getHashCode(getUid(), hash);
    }

    /**
     * 获取邮件发送日期
     * @return
     */
    private Date getSendTime() {
        // Tries the date-time format, then date-only, then a millisecond timestamp, and returns
        // null only when all three fail to parse.
        try {
            return DF.parse(sentdata);
        } catch (ParseException e) {
            try {
                return DF2.parse(sentdata);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            // 再尝试解析成时间戳
            try {
                return new Date(Long.parseLong(sentdata));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private int getHashCode(String s, int i) {
        if (s != null) {
            i = ((i * 37) + s.hashCode());
        }
        return i;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel reads values back by position, so this order must match the Parcel constructor
     * exactly. savesource is neither written nor read, so it is 0 after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUid());
        dest.writeString(getMessageID());
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.cc);
        dest.writeString(this.bcc);
        dest.writeString(this.subject);
        dest.writeString(this.sentdata);
        dest.writeLong(this.time);
        dest.writeString(this.content);
        dest.writeString(this.contentNoHtml);
        dest.writeByte(this.replysign ? (byte) 1 : (byte) 0);
        dest.writeByte(this.html ? (byte) 1 : (byte) 0);
        dest.writeByte(this.news ? (byte) 1 : (byte) 0);
        dest.writeInt(this.size);
        dest.writeStringList(this.attachments);
        dest.writeList(this.sizeList);
        dest.writeString(this.charset);
        dest.writeString(this.path);
    }

    /**
     * Booleans come back from single bytes, nonzero meaning true. The empty lists made first are
     * replaced by the ones read below.
     */
    protected EmailBean(Parcel in) {
        attachments = new ArrayList<>();
        sizeList = new ArrayList<>();
        setUid(in.readString());
        setMessageID(in.readString());
        this.from = in.readString();
        this.to = in.readString();
        this.cc = in.readString();
        this.bcc = in.readString();
        this.subject = in.readString();
        this.sentdata = in.readString();
        this.time = in.readLong();
        this.content = in.readString();
        this.contentNoHtml = in.readString();
        this.replysign = in.readByte() != 0;
        this.html = in.readByte() != 0;
        this.news = in.readByte() != 0;
        this.size = in.readInt();
        this.attachments = in.createStringArrayList();
        this.sizeList = new ArrayList<>();
        // readList needs a class loader to rebuild the Long elements written by writeList.
        in.readList(this.sizeList, Long.class.getClassLoader());
        this.charset = in.readString();
        this.path = in.readString();
    }

    public static final Parcelable.Creator<EmailBean> CREATOR = new Parcelable.Creator<EmailBean>() {
        @Override
        public EmailBean createFromParcel(Parcel source) {
            return new EmailBean(source);
        }

        @Override
        public EmailBean[] newArray(int size) {
            return new EmailBean[size];
        }
    };
}
