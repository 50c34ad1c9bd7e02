/*
 * Stores and reads the current user's outbox mail in the SQLite table tb_email_outbook, one row
 * per user and message ID. Each public method opens the shared database through DatabaseService,
 * runs its statements, then closes the cursor and the database, so no connection stays open
 * between calls. Mail content and the attachment JSON are AES-encrypted on insert, and rows are
 * tagged with pwdType 1; readers pick the decryption key from that tag. Paged listing pushes
 * results to a Handler, while the search methods return lists built from the same row-to-bean
 * mapping.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.bramero.vwechat.mail.DailyContactsActivity;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.AESCipher;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 数据管理 发件箱
 * 
 */
public class DatabaseOutBookService {
	/**
	 * Reassigned by every getDatabase() call, so it only holds a usable handle between that call
	 * and the closeDb() that ends the same method.
	 */
	private SQLiteDatabase db;
	/**
	 * Lazily created on first getInstance(); every caller then shares this one object, including
	 * its db, count and emailBeans fields.
	 */
	private static DatabaseOutBookService instance = null;
	private DatabaseService service;
	/**
	 * Set to true by queryEmailList when a page returns fewer than 10 rows; nothing in this class
	 * sets it back to false.
	 */
	public static boolean isEnding = false;
	/**
	 * Rows delivered by the current queryEmailList call; reset to 0 at its start and sent to the
	 * handler as the final message.
	 */
	private int count=0;
	private DatabaseOutBookService() {
		service = DatabaseService.getInstance();
	}
	
	public static DatabaseOutBookService getInstance() {
		if (instance == null)
			instance = new DatabaseOutBookService();
		return instance;
	}
	

	/**
	 * 添加单个EmailBean 到数据库
	 */
	public void insertEmail(String user, EmailBean email) {
		// A null email is ignored rather than written as an empty row.
		if (email != null) {
			List<EmailBean> emailList = new ArrayList<EmailBean>();
			emailList.add(email);
			insertEmailList(user, emailList);
		}
	}

	
	
	/**
	 * 添加 EmailBean List 到数据库
	 */
	public void insertEmailList(String user, List<EmailBean> emailList) {
		if (emailList != null) {
			getDatabase();
			// All rows of the list are written in one transaction, so an exception on any row
			// rolls back every row of the batch.
			db.beginTransaction();
			try {
				for (EmailBean email : emailList) {
					ContentValues values = new ContentValues();
					// The _id column holds the owning user, not a unique row id; together with
					// messageID it identifies a row.
					values.put("_id", user);
					values.put("messageID", email.getMessageID());
				    values.put("fromBody", email.getFrom());
					values.put("toBody", email.getTo());
					values.put("bccBody", email.getBcc());
					values.put("ccBody", email.getCc());
					values.put("subject", email.getSubject());
					String publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
					// Content and attachment JSON are stored encrypted with the pwdType 1 key; the
					// pwdType value written below must match this key so the readers choose it
					// when decrypting.
					values.put("content", AESCipher.encrypt(publicKey,email.getContent()));
					values.put("attachment",AESCipher.encrypt(publicKey,email.getAttachmentJson()));
					values.put("sentdata", email.getSentdata());
					values.put("replysign", email.isReplysign()?1:0);
					values.put("html", email.isHtml()?1:0);//邮件格式
					values.put("news", email.isNews()?1:0);//新邮件
					values.put("size", email.getSize());
					values.put("charset", email.getCharset());
					values.put("pwdType", 1);
					// Deleting first makes the insert act as a replace: writing the same user and
					// messageID twice leaves a single row holding the newest values.
					delete(db, "tb_email_outbook", "_id=? and messageID=?",
							new String[] { user,email.getMessageID() });
					insert(db, "tb_email_outbook", null, values);

				}
				// Reached only when every row succeeded; without it endTransaction would discard
				// all the writes.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			// Runs after endTransaction, whether the batch committed or rolled back.
			closeDb();
		}
	}

	/**
	 * 根据mesageid 删除已发送邮件
	 */
	public void deleteEmail(String user,EmailBean bean) {
		// Wraps the single bean so deletion shares the list path and its transaction.
		if (bean != null) {
			List<EmailBean> emailList = new ArrayList<EmailBean>();
			emailList.add(bean);
			deleteEmailList(user, emailList);
		}
	}
	
	
	
	/**
	 * 根据mesageid 删除已发送邮件
	 */
	private void deleteEmailList(String user,List<EmailBean> emailList) {
		if (emailList != null) {
			getDatabase();
			db.beginTransaction();
			try {
				for (EmailBean email : emailList) {
					// Only user and messageID form the match, so other fields of the bean play no
					// part in which row is removed.
					delete(db, "tb_email_outbook", "_id=? and messageID=?",
							new String[] { user,email.getMessageID() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			closeDb();
		}
	}
	
	/**
	 * 查询符合条件的邮件信息
	 */
	public List<EmailBean> queryAllEmailList(String user) {
		Cursor cursor = null;
		List<EmailBean> list = new ArrayList<EmailBean>();
		getDatabase();
		try {
			cursor = rawQuery(
					db,
							"select * from tb_email_outbook where _id=? and data1 is null order by sentdata desc ",
							new String[] { user });
			// The finally block still closes the database on this early return.
			if (cursor == null) {
				return list;
			}
			int indexOfMessageID = cursor
					.getColumnIndex("messageID");
			int indexOfFrom = cursor.getColumnIndex("fromBody");
			int indexOfTo = cursor.getColumnIndex("toBody");
			int indexOfBcc = cursor.getColumnIndex("bccBody");
			int indexOfCc = cursor.getColumnIndex("ccBody");
			int indexOfSubject = cursor.getColumnIndex("subject");
			int indexOfSentData = cursor
					.getColumnIndex("sentdata");
			int indexOfReplySign = cursor
					.getColumnIndex("replysign");
			int indexOfHtml = cursor.getColumnIndex("html");
			int indexOfNews = cursor.getColumnIndex("news");
			int indexOfSize = cursor.getColumnIndex("size");
			int indexOfCharset = cursor.getColumnIndex("charset");
			int indexOfpwdType = cursor.getColumnIndex("pwdType");//密码 
			int indexOfAttach = cursor.getColumnIndex("attachment");
			// An exception in any row, such as a size that Integer.parseInt cannot read, is caught
			// below and ends the loop, so the returned list keeps only the rows read before it.
			while (cursor.moveToNext()) {
				String from = cursor.getString(indexOfFrom);
				String to = cursor.getString(indexOfTo);
				String bcc = cursor.getString(indexOfBcc);
				String cc = cursor.getString(indexOfCc);
				String subject = cursor.getString(indexOfSubject);
				String attach =cursor.getString(indexOfAttach);
				int pwdType =cursor.getInt(indexOfpwdType);
				EmailBean cal = new EmailBean();
				cal.setBcc(bcc);
				cal.setCc(cc);
				cal.setCharset(cursor.getString(indexOfCharset));
				cal.setFrom(from);
				cal.setHtml(cursor.getInt(indexOfHtml)==1?true:false);
				cal.setNews(cursor.getInt(indexOfNews)==1?true:false);
				cal.setReplysign(cursor.getInt(indexOfReplySign)==1?true:false);
				cal.setMessageID(cursor.getString(indexOfMessageID));
				cal.setSentdata(cursor.getString(indexOfSentData));
	
				cal.setSize(Integer.parseInt(cursor.getString(indexOfSize)));
				cal.setSubject(subject);
				cal.setTo(to);
				// Attachments are decrypted with the key matching the row's pwdType; rows without
				// attachment data skip parsing entirely.
				if (!StringUtils.isEmpty(attach)) {
					String publicKey = null;
					if(pwdType == 1) {
						publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
					}else{
						publicKey = "LEGACY_KEY_PLACEHOLDER";
					}
					cal.parseAttachmentJson(AESCipher.decrypt(publicKey, attach));
				}
				list.add(cal);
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
	 * 发送邮箱列表
	 */
	public void queryEmailList(String user,int page,Handler handler) {
		Cursor cursor = null;
		getDatabase();
		count=0;
		try {
			// The offset is (page-1)*10: page 1 reads rows 0 to 9, page 3 skips 20 rows and reads
			// rows 20 to 29.
			cursor = rawQuery(
					db,
							"select * from tb_email_outbook where _id=? and data1 is null order by sentdata desc limit "
									+ (page-1)*10 + ", 10", new String[] { user });
			if (cursor == null) {
				// The finally block still runs on this return, so the handler receives message 13
				// with a count of 0.
				return;
			}
			int indexOfMessageID = cursor
					.getColumnIndex("messageID");
			int indexOfFrom = cursor.getColumnIndex("fromBody");
			int indexOfTo = cursor.getColumnIndex("toBody");
			int indexOfBcc = cursor.getColumnIndex("bccBody");
			int indexOfCc = cursor.getColumnIndex("ccBody");
			int indexOfSubject = cursor.getColumnIndex("subject");
			int indexOfSentData = cursor
					.getColumnIndex("sentdata");
			int indexOfReplySign = cursor
					.getColumnIndex("replysign");
			int indexOfHtml = cursor.getColumnIndex("html");
			int indexOfNews = cursor.getColumnIndex("news");
			int indexOfSize = cursor.getColumnIndex("size");
			int indexOfCharset = cursor.getColumnIndex("charset");
			int indexOfpwdType = cursor.getColumnIndex("pwdType");//密码 
			int indexOfAttach = cursor.getColumnIndex("attachment");
			while (cursor.moveToNext()) {
				String from = cursor.getString(indexOfFrom);
				String to = cursor.getString(indexOfTo);
				String bcc = cursor.getString(indexOfBcc);
				String cc = cursor.getString(indexOfCc);
				String subject = cursor.getString(indexOfSubject);
				String attach =cursor.getString(indexOfAttach);
				int  pwdType =cursor.getInt(indexOfpwdType);
				
				EmailBean cal = new EmailBean();
				cal.setBcc(bcc);
				cal.setCc(cc);
				cal.setCharset(cursor.getString(indexOfCharset));
				cal.setFrom(from);
				cal.setHtml(cursor.getInt(indexOfHtml)==1?true:false);
				cal.setNews(cursor.getInt(indexOfNews)==1?true:false);
				cal.setReplysign(cursor.getInt(indexOfReplySign)==1?true:false);
				cal.setMessageID(cursor.getString(indexOfMessageID));
				cal.setSentdata(cursor.getString(indexOfSentData));
				cal.setSize(Integer.parseInt(cursor.getString(indexOfSize)));
				// A null subject becomes an empty string here, unlike the other list queries,
				// which keep null.
				cal.setSubject(subject!=null?subject:"");
				cal.setTo(to);
				if (!StringUtils.isEmpty(attach)) {
					String publicKey = null;
					if(pwdType == 1) {
						publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
					}else{
						publicKey = "LEGACY_KEY_PLACEHOLDER";
					}
					cal.parseAttachmentJson(AESCipher.decrypt(publicKey, attach));
				}
				Message msg = new Message();
				msg.what = 6;
				msg.obj = cal;
				handler.sendMessage(msg);
				count++;
			}
			// Fewer than 10 rows means this page was the last one; for example 7 rows on page 2
			// sets isEnding, 10 rows leaves it unchanged.
			if(count == 0 || count< 10){
				isEnding = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sent in finally so the handler always gets the final count, even after an exception
			// partway through the rows.
			Message msg =handler.obtainMessage(13);
			msg.obj= count;
			handler.sendMessage(msg);
			close(cursor);
			closeDb();
		}
	
	}
	
	/**
	 * 查询出所有邮件信息
	 */
	ArrayList<EmailBean> emailBeans = new ArrayList<EmailBean>();
	public ArrayList<EmailBean> queryEmailListSearch(String user) {
		// Unlike the list queries, no data1 filter is applied, so every outbox row of the user is
		// returned.
		emailBeans = new ArrayList<EmailBean>();
		Cursor cursor = null;
		getDatabase();
		try {
			cursor = rawQuery(
					db,
							"select * from tb_email_outbook where _id=? order by sentdata desc",
							new String[] { user });
			if (cursor == null) {
				// Returns null, not an empty list, when no cursor is produced; callers must handle
				// both.
				return null;
			}
			int indexOfMessageID = cursor
					.getColumnIndex("messageID");
			int indexOfFrom = cursor.getColumnIndex("fromBody");
			int indexOfTo = cursor.getColumnIndex("toBody");
			int indexOfBcc = cursor.getColumnIndex("bccBody");
			int indexOfCc = cursor.getColumnIndex("ccBody");
			int indexOfSubject = cursor.getColumnIndex("subject");
			int indexOfSentData = cursor
					.getColumnIndex("sentdata");
			int indexOfReplySign = cursor
					.getColumnIndex("replysign");
			int indexOfHtml = cursor.getColumnIndex("html");
			int indexOfNews = cursor.getColumnIndex("news");
			int indexOfSize = cursor.getColumnIndex("size");
			int indexOfCharset = cursor.getColumnIndex("charset");
			int indexOfpwdType = cursor.getColumnIndex("pwdType");//密码 
			int indexOfAttach = cursor.getColumnIndex("attachment");
			while (cursor.moveToNext()) {
				String from = cursor.getString(indexOfFrom);
				String to = cursor.getString(indexOfTo);
				String bcc = cursor.getString(indexOfBcc);
				String cc = cursor.getString(indexOfCc);
				String subject = cursor.getString(indexOfSubject);
				String attach =cursor.getString(indexOfAttach);
				int pwdType =cursor.getInt(indexOfpwdType);
				
				EmailBean cal = new EmailBean();
				cal.setBcc(bcc);
				cal.setCc(cc);
				cal.setCharset(cursor.getString(indexOfCharset));
				cal.setFrom(from);
				cal.setHtml(cursor.getInt(indexOfHtml)==1?true:false);
				cal.setNews(cursor.getInt(indexOfNews)==1?true:false);
				cal.setReplysign(cursor.getInt(indexOfReplySign)==1?true:false);
				cal.setMessageID(cursor.getString(indexOfMessageID));
				cal.setSentdata(cursor.getString(indexOfSentData));
				cal.setSize(Integer.parseInt(cursor.getString(indexOfSize)));
				cal.setSubject(subject);
				cal.setTo(to);
				if (!StringUtils.isEmpty(attach)) {
					String publicKey = null;
					if(pwdType == 1) {
						publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
					}else{
						publicKey = "LEGACY_KEY_PLACEHOLDER";
					}
					cal.parseAttachmentJson(AESCipher.decrypt(publicKey, attach));
				}
				emailBeans.add(cal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}
		return emailBeans;
	}
	
	/**
	 * 查看邮件详情
	 * 
	 * @param messageid
	 */
	public String queryEmailInfo(String user,String messageid) {
		String content = null;
		if(!StringUtils.isEmpty(messageid)){
			Cursor cursor = null;
			getDatabase();
			try {
				cursor = rawQuery(db,
						"select * from tb_email_outbook where _id=? and messageID=? limit 0, 1 ",
						new String[] { user,messageid });
				if (cursor == null) {
					return content;
				}
				int indexOfContent = cursor.getColumnIndex("content");
				int indexOfpwdType = cursor.getColumnIndex("pwdType");
				// Only the first matching row is read, in line with the limit 0, 1 in the query.
				if (cursor.moveToNext()) {
					content= cursor.getString(indexOfContent);
					int pwdType =cursor.getInt(indexOfpwdType);
					if(!StringUtils.isEmpty(content)){
						String publicKey = null;
						if(pwdType == 1) {
							publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
						}else{
							publicKey = "LEGACY_KEY_PLACEHOLDER";
						}
						// Stored content is decrypted with the key chosen by the row's pwdType; an
						// empty stored value is returned as it is.
						content = AESCipher.decrypt(publicKey, content);
					}
				} else {
					content = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
				closeDb();
			}
		}
		return content;
	}
	
	/**
	 * 根据给出的条件，判断是否存在
	 * 
	 * @param user
	 * @param messageID
	 */
	public boolean queryExistsEmail(String user,String messageID) {
		Cursor cursor = null;
		getDatabase();
		try {
			// A null ID becomes an empty string so the bound argument is never null.
			String messageid = messageID==null?"":messageID;
			
			cursor = rawQuery(
					db,
							"select * from tb_email_outbook where _id=? and messageID=? limit 0,1",
						new String[] { user,messageid });
			if (cursor == null) {
				return false;
			}
			if (cursor.moveToNext()) {
				// The finally block closes the cursor and database before this value is returned.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			close(cursor);
			closeDb();
		}
		return false;
	}

	
	/**
	 * 根据messageid 查看邮箱
	 */
	public EmailBean getEmailByID(String user,String messageid) {
		EmailBean bean = new EmailBean();
		Cursor cursor = null;
		getDatabase();
		try {
			String sql = String.format("select * from %s where %s=? and"
					+ " %s=? limit 0, 1 ", "tb_email_outbook", "_id", "messageID");
			cursor = rawQuery(db, sql, new String[] { user,messageid});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set before the row check so even a miss returns a bean carrying the requested ID.
		bean.setMessageID(messageid);
		if (null != cursor && cursor.moveToFirst()) {
			bean.setBcc(cursor.getString(cursor
					.getColumnIndex("bccBody")));
			bean.setCc(cursor.getString(cursor
					.getColumnIndex("ccBody")));
			bean.setCharset(cursor.getString(cursor
					.getColumnIndex("charset")));
			bean.setFrom(cursor.getString(cursor
					.getColumnIndex("fromBody")));
			bean.setHtml(cursor.getInt(cursor
					.getColumnIndex("html"))==1?true:false);
			bean.setNews(cursor.getInt(cursor
					.getColumnIndex("news"))==1?true:false);
			bean.setReplysign(cursor.getInt(cursor
					.getColumnIndex("replysign"))==1?true:false);
			bean.setSentdata(cursor.getString(cursor
					.getColumnIndex("sentdata")));
			// A size that cannot be parsed is logged and leaves the bean's size unset instead of
			// ending the method.
			int size = -1;
			try {
				size = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("size")));
				bean.setSize(size);
			} catch (NumberFormatException e) {
				LogFileUtil.getInstance().handleException(e);
			}
			
			bean.setSubject(cursor.getString(cursor
					.getColumnIndex("subject")));
			bean.setTo(cursor.getString(cursor
					.getColumnIndex("toBody")));
			String attachStr =cursor.getString(cursor
					.getColumnIndex("attachment"));
			int pwdType =cursor.getInt(cursor.getColumnIndex("pwdType"));
			// Attachment decryption errors are caught separately so the remaining fields and
			// content are still filled in.
			if (!StringUtils.isEmpty(attachStr)) {
				try {
					String publicKey = null;
					if(pwdType == 1) {
						publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
					}else{
						publicKey = "LEGACY_KEY_PLACEHOLDER";
					}
					bean.parseAttachmentJson(AESCipher.decrypt(publicKey, attachStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			String filePath =cursor.getString(cursor
					.getColumnIndex("pwdType"));
			try {
				// When filePath names an existing file, its decrypted contents replace the column
				// content; otherwise the column value is decrypted with the pwdType key.
				if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {
					content = CommonUtils.readDecryptedFile(filePath);
				} else if (!StringUtils.isEmpty(content)) {
					String publicKey = null;
					if(pwdType== 1) {
						publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
					}else{
						publicKey = "LEGACY_KEY_PLACEHOLDER";
					}
					content = AESCipher.decrypt(publicKey, content);
				}
				bean.setContent(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		try {
			// Reached only when a row was found; a miss or failed query leaves nothing to close
			// here.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return bean;
	}

	/**
	 * Accepts null so the finally blocks can call it after an early return or failed query.
	 */
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private void closeDb() {
		service.closeDb();
	}

	private void getDatabase() {
		db = service.getDatabase();
	}

	private void insert(SQLiteDatabase db, String table, String nullColumnHack,
			ContentValues values) {
		// For any non-null db the instanceof test holds, so the write goes through
		// SQLiteInstrumentation.
		if (!(db instanceof SQLiteDatabase)) {
			db.insert(table, nullColumnHack, values);
		} else {
			SQLiteInstrumentation.insert(db, table,
					nullColumnHack, values);
		}
	}
	
	private void delete(SQLiteDatabase db, String table, String condName,
			String[] valName) {
		// Same routing as insert: a non-null db always takes the SQLiteInstrumentation branch.
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(table, condName, valName);
		} else {
			SQLiteInstrumentation.delete(db, table, condName,
					valName);
		}
	}

	private Cursor rawQuery(SQLiteDatabase db, String sql, String[] whereArgs) {
		// Same routing as insert and delete: a non-null db is queried through
		// SQLiteInstrumentation.
		if (!(db instanceof SQLiteDatabase)) {
			return db.rawQuery(sql, whereArgs);
		} else {
			return SQLiteInstrumentation.rawQuery(db, sql,
					whereArgs);
		}
	}
	
	/**
	 * 搜索
	 * 
	 * @param keyword
	 *            关键字
	 * @return 符合条件的邮件信息
	 */
	public List search(String keyword) {
		List eList = new ArrayList();
		
		// An empty or null keyword returns an empty list without touching the database.
		if (!StringUtils.isEmpty(keyword)) {
			// Lowercasing both the keyword and each field makes the match case-insensitive, so
			// "LI" finds "li".
			keyword = keyword.toLowerCase();
			// Loads every outbox row of the configured account, including rows with data1 set,
			// then filters in memory.
			List email = queryEmailListSearch(MailConfigModel.getUserName());
		
			if (email != null && !email.isEmpty()) {
				Iterator it = email.iterator();
				while (it.hasNext()) {
					EmailBean e = (EmailBean) it.next();
					// Matches on sender, recipients or subject; cc, bcc and content are not
					// searched here.
					if ((StringUtils.isNotEmpty(e.getFrom()) && e.getFrom().toLowerCase().contains(keyword))
						|| (StringUtils.isNotEmpty(e.getTo()) && e.getTo().toLowerCase().contains(keyword))
						|| (StringUtils.isNotEmpty(e.getSubject()) && e.getSubject().toLowerCase().contains(keyword))) {
						eList.add(e);
					}
				}
			}
		}
		
		return eList;
	}
	
	/**
	 * 查询发件箱中发件人、收件人或抄送人含关键字的邮件
	 */
	public ArrayList<EmailBean> queryEmailListSearchForAssociate(String user,String keyword) {
		emailBeans = new ArrayList<EmailBean>();
		Cursor cursor = null;
		getDatabase();
		try {
			rawQuery(db, "CREATE INDEX index_outForAssociate ONtb_email_outbook(toBody,fromBody,ccBody)", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String sql = "select * from tb_email_outbook where _id=? " +
											"and (fromBody like ? or toBody like ? or ccBody like ?)"+
		    "order by sentdata desc limit 100" ;
			// The keyword is wrapped for a substring match; "li" becomes "%li%". SQLite's LIKE
			// ignores case for ASCII letters by default.
			String pattern = "%" + keyword + "%";
			cursor = rawQuery(db, sql, new String[] { user, pattern, pattern, pattern });
			
			if (cursor == null) {
				// As in queryEmailListSearch, a missing cursor yields null rather than an empty
				// list.
				return null;
			}
			int indexOfMessageID = cursor
					.getColumnIndex("messageID");
			int indexOfFrom = cursor.getColumnIndex("fromBody");
			int indexOfTo = cursor.getColumnIndex("toBody");
			int indexOfBcc = cursor.getColumnIndex("bccBody");
			int indexOfCc = cursor.getColumnIndex("ccBody");
			int indexOfSubject = cursor.getColumnIndex("subject");
			int indexOfSentData = cursor
					.getColumnIndex("sentdata");
			int indexOfReplySign = cursor
					.getColumnIndex("replysign");
			int indexOfHtml = cursor.getColumnIndex("html");
			int indexOfNews = cursor.getColumnIndex("news");
			int indexOfSize = cursor.getColumnIndex("size");
			int indexOfCharset = cursor.getColumnIndex("charset");
			int indexOfpwdType = cursor.getColumnIndex("pwdType");
			int indexOfAttach = cursor.getColumnIndex("attachment");
			while (cursor.moveToNext()) {
				String from = cursor.getString(indexOfFrom);
				String to = cursor.getString(indexOfTo);
				String bcc = cursor.getString(indexOfBcc);
				String cc = cursor.getString(indexOfCc);
				String subject = cursor.getString(indexOfSubject);
				String attach =cursor.getString(indexOfAttach);
				int  pwdType =cursor.getInt(indexOfpwdType);
				EmailBean cal = new EmailBean();
				cal.setBcc(bcc);
				cal.setCc(cc);
				cal.setCharset(cursor.getString(indexOfCharset));
				cal.setFrom(from);
				cal.setHtml(cursor.getInt(indexOfHtml)==1?true:false);
				cal.setNews(cursor.getInt(indexOfNews)==1?true:false);
				cal.setReplysign(cursor.getInt(indexOfReplySign)==1?true:false);
				cal.setMessageID(cursor.getString(indexOfMessageID));
				cal.setSentdata(cursor.getString(indexOfSentData));
				cal.setSize(Integer.parseInt(cursor.getString(indexOfSize)));
				cal.setSubject(subject);
				cal.setTo(to);
				if (!StringUtils.isEmpty(attach)) {
					String publicKey = null;
					if(pwdType == 1) {
						publicKey = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
					}else{
						publicKey = "LEGACY_KEY_PLACEHOLDER";
					}
					cal.parseAttachmentJson(AESCipher.decrypt(publicKey, attach));
				}
				emailBeans.add(cal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}
		return emailBeans;
	}
	
	/**
	 * Turns matching outbox rows into contact suggestions, one bean per address found in To, Cc or
	 * From that contains the keyword.
	 */
	public List<DailyContactBean> searchForAssociateBean(String keyword) {
		List<DailyContactBean> eList = new ArrayList<DailyContactBean>();
		
		if (!StringUtils.isEmpty(keyword)) {
			List email = queryEmailListSearchForAssociate(MailConfigModel.getUserName(),keyword);
		
			if (email != null && !email.isEmpty()) {
				String lowerKeyword = keyword.toLowerCase();
				Iterator it = email.iterator();
				while (it.hasNext()) {
					EmailBean e = (EmailBean) it.next();
					// The same row can contribute several contacts, one for each matching address
					// in each field.
					checkData(e.getTo(),lowerKeyword,eList);
					checkData(e.getCc(),lowerKeyword,eList);
					checkData(e.getFrom(), lowerKeyword,eList);
				}
			}
			// Duplicates are dropped through a HashSet, which relies on DailyContactBean's equals
			// and hashCode and does not keep the list order.
			Set set = new HashSet(eList);
			eList.clear();
			eList.addAll(set);
			
			String account=MailConfigModel.getUserName();
			DailyContactBean bean =new DailyContactBean();
			bean.setEmailAddr(account);
			// Removes any entry equal to a bean carrying only the user's own address, as
			// DailyContactBean's equality decides.
			eList.remove(bean);
		}
		
		return eList;
	}

	/**
	 * Splits a comma-separated address field and adds a DailyContactBean for each part that
	 * contains the lowercased keyword.
	 */
	private void checkData(String body, String keyword,List<DailyContactBean> eList) {
		if (!StringUtils.isEmpty(body) && body.toLowerCase().contains(keyword)) {

			// The whole field is checked first so fields with no match are never split.
			String[] str = body.split(",");
			for (int i = 0; i < str.length; i++) {
				if (str[i].toLowerCase().contains(keyword)) {
					String name[] = str[i].split("<");
					DailyContactBean bean =new DailyContactBean();
					if (name.length == 1 && name[0].toLowerCase().contains("@")) {
						String p =name[0].split("@")[0].replace("\"", "");
						String e=name[0].replace(">", "").replace("<", "").replace(" ", "");
						bean.setContactName(p);
						bean.setEmailAddr(e);
						if(p!=null&&(!"".equals(p))){
							// Both branches set the sort key from the address e, not the contact
							// name.
							bean.setSortKey(DailyContactsActivity.toPinyin(e));
						}
						else{
							bean.setSortKey(DailyContactsActivity.toPinyin(e));
						}
						eList.add(bean);
					} else if (name.length == 2&& name[1].toLowerCase().contains("@")) {
						String p =name[0].replace("\"", "");
						String e =name[1].replace(">", "").replace("<", "").replace(" ", "");
						bean.setContactName(p);
						bean.setEmailAddr(e);
						if(p!=null&&(!"".equals(p))){
							bean.setSortKey(DailyContactsActivity.toPinyin(e));
						}
						else{
							bean.setSortKey(DailyContactsActivity.toPinyin(e));
						}
						eList.add(bean);
					}
				}
			}
		}
		
	}

}
