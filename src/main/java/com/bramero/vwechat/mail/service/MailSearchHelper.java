package com.bramero.vwechat.mail.service;

import android.content.Context;
import android.os.Handler;

import com.bramero.vwechat.mail.app.MyApplication;
import com.bramero.vwechat.mail.model.EmailFolderModel;
import com.bramero.vwechat.mail.view.EProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class MailSearchHelper {
	private ArrayList<String> uIDList;
	private static MailSearchHelper instance;
	public static boolean isFirst = false;
	private List<MailReceiver> mailList;
    private HashMap<String,Integer> serviceHashMap;
    private Folder folder = null;

    /**
     * The context is not used; every caller shares one instance until resetFolder drops it.
     */
    public static MailSearchHelper getInstance(Context cntext) {
		if (instance == null) {
			instance = new MailSearchHelper();
		}
		return instance;
	}

	private MailSearchHelper() {
		uIDList = new ArrayList<String>();
	}

	/**
	 * Keeps uids unique; lookups scan the list linearly.
	 */
	public void addUid(String uid) {
		if (!uIDList.contains(uid))
			uIDList.add(uid);
	}

	public boolean containsUid(String uid) {
		return uIDList.contains(uid);
	}

	public void clear() {
		uIDList.clear();
	}

    /**
     * 下载附件
     * @param uid
     * @param filename
     * @return 附件输入流，未找到时为 null
     * @throws MessagingException
     */

    public InputStream downloadAttachment(String uid, String filename)
                                                          throws MessagingException {
        InputStream is = null;
        Folder outBox = EmailFolderModel.getInstance().getSentFolder();
        try {
            // Closing with expunge before reopening gives a fresh message list; closing a folder
            // that is not open throws, which is ignored here.
            outBox.close(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        outBox.open(Folder.READ_WRITE);
        Message[] messages = outBox.getMessages();
        for (int i = messages.length - 1; i >= 0; i--) {
            if (MyApplication.getInstance().isDestory()) {// 应用已销毁
                // 退出
                outBox.close(true);
                return null;
            }
            MimeMessage message = (MimeMessage) messages[i];
            String msguID = message.getMessageID();
            if (msguID.equals(uid)) {
                // The map is seeded with the wanted file name only; MailReceiver is expected to
                // put that attachment's stream under this key.
                HashMap<String,InputStream> isMap = new HashMap<String, InputStream>();
                isMap.put(filename,
                        null);

                MailReceiver reader = new MailReceiver(message);
                reader.setIsMap(isMap);
                try {
                    reader.getMailContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isMap.get(filename) != null) {
                    is = isMap.get(filename);
                }

                // Returns on the first matching id, even when no stream was found, giving null.
                return is;
            }
        }
        outBox.close(true);

        return is;
	}
	/**
	 * Walks newest first and returns at most 10 wrappers. With LatestRead it stops at the first
	 * uid already seen, so only mail newer than the last load is taken. Otherwise it skips seen
	 * uids and goes on to older mail. Example: 25 unseen messages yield indices 24 down to 15.
	 * Each taken uid is recorded, so it is not returned again. A null array gives null.
	 */
	private List<MailReceiver> getAllMail(Message[] messages,boolean LatestRead) {
		List<MailReceiver> mailList=new ArrayList<MailReceiver>();

		if(messages==null){
			mailList=null;
		}else {
		  MailReceiver mailReciver;
          int now=0;
            MyApplication myApplication=MyApplication.getInstance();
            for (int i = messages.length - 1; i >= 0; i--) {
                try {
                    MimeMessage message = (MimeMessage) messages[i];
                    String uid = message.getMessageID();
                    if (LatestRead) {// 当有新消息时
                        if (containsUid(uid)) // 假如存在则跳出循环
                            break;
                    } else {
                        if (containsUid(uid)) // 否则继续
                            continue;
                    }

                    if (myApplication.isDestory()) {// 应用已销毁
                        // 退出
                        break;
                    }

                    addUid(uid);
                    mailReciver = new MailReceiver(
                            message);
                    mailList.add(mailReciver);
                    // Counts only messages actually added; skipped or failing ones do not count
                    // toward the 10.
                    if (++now >= 10)
                        break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

		}
		return mailList;
	}
	public List<MailReceiver> getAllMail(String folderPath,boolean LatestRead) {
		List<MailReceiver> mailList=null;

        // Without LatestRead this pages through the array cached by an earlier call instead of
        // querying the server.
        if(!LatestRead){
            mailList=getAllMail(messages,LatestRead);
        }else {

            if (folder == null){
                folder = EmailFolderModel.getInstance().getInboxFolder();
            }
            try {
                folder.close(true);
            }catch (Exception e){
                e.printStackTrace();

            }
            if (folder == null){
                mailList=new ArrayList<MailReceiver>();
            }else {
                try {
                    folder.open(Folder.READ_WRITE);

                    messages = folder.getMessages();


                    int messageNumGet = folder.getMessageCount();
                    System.out.println(messageNumGet+", "+folder.isOpen());
                    // An empty folder leaves the result null, while a connection error gives an
                    // empty list.
                    if(messageNumGet == 0 || MyApplication
                            .getInstance()
                            .isDestory()){
                        folder.close(true);
                    } else if (messages!=null) {
                        mailList = getAllMail(messages, LatestRead);

                    }

                }catch (MessagingException e){
                    // Connection failures are reported to the folder model and turned into an
                    // empty result.
                    EmailFolderModel.getInstance().reportNetworkError();

                    mailList = new ArrayList<MailReceiver>();
                }

            }

        }

		return mailList;
	}

	public Message getEmail(String uid) throws MessagingException {


        if (uid != null) {
            // The outbox messages are fetched once and cached; later lookups reuse that array.
            if (messages == null) {
                Folder outBox = EmailFolderModel.getInstance().getSentFolder();
                try {
                    outBox.open(Folder.READ_WRITE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messages =outBox.getMessages();
            }
            for (int i = messages.length - 1; i >= 0; i--) {
                try {
                    MimeMessage message = (MimeMessage) messages[i];
                    String msguID = message.getMessageID();
                    if (MyApplication.getInstance().isDestory()) {// 应用已销毁
                        break;
                    }
                    if (msguID.equals(uid)) {
                        return message;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		return null;
	}
	
	

	private Message [] messages;

	/**
	 * Requires a loaded message array; marks only the first message whose id matches.
	 */
	public void setRead(String uid) throws MessagingException{
		for(Message msg:messages){
			try {
				 	final MimeMessage message = (MimeMessage)msg;
	                 String  msguID=message.getMessageID();
	                 if(MyApplication.getInstance().isDestory()){//应用已销毁
	                	 return;//退出
	                 }
	                 if(msguID.equals(uid)){
	                	msg.setFlag(Flags.Flag.SEEN, true);
	                	return;//退出
	                 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除邮件操作
	 * @param uid
	 * @throws MessagingException 
	 */
	public boolean delete(String uid) throws MessagingException{
		boolean isSucces=false;
		// Deleting is refused until a message array has been loaded.
		if(messages==null){
			throw new MessagingException("\u90ae\u4ef6\u52a0\u8f7d\u4e2d");
		}
        Folder outBox = EmailFolderModel.getInstance().getSentFolder();
        try {
            outBox.close(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        outBox.open(Folder.READ_WRITE);
        Message[] messages=outBox.getMessages();
        for(int i = messages.length - 1; i >=0; i--){
             if(MyApplication.getInstance().isDestory()){//应用已销毁
            	 break;//退出
             }
		 	final MimeMessage message = (MimeMessage)messages[i];
             String  msguID=message.getMessageID();
             if(msguID.equals(uid)){
            	 // The DELETED flag takes effect when the folder is closed with expunge below.
            	 message.setFlag(Flags.Flag.DELETED, true);
            	 isSucces=true;
            	 break;
             }
		}
        outBox.close(true);
        // Clearing the folder makes the next latest-mail load fetch the inbox again.
        folder=null;
		return isSucces;
	}

    /**
     * 批量删除
     * @param uids
     * @param progressDialog 用来查看删除时是否取消
     * @param handler 用来更新进度
     * @throws MessagingException
     */
    public Set<String> deleteList(Set<String> uids,EProgressDialog progressDialog,Handler handler) throws MessagingException{
        if(messages==null){
            throw new MessagingException("\u90ae\u4ef6\u52a0\u8f7d\u4e2d");
        }
        // Null or empty input returns null, not an empty set.
        if(uids==null ||uids.isEmpty()){
            return null;
        }

        Set<String> deleteSet = new HashSet<String>();

        Folder outBox = EmailFolderModel.getInstance().getSentFolder();
        try {
            outBox.close(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        outBox.open(Folder.READ_WRITE);
        Message[] messages=outBox.getMessages();
        int nowDeleteNum = 0;
        for(int i = messages.length - 1; i >=0; i--){
            if(MyApplication.getInstance().isDestory() || (progressDialog != null && progressDialog.isCancel())){//应用已销毁或已取消
                break;//退出
            }
            final MimeMessage message = (MimeMessage)messages[i];
            String  msguID=message.getMessageID();
            if(uids.contains(msguID)){
             	 message.setFlag(Flags.Flag.DELETED, true);
                deleteSet.add(msguID);
                // Found ids are removed from the caller's set, so it ends holding the ids that
                // were not deleted.
                uids.remove(msguID);
                 if(handler != null){
                     android.os.Message message1 = new android.os.Message();
                     message1.what = 10;
                     nowDeleteNum++;
                     // The handler gets the running count of deleted messages, one message per
                     // deletion.
                     message1.obj = nowDeleteNum;
                     handler.sendMessage(message1);
                 }

            }
            // Stops scanning once every requested id has been found.
            if(uids.isEmpty()){
                break;
            }

        }
        outBox.close(true);
        folder = null;


        return deleteSet;


    }

     void setLatestMessage(Message message2) {
        try {
            if (message2.getContentType().startsWith("text/plain")) {
                RenderablePlainText(message2);
            } else {
                RenderablePlainText(message2);
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
	}


    /**
     * 清除缓存
     */
    public void resetFolder() {
        if (serviceHashMap != null)
            serviceHashMap.clear();
        if (mailList != null)
            mailList.clear();
        folder = null;

        // Dropping the singleton makes the next getInstance start with an empty uid list.
        MailSearchHelper.instance = null;
        MailSearchHelper.isFirst = false;

    }


public String RenderablePlainText(Message message){
    String subject = null;
    try {
        // Strips the first 9 characters, the length of "MailPage:"; "MailPage:Hi" gives "Hi". A
        // shorter or missing subject throws, is caught, and yields null.
        subject = message.getSubject().substring("MailPage:".length());
    } catch (Exception e) {

        e.printStackTrace();
    }
    String bodytext = null;
    try {
        // Only a String body is accepted; any other content type throws on the cast.
        bodytext = (String) message.getContent();
        System.out.println(bodytext);

    } catch (IOException e) {
        e.printStackTrace();
    } catch (MessagingException e) {
        e.printStackTrace();
    } catch (ClassCastException e) {
        e.printStackTrace();
    }

    return subject;
}
}
