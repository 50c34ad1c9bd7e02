/*
 * Stores and reads draft emails in the tb_email_draftbox table of the database that
 * DatabaseService provides, with each row keyed by an account path in _id plus messageID and
 * savesource. Most calls fetch the database through getDatabase(), do their work, then ask the
 * service to close it, so the singleton and the db field are the state they share. Writes run in
 * one transaction and delete any matching row before inserting. Content and attachment JSON are
 * AES-encrypted on write, and on read the row's pwdType chooses the decryption key. Reads either
 * return EmailBean lists or, for paged loading, post each bean and a final count to a Handler.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.AESCipher;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton reached through getInstance(); every query filters on the _id column with the path
 * argument.
 */
public class DatabaseDraftboxService {

    // Key for records saved with pwdType 1; other records use MAIL_CODE_KEY
    private static final String EMAIL_INFO_PWD = "EMAIL_INFO_KEY_PLACEHOLDER";
    private static final String MAIL_CODE_KEY = "MAIL_CODE_KEY_PLACEHOLDER";

    /**
     * Source of the SQLiteDatabase; each method fetches a database from it and hands closing back
     * to it.
     */
    private DatabaseService service;
    /**
     * Set by getDatabase() at the start of each operation and used by that operation until it
     * calls closeDb().
     */
    private SQLiteDatabase db;
    /**
     * Created on the first getInstance() call and returned unchanged after that.
     */
    private static DatabaseDraftboxService instance;

    /**
     * Public and static, so one flag is shared by every caller; the paged queryEmailList sets it
     * to true once a page holds fewer than 10 drafts, and nothing in this class sets it back to
     * false.
     */
    public static boolean isEnding = false;
    /**
     * Number of drafts posted by the current paged query; it is reset at the start of each call
     * and reported in the final Handler message.
     */
    private int count;
    /**
     * queryEmailList(String) replaces this with a new list on each call, then fills and returns
     * it.
     */
    private ArrayList<EmailBean> emailBeans = new ArrayList<>();

    /**
     * Private, so getInstance() is the only way to get an instance; it only keeps a reference to
     * the DatabaseService singleton.
     */
    private DatabaseDraftboxService() {
        service = DatabaseService.getInstance();
    }

    /**
     * Null-tolerant, because a query can fail before any cursor is assigned.
     */
    private void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Closing goes through the service, which also supplied the database, rather than calling
     * db.close() here.
     */
    private void closeDb() {
        service.closeDb();
    }

    /**
     * 删除草稿邮件
     */
    private void deleteEmailList(String path, List<EmailBean> emails) {
        // A null list is ignored before the database is opened, so there is nothing to close.
        if (emails == null) {
            return;
        }
        getDatabase();
        // All deletes commit together; if any one throws, the exception is printed,
        // setTransactionSuccessful is skipped and endTransaction rolls back every delete in the
        // batch.
        db.beginTransaction();
        try {
            for (EmailBean mail : emails) {
                // A row matches only if all three of path, messageID and savesource are equal, so
                // a draft with the same messageID under another savesource is kept.
                db.delete("tb_email_draftbox", "_id=? and messageID=? and savesource=?", new String[]{path, mail.getMessageID(), String.valueOf(mail.getSaveSource())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        closeDb();
    }

    /**
     * Must run before any use of db; each public operation calls it again instead of caching a
     * database across calls.
     */
    private void getDatabase() {
        db = service.getDatabase();
    }

    public static DatabaseDraftboxService getInstance() {
        if (instance == null) {
            instance = new DatabaseDraftboxService();
        }
        return instance;
    }

    /**
     * 保存草稿邮件
     */
    private void insertEmailList(String path, List<EmailBean> emails) {
        // Same guard as deleteEmailList: a null list returns before the database is touched.
        if (emails == null) {
            return;
        }
        getDatabase();
        db.beginTransaction();
        try {
            for (EmailBean mail : emails) {
                // A fresh ContentValues for each draft, so no column value carries over from the
                // previous draft in the loop.
                ContentValues values = new ContentValues();
                values.put("_id", path);
                values.put("messageID", mail.getMessageID());
                values.put("fromBody", mail.getFrom());
                values.put("toBody", mail.getTo());
                values.put("bccBody", mail.getBcc());
                values.put("ccBody", mail.getCc());
                values.put("subject", mail.getSubject());
                // Content and attachment JSON are the only encrypted columns; addresses, subject
                // and the other fields are stored as given, which is what lets search() and the
                // list queries read them directly.
                values.put("content", AESCipher.encrypt(EMAIL_INFO_PWD, mail.getContent()));
                values.put("attachment", AESCipher.encrypt(EMAIL_INFO_PWD, mail.getAttachmentJson()));
                values.put("sentdata", mail.getSentdata());
                values.put("replysign", mail.isReplysign() ? 1 : 0);
                values.put("html", mail.isHtml() ? 1 : 0);
                values.put("news", mail.isNews() ? 1 : 0);
                values.put("size", mail.getSize());
                values.put("charset", mail.getCharset());
                // Marks the row as encrypted with EMAIL_INFO_PWD, so readers pick the same key
                // that was used for content and attachment.
                values.put("pwdType", 1);
                values.put("savesource", mail.getSaveSource());
                // Deleting the same (_id, messageID, savesource) row first makes the insert act as
                // a replace; if the list holds two drafts with the same triple, the later one is
                // the one left.
                db.delete("tb_email_draftbox", "_id=? and messageID=? and savesource=?", new String[]{path, mail.getMessageID(), String.valueOf(mail.getSaveSource())});
                db.insert("tb_email_draftbox", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        closeDb();
    }

    /**
     * 删除草稿邮件
     */
    public synchronized void deleteEmail(String path, EmailBean email) {
        if (email == null) {
            return;
        }
        // Wraps the single draft in a list so it reuses the transactional batch delete.
        List<EmailBean> emails = new ArrayList<>();
        emails.add(email);
        deleteEmailList(path, emails);
    }

    /**
     * 通过ID获取草稿内容
     */
    public EmailBean getEmailByID(String path, String messageID) {
        // The database and cursor are closed only inside the found-row branch below.
        getDatabase();
        Cursor cur = null;
        try {
            // Only the table and column names are formatted into the SQL; path and messageID are
            // bound as arguments. If rawQuery throws, cur stays null and the method returns a bean
            // with only messageID set.
            cur = db.rawQuery(String.format("select * from %s where %s=? and %s=? limit 0, 1 ", "tb_email_draftbox", "_id", "messageID"), new String[]{path, messageID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bean is always returned, even when no row matches, so callers get the requested
        // messageID and default values rather than null.
        EmailBean email = new EmailBean();
        email.setMessageID(messageID);
        if (cur != null && cur.moveToFirst()) {
            email.setBcc(cur.getString(cur.getColumnIndex("bccBody")));
            email.setCc(cur.getString(cur.getColumnIndex("ccBody")));
            email.setCharset(cur.getString(cur.getColumnIndex("charset")));
            email.setFrom(cur.getString(cur.getColumnIndex("fromBody")));
            email.setHtml(cur.getInt(cur.getColumnIndex("html")) == 1);
            email.setNews(cur.getInt(cur.getColumnIndex("news")) == 1);
            email.setReplysign(cur.getInt(cur.getColumnIndex("replysign")) == 1);
            email.setSentdata(cur.getString(cur.getColumnIndex("sentdata")));
            // The size is read back as text and parsed; on a non-numeric value the exception is
            // logged and the bean keeps its default size while the remaining fields are still
            // filled.
            try {
                email.setSize(Integer.parseInt(cur.getString(cur.getColumnIndex("size"))));
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().logException(e);
            }
            email.setSubject(cur.getString(cur.getColumnIndex("subject")));
            email.setTo(cur.getString(cur.getColumnIndex("toBody")));
            email.setSaveSource(cur.getInt(cur.getColumnIndex("savesource")));
            String attachment = cur.getString(cur.getColumnIndex("attachment"));
            int pwdType = cur.getInt(cur.getColumnIndex("pwdType"));

            // An empty attachment column is skipped entirely; otherwise pwdType 1 selects
            // EMAIL_INFO_PWD and any other value MAIL_CODE_KEY, and a decrypt or JSON failure is
            // printed, leaving the attachments unset while loading continues.
            if (!StringUtils.isEmpty(attachment)) {
                String pwd = "";
                if (pwdType == 1) {
                    pwd = EMAIL_INFO_PWD;
                } else {
                    pwd = MAIL_CODE_KEY;
                }
                try {
                    attachment = AESCipher.decrypt(pwd, attachment);
                    email.parseAttachmentJson(attachment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }// endif

            String content = cur.getString(cur.getColumnIndex("content"));
            String path1 = cur.getString(cur.getColumnIndex("pwdType"));
            try {
                if (!StringUtils.isEmpty(path1) && new File(path1).exists()) {
                    content = CommonUtils.readDecryptedFile(path1);
                } else {
                    // Stored content is decrypted with the same pwdType-based key choice as the
                    // attachment; empty content is set as read, and a failure skips setContent so
                    // the bean keeps its default content.
                    if (!StringUtils.isEmpty(content)) {
                        String pwd = "";
                        if (pwdType == 1) {
                            pwd = EMAIL_INFO_PWD;
                        } else {
                            pwd = MAIL_CODE_KEY;
                        }
                        content = AESCipher.decrypt(pwd, content);
                    }
                }
                email.setContent(content);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                cur.close();
                closeDb();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return email;

    }

    /**
     * 保存草稿邮件
     */
    public void insertEmail(String path, EmailBean email) {
        // A null draft returns at once; otherwise the single draft goes through the same
        // delete-then-insert transaction as a batch.
        if (email == null) {
            return;
        }
        List<EmailBean> emails = new ArrayList<>();
        emails.add(email);
        insertEmailList(path, emails);
    }

    /**
     * 获取草稿邮件
     */
    public List<EmailBean> queryAllEmailList(String path) {
        // Unlike getEmailByID, the finally block below closes both the cursor and the database on
        // every path, including the early return.
        getDatabase();
        Cursor cur = null;
        List<EmailBean> emails = new ArrayList<EmailBean>();
        try {
            String sql = "select * from tb_email_draftbox where _id=? order by sentdata desc  ";
            cur = db.rawQuery(sql, new String[]{path});
            // With no cursor the empty list is returned, and finally still runs closeDb().
            if (cur == null) {
                return emails;
            }
            // Column indexes are looked up once before the loop, so each row is read by position
            // instead of by name.
            int messageID = cur.getColumnIndex("messageID");
            int fromBody = cur.getColumnIndex("fromBody");
            int toBody = cur.getColumnIndex("toBody");
            int bccBody = cur.getColumnIndex("bccBody");
            int ccBody = cur.getColumnIndex("ccBody");
            int subject = cur.getColumnIndex("subject");
            int sentdata = cur.getColumnIndex("sentdata");
            int replysign = cur.getColumnIndex("replysign");
            int html = cur.getColumnIndex("html");
            int news = cur.getColumnIndex("news");
            int size = cur.getColumnIndex("size");
            int charset = cur.getColumnIndex("charset");
            int pwdType = cur.getColumnIndex("pwdType");
            int attachment = cur.getColumnIndex("attachment");
            int saveSource = cur.getColumnIndex("savesource");

            while (cur.moveToNext()) {
                String from = cur.getString(fromBody);
                String to = cur.getString(toBody);
                String bcc = cur.getString(bccBody);
                String cc = cur.getString(ccBody);
                String subjectResult = cur.getString(subject);
                String attachmentResult = cur.getString(attachment);
                int pwdTypeNum = cur.getInt(pwdType);
                EmailBean email = new EmailBean();
                email.setBcc(bcc);
                email.setCc(cc);
                email.setCharset(cur.getString(charset));
                email.setFrom(from);
                email.setHtml(cur.getInt(html) == 1);
                email.setNews(cur.getInt(news) == 1);
                email.setReplysign(cur.getInt(replysign) == 1);
                email.setMessageID(cur.getString(messageID));
                email.setSentdata(cur.getString(sentdata));
                // Here a non-numeric size is not caught per row: the exception leaves the loop
                // through the outer catch, and the list keeps only the drafts added before that
                // row.
                email.setSize(Integer.parseInt(cur.getString(size)));
                email.setSubject(subjectResult);
                email.setTo(to);
                email.setSaveSource(cur.getInt(saveSource));
                if (!StringUtils.isEmpty(attachmentResult)) {
                    String pwd = "";
                    if (pwdTypeNum == 1) {
                        pwd = EMAIL_INFO_PWD;
                    } else {
                        pwd = MAIL_CODE_KEY;
                    }
                    // A decrypt or attachment-parse failure also ends the whole loop through the
                    // outer catch rather than skipping just this draft.
                    attachmentResult = AESCipher.decrypt(pwd, attachmentResult);
                    email.parseAttachmentJson(attachmentResult);
                }
                emails.add(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cur);
            closeDb();
        }
        return emails;
    }

    /**
     * 获取草稿箱列表
     */
    public void queryEmailList(String path, int offset, Handler handler) {
        // Results are not returned; each draft is posted to the handler, so the caller's Handler
        // receives them.
        getDatabase();
        Cursor cursor = null;
        count = 0;
        try {
            // offset is a 1-based page number with 10 rows per page, newest sentdata first; offset
            // 1 gives limit 0, 10 and offset 3 gives limit 20, 10.
            String sql = "select * from tb_email_draftbox where _id=? order by sentdata desc limit " + (offset - 1) * 10 + ", 10";
            cursor = db.rawQuery(sql, new String[]{path});
            if (cursor == null) {
                return;
            }
            int messageID = cursor.getColumnIndex("messageID");
            int fromBody = cursor.getColumnIndex("fromBody");
            int toBody = cursor.getColumnIndex("toBody");
            int bccBody = cursor.getColumnIndex("bccBody");
            int ccBody = cursor.getColumnIndex("ccBody");
            int subject = cursor.getColumnIndex("subject");
            int sentdata = cursor.getColumnIndex("sentdata");
            int replysign = cursor.getColumnIndex("replysign");
            int html = cursor.getColumnIndex("html");
            int news = cursor.getColumnIndex("news");
            int size = cursor.getColumnIndex("size");
            int charset = cursor.getColumnIndex("charset");
            int pwdType = cursor.getColumnIndex("pwdType");
            int attachment = cursor.getColumnIndex("attachment");
            int saveSource = cursor.getColumnIndex("savesource");

            // Each draft is posted as soon as it is built, so the handler can receive some drafts
            // even if a later row throws.
            while (cursor.moveToNext()) {
                String from = cursor.getString(fromBody);
                String to = cursor.getString(toBody);
                String bcc = cursor.getString(bccBody);
                String cc = cursor.getString(ccBody);
                String subjectResult = cursor.getString(subject);
                String attachmentResult = cursor.getString(attachment);
                int pwdTypeNum = cursor.getInt(pwdType);
                EmailBean email = new EmailBean();
                email.setBcc(bcc);
                email.setCc(cc);
                email.setCharset(cursor.getString(charset));
                email.setFrom(from);
                email.setHtml(cursor.getInt(html) == 1);
                email.setNews(cursor.getInt(news) == 1);
                email.setReplysign(cursor.getInt(replysign) == 1);
                email.setMessageID(cursor.getString(messageID));
                email.setSentdata(cursor.getString(sentdata));
                email.setSize(Integer.parseInt(cursor.getString(size)));
                // A null subject becomes an empty string here, unlike the other list queries,
                // which pass it through unchanged.
                email.setSubject(subjectResult == null ? "" : subjectResult);
                email.setTo(to);
                email.setSaveSource(cursor.getInt(saveSource));
                if (!StringUtils.isEmpty(attachmentResult)) {
                    String pwd = "";
                    if (pwdTypeNum == 1) {
                        pwd = EMAIL_INFO_PWD;
                    } else {
                        pwd = MAIL_CODE_KEY;
                    }
                    attachmentResult = AESCipher.decrypt(pwd, attachmentResult);
                    email.parseAttachmentJson(attachmentResult);
                }
                // Message what 6 carries one EmailBean; count goes up only after the message is
                // sent.
                Message msg = new Message();
                msg.what = 6;
                msg.obj = email;
                handler.sendMessage(msg);
                count++;
            }
            // fewer than a full page of 10 means there are no more drafts
            if (count == 0 || count < 10) {
                isEnding = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sent from finally, so message 13 with the count arrives after every attempt,
            // including the no-cursor return (count 0) and after an exception, with the number of
            // drafts posted before it.
            Message msg = handler.obtainMessage(13);
            msg.obj = count;
            handler.sendMessage(msg);
            close(cursor);
            closeDb();
        }
    }

    /**
     * 是否存在草稿邮件
     */
    public boolean queryExistsEmail(String path, String mailsmark) {
        // Drafts match on path and messageID only; savesource is not part of this check.
        getDatabase();
        Cursor cur = null;
        try {
            String sql = "select * from tb_email_draftbox where _id=? and messageID=? limit 0,1";
            cur = db.rawQuery(sql, new String[]{path, mailsmark});
            if (cur == null) {
                return false;
            }
            // With limit 0,1 at most one row comes back, so a successful move means a draft
            // exists; finally closes both before the return value is used.
            if (cur.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cur);
            closeDb();
        }
        return false;
    }

    /**
     * 通过关键字查找对应草稿邮件
     */
    public List search(String key) {
        // Returns an empty list, never null, both for an empty key and when nothing matches.
        List<EmailBean> emails = new ArrayList<EmailBean>();
        if (StringUtils.isEmpty(key)) {
            return emails;
        }
        // Both the key and each field are lowercased, so matching ignores case; "Bob" matches a
        // from address of "BOB@host".
        key = key.toLowerCase();
        // 获取所有草稿箱
        List<EmailBean> emailLists = queryEmailList(MailConfigModel.getUserName());
        if (emailLists != null && !emailLists.isEmpty()) {
            for (EmailBean emailBean : emailLists) {
                // && binds tighter than ||, so each of from, to and subject is checked for
                // non-empty and then for the key; a draft is kept if any one of the three contains
                // it.
                if (StringUtils.isNotEmpty(emailBean.getFrom()) && emailBean.getFrom().toLowerCase().contains(key) || StringUtils.isNotEmpty(emailBean.getTo())
                        && emailBean.getTo().toLowerCase().contains(key) || StringUtils.isNotEmpty(emailBean.getSubject())
                        && emailBean.getSubject().toLowerCase().contains(key)) {

                    emails.add(emailBean);
                }
            }
        }
        return emails;
    }

    /**
     * Returns null when the query gives no cursor; otherwise returns the emailBeans list made by this call.
     */
    public ArrayList<EmailBean> queryEmailList(String path) {
        // A new list on each call, so a list returned by an earlier call is not changed by this
        // one.
        emailBeans = new ArrayList<>();
        getDatabase();
        Cursor cur = null;
        try {
            String sql = "select * from tb_email_draftbox where _id=? order by sentdata desc ";
            cur = db.rawQuery(sql, new String[]{path});
            // Here a missing cursor gives null rather than an empty list, and finally still closes
            // the database.
            if (cur == null) {
                return null;
            }
            int messageID = cur.getColumnIndex("messageID");
            int fromBody = cur.getColumnIndex("fromBody");
            int toBody = cur.getColumnIndex("toBody");
            int bccBody = cur.getColumnIndex("bccBody");
            int ccBody = cur.getColumnIndex("ccBody");
            int subject = cur.getColumnIndex("subject");
            int sentdata = cur.getColumnIndex("sentdata");
            int replysign = cur.getColumnIndex("replysign");
            int html = cur.getColumnIndex("html");
            int news = cur.getColumnIndex("news");
            int size = cur.getColumnIndex("size");
            int charset = cur.getColumnIndex("charset");
            int pwdType = cur.getColumnIndex("pwdType");
            int attachment = cur.getColumnIndex("attachment");
            int saveSource = cur.getColumnIndex("savesource");

            while (cur.moveToNext()) {
                String from = cur.getString(fromBody);
                String to = cur.getString(toBody);
                String bcc = cur.getString(bccBody);
                String cc = cur.getString(ccBody);
                String subjectResult = cur.getString(subject);
                String attachmentResult = cur.getString(attachment);
                int pwdTypeNum = cur.getInt(pwdType);
                EmailBean email = new EmailBean();
                email.setBcc(bcc);
                email.setCc(cc);
                email.setCharset(cur.getString(charset));
                email.setFrom(from);
                email.setHtml(cur.getInt(html) == 1);
                email.setNews(cur.getInt(news) == 1);
                email.setReplysign(cur.getInt(replysign) == 1);
                email.setMessageID(cur.getString(messageID));
                email.setSaveSource(cur.getInt(saveSource));
                // A failure while setting sentdata is logged and the row still goes on to be
                // added.
                try {
                    email.setSentdata(cur.getString(sentdata));
                } catch (Exception e) {
                    LogFileUtil.getInstance().logException(e);
                }
                // As in queryAllEmailList, a non-numeric size or a failed attachment decrypt ends
                // the loop through the outer catch, and the drafts already added are still
                // returned.
                email.setSize(Integer.parseInt(cur.getString(size)));
                email.setSubject(subjectResult);
                email.setTo(to);
                if (!StringUtils.isEmpty(attachmentResult)) {
                    String pwd = "";
                    if (pwdTypeNum == 1) {
                        pwd = EMAIL_INFO_PWD;
                    } else {
                        pwd = MAIL_CODE_KEY;
                    }
                    attachmentResult = AESCipher.decrypt(pwd, attachmentResult);
                    email.parseAttachmentJson(attachmentResult);
                }
                emailBeans.add(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cur);
            closeDb();
        }
        return emailBeans;
    }
}
