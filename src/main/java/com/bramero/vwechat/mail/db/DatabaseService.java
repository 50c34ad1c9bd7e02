/*
 * Keeps a local SQLite store of e-mail rows per account, plus in-memory lists that mirror what
 * screens show. Headers are written by insertEmailHeader, and body fields are filled afterwards by
 * updateEmailContent. Reads page rows newest-first into loadedEmailList or replace
 * emailListzhListGlobal, and report progress to a caller's Handler by message code. Attachment
 * JSON and body text are AES-encrypted, and the key is chosen by each row's pwdType. Database work
 * opens with getDatabase and closes with closeDb, which reference-count the shared helper.
 * Searches either filter the in-memory list or run a LIKE query.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.DailyContactsActivity;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.mail.utils.AESCipher;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One process-wide instance comes from getInstance. Its lists, paging offset and db handle are
 * shared by every caller, so work from different threads acts on the same state.
 */
public class DatabaseService {

    /**
     * Name of the database file that DBOpenHelper opens, inside the directory built by the
     * constructor.
     */
    private static final String DB_NAME = "ry_email.db";
    /**
     * The constructor deletes a file with this name, and one named DB_NAME_OLD2, if either is
     * found in the database directory.
     */
    private static final String DB_NAME_OLD = "acme_email.db";
    private static final String DB_NAME_OLD2 = "acmecorp_email.db";
    private SQLiteDatabase db;
    /**
     * Schema version passed to DBOpenHelper together with the full file path.
     */
    public static int DB_VER = 9;

    /**
     * Number of rows the last loadLocaledNewEmail call put in front of loadedEmailList.
     * queryPageSizeEmailList sets it back to 0 whenever it starts again from the first page.
     */
    public static int updateStartIndex;
    private DBOpenHelper helper;
    private static DatabaseService instance;
    /**
     * Count of getDatabase calls not yet matched by closeDb. The helper is closed only when the
     * count drops back to 0.
     */
    private int refrence;

    /**
     * In-memory list that lookups, searches and queryExistsEmail read. The query methods replace
     * its whole content, insertSort places single headers in it, and deleteEmailList removes
     * entries. Membership tests here use EmailBean.equals.
     */
    private final List<EmailBean> emailListzhListGlobal = new ArrayList<>();
    /**
     * Key given to AESCipher for rows whose pwdType is 1. insertEmailHeader stores pwdType 1, and
     * updateEmailContent encrypts with this key, so rows written here decrypt with it.
     */
    public static final String EMAIL_PASSWORD = "92e22a579c7c3233118a24q108h6Q1856p53w4y613784021374C2s1YMC736B335e069512x8981na83Zq1l8108E5f4489t5rQ16uo2sLL0615pfi25857598t265F1l82654evbafuU400hm62xC481nf6510306LiV25j7R15662m0M2I98e9p1Q7nm506721e744j12iO7d12UG6W16875Fg7Bf0p84905fe543Rp38of1bp098195k2zv4";
    /**
     * Key used to decrypt rows whose pwdType is any value other than 1.
     */
    public static final String EMAIL_PASSWORD2 = "PLACEHOLDER_PASSWORD";

    /**
     * isEnded is set by queryPageSizeEmailList when no further page is expected. Setting
     * isSearching to false from elsewhere stops queryEmailListSearchFast before its next item.
     */
    public static boolean isEnded, isSearching;

    ArrayList<EmailBean> emailList = new ArrayList<>();

    private List<EmailBean> emailListzhList = new ArrayList<>();
    /**
     * Rows shown so far, in paged order. Its size is the offset for the next page, and
     * loadLocaledNewEmail inserts newer rows at its front.
     */
    private List<EmailBean> loadedEmailList = new ArrayList<>();
    /**
     * Row offset for the LIMIT clause of queryPageSizeEmailList. It is set to loadedEmailList's
     * size after each page that loads.
     */
    private int startIndex = 0;

    /**
     * Creates the instance on first use from the application context, then returns the same object
     * on every later call.
     */
    public static DatabaseService getInstance() {
        if (instance == null)
            instance = new DatabaseService(VWeChatApplication.getApplication());
        return instance;
    }

    private DatabaseService(Context context) {
        // For package p this builds <data dir>/data/p/vWechatMail/database/ with a trailing
        // separator, so a file name can be appended directly.
        String dbPath = Environment.getDataDirectory().getAbsolutePath()
                + File.separator + "data" + File.separator + context.getPackageName()
                + File.separator + "vWechatMail" + File.separator + "database" + File.separator;
        File dbPathFile = new File(dbPath);
        // The directory has to exist before SQLite can create the database file inside it.
        if (!dbPathFile.exists())
            dbPathFile.mkdirs();
        helper = new DBOpenHelper(context, dbPath + DB_NAME, DB_VER);
        refrence = 0;
        File oldDB = new File(dbPath, DB_NAME_OLD);
        // These deletes run every time the service is built, so files with the two names in
        // DB_NAME_OLD and DB_NAME_OLD2 are removed.
        if (oldDB.exists()) {
            oldDB.delete();
        }
        File oldDB2 = new File(dbPath, DB_NAME_OLD2);
        if (oldDB2.exists()) {
            oldDB2.delete();
        }
    }

    //检查收件人中是否存在数据
    private void checkData(String recivePerson, String filt, List<DailyContactBean> emailAddressList) {
        // Appends one DailyContactBean for each comma-separated address in recivePerson that
        // contains filt. The caller has already lowercased filt, and the whole field is checked
        // first so that fields with no match skip the split.
        if (!StringUtils.isEmpty(recivePerson) && recivePerson.toLowerCase().contains(filt)) {
            String[] persons = recivePerson.split(",");
            for (int i = 0; i < persons.length; i++) {
                if (persons[i].toLowerCase().contains(filt)) {
                    String[] split = persons[i].split("<");
                    DailyContactBean dailyContactBean = new DailyContactBean();

                    if (split.length == 1) {
                        if (split[0].toLowerCase().contains("@")) {
                            String name = split[0].split("@")[0].replace("\"", "");
                            String emailaddr = split[0].replace(">", "").replace("<", "").replace(" ", "");
                            dailyContactBean.setContactName(name);
                            dailyContactBean.setEmailAddr(emailaddr);
                            // Both branches compute the sort key from the address, so the name
                            // does not change ordering.
                            if (name != null && !"".equals(name))
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyin(emailaddr));
                            else
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyin(emailaddr));

                            // No duplicate check happens here. The caller removes repeated
                            // contacts through a HashSet after all fields are scanned.
                            emailAddressList.add(dailyContactBean);
                        }
                    } else if (split.length == 2) {
                        if (split[1].toLowerCase().contains("@")) {
                            String name = split[0].replace("\"", "");
                            String emailaddr = split[1].replace(">", "").replace("<", "").replace(" ", "");
                            dailyContactBean.setContactName(name);
                            dailyContactBean.setEmailAddr(emailaddr);
                            if (name != null && !"".equals(name))
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyin(emailaddr));
                            else
                                dailyContactBean.setSortKey(DailyContactsActivity.toPinyin(emailaddr));

                            emailAddressList.add(dailyContactBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes a cursor if it is non-null and still open. Any exception is printed and swallowed, so
     * finally blocks can call this without failing.
     */
    private void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns every row of the cursor into an EmailBean with header fields and decrypted
     * attachments. It does not read content, charset, size, html or reply columns. It moves the
     * cursor from its current position to the end, and the caller must close it.
     */
    private List<EmailBean> getEmailListByCursor(Cursor cursor) {
        List<EmailBean> emailList = new ArrayList<EmailBean>();
        EmailBean email = null;
        final int uidColumn = cursor.getColumnIndex(EMAIL.UID);
        final int messageIDColumn = cursor.getColumnIndex(EMAIL.MESSAGEID);
        final int fromColumn = cursor.getColumnIndex(EMAIL.FROM);
        final int subjectColumn = cursor.getColumnIndex(EMAIL.SUBJECT);
        final int sentdataColumn = cursor.getColumnIndex(EMAIL.SENTDATA);
        final int newsColumn = cursor.getColumnIndex(EMAIL.NEWS);
        final int toBodyColumn = cursor.getColumnIndex(EMAIL.TO);
        final int bccColumn = cursor.getColumnIndex(EMAIL.BCC);
        final int ccColumn = cursor.getColumnIndex(EMAIL.CC);
        emailList.clear();

        while (cursor.moveToNext()) {
            email = new EmailBean();
            email.setUid(cursor.getString(uidColumn));
            email.setMessageID(cursor.getString(messageIDColumn));
            email.setBcc(cursor.getString(bccColumn));
            email.setCc(cursor.getString(ccColumn));
            email.setFrom(cursor.getString(fromColumn));
            // Only a stored 1 means new. Every other value, including 0, reads as false.
            boolean isNews = cursor.getInt(newsColumn) == 1 ? true : false;
            email.setNews(isNews);
            email.setSentdata(cursor.getString(sentdataColumn));
            email.setSubject(cursor.getString(subjectColumn));
            email.setTo(cursor.getString(toBodyColumn));
            // Attachment and pwdType columns are looked up on each row, unlike the fields above
            // whose indexes are cached before the loop.
            String attachmentStr = cursor
                    .getString(cursor.getColumnIndex(EMAIL.ATTACHMENT));
            int pwdType = cursor
                    .getInt(cursor.getColumnIndex(EMAIL.PWD_TYPE));
            // If decrypting or parsing fails, the error is printed and the bean is still kept,
            // just without attachment data.
            if (!StringUtils.isEmpty(attachmentStr)) {
                try {
                    String pwd = pwdType==1 ? EMAIL_PASSWORD:EMAIL_PASSWORD2;
                    attachmentStr = AESCipher.decrypt(
                            pwd,
                            attachmentStr);
                    email.parseAttachmentJson(attachmentStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Rows with a null uid are dropped, so every bean this returns has a uid.
            if (email.getUid() != null) {

                emailList.add(email);
            }
        }
        return emailList;
    }

    /**
     * Places one header into emailListzhListGlobal according to EmailBean.compareTo, where a
     * result of 1 puts the new bean earlier in the list. An empty list just receives the bean.
     */
    private synchronized void insertSort(EmailBean email) {
        //判断是否包含相同email，若包含则，插入到相同email的位置。若不包含则遍历插入list中排序

        if (!emailListzhListGlobal.isEmpty()) {

            // When an equal bean is already present, it is removed and the new one is added back
            // at the same index. This replaces an entry in place without changing the list's
            // order.
            int iOf = emailListzhListGlobal.indexOf(email);
            if (iOf >= 0) {
                emailListzhListGlobal.remove(email);
            } else {

                int size = emailListzhListGlobal.size();
                //默认放在末尾
                iOf = size;
                // Example with list [A, B, C] where the new bean X beats only C. X does not beat
                // A, so the first branch is skipped. X beats C, so the loop runs from i=1 and
                // finds that X beats B, giving iOf=1 and the list [A, X, B, C]. If X beats
                // nothing, it stays at the end.
                if (email.compareTo(emailListzhListGlobal.get(0)) == 1) {//比第一个大，则放到第一个
                    iOf = 0;
                } else if (email.compareTo(emailListzhListGlobal.get(size - 1)) == 1) {//比最后一个大，则遍历找到插入位置
                    for (int i = 1; i < size; i++) {

                        if (email.compareTo(emailListzhListGlobal.get(i)) == 1) {
                            iOf = i;
                            break;
                        }
                    }
                }
            }
            emailListzhListGlobal.add(iOf, email);
        } else {
            emailListzhListGlobal.add(email);
        }
    }

    /**
     * 批量修改已读未读
     */
    public void batchUpdateState(String username, Set<EmailBean> emails) {
        LogFileUtil.getInstance().log("batchUpdateState");
        // With null or empty input it only logs and returns, without opening the database.
        if (emails == null || emails.isEmpty()) {
            LogFileUtil.getInstance().log("batchUpdateState finished");
            return;
        }

        // This opens a reference that the closeDb below releases. An early return between the two
        // would leave the helper counted as open.
        getDatabase();
        ContentValues values = new ContentValues();
        // A single ContentValues is reused across the loop. It holds only the NEWS key, which each
        // pass overwrites.
        for (EmailBean email : emails) {
            values.put(EMAIL.NEWS, email.isNews() ? 1 : 0);
            try {
                // The row is matched by account plus uid, or by account plus messageID if uid is
                // empty. Beans with neither are skipped. A failed update is logged and the loop
                // goes on with the next bean.
                if (!StringUtils.isEmpty(email.getUid())) {
                    db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and "
                    + EMAIL.UID + "=?", new String[] { username,
                            email.getUid() });
                } else if (!StringUtils.isEmpty(email.getMessageID())) {
                    db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and "
                            + EMAIL.MESSAGEID + "=?", new String[] {
                            username, email.getMessageID() });
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().logException(e);
            }
        }

        closeDb();

        // Runs once after the whole batch rather than once per mail.
        IMTopModel.getInstance().updateEmailState();

        LogFileUtil.getInstance().log("batchUpdateState finished");
    }

    //写入邮件头，已存在的同一封邮件先删除再插入
    public void insertEmailHeader(String username, EmailBean bean) {
        // A null username returns before insertSort, so neither the memory list nor the table
        // changes.
        if (username == null)
            return;
        // The in-memory list is updated before the database write. A failed insert still leaves
        // the header in emailListzhListGlobal.
        insertSort(bean);
        getDatabase();
        try {
            ContentValues values = new ContentValues();

            // The _id column holds the account user name, not a row number. Every query in this
            // class filters on it to keep accounts apart.
            values.put(EMAIL._ID, username);
            values.put(EMAIL.UID, bean.getUid());
            values.put(EMAIL.MESSAGEID, bean.getMessageID());
            values.put(EMAIL.FROM, bean.getFrom());
            values.put(EMAIL.SUBJECT, bean.getSubject());
            values.put(EMAIL.SENTDATA, bean.getSentdata());
            values.put(EMAIL.NEWS, bean.isNews() ? 1 : 0);
            // Marks the row to be decrypted with EMAIL_PASSWORD. This matches the key
            // updateEmailContent encrypts with.
            values.put(EMAIL.PWD_TYPE, 1);

            // Any earlier copy is deleted first, matched by messageID or else by uid. Calling this
            // twice for one mail therefore leaves a single row, and its data1 is reset to null,
            // which makes the row visible again.
            if (!StringUtils.isEmpty(bean.getMessageID())) {
                db.delete(EMAIL.TABLE, EMAIL._ID + "=? and " + EMAIL.MESSAGEID
                        + "=?", new String[] { username, bean.getMessageID() });
            } else if ((!StringUtils.isEmpty(bean.getUid()))) {
                db.delete(EMAIL.TABLE, EMAIL._ID + "=? and " + EMAIL.UID + "=?",
                        new String[] { username, bean.getUid() });
            }
            // Only header columns are written here. Recipients, body, size and attachments stay
            // empty until updateEmailContent updates this row.
            db.insert(EMAIL.TABLE, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the write failed. closeDb comes after the try, so it is reached
            // unless the finally itself throws.
            IMTopModel.getInstance().updateEmailState();
        }
        closeDb();
    }


    //写入整封邮件：邮件头，再写内容
    public void insertEmailFast(String username, EmailBean email, Handler handler, int inspos, boolean needins) {
        // The order matters: updateEmailContent is an UPDATE, and it changes nothing unless the
        // header row already exists. The Handler, position and flag arguments are not read here.
        insertEmailHeader(username, email);
        updateEmailContent(username, email);
    }

    public void queryEmailList(String username,
                               Handler mHandler) {
        LogFileUtil.getInstance().log("queryEmailList");
        List<EmailBean> list = new ArrayList<EmailBean>();
        getDatabase();
        Cursor cursor = null;
        try {
            LogFileUtil.getInstance().log("queryEmailList, rawQuery");
            // Selects every row of the account that has not been marked deleted (data1 null) and
            // whose sentdata differs from the literal passed as the second argument. Rows come out
            // in descending sentdata order as SQLite compares the stored values.
            cursor = db
                    .rawQuery(
                            String.format(
                                    "select * from %s where %s=? and %s is null and %s<>?  order by %s desc ",
                                    EMAIL.TABLE, EMAIL._ID, EMAIL.DATA1,
                                    EMAIL.SENTDATA, EMAIL.SENTDATA),
                            new String[]{username, "未知"});
            // If the cursor is null, the method returns here. The finally block still closes the
            // database and refreshes the IM state, but the handler gets no message.
            if (cursor == null) {
                LogFileUtil.getInstance().log("queryEmailList, cursor == null");
                return;
            } else {
                LogFileUtil.getInstance().log("queryEmailList, count="+cursor.getCount());
            }

            EmailBean email = null;
            final int uidColumn = cursor.getColumnIndex(EMAIL.UID);
            final int messageIDColumn = cursor.getColumnIndex(EMAIL.MESSAGEID);
            final int fromColumn = cursor.getColumnIndex(EMAIL.FROM);
            final int subjectColumn = cursor.getColumnIndex(EMAIL.SUBJECT);
            final int sentdataColumn = cursor.getColumnIndex(EMAIL.SENTDATA);
            final int newsColumn = cursor.getColumnIndex(EMAIL.NEWS);
            final int toBodyColumn = cursor.getColumnIndex(EMAIL.TO);
            final int bccColumn = cursor.getColumnIndex(EMAIL.BCC);
            final int ccColumn = cursor.getColumnIndex(EMAIL.CC);

            List<EmailBean> tempList = new ArrayList<EmailBean>();


            // A row that throws is logged, with its subject, and skipped, so one bad row does not
            // stop the load.
            while (cursor.moveToNext()) {
                String attachmentStr;
                int pwdType;
                try {
                    email = new EmailBean();
                    email.setUid(cursor.getString(uidColumn));
                    email.setMessageID(cursor.getString(messageIDColumn));
                    email.setBcc(cursor.getString(bccColumn));
                    email.setCc(cursor.getString(ccColumn));
                    email.setFrom(cursor.getString(fromColumn));
                    boolean isNews = cursor.getInt(newsColumn) == 1 ? true : false;
                    email.setNews(isNews);
                    email.setSentdata(cursor.getString(sentdataColumn));
                    email.setSubject(cursor.getString(subjectColumn));
                    email.setTo(cursor.getString(toBodyColumn));
                    attachmentStr = cursor
                            .getString(cursor.getColumnIndex(EMAIL.ATTACHMENT));
                    pwdType = cursor
                            .getInt(cursor.getColumnIndex(EMAIL.PWD_TYPE));
                    if (!StringUtils.isEmpty(attachmentStr)) {
                        try {
                            String pwd = pwdType==1 ? EMAIL_PASSWORD:EMAIL_PASSWORD2;
                            attachmentStr = AESCipher.decrypt(pwd, attachmentStr);
                            email.parseAttachmentJson(attachmentStr);
                        } catch (Exception e) {
                            LogFileUtil.getInstance().log("queryEmailList e1\n"+e.getMessage());
                        }
                    }
                    tempList.add(email);
                } catch (Exception e) {
                    LogFileUtil.getInstance().log("queryEmailList e3\n"+e.getMessage());
                    LogFileUtil.getInstance().log("queryEmailList e4\n"+cursor.getString(subjectColumn));
                }
            }

            // Rows are gathered in tempList first, so the shared list is only cleared once the
            // cursor has been read without a query-level error.
            emailListzhListGlobal.clear();
            emailListzhListGlobal.addAll(tempList);
            //FLAG_UPDATE_LIST
            if (mHandler != null) {
                // Sent only after emailListzhListGlobal has been refilled, so the receiver sees
                // the new content.
                mHandler.sendEmptyMessage(18);
                LogFileUtil.getInstance().log("queryEmailList, FLAG_UPDATE_LIST sent");
            }
        } catch (Exception e2) {
            // A failure of the query itself calls dealMailExceptionProblem, which empties the
            // whole table and restarts receiving. This happens only when a handler was given.
            LogFileUtil.getInstance().log("queryEmailList e2\n"+e2.getMessage());

            if (mHandler != null) {
                dealMailExceptionProblem(mHandler);
            }
        } finally {
            close(cursor);
            closeDb();
            IMTopModel.getInstance().updateEmailState();
        }

        deleteEmailList(username, list);
        LogFileUtil.getInstance().log("queryEmailList finished");
    }

    //一次加载20条，按发送时间倒序
    public void queryPageSizeEmailList(String username, int pageSize, Handler
             mHandler ) {
        // pageSize is used as a page number. Values of 1 or less restart from the newest rows, and
        // larger values continue after the rows already loaded.
        LogFileUtil.getInstance().log("queryPageSizeEmailList  pageIndex: " + pageSize);
        ArrayList<EmailBean> list = new ArrayList<>();

        //如果是刷新就从零开始加载最新的20条；

        if (pageSize > 1 && loadedEmailList != null) {
            // Example: after two full pages loadedEmailList holds 40 rows, so calling with
            // pageSize 3 sets startIndex to 40.
            startIndex = loadedEmailList.size();
        } else {
            // A first-page load clears loadedEmailList and updateStartIndex, so later prepends
            // from loadLocaledNewEmail are counted from this fresh list.
            startIndex = 0;
            updateStartIndex = 0;

            loadedEmailList.clear();
        }
        getDatabase();
        Cursor cursor = null;
        LogFileUtil.getInstance().log("queryPageSizeEmailList, query db");
        List<EmailBean> tempList = new ArrayList<>();
        // With startIndex 40 this appends " limit 20 offset 40", which fetches rows 41 to 60 of
        // the ordered result.
        String where = " limit 20 offset " + startIndex;

        try {
            // The column list is spelled out as literal names, so it must stay in step with the
            // values in EMAIL. getEmailListByCursor looks every column up by those names.
            String sql = String
                    .format("select uid,messageID,fromBody,subject,sentdata,toBody,bccBody,ccBody,ne" +
                                    "ws,attachment,pwdType from %s where %s=? and %s is null " +
                                    "and %s<>?  order by %s desc",
                            EMAIL.TABLE, EMAIL._ID, EMAIL.DATA1, EMAIL.SENTDATA, EMAIL.SENTDATA) + where;
            cursor = db.rawQuery(sql, new String[]{username, "未知"});
            if (cursor != null) {
                LogFileUtil.getInstance().log("queryPageSizeEmailList: cursor");
                tempList = getEmailListByCursor(cursor);
                LogFileUtil.getInstance().log("queryPageSizeEmailList: 解析");


                // An empty page while the receiver is idle and some rows are already shown means
                // the end of the list. isEnded is set, code 38 is sent, and the method stops
                // before touching the lists.
                if (!MailReceiverService.getInstance().isReceiving()) {
                    if (null == tempList || tempList.size() == 0) {
                        if (loadedEmailList.size() > 0) {
                            isEnded = true;
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(38);
                            }

                            LogFileUtil.getInstance().log("queryPageSizeEmailList: need load more");
                            // This return still runs the finally block, which sends 18 and 36 and
                            // closes the database. Only the trailing deleteEmailList call and log
                            // are skipped.
                            return;
                        }
                    }
                }

                LogFileUtil.getInstance().log("queryPageSizeEmailList: MailReceiverService");

                // A page shorter than 20 rows, including an empty one, means no further page is
                // expected. Example: 13 rows set isEnded to true.
                if (tempList != null && tempList.size() < 20) {
                    isEnded = true;
                } else {
                    isEnded = false;
                }
                // emailListzhListGlobal then holds only this page, not everything loaded so far.
                // Searches over it see just those rows.
                emailListzhListGlobal.clear();
                emailListzhListGlobal.addAll(tempList);

                // loadedEmailList was already cleared above for first-page loads, so this second
                // clear changes nothing in that case.
                if (pageSize <= 1 || loadedEmailList == null) {
                    loadedEmailList.clear();
                }

                loadedEmailList.addAll(tempList);


                // Keeps the offset equal to the number of rows shown, so the next call with
                // pageSize above 1 continues after them.
                startIndex = loadedEmailList.size();

            } else {
                // The finally block still notifies the handler and releases the database before
                // the method returns.
                return;
            }

        } catch (Exception e2) {
            e2.printStackTrace();
            LogFileUtil.getInstance().log(e2.getMessage());
            // Any exception in the paging path empties the table through dealMailExceptionProblem
            // and restarts receiving.
            dealMailExceptionProblem(mHandler);
        } finally {
            // Code 18 is sent on every exit that reaches this block. Code 36 is added only when at
            // least one row is loaded.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(18);
                if (loadedEmailList.size() > 0) {

                    mHandler.sendEmptyMessage(36);
                }
                LogFileUtil.getInstance().log("queryPageSizeEmailList: local refresh handler msg sent");
            }
            close(cursor);
            closeDb();
            IMTopModel.getInstance().updateEmailState();
        }
        deleteEmailList(username, list);
        LogFileUtil.getInstance().log("queryPageSizeEmailList: finished");

    }

    //加载比已加载列表中第一封更新的本地邮件，插到列表开头
    public void loadLocaledNewEmail(String username, Handler mHandler) {
        LogFileUtil.getInstance().log("loadLocaledNewEmail");
        // Needs at least one loaded row with a non-empty sentdata. Otherwise it only sends 18, so
        // the list is refreshed without a query.
        if (loadedEmailList != null && loadedEmailList.size() >= 1
                && !StringUtils.isEmpty(loadedEmailList.get(0).getSentdata())) {
            LogFileUtil.getInstance().log("loadLocaledNewEmail, step2");
            getDatabase();
            Cursor cursor = null;
            try {
                LogFileUtil.getInstance().log("loadLocaledNewEmail, rawQuery");
                // Fetches rows whose sentdata is greater than that of the first loaded row, newest
                // first. This relies on loadedEmailList[0] being the newest row shown.
                cursor = db.rawQuery(String.format(
                        "select uid,messageID,fromBody,subject,sentdata,toBody,bccBody,ccBody,news,attachment,pwdType from %s where %s=? and %s is null and %s>?  order by %s desc",
                        EMAIL.TABLE, EMAIL._ID, EMAIL.DATA1, EMAIL.SENTDATA, EMAIL.SENTDATA),
                        new String[]{username, loadedEmailList.get(0).getSentdata()});
                List<EmailBean> tempList = getEmailListByCursor(cursor);
                if (tempList.size() > 0) {
                    // Example: three newer rows set updateStartIndex to 3 and become items 0 to 2.
                    // The older rows shift down and keep their order. emailListzhListGlobal is not
                    // changed.
                    updateStartIndex = tempList.size();
                    loadedEmailList.addAll(0, tempList);
                }
                //FLAG_UPDATE_LIST
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(18);
                    LogFileUtil.getInstance().log("loadLocaledNewEmail, FLAG_UPDATE_LIST sent");
                }
            } catch (Exception e) {
                // On failure the list stays as it was, and 18 is still sent so the screen
                // refreshes.
                LogFileUtil.getInstance().log("loadLocaledNewEmail\n" + e.getMessage());
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(18);
                }
            } finally {
                close(cursor);
                closeDb();
            }
        } else {
            LogFileUtil.getInstance().log("loadLocaledNewEmail, step1");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(18);
            }
        }
        LogFileUtil.getInstance().log("loadLocaledNewEmail finished");
    }

    /**
     * 邮件数据加载异常时清空本地邮件表，重新开始接收并通知界面
     *
     * @param mHandler
     */
    public void dealMailExceptionProblem(Handler mHandler) {
        LogFileUtil.getInstance().log("dealMailExceptionProblem 邮箱数据加载异常处理");
        // Called when loading mail data fails. It clears stored mail so that receiving can rebuild
        // it, then tells the handler with code -96.
        getDatabase();
        // The DELETE has no WHERE clause, so it removes the rows of every account, not just the
        // current one.
        db.execSQL("DELETE FROM " + EMAIL.TABLE);
        // This closes the helper directly and does not go through closeDb, so refrence keeps the
        // count that getDatabase added.
        helper.close();
        LogFileUtil.getInstance().log("DELETE FROM TB_EMAIL 清空数据");

        MailReceiverService.getInstance().restart();
        emailListzhListGlobal.clear();
        // The handler must not be null here, because sendEmptyMessage is called on it without a
        // check.
        mHandler.sendEmptyMessage(-96);

        LogFileUtil.getInstance().log("handler  -96 ");
    }



    /**
     * Increments the reference count and stores the writable database in the shared db field that
     * the other methods use. Each call has to be balanced by one closeDb.
     */
    public synchronized SQLiteDatabase getDatabase() {
        refrence++;
        db = helper.getWritableDatabase();
        return db;
    }

    /**
     * Decrements the count and closes the helper once no caller still holds a reference. Both
     * methods are synchronized on this instance, so the count stays consistent across threads.
     */
    synchronized void closeDb() {
        refrence--;
        if (refrence == 0) {
            helper.close();
        }
    }

    /**
     * Wraps a single bean in a list so that it goes through the same marking as batch deletes. A
     * null bean is ignored.
     */
    public void deleteEmail(String username, EmailBean email) {
        if (email == null) {
            return;
        }
        List<EmailBean> list = new ArrayList<EmailBean>();
        list.add(email);
        deleteEmailList(username, list);
    }

    /**
     * Marks rows as deleted by setting data1 to 1 rather than removing them. Every list query
     * filters on data1 being null, so marked rows vanish from lists but stay in the table.
     */
    public void deleteEmailList(String username, List<EmailBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        getDatabase();
        db.beginTransaction();
        try {
            for (EmailBean email : list) {
                ContentValues values = new ContentValues();
                values.put(EMAIL.DATA1, 1);
                // Rows are matched by uid if one is present, otherwise by messageID. A bean with
                // neither is still removed from the memory lists without changing any row.
                if (!StringUtils.isEmpty(email.getUid())) {

                    db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and "
                            + EMAIL.UID + "=?", new String[] { username,
                            email.getUid() });
                } else if (!StringUtils.isEmpty(email.getMessageID())) {

                    db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and "
                            + EMAIL.MESSAGEID + "=?", new String[] { username,
                            email.getMessageID() });
                }
                // The memory lists are updated inside the transaction loop, so they change even if
                // a later update throws and the transaction is rolled back.
                synchronized (emailListzhListGlobal) {
                    emailListzhListGlobal.remove(email);
                    loadedEmailList.remove(email);
                }
                synchronized (loadedEmailList) {
                    loadedEmailList.remove(email);
                }

            }
            // Reached only when every update succeeded. An exception skips it, and endTransaction
            // then rolls back all marks made in this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            IMTopModel.getInstance().updateEmailState();
        }


        closeDb();
    }


    /**
     * Returns the instance stored in emailListzhListGlobal that equals the given bean, or null if
     * there is none. This lets a caller holding only base fields get the cached full bean.
     */
    public EmailBean getHistoryEmail(EmailBaseBean bean) {
        synchronized (emailListzhListGlobal) {
            int indexOf = emailListzhListGlobal.indexOf(bean);
            if (indexOf >= 0 && indexOf < emailListzhListGlobal.size())
                return emailListzhListGlobal.get(indexOf);
            return null;
        }
    }

    /**
     * Returns a new list, so callers can change it without affecting the shared list. The beans
     * themselves are the same objects.
     */
    public ArrayList<EmailBean> getEmailList() {
        ArrayList<EmailBean> tempList = new ArrayList<>();
        tempList.addAll(emailListzhListGlobal);
        return tempList;
    }
    public ArrayList<EmailBean> getLoadedEmailList() {
        ArrayList<EmailBean> tempList = new ArrayList<>();
        tempList.addAll(loadedEmailList);
        return tempList;
    }
    public int getEmailCount() {
        return emailListzhListGlobal.size();
    }

    /**
     * Sorts the shared list in place into the reverse of EmailBean's natural order, then returns a
     * copy. Later index-based reads of emailListzhListGlobal see the new order.
     */
    public ArrayList<EmailBean> getSortEmailList() {
        ArrayList<EmailBean> tempList = new ArrayList<>();
        synchronized (emailListzhListGlobal) {
            Collections.sort(emailListzhListGlobal, new Comparator<EmailBean>() {

                @Override
                public int compare(EmailBean lhs, EmailBean rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            tempList.addAll(emailListzhListGlobal);
            return tempList;
        }
    }

    /**
     * Same as getSortEmailList, but sorts loadedEmailList in place under its own lock.
     */
    public ArrayList<EmailBean> getLoadSortEmailList() {
        ArrayList<EmailBean> tempList = new ArrayList<>();
        synchronized (loadedEmailList) {
            Collections.sort(loadedEmailList, new Comparator<EmailBean>() {
                @Override
                public int compare(EmailBean lhs, EmailBean rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            tempList.addAll(loadedEmailList);
            return tempList;
        }
    }

    /**
     * Clears only the in-memory lists named here. loadedEmailList, the paging offset and the
     * database are left as they are.
     */
    public void clear() {
        emailListzhListGlobal.clear();
        emailList.clear();
        emailListzhList.clear();

    }


    /**
     * 查询全部邮件用于全文搜索
     */
    public void queryEmailListSearchFast(String username,
                                         Handler mHandler, String key) {
        // isSearching is set at the start so another thread can end the scan by setting it false.
        isSearching = true;

        // When nothing is cached yet, the full list is loaded first, which also sends 18 to the
        // same handler.
        if (emailListzhListGlobal.isEmpty()) {
            queryEmailList(username, mHandler);
        }

        List<EmailBean> originalList = new ArrayList<>();
        List<EmailBean> tempList = new ArrayList<>();

        if (!StringUtils.isEmpty(key)) {
            // The loop runs over a copy, so the shared list can change during the scan without
            // breaking the loop.
            originalList.addAll(emailListzhListGlobal);

            for (EmailBean email : originalList) {
                // Checked before each item. A cancel stops the scan, and matches found so far are
                // still sent.
                if (!isSearching) {
                    break;
                }

                // Each bean matches if the key occurs, ignoring case, in the from field, then the
                // to field, then the subject. A bean is added at most once.
                key=key.toLowerCase();
                String lowerCase = email.getFrom();
                if (lowerCase != null && lowerCase.toLowerCase().contains(key.toLowerCase())) {
                    tempList.add(email);
                } else {
                    lowerCase = email.getTo();
                    if (lowerCase != null && lowerCase.toLowerCase().contains(key)) {
                        tempList.add(email);
                    } else {
                        lowerCase = email.getSubject();
                        if (lowerCase != null && lowerCase.toLowerCase().contains(key)) {
                            tempList.add(email);
                        }
                    }
                }
            }
        } else {
            tempList.addAll(emailListzhListGlobal);
        }

        //CHECKSTYLE:OFF
        Message message = new Message();
        //CHECKSTYLE:ON
        message.what = 21;
        // The matches go out with code 21. An empty key sends the whole cached list. mHandler must
        // not be null.
        message.obj = tempList;
        mHandler.sendMessage(message);


        // True here only if the scan was cancelled from outside, so code 22 follows 21 in that
        // case.
        if (isSearching == false) {
            mHandler.sendEmptyMessage(22);
        }

        isSearching = false;
    }


    /**
     * Synchronous version of the search: it matches the key against from, to and subject, ignoring
     * case, and returns the matches in list order. An empty key returns an empty list.
     */
    public List<EmailBean> search(String keyStr) {
        List<EmailBean> resultList = new ArrayList<EmailBean>();

        if (StringUtils.isEmpty(keyStr)) {
            return resultList;
        }

        List<EmailBean> list = getEmailList();

        if (null == list || list.isEmpty()) {

            String username = MailConfigModel.getUserName();

            // Fills the cache from the database for the configured account. With a null handler, a
            // failed query does not trigger the table-clearing recovery.
            queryEmailList(username, null);
            list = getEmailList();
        }

        if (null == list || list.isEmpty()) {
            return resultList;
        }

        keyStr = keyStr.toLowerCase();

        for (EmailBean bean : list) {
            if (StringUtils.isNotEmpty(bean.getFrom())
                    && bean.getFrom().toLowerCase().contains(keyStr)) {
                resultList.add(bean);
            } else if (StringUtils.isNotEmpty(bean.getTo()) && bean.getTo().toLowerCase().contains(keyStr)) {
                resultList.add(bean);
            } else if (StringUtils.isNotEmpty(bean.getSubject()) && bean.getSubject().toLowerCase().contains(keyStr)) {
                resultList.add(bean);
            }

        }
        return resultList;
    }

    /**
     * 用于模糊匹配邮箱地址
     */
    public List<DailyContactBean> searchForAssociateBean(String keyStr) {
        // Suggests contact addresses containing keyStr, from up to 100 recent mails of the
        // configured account. An empty key returns an empty list.
        List<DailyContactBean> beans = new ArrayList<>();
        if (StringUtils.isEmpty(keyStr)) {
            return beans;
        }

        List<EmailBean> list = queryEmailListForAssociate(MailConfigModel.getUserName(), keyStr);

        if (list != null && !list.isEmpty()) {
            keyStr = keyStr.toLowerCase();

            for (EmailBean bean : list) {

                // To, cc and from are scanned, but bcc is not. Each matching address in those
                // fields adds one bean.
                checkData(bean.getTo(), keyStr, beans);
                checkData(bean.getCc(), keyStr, beans);
                checkData(bean.getFrom(), keyStr, beans);

            }
        }
        //去重
        Set<DailyContactBean> contactBeanSet = new HashSet<>(beans);
        // Duplicates are removed according to DailyContactBean's equals and hashCode. Passing
        // through a HashSet also loses the mail order.
        beans.clear();
        beans.addAll(contactBeanSet);
        String accountName = MailConfigModel.getUserName();
        // A bean carrying only the account's own address is removed, which works only as far as
        // DailyContactBean.equals compares addresses.
        DailyContactBean emailBean = new DailyContactBean();
        emailBean.setEmailAddr(accountName);
        beans.remove(emailBean);
        return beans;
    }


    /**
     * Loads one full row by account and uid, without the body content. It returns null when the
     * query fails or no row matches.
     */
    public EmailBean queryEmail(String username, String uid) {
        LogFileUtil.getInstance().log("queryEmail");
        getDatabase();
        boolean isNews;
        Cursor cursor = null;
        try {
            LogFileUtil.getInstance().log("queryEmail, rawQuery");
            cursor = db
                    .rawQuery(
                            "select * from tb_email where _id=? and uid=? limit 0, 1 ",
                            new String[]{username, uid});
        } catch (Exception e1) {
            LogFileUtil.getInstance().log("queryEmail e1\n"+e1.getMessage());
        }
        // moveToFirst being false means no row. The cursor is then not closed here, and closeDb is
        // not called on this path.
        if (cursor != null && cursor.moveToFirst()) {
            EmailBean email = new EmailBean();
            email.setUid(cursor.getString(cursor.getColumnIndex(EMAIL.UID)));
            email.setMessageID(cursor.getString(cursor
                    .getColumnIndex(EMAIL.MESSAGEID)));
            email.setBcc(cursor.getString(cursor.getColumnIndex(EMAIL.BCC)));
            email.setCc(cursor.getString(cursor.getColumnIndex(EMAIL.CC)));
            email.setCharset(cursor
                    .getString(cursor.getColumnIndex(EMAIL.CHARSET)));
            email.setFrom(cursor.getString(cursor.getColumnIndex(EMAIL.FROM)));
            email.setHtml(cursor.getInt(cursor.getColumnIndex(EMAIL.HTML)) == 1 ? true : false);
            isNews = cursor.getInt(cursor
                    .getColumnIndex(EMAIL.NEWS)) == 1 ? true : false;
            email.setNews(isNews);
            isNews = cursor.getInt(cursor
                    .getColumnIndex(EMAIL.REPLYSIGN)) == 1 ? true : false;
            email.setReplysign(isNews);
            email.setSentdata(cursor.getString(cursor
                    .getColumnIndex(EMAIL.SENTDATA)));
            try {
                // A null or non-numeric size makes parseInt throw NumberFormatException. That is
                // logged, and size keeps its default.
                email.setSize(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex(EMAIL.SIZE))));
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().logException(e);
            }
            email.setSubject(cursor.getString(cursor
                    .getColumnIndex(EMAIL.SUBJECT)));
            email.setTo(cursor.getString(cursor.getColumnIndex(EMAIL.TO)));
            String attachmentStr = cursor.getString(cursor.getColumnIndex(EMAIL.ATTACHMENT));
            if (!StringUtils.isEmpty(attachmentStr)) {
                try {
                    int pwdType = cursor
                            .getInt(cursor.getColumnIndex(EMAIL.PWD_TYPE));
                    String pwd = pwdType==1 ? EMAIL_PASSWORD:EMAIL_PASSWORD2;
                    attachmentStr = AESCipher.decrypt(
                            pwd,
                            attachmentStr);
                    email.parseAttachmentJson(attachmentStr);
                } catch (Exception e) {
                    LogFileUtil.getInstance().log("queryEmail e2\n"+e.getMessage());
                }
            }
            try {
                cursor.close();
            } catch (Exception e) {
                LogFileUtil.getInstance().log("queryEmail e3\n"+e.getMessage());
            }
            LogFileUtil.getInstance().log("queryEmail finished");
            return email;
        }else{
            return null;
        }
    }

    /**
     * Returns up to 100 of the account's newest rows whose from, to or cc field contains key.
     * These feed searchForAssociateBean.
     */
    public ArrayList<EmailBean> queryEmailListForAssociate(String username, String key) {
        ArrayList<EmailBean> list = new ArrayList<>();
        getDatabase();

        Cursor cursor = null;

        try {
            // Any exception from this index statement is caught, so the search below runs either
            // way.
            db.rawQuery("CREATE INDEX index_inForAssociate ONtb_email(fromBody,toBody,ccBody)",null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The key is put inside the LIKE pattern as it is, so a "%" or "_" in it acts as a
            // wildcard rather than a literal character.
            String likeKey = "%" + key + "%";
            cursor = db.rawQuery("select * from tb_email where _id=? and (fromBody like ? or toBody like ? or ccBody like ?)" +
                    "order by sentdata desc limit 100", new String[]{username, likeKey, likeKey, likeKey});

            if (cursor != null) {
                EmailBean bean = null;
                final int uidColumn = cursor.getColumnIndex(EMAIL.UID);
                final int messageIDColumn = cursor
                        .getColumnIndex(EMAIL.MESSAGEID);
                final int fromColumn = cursor.getColumnIndex(EMAIL.FROM);
                final int subjectColumn = cursor.getColumnIndex(EMAIL.SUBJECT);
                final int sentdataColumn = cursor
                        .getColumnIndex(EMAIL.SENTDATA);
                final int newsColumn = cursor.getColumnIndex(EMAIL.NEWS);
                final int toBodyColumn = cursor.getColumnIndex(EMAIL.TO);
                final int bccColumn = cursor.getColumnIndex(EMAIL.BCC);
                final int ccColumn = cursor.getColumnIndex(EMAIL.CC);
                list.clear();

                while (cursor.moveToNext()) {

                    bean = new EmailBean();
                    bean.setUid(cursor.getString(uidColumn));
                    bean.setMessageID(cursor.getString(messageIDColumn));
                    bean.setBcc(cursor.getString(bccColumn));
                    bean.setCc(cursor.getString(ccColumn));
                    bean.setFrom(cursor.getString(fromColumn));
                    boolean isNews = cursor.getInt(newsColumn) == 1 ? true : false;
                    bean.setNews(isNews);
                    bean.setSentdata(cursor.getString(sentdataColumn));
                    bean.setSubject(cursor.getString(subjectColumn));
                    bean.setTo(cursor.getString(toBodyColumn));
                    String attachmentStr = cursor.getString(cursor.getColumnIndex(EMAIL.ATTACHMENT));
                    int pwdType = cursor.getInt(cursor.getColumnIndex(EMAIL.PWD_TYPE));
                    if (!StringUtils.isEmpty(attachmentStr)) {
                        try {
                            String pwd = pwdType==1 ? EMAIL_PASSWORD:EMAIL_PASSWORD2;
                            attachmentStr = AESCipher.decrypt(pwd, attachmentStr);
                            bean.parseAttachmentJson(attachmentStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
            closeDb();
        }
        return list;
    }

    /**
     * Checks only emailListzhListGlobal, not the table, so an empty cache always gives false. When
     * both ids are empty it answers true.
     */
    public boolean queryExistsEmail(String messageID, String uid) {
        LogFileUtil.getInstance().log("queryExistsEmail");
        if (StringUtils.isEmpty(messageID) && StringUtils.isEmpty(uid)) {
            LogFileUtil.getInstance().log("queryExistsEmail, messageID empty");
            return true;
        }
        if (emailListzhListGlobal.size() > 0) {
            // uid takes priority. If uid is given, messageID is ignored even when no uid matches.
            if (!StringUtils.isEmpty(uid)) {
                for (EmailBean email : emailListzhListGlobal) {
                    if (email.getUid().equals(uid)) {
                        LogFileUtil.getInstance().log("queryExistsEmail, true");
                        return true;
                    }
                }
            } else if (!StringUtils.isEmpty(messageID)) {
                for (EmailBean email : emailListzhListGlobal) {
                    if (messageID.equals(email.getMessageID())) {
                        LogFileUtil.getInstance().log("queryExistsEmail, true");
                        return true;
                    }
                }
            }
        }
        LogFileUtil.getInstance().log("queryExistsEmail, false");
        return false;
    }

    //修改已读状态
    public void updateRead(String username, EmailBean email) {
        LogFileUtil.getInstance().log("updateRead");
        // Returns at once when there is no bean or no identifier to match a row.
        if (email == null || (StringUtils.isEmpty(email.getUid()) && StringUtils.isEmpty(email.getMessageID()))) {
            return;
        }
        getDatabase();
        try {
            ContentValues values = new ContentValues();
            // Only the NEWS column is written, as 1 for new and 0 otherwise.
            values.put(EMAIL.NEWS, email.isNews() ? 1 : 0);
            if (!StringUtils.isEmpty(email.getUid())) {

                db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and " + EMAIL.UID + "=?", new String[]{username, email.getUid()});
            } else if (!StringUtils.isEmpty(email.getMessageID())) {
                db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and " + EMAIL.MESSAGEID + "=?", new String[]{username, email.getMessageID()});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        closeDb();
        IMTopModel.getInstance().updateEmailState();
        LogFileUtil.getInstance().log("updateRead finished");
    }

    //修改邮件内容
    public void updateEmailContent(String username, EmailBean email) {
        // Fills the body columns of a row that insertEmailHeader already created. Without such a
        // row the update matches nothing and the call has no effect.
        if (email == null || (StringUtils.isEmpty(email.getUid()) && StringUtils.isEmpty(email.getMessageID()))) {
            return;
        }
        getDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(EMAIL.SIZE, email.getSize());
            values.put(EMAIL.CHARSET, email.getCharset());
            values.put(EMAIL.TO, email.getTo());
            values.put(EMAIL.BCC, email.getBcc());
            values.put(EMAIL.CC, email.getCc());
            // Content and attachment JSON are always encrypted with EMAIL_PASSWORD, which matches
            // the pwdType 1 written with the header.
            values.put(EMAIL.CONTENT, AESCipher.encrypt(EMAIL_PASSWORD, email.getContent()));
            values.put(EMAIL.REPLYSIGN, email.isReplysign() ? 1 : 0);
            values.put(EMAIL.HTML, email.isHtml() ? 1 : 0);
            String attachmentJson = email.getAttachmentJson();
            attachmentJson = AESCipher.encrypt(EMAIL_PASSWORD, attachmentJson);
            values.put(EMAIL.ATTACHMENT, attachmentJson);
            // Rows are matched by uid first, then by messageID. Errors are printed and the
            // database reference is still released.
            if (!StringUtils.isEmpty(email.getUid())) {

                db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and " + EMAIL.UID + "=?", new String[]{username, email.getUid()});
            } else if (!StringUtils.isEmpty(email.getMessageID())) {
                db.update(EMAIL.TABLE, values, EMAIL._ID + "=? and " + EMAIL.MESSAGEID + "=?", new String[]{username, email.getMessageID()});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        closeDb();
    }

    /**
     * Unlike queryEmail, this also returns the body content. It never returns null: when no row is
     * found, the result is a bean with only the uid set.
     */
    public EmailBean getEmailInfoByID(String username, String uid) {

        getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_email where _id=? and uid=? limit 0, 1 ", new String[]{username, uid});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        EmailBean email = new EmailBean();
        email.setUid(uid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    email.setBcc(cursor.getString(cursor.getColumnIndex(EMAIL.BCC)));
                    email.setCc(cursor.getString(cursor.getColumnIndex(EMAIL.CC)));
                    email.setCharset(cursor.getString(cursor.getColumnIndex(EMAIL.CHARSET)));
                    email.setFrom(cursor.getString(cursor.getColumnIndex(EMAIL.FROM)));
                    email.setHtml(cursor.getInt(cursor.getColumnIndex(EMAIL.HTML)) == 1 ? true : false);
                    email.setNews(cursor.getInt(cursor.getColumnIndex(EMAIL.NEWS)) == 1 ? true : false);
                    email.setReplysign(cursor.getInt(cursor.getColumnIndex(EMAIL.REPLYSIGN)) == 1 ? true : false);
                    email.setSentdata(cursor.getString(cursor.getColumnIndex(EMAIL.SENTDATA)));
                    try {
                        email.setSize(Integer.parseInt(cursor.getString(cursor.getColumnIndex(EMAIL.SIZE))));
                    } catch (NumberFormatException e) {
                        LogFileUtil.getInstance().logException(e);
                    }
                    email.setSubject(cursor.getString(cursor.getColumnIndex(EMAIL.SUBJECT)));
                    email.setTo(cursor.getString(cursor.getColumnIndex(EMAIL.TO)));
                    String attachmentStr = cursor.getString(cursor.getColumnIndex(EMAIL.ATTACHMENT));
                    int pwdType = cursor
                            .getInt(cursor.getColumnIndex(EMAIL.PWD_TYPE));
                    if (!StringUtils.isEmpty(attachmentStr)) {
                        try {
                            String pwd = pwdType==1 ? EMAIL_PASSWORD:EMAIL_PASSWORD2;
                            attachmentStr = AESCipher.decrypt(pwd, attachmentStr);
                            email.parseAttachmentJson(attachmentStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String content = cursor.getString(cursor.getColumnIndex(EMAIL.CONTENT));
                    String contentUrl = cursor.getString(cursor.getColumnIndex(EMAIL.CONTENT_URL));
                    try {
                        // A non-empty path column is taken as a file location. If the file exists,
                        // its text replaces the stored content without any decryption.
                        if (!StringUtils.isEmpty(contentUrl)) {//字符串不为空，则有可能是文件地址
                            File file = new File(contentUrl);
                            if (file.exists()) {
                                content = CommonUtils.readFile(contentUrl);
                            }
                        } else {
                            // When the path column is empty, the stored content is decrypted with
                            // the key that matches the row's pwdType. A path that names a missing
                            // file leaves the raw column value as the content.
                            if (!StringUtils.isEmpty(content)) {
                                String pwd = pwdType==1 ? EMAIL_PASSWORD:EMAIL_PASSWORD2;
                                content = AESCipher.decrypt(pwd, content);
                            }
                        }

                        email.setContent(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                cursor.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        return email;
    }

    /**
     * Table and column names for tb_email. Several queries above use these names as literal text,
     * so changing a value here also means updating those SQL strings.
     */
    public class EMAIL {
        // table
        public static final String TABLE = "tb_email";
        // columns
        public static final String _ID = "_id";
        public static final String UID = "uid";
        public static final String MESSAGEID = "messageID";
        public static final String FROM = "fromBody";
        public static final String SUBJECT = "subject";
        public static final String SENTDATA = "sentdata";
        public static final String NEWS = "news";
        /**
         * Null for visible rows; deleteEmailList sets it to 1 to hide a row from list queries.
         */
        public static final String DATA1 = "data1";
        public static final String SIZE = "size";
        public static final String CHARSET = "charset";
        public static final String TO = "toBody";
        public static final String BCC = "bccBody";
        public static final String CC = "ccBody";
        public static final String CONTENT = "content";
        public static final String REPLYSIGN = "replysign";
        public static final String HTML = "html";
        public static final String ATTACHMENT = "attachment";
        public static final String PWD_TYPE = "pwdType";
        /**
         * Column "path" holds a file location whose text getEmailInfoByID reads as the mail body.
         */
        public static final String CONTENT_URL = "path";

    }
}
