/*
 * Represents one group chat and turns user actions into calls on the Messaging singleton and
 * lookups in MessageTable and GroupMessageTable. Most send methods first check that groupName is
 * set and that a Messaging instance exists. They then ask Messaging to send, or to record a failed
 * send, read the stored row back by the returned message or record id, and cast it to the expected
 * message type, returning null on any mismatch. Membership, topic, display-name and lifecycle
 * methods forward groupName to Messaging and mirror the change in local fields such as subject,
 * chairMan or savedToContact. Static lookups resolve a thread id and fetch the instance from the
 * shared conversation cache, and an exit holds the global group id in a shared static map until a
 * timer removes it.
 */
package com.huawei.rcs.message;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.pubgroup.PubGroupTable;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.CountryCodeUtil;
import com.huawei.sci.SciLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both constructors set conversationType to 2. groupName serves as the group id handed to every
 * Messaging call, while the inherited threadId keys the local database rows for members, drafts
 * and flags.
 */
public class GroupConversation extends Conversation {

    /**
     * Public alias for GroupMessageTable's content URI, so callers can reach the group message
     * rows through this class.
     */
    public static Uri MESSAGE_CONTENT_URI = GroupMessageTable.CONTENT_URI;

    /**
     * Passed to sendGroupTextMessageExt and getGroupMessageListExt. For the public-group lookup,
     * anything from the first semicolon onward is cut off first.
     */
    private String chatUri;

    /**
     * The user's own display name in this group, as last set through modifyDispName. It is
     * compared with a new value so that an unchanged name sends nothing.
     */
    private String displayName;

    /**
     * Key for every Messaging call on this group. getGroupID returns it, and most send methods
     * return null when it is empty.
     */
    private String groupName;

    /**
     * Raw status code; only isInvalid reads it.
     */
    private int groupStatus;

    /**
     * Changed only through setMemberCount. The member table is not consulted here, so getMembers
     * may report a different number.
     */
    private int memberCount;

    /**
     * Local topic. updateTopic and updateServerTopic both overwrite it, and getTopic returns it.
     */
    private String subject;

    /**
     * Topic last pushed through updateServerTopic. updateServerTopic compares against it and skips
     * the server call when the new topic is the same.
     */
    private String serverSubject;

    /**
     * Starts at 1 in the default constructor. hideFromConversationList sets it to 0 and persists
     * the same value.
     */
    private int dispInChatList;

    /**
     * Integer flag; isSavedToContact treats only the value 1 as saved.
     */
    private int savedToContact;

    /**
     * Compared with the user's address in isOwner.
     */
    private String ownerAddr;

    /**
     * Cache for the user's address. isOwner, isMember and isChairMan fill it from MessageTable the
     * first time they find it empty, then reuse it.
     */
    private String myAddress;

    /**
     * Set by setChairMan, and also by transferChairmanRight right after it issues the transfer
     * request.
     */
    private String chairMan;

    /**
     * A non-empty value makes isPermanent true. After an exit this id is the key held in
     * exitGroupTempList.
     */
    private String globalGroupId;

    private int groupType;

    /**
     * Created anew by startHoldTimerTask on each exit of this instance, and cancelled by its own
     * task once the held id is removed.
     */
    private Timer holdTimer;

    /**
     * Shared by all instances. Keys are global ids of groups exited through exit(boolean), and
     * every value stored here is null. Each entry lives until the hold timer removes it, and the
     * map is reachable in the package through getExitGroupTempList.
     */
    private static HashMap<String, String> exitGroupTempList = new HashMap<String, String>();

    /**
     * Defaults leave the group shown in the chat list and not saved to contacts. All identifying
     * fields stay null until the setters run.
     */
    protected GroupConversation() {
        conversationType = 2;
        savedToContact = 0;
        dispInChatList = 1;
    }

    /**
     * subject and globalGroupId go through their setters. serverSubject, ownerAddr, chairMan,
     * memberCount and displayName are left for later setters or calls.
     */
    protected GroupConversation(String groupName, String subject, String globalGroupId, String chatUri, Message lastMessage, int extType, int msgCount,
            long threadId, int groupStatus, int savedToContact, int dispInChatList, int groupType) {
        conversationType = 2;
        this.groupName = groupName;
        this.lastMessage = lastMessage;
        this.extType = extType;
        this.msgCount = msgCount;
        this.threadId = threadId;
        this.groupStatus = groupStatus;
        this.savedToContact = savedToContact;
        this.dispInChatList = dispInChatList;
        setSubject(subject);
        setGlobalGroupId(globalGroupId);
        this.chatUri = chatUri;
        this.groupType = groupType;
    }

    /**
     * Delegates with a null intent, so the two-argument form uses serviceKind 0.
     */
    @Override
    public TextMessage sendText(String aTextMessage) {
        SciLog.logApi("IMGroupConversation", "sendText groupName:" + groupName);
        return sendText(aTextMessage, null);
    }

    /**
     * Pre-creates an outgoing group text row and returns it without sending anything. It acts only
     * when a chat-group entry exists for groupName, the intent is non-null, the event is 1 and the
     * intent's serviceKind extra is 2; in every other case it returns null. The row is inserted
     * with null body fields, read back by its new id, and then given that id and the service kind.
     * Example: event 1 with serviceKind 2 yields a TextMessage whose getMessageId equals the
     * inserted id, while serviceKind 0 yields null.
     */
    public TextMessage creatMessage(int _event, Intent aIntent) {
        TextMessage tMessage = null;
        ChatGroupEntry tChatGroupEntry;
        tChatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (tChatGroupEntry != null) {
            if (aIntent == null) {
                SciLog.logApi("IMGroupConversation", "creatMessage intent null");
                return null;
            }
            switch (_event) {
                case 1:
                    long tthreadId = tChatGroupEntry.getThreadId();
                    SciLog.logApi("IMGroupConversation", "getMessage thread_id:" + tthreadId);
                    // A missing extra reads as 0, which fails the check below.
                    int serviceKind = aIntent.getIntExtra("serviceKind", 0);
                    if (2 != serviceKind) {
                        SciLog.logApi("IMGroupConversation", "creatMessage serviceKind is not 2");
                        break;
                    }
                    if (Messaging.getInstance() == null) {
                        break;
                    }
                    SciLog.logApi("IMGroupConversation", "addOutgoingTextGroupMessage groupName:" + groupName);
                    // Inserts an outgoing row whose content fields are null. sendMessage later
                    // compares the intent's messageId extra with the id that Messaging returns for
                    // the real send.
                    long tmsg_id = MessageTable.getInstance().addOutgoingTextGroupMessage(tthreadId,
                            null, null, -1, -1L, serviceKind,
                            0, null);
                    SciLog.logApi("IMGroupConversation", "addGroupCloudTextMessage msgid:" + tmsg_id);
                    Message tmpMessage = MessageTable.getInstance().getMessageByMessageId(tmsg_id,
                            2);
                    // instanceof already rules out null, so the cast is safe only when the stored
                    // row really is a text message.
                    if (tmpMessage != null && tmpMessage instanceof TextMessage) {
                        tMessage = (TextMessage)tmpMessage;
                        tMessage.setMessageId(tmsg_id);
                        tMessage.setServiceKind(serviceKind);
                        SciLog.logApi("IMGroupConversation", "CreatMessage messageId:" + tMessage.getMessageId() + " serviceKind:" + tMessage.getServiceKind());
                    }
                    break;
                default:
                    SciLog.logApi("IMGroupConversation", "creatMessage type is not 1");
                    break;
            }
        }
        return tMessage;
    }

    /**
     * Completes the send of a row prepared by creatMessage. The intent must carry serviceKind 2,
     * and success means the id from sendGroupTextMessage equals the intent's messageId extra.
     * Example: messageId 42 with a returned 42 gives true, while a returned 43, or a missing extra
     * read as -1, gives false. An empty groupName, a null intent, another serviceKind or a missing
     * Messaging instance also give false.
     */
    public boolean sendMessage(String aTextMessage, Intent aIntent) {
        boolean tResult = false;
        if (TextUtils.isEmpty(groupName) == false) {
            if (aIntent == null) {
                SciLog.logApi("IMGroupConversation", "sendMessage intent is null ");
                return false;
            }
            int serviceKind = aIntent.getIntExtra("serviceKind", 0);
            if (2 == serviceKind) {
                Messaging tMessaging = Messaging.getInstance();
                long msgId = aIntent.getLongExtra("messageId", -1L);
                SciLog.logApi("IMGroupConversation", "creatMessage msgId:" + msgId);
                if (tMessaging == null) {
                    SciLog.logApi("IMGroupConversation", "instance is null ");
                    return false;
                }
                long msg_id = tMessaging.sendGroupTextMessage(groupName, aTextMessage, aIntent);
                SciLog.logApi("IMGroupConversation", "send Group Cloud Message msg_id:" + msg_id);
                if (msgId == msg_id) {
                    tResult = true;
                }
            } else {
                SciLog.logApi("IMGroupConversation", "sendMessage serviceKind is not 2");
            }
        }
        return tResult;
    }

    /**
     * Chooses between two paths. If getTextLocationJson yields location content, it first tries to
     * send that content as a group location file and returns the file record read back as a
     * TextMessage; when no file session is created, it falls back to sending the plain text and
     * looking the row up by id. Without location content it sends the text directly. The result is
     * null when groupName is empty, Messaging is absent, or the stored row is not a TextMessage.
     */
    @Override
    public TextMessage sendText(String aTextMessage, Intent aIntent) {
        TextMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                String locatiinMsg = getTextLocationJson(aTextMessage, aIntent);
                SciLog.logApi("IMGroupConversation", "locatiinMsg : " + locatiinMsg);
                int serviceKind = 0;
                // Without an intent, serviceKind stays 0 for the location transfer.
                if (aIntent != null) {
                    serviceKind = aIntent.getIntExtra("serviceKind", 0);
                }
                if (locatiinMsg != null) {
                    SciLog.logApi("IMGroupConversation", "sendGrpTextMsg locationMsg:" + locatiinMsg);
                    FileTransferSession session = tMessaging.transferGroupLocationFile(groupName, locatiinMsg, -1L, serviceKind);
                    if (session == null) {
                        SciLog.logApi("IMGroupConversation", "sendGrpTextMsg session is null, means need to send location via MSRP");
                        // Fallback path: the text goes through the ordinary group text send, and
                        // the row is read back with the same message-id lookup as the non-location
                        // branch.
                        long msg_id = tMessaging.sendGroupTextMessage(groupName, aTextMessage, aIntent);
                        Message tmpMessage = MessageTable.getInstance().getMessageByMessageId(msg_id,
                                2);
                        if (tmpMessage instanceof TextMessage) {
                            tMessage = (TextMessage)tmpMessage;
                        }
                    } else {
                        try {
                            // The location was sent as a file, so its row is found by the
                            // session's record id rather than by a message id.
                            Message tmpMessage = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(session.getRecordId());
                            if (tmpMessage instanceof TextMessage) {
                                tMessage = (TextMessage)tmpMessage;
                            }
                        } catch (RemoteException e) {
                        }
                    }
                } else {
                    long msg_id = tMessaging.sendGroupTextMessage(groupName, aTextMessage, aIntent);
                    Message tmpMessage = MessageTable.getInstance().getMessageByMessageId(msg_id,
                            2);
                    if (tmpMessage instanceof TextMessage) {
                        tMessage = (TextMessage)tmpMessage;
                    }
                }
            }
        }
        return tMessage;
    }

    /**
     * Sends with chatUri as well as groupName through sendGroupTextMessageExt, then reads the row
     * back by the returned id. Unlike sendText, it has no location handling.
     */
    public TextMessage sendTextExt(String aTextMessage, Intent aIntent) {

        TextMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                long msg_id = tMessaging.sendGroupTextMessageExt(groupName, chatUri, aTextMessage, aIntent);
                Message tmpMessage = MessageTable.getInstance().getMessageByMessageId(msg_id, 2);
                if (tmpMessage instanceof TextMessage) {
                    tMessage = (TextMessage)tmpMessage;
                }
            }
        }
        return tMessage;
    }

    /**
     * Encodes the coordinates as a map query link with latitude first, then longitude, then a
     * fixed version parameter. Title and subTitle parameters are added only when non-empty.
     * Example: latitude 1.5, longitude 2.5, title Home and an empty street give
     * q=1.5,2.5&version=1.0&title=Home. The link is sent as a group location message and the
     * stored row is read back by id.
     */
    @Override
    public LocationMessage sendLocation(double longitude, double latitude, String text, String street) {
        SciLog.logApi("IMGroupConversation", "sendLocation groupName:" + groupName);
        LocationMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false) {
            StringBuilder url = new StringBuilder();
            url.append("http://maps.google.com/?q=");
            url.append(latitude);
            url.append(",");
            url.append(longitude);
            url.append("&version=");
            url.append("1.0");
            if (!TextUtils.isEmpty(text)) {
                url.append("&");
                url.append("title=");
                url.append(text);
            }
            if (!TextUtils.isEmpty(street)) {
                url.append("&");
                url.append("subTitle=");
                url.append(street);
            }
            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                long msg_id = tMessaging.sendGroupLocationMessage(groupName, url.toString(), -1L);
                Message tmpMessage = MessageTable.getInstance().getMessageByMessageId(msg_id, 2);
                if (tmpMessage instanceof LocationMessage) {
                    tMessage = (LocationMessage)tmpMessage;
                }
            }
        }
        return tMessage;
    }

    /**
     * Delegates with no thumbnail, so only the image itself is size-checked.
     */
    @Override
    public ImageMessage sendImage(String anImageFile) {
        SciLog.logApi("IMGroupConversation", "sendImage groupName:" + groupName + " imageFile:" + anImageFile);
        return sendImage(anImageFile, null);
    }

    /**
     * Before any transfer, runs the group file-share check with its flag set to true and the
     * preview-size check. If either reports an error, or no session is created, the method returns
     * null. The session's record id locates the stored ImageMessage, whose local time is then
     * stamped with the current clock.
     */
    @Override
    public ImageMessage sendImage(String anImageFile, String aThumbImageFile) {
        SciLog.logApi("IMGroupConversation", "sendImage groupName : " + groupName + " imageFile : " + anImageFile + " previewImage : " + aThumbImageFile);
        ImageMessage tMessage = null;
        if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(anImageFile)) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null && MessagingApi.checGroupkShareFileError(anImageFile, true) == false
                    && MessagingApi.checkPreviewFileSizeError(aThumbImageFile) == false) {
                SciLog.logQoePrint("ImageShare_sendstart");
                FileTransferSession session = tMessaging.transferGroupImageFile(groupName, anImageFile, -1L, aThumbImageFile);
                if (session == null) {
                    return null;
                }
                // A RemoteException from getRecordId is swallowed, so the method returns null even
                // though a transfer session exists.
                try {
                    Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(session.getRecordId());
                    if (tmpMessage instanceof ImageMessage) {
                        tMessage = (ImageMessage)tmpMessage;
                        tMessage.setLocalDateTime(System.currentTimeMillis());
                    }
                } catch (RemoteException e) {
                }
            }
        }
        return tMessage;
    }

    /**
     * Follows the same transfer-then-lookup steps as sendImage, with the share check's flag set to
     * false and no preview check. duration is handed unchanged to the Ptt transfer.
     */
    @Override
    public VoiceMessage sendVoice(String anVoiceFile, int duration) {
        SciLog.logApi("IMGroupConversation", "sendVoice groupName:" + groupName + " voiceFile:" + anVoiceFile + " duration:" + duration);
        VoiceMessage tMessage = null;
        if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(anVoiceFile)) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null && MessagingApi.checGroupkShareFileError(anVoiceFile, false) == false) {

                FileTransferSession session = tMessaging.transferGroupPttFile(groupName, anVoiceFile, duration, -1L);
                if (session == null) {
                    return null;
                }
                try {
                    Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(session.getRecordId());
                    if (tmpMessage instanceof VoiceMessage) {
                        tMessage = (VoiceMessage)tmpMessage;
                    }
                    if (tMessage != null) {
                        tMessage.setLocalDateTime(System.currentTimeMillis());
                    }
                } catch (RemoteException e) {
                }
            }
        }
        return tMessage;
    }

    /**
     * Returns null as soon as the share check reports an error. Otherwise it transfers the file
     * with no preview file and stamps the found VcardMessage with the current time.
     */
    @Override
    public VcardMessage sendVcard(String anVcardFile) {
        SciLog.logApi("IMGroupConversation", "sendVcard groupName:" + groupName + " vcardFile:" + anVcardFile);
        VcardMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false && !TextUtils.isEmpty(anVcardFile)) {

            Messaging tMessaging = Messaging.getInstance();

            if (tMessaging != null) {
                if (MessagingApi.checGroupkShareFileError(anVcardFile, false) == true) {
                    return null;
                }
                FileTransferSession session = tMessaging.transferGroupVcardFile(groupName, anVcardFile, -1L, null);
                if (session == null) {
                    return null;
                }
                try {
                    Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(session.getRecordId());
                    if (tmpMessage instanceof VcardMessage) {
                        tMessage = (VcardMessage)tmpMessage;
                    }
                    if (tMessage != null) {
                        tMessage.setLocalDateTime(System.currentTimeMillis());
                    }
                } catch (RemoteException e) {
                }
            }
        }
        return tMessage;
    }

    /**
     * Delegates with no thumbnail and no intent, so the file duration resolves to 0.
     */
    @Override
    public FileMessage sendFile(String anFile) {
        SciLog.logApi("IMGroupConversation", "sendFile groupName:" + groupName + " file:" + anFile);

        return sendFile(anFile, null, null);
    }

    /**
     * Delegates with no preview file.
     */
    @Override
    public VideoMessage sendVideo(String anVideoFile) {
        SciLog.logApi("IMGroupConversation", "sendVideo groupName:" + groupName + " videoFile:" + anVideoFile);

        return sendVideo(anVideoFile, null);
    }

    /**
     * Adds checkShareTimeError to the size and preview checks, and all three must report no error
     * before a transfer starts. The found VideoMessage gets the current local time.
     */
    @Override
    public VideoMessage sendVideo(String anVideoFile, String aPreviewFile) {
        SciLog.logApi("IMGroupConversation", "sendVideo groupName : " + groupName + " videoFile : " + anVideoFile + " previewImage : " + aPreviewFile);
        VideoMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false && !TextUtils.isEmpty(anVideoFile)) {
            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null && (MessagingApi.checGroupkShareFileError(anVideoFile, false) == false)
                    && MessagingApi.checkShareTimeError(anVideoFile) == false
                    && MessagingApi.checkPreviewFileSizeError(aPreviewFile) == false) {
                FileTransferSession session = tMessaging.transferGroupVideoFile(groupName, anVideoFile, -1L, aPreviewFile);
                if (session == null) {
                    return null;
                }
                try {
                    Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(session.getRecordId());
                    if (tmpMessage instanceof VideoMessage) {
                        tMessage = (VideoMessage)tmpMessage;
                    }
                    if (tMessage != null) {
                        tMessage.setLocalDateTime(System.currentTimeMillis());
                    }
                } catch (RemoteException e) {
                }
            }
        }
        return tMessage;
    }

    public String getGroupID() {
        return groupName;
    }

    /**
     * Changes the key used by every later Messaging call on this instance.
     */
    protected void setGroupID(String aGroupID) {
        groupName = aGroupID;
    }

    /**
     * True exactly when a global group id is present; both null and empty count as not permanent.
     */
    public boolean isPermanent() {
        return !TextUtils.isEmpty(globalGroupId);
    }

    /**
     * Status codes 0, 3 and 6 count as invalid. Code 4 also counts as invalid, but it has a side
     * effect: each call asks Messaging to leave the group. Any other code is treated as valid.
     */
    public boolean isInvalid() {
        boolean isInvalid = false;
        switch (groupStatus) {
            case 0:
            case 3:
            case 6:
                isInvalid = true;
                SciLog.logApi("IMGroupConversation", "isInvalid groupName:" + groupName + " invalid");
                break;
            case 4:
                // Uses the context-taking getInstance variant with MessagingApi's context, unlike
                // the rest of the class.
                Messaging.getInstance(MessagingApi.getContext()).leaveGroup(groupName);
                SciLog.logApi("IMGroupConversation", "isInvalid groupName:" + groupName + " will invalid");
                isInvalid = true;
                break;
            default:
                break;
        }
        return isInvalid;
    }

    protected void setGlobalGroupId(String aGlobalGroupId) {
        globalGroupId = aGlobalGroupId;
    }

    public String getTopic() {
        return subject;
    }

    protected void setSubject(String aSubject) {
        subject = aSubject;
    }
    public String getServerTopic(){
        return serverSubject;
    }

    protected void setServerSubject(String aSubject){
        serverSubject = aSubject;
    }

    public String getGlobalGroupId() {
        return globalGroupId;
    }

    protected String getOwnerAddr() {
        return ownerAddr;
    }

    /**
     * Fetches and caches the user's address if missing, then compares it with ownerAddr through
     * the phone-aware URI comparison, so different notations of one number can match. When
     * MessageTable yields no address, the result is true.
     */
    public boolean isOwner() {
        if (TextUtils.isEmpty(myAddress) == true) {
            myAddress = MessageTable.getInstance().getMyAddress();
        }
        return myAddress == null || SysApi.PhoneUtils.compareUri(myAddress, ownerAddr);
    }

    /**
     * Reads membership from the stored member rows for threadId. Any non-empty number found for
     * the user's address counts as membership.
     */
    public boolean isMember() {
        if (TextUtils.isEmpty(myAddress) == true) {
            myAddress = MessageTable.getInstance().getMyAddress();
        }

        boolean bIsMember = false;
        String number = GroupMessageTable.getGroupMemberbyAddress(threadId, myAddress);
        if (TextUtils.isEmpty(number) == false) {
            bIsMember = true;
        }
        SciLog.logApi("IMGroupConversation", "isMember() bIsMember = " + bIsMember);
        return bIsMember;
    }

    /**
     * Unlike isOwner, uses exact string equality against chairMan, so differently formatted forms
     * of one number do not match. A null address also yields true.
     */
    protected boolean isChairMan() {
        if (TextUtils.isEmpty(myAddress))
            myAddress = MessageTable.getInstance().getMyAddress();
        return myAddress == null || myAddress.equals(chairMan);
    }

    public boolean isSavedToContact() {
        return (savedToContact == 1);
    }

    /**
     * Sets the field before the database update, so the in-memory flag reads 1 even when the
     * update returns false.
     */
    public boolean saveToContact() {
        savedToContact = 1;
        SciLog.logApi("IMGroupConversation", "saveToContact groupName:" + groupName);
        return MessageTable.getInstance().updateChatGroupIsSavedToContact(threadId, 1);
    }

    /**
     * Mirrors saveToContact with 0. The field changes even if the update fails.
     */
    public boolean deleteFromContact() {
        savedToContact = 0;
        SciLog.logApi("IMGroupConversation", "deleteFromContact groupName:" + groupName);
        return MessageTable.getInstance().updateChatGroupIsSavedToContact(threadId, 0);
    }

    /**
     * Hides the conversation from the chat list both in memory and in the stored chat-group row.
     * The return value is that of the update.
     */
    public boolean hideFromConversationList() {
        SciLog.logApi("IMGroupConversation", "hideFromConversationList groupName:" + groupName);
        dispInChatList = 0;
        return MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 0);
    }

    protected void setOwnerAddr(String aOwnerAddr) {
        ownerAddr = aOwnerAddr;
    }

    public int getMemberCount() {
        return memberCount;
    }

    protected void setMemberCount(int aMemberCount) {
        memberCount = aMemberCount;
    }

    /**
     * Exits the group with record clearing and then removes the local conversation. Unlike
     * exit(boolean), it does not place the id in exitGroupTempList.
     */
    @Override
    public void remove() {
        SciLog.logApi("IMGroupConversation", "remove groupName:" + groupName);
        boolean bClearRecord = true;
        Messaging.getInstance().exitGroup(groupName, bClearRecord, threadId);
        ConversationRemover.removeConversation(getExtType(), threadId);
    }

    /**
     * Always returns true; the result does not reflect what Messaging did. The local conversation
     * is removed only when records are cleared.
     */
    public boolean dismiss(boolean bClearRecord) {
        SciLog.logApi("IMGroupConversation", "dismiss groupName:" + groupName + " bClearRecord = " + bClearRecord);
        if (bClearRecord) {
            Messaging.getInstance().dismissGroup(groupName, true);
            ConversationRemover.removeConversation(getExtType(), threadId);
        } else {
            Messaging.getInstance().dismissGroup(groupName, false);
        }
        return true;
    }

    /**
     * Exits with record clearing, but neither removes the local conversation nor holds the id.
     * exit(boolean) does both.
     */
    public void exit() {
        SciLog.logApi("IMGroupConversation", "exit groupName:" + groupName);
        boolean bClearRecord = true;
        Messaging.getInstance().exitGroup(groupName, bClearRecord, threadId);
    }

    /**
     * Both branches end in holdExitGroup, so the group is remembered as just exited whether or not
     * records were cleared. Only the clearing branch removes the local conversation.
     */
    public void exit(boolean bClearRecord) {
        SciLog.logApi("IMGroupConversation", "exit groupName:" + groupName + " bClearRecord = " + bClearRecord);
        if (bClearRecord) {
            Messaging.getInstance().exitGroup(groupName, true, threadId);
            ConversationRemover.removeConversation(getExtType(), threadId);
        } else {
            Messaging.getInstance().exitGroup(groupName, false, threadId);
        }
        holdExitGroup();
    }

    /**
     * Returns the count reported by clearGroupChatHistory unchanged.
     */
    @Override
    public int removeAllMessage() {
        SciLog.logApi("IMGroupConversation", "removeAllMessage groupName:" + groupName);
        int tResult = 0;
        tResult = Messaging.getInstance().clearGroupChatHistory(groupName, threadId);
        return tResult;
    }

    /**
     * Converts peers to group members, dropping repeats and the user's own number, and does
     * nothing when no member remains. Example: peers A, A and the user's own number send only A to
     * addParticipants.
     */
    public void addMembers(List<PeerInfo> aParticipantList) {
        List<GroupMember> tResultList = toGroupMembers(aParticipantList);
        if (tResultList == null || tResultList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "addMembers groupName:" + groupName + " no member");
            return;
        }
        // The size argument is only an initial capacity. The joined numbers serve the log line
        // alone.
        StringBuilder participants = new StringBuilder(tResultList.size());
        for (final GroupMember contact : tResultList) {
            participants.append(" " + contact.getNumber());
        }

        SciLog.logApi("IMGroupConversation", "addMembers groupName : " + groupName + " size : " + tResultList.size() + " participants : " + participants.toString());
        Messaging.getInstance().addParticipants(groupName, tResultList);
    }

    /**
     * Same as addMembers but starts from raw numbers. No country code is added, and empty numbers
     * are skipped.
     */
    public void addMembersByNumList(List<String> aNumberList) {
        List<GroupMember> tResultList = toGroupMembersByNumList(aNumberList);
        if (tResultList == null || tResultList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "addMembersByNumList groupName:" + groupName + " no member");
            return;
        }
        StringBuilder participants = new StringBuilder(tResultList.size());
        for (final GroupMember contact : tResultList) {
            participants.append(" " + contact.getNumber());
        }

        SciLog.logApi("IMGroupConversation", "addMembersByNumList groupName : " + groupName + " size : " + tResultList.size() + " participants : " + participants.toString());
        Messaging.getInstance().addParticipants(groupName, tResultList);
    }

  /**
   * Always returns true and sets chairMan locally as soon as the request is handed to Messaging.
   * The new chairman is identified by number only, with a null name.
   */
  public boolean transferChairmanRight(String aNumber) { 
      GroupMember tOnwerCss = new GroupMember(null, aNumber); 
      SciLog.logApi("IMGroupConversation", "transferChairmanRight groupName : " + groupName + " member : " + aNumber);
      Messaging.getInstance().transferChairRight(groupName, tOnwerCss);
      chairMan = aNumber;
      return true; 
 } 

    /**
     * Filters the numbers the same way as addMembersByNumList, so the user's own number is never
     * sent for removal.
     */
    public void removeMembersByNumList(List<String> aNumberList) {
        List<GroupMember> tResultList = toGroupMembersByNumList(aNumberList);
        if (tResultList == null || tResultList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "removeMembersByNumList groupName:" + groupName + " no member");
            return;
        }
        StringBuilder participants = new StringBuilder(tResultList.size());
        for (final GroupMember contact : tResultList) {
            participants.append(" " + contact.getNumber());
        }

        SciLog.logApi("IMGroupConversation", "removeMembersByNumList groupName : " + groupName + " size : " + tResultList.size() + " participants : "
                + participants.toString());
        Messaging.getInstance().removeParticipants(groupName, tResultList);
    }

    /**
     * Rejects topics longer than 256 characters and silently ignores an empty one. A successful
     * call changes only subject; serverSubject stays as it was, so a later updateServerTopic still
     * compares against the old server value.
     */
    public void updateTopic(String aTopic) {
        SciLog.logApi("IMGroupConversation", "updateTopic groupName:" + groupName + " topic:" + aTopic);
        if (aTopic.length() > 256) {
            LogApi.e("IMGroupConversation", "updateTopic topic is too long max length is 256");
            return;
        }
        if (!TextUtils.isEmpty(aTopic)) {
            Messaging.getInstance().updateGroupSubject(groupName, aTopic);
            subject = aTopic;
        }
    }

    /**
     * Returns true only when a non-empty topic of at most 256 characters differs from
     * serverSubject. In that case it calls modifyGroupSubject and updates both serverSubject and
     * subject. Example: with serverSubject A, topic A gives false and sends nothing, while topic B
     * gives true.
     */
    public boolean updateServerTopic(String aTopic) {

        boolean isModified = false;

        SciLog.logApi("IMGroupConversation", "updateServerTopic  groupName : " + groupName + " topic : " + aTopic + " serverSubject : " + serverSubject);
        if (aTopic.length() > 256) {
            LogApi.e("IMGroupConversation", "updateServerTopic topic is too long max length is 256");
            return isModified;
        }
        if (!TextUtils.isEmpty(aTopic) && !aTopic.equals(serverSubject)) {
            SciLog.logApi("IMGroupConversation", "updateServerTopic for groupName:" + groupName + " with Servertopic:" + aTopic);
            Messaging.getInstance().modifyGroupSubject(groupName, aTopic);
            serverSubject = aTopic;
            subject = aTopic;
            isModified = true;
        }
        return isModified;
    }

    /**
     * TextUtils.equals treats two nulls as equal and handles a null current name. An empty or
     * unchanged name returns false without calling Messaging.
     */
    public boolean modifyDispName(String aNewDisplayName) {
        SciLog.logApi("IMGroupConversation", "modifyDispName  groupName : " + groupName + " newDispName : " + aNewDisplayName + " displayName : " + displayName);
        if (!TextUtils.isEmpty(aNewDisplayName) && !TextUtils.equals(displayName, aNewDisplayName)) {
            Messaging.getInstance().modifyGroupMyDispName(groupName, aNewDisplayName);
            displayName = aNewDisplayName;
            return true;
        }
        return false;
    }

    /**
     * Returns the group id produced by initiateGroupChat. It returns null when no member remains
     * after filtering, for example a list holding only the user's own number.
     */
    public static String createGroup(String aTopic, List<PeerInfo> aParticipantList) {
        List<GroupMember> tResultList = toGroupMembers(aParticipantList);
        if (tResultList == null || tResultList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "createGroup no member");
            return null;
        }
        StringBuilder participants = new StringBuilder(tResultList.size());
        for (final GroupMember contact : tResultList) {
            participants.append(" " + contact.getNumber());
        }
        SciLog.logApi("IMGroupConversation", "createGroup topic : " + aTopic + " size : " + tResultList.size() + " participants : " + participants.toString());
        String groupId = Messaging.getInstance().initiateGroupChat(aTopic, tResultList);
        return groupId;
    }

    /**
     * Returns null for a null or empty input list. Otherwise it filters the numbers through
     * toGroupMembersByNumList and returns the id from initiateGroupChat.
     */
    public static String createGroupByNumList(String aTopic, List<String> aParticipantList) {
        List<GroupMember> tResultList = toGroupMembersByNumList(aParticipantList);
        if (aParticipantList == null || aParticipantList.isEmpty()) {
            SciLog.logApi("IMGroupConversation", "createGroupByNumList no member");
            return null;
        }
        StringBuilder participants = new StringBuilder(tResultList.size());
        for (final GroupMember contact : tResultList) {
            participants.append(" " + contact.getNumber());
        }
        SciLog.logApi("IMGroupConversation", "createGroupByNumList topic : " + aTopic + " size : " + tResultList.size() + " participants : " + participants.toString());
        String groupId = Messaging.getInstance().initiateGroupChat(aTopic, tResultList);
        return groupId;
    }

    /**
     * Returns null for null or empty input, otherwise a list in input order. A peer is skipped
     * when its number is already in numList or matches the user's address. Kept numbers get a
     * country code from CountryCodeUtil and are paired with the peer's name.
     */
    private static List<GroupMember> toGroupMembers(List<PeerInfo> aParticipantList) {
        List<GroupMember> tResultList = null;
        if (aParticipantList == null || aParticipantList.isEmpty()) {
            return null;
        }
        tResultList = new ArrayList<GroupMember>(aParticipantList.size());
        List<String> numList = new ArrayList<String>(aParticipantList.size());
        String myAddr = MessageTable.getInstance().getMyAddress();
        for (final PeerInfo peer : aParticipantList) {
            if (numList.contains(peer.getNumber()) || SysApi.PhoneUtils.compareUri(myAddr, peer.getNumber())) {
                continue;
            }
            String number = CountryCodeUtil.addCountryCodeToNumber(peer.getNumber());
            numList.add(number);
            tResultList.add(new GroupMember(peer.getName(), number));
        }
        return tResultList;
    }

    /**
     * Keeps the first occurrence of each number in input order, skipping the user's own number and
     * empty entries, and uses the numbers as given. Example: 123, 123 and an empty string give one
     * member 123. It returns null only for null or empty input.
     */
    private static List<GroupMember> toGroupMembersByNumList(List<String> aNumberList) {
        List<GroupMember> tResultList = null;
        if (aNumberList == null || aNumberList.isEmpty()) {
            return null;
        }
        tResultList = new ArrayList<GroupMember>(aNumberList.size());
        List<String> numList = new ArrayList<String>(aNumberList.size());
        String myAddr = MessageTable.getInstance().getMyAddress();
        for (String number : aNumberList) {
            if (numList.contains(number) || SysApi.PhoneUtils.compareUri(myAddr, number) || TextUtils.isEmpty(number)) {
                continue;
            }
            numList.add(number);
            tResultList.add(new GroupMember(null, number));
        }
        return tResultList;
    }

    /**
     * Records a voice message as failed without a transfer session. The value Messaging returns is
     * used directly as a file record id, and the long duration is narrowed to int. No local time
     * is stamped here.
     */
    @Override
    public VoiceMessage sendVoiceAsFailed(String anVoiceFile, long aDuration) {

        SciLog.logApi("IMGroupConversation", "sendVoiceAsFailed groupName:" + groupName + " voiceFile:" + anVoiceFile + " duration" + aDuration);
        VoiceMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false && !TextUtils.isEmpty(anVoiceFile)) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                long ttime = tMessaging.transferGroupPttFileAsFail(groupName, anVoiceFile, (int)aDuration);
                Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(ttime);
                if (tmpMessage instanceof VoiceMessage) {
                    tMessage = (VoiceMessage)tmpMessage;
                }
            }
        }
        return tMessage;
    }

    /**
     * Records a failed video by the returned record id and stamps the found message with the
     * current time. No size or duration checks run first.
     */
    @Override
    public VideoMessage sendVideoAsFailed(String anVideoFile) {
        SciLog.logApi("IMGroupConversation", "sendVideoAsFailed groupName:" + groupName + " voiceFile:" + anVideoFile);
        VideoMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false &&
                !TextUtils.isEmpty(anVideoFile)) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                long ttime = tMessaging.transferGroupVideoFileAsFail(groupName, anVideoFile);
                Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(ttime);
                if (tmpMessage instanceof VideoMessage) {
                    tMessage = (VideoMessage)tmpMessage;
                }
                if (tMessage != null) {
                    tMessage.setLocalDateTime(System.currentTimeMillis());
                }
            }
        }
        return tMessage;
    }

    /**
     * Delegates with no thumbnail.
     */
    @Override
    public FileMessage sendFileAsFailed(String aFile) {
        SciLog.logApi("IMGroupConversation", "sendFileAsFailed groupName:" + groupName + " file:" + aFile);
        return sendFileAsFailed(aFile, null);
    }

    /**
     * Runs the share check before recording the failure and returns null if it reports an error.
     * The found VcardMessage gets the current local time.
     */
    @Override
    public VcardMessage sendVcardAsFailed(String anVcardFile) {

        SciLog.logApi("IMGroupConversation", "sendVcardAsFailed groupName:" + groupName + " vcardFile:" + anVcardFile);
        VcardMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false &&
                !TextUtils.isEmpty(anVcardFile)) {

            if (MessagingApi.checGroupkShareFileError(anVcardFile, false) == true) {
                return tMessage;
            }
            Messaging tMessaging = Messaging.getInstance();

            if (tMessaging != null) {
                long ttime = tMessaging.transferGroupVcardFileAsFail(groupName, anVcardFile, null);
                Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(ttime);
                if (tmpMessage instanceof VcardMessage) {
                    tMessage = (VcardMessage)tmpMessage;
                }
                if (tMessage != null) {
                    tMessage.setLocalDateTime(System.currentTimeMillis());
                }
            }
        }
        return tMessage;
    }

    /**
     * Records a failed image without any size check and stamps the local time on the ImageMessage
     * it finds.
     */
    @Override
    public ImageMessage sendImageAsFailed(String anImageFile) {
        SciLog.logApi("IMGroupConversation", "sendImageAsFailed groupName:" + groupName + " imageFile:" + anImageFile);
        ImageMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false && !TextUtils.isEmpty(anImageFile)) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                long ttime = tMessaging.transferGroupImageFileAsFail(groupName, anImageFile);
                Message tmpMessage = MessageTable.getInstance().getFileMessageByRecordId(ttime);
                if (tmpMessage != null && tmpMessage instanceof ImageMessage) {
                    tMessage = (ImageMessage)tmpMessage;
                    tMessage.setLocalDateTime(System.currentTimeMillis());
                }
            }
        }
        return tMessage;
    }

    /**
     * Looks the returned id up as a message id with type 2, the same lookup the text send methods
     * use.
     */
    @Override
    public TextMessage sendTextAsFailed(String aTextMessage) {
        SciLog.logApi("IMGroupConversation", "sendTextAsFailed groupName:" + groupName);
        TextMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                long ttime = tMessaging.sendGroupTextMessageAsFail(groupName, aTextMessage);
                Message tmpMessage = MessageTable.getInstance().getMessageByMessageId(ttime, 2);
                if (tmpMessage instanceof TextMessage) {
                    tMessage = (TextMessage)tmpMessage;
                }
            }
        }
        return tMessage;
    }

    /**
     * Builds the same map query link as sendLocation, but hands it to the failed-send path, then
     * reads the row back by id.
     */
    @Override
    public LocationMessage sendLocationAsFailed(double longitude, double latitude, String text, String street) {
        SciLog.logApi("IMGroupConversation", "sendLocationAsFailed groupName:" + groupName);
        LocationMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                StringBuilder url = new StringBuilder();
                url.append("http://maps.google.com/?q=");
                url.append(latitude);
                url.append(",");
                url.append(longitude);
                url.append("&version=");
                url.append("1.0");
                if (!TextUtils.isEmpty(text)) {
                    url.append("&");
                    url.append("title=");
                    url.append(text);
                }
                if (!TextUtils.isEmpty(street)) {
                    url.append("&");
                    url.append("subTitle=");
                    url.append(street);
                }
                long ttime = tMessaging.sendGroupLocationMessageAsFail(groupName, url.toString());
                Message tmpMessage = MessageTable.getInstance().getMessageByMessageId(ttime, 2);
                if (tmpMessage instanceof LocationMessage) {
                    tMessage = (LocationMessage)tmpMessage;
                }
            }
        }
        return tMessage;
    }

    /**
     * Passes a null id list together with this thread's id to markAllMessageStatusAsRead.
     */
    @Override
    public void read() {
        SciLog.logApi("IMGroupConversation", "read groupName : " + groupName);
        long threadId = getThreadId();
        ArrayList<Long> l_msg_id_list = null;
        GroupMessageTable.markAllMessageStatusAsRead(l_msg_id_list, threadId);
    }

    /**
     * Stores the draft against threadId and always returns true.
     */
    @Override
    public boolean saveDraft(String aTextMessage) {
        SciLog.logApi("IMGroupConversation", "saveDraft groupName:" + groupName);
        GroupMessageTable.addGroupDraftMessage(threadId, aTextMessage);
        return true;
    }

    /**
     * As a side effect, stores the draft row's key in draftKeyId. When no draft exists it returns
     * null and leaves draftKeyId unchanged.
     */
    @Override
    public String getDraft() {
        String tDraft = null;
        TextMessage tDraftMessage = GroupMessageTable.getGroupDraftMessageByThreadId(
                null, getThreadId());
        if (tDraftMessage != null) {
            draftKeyId = tDraftMessage.getKeyId();
            tDraft = tDraftMessage.getBody();
        }
        return tDraft;
    }

    /**
     * Deletes by the thread id and always returns true.
     */
    @Override
    public boolean removeDraft() {
        SciLog.logApi("IMGroupConversation", "removeDraft groupName : " + groupName);
        GroupMessageTable.delGroupDraftMessageByThreadId(null, getThreadId());
        return true;
    }

    /**
     * Reads member numbers from storage on each call, independent of memberCount.
     */
    public List<String> getMembers() {
        return GroupMessageTable.getGroupMemberNumbers(threadId);
    }

    /**
     * true registers the group with Messaging as active, and false removes it.
     */
    public void setIsActive(boolean aFlag) {
        SciLog.logApi("IMGroupConversation", "setIsActive groupName : " + groupName + " flag : " + aFlag);
        if (aFlag) {
            Messaging.getInstance().registerActiveGroup(groupName);
        } else {
            Messaging.getInstance().removeActiveGroup(groupName);
        }
    }

    /**
     * Issues the same leaveGroup call that isInvalid makes for status 4.
     */
    public void releaseResource() {
        SciLog.logApi("IMGroupConversation", "releaseResource groupName:" + groupName);
        Messaging.getInstance().leaveGroup(groupName);
    }

    /**
     * Resolved by the message's key id through the shared cache.
     */
    public static GroupConversation getConversationByMessage(Message aMessage) {
        long keyId = aMessage.getKeyId();
        return conversationCache.getConversationByMessageKeyId(keyId);
    }

    /**
     * Resolves the thread id from the group name, then loads that thread's group messages with a
     * query whose first parameter is 1 or 0 depending on the CFG_IS_SUPT_CMS_BACKUP setting, using
     * orderType 1. The first message, if any, is handed to the cache together with the thread id.
     * With no messages, null is passed instead.
     */
    public static GroupConversation getConversationByGroupId(String aGroupId) {
        SciLog.logApi("IMGroupConversation", "getConversationByGroupId groupId:" + aGroupId);
        GroupConversation tConversation;
        long threadId = GroupMessageTable.getGroupThreadIdByName(null, aGroupId);
        Message tMessage = null;
        MessageTable.MessageQuery tQuery;
        if (ChatManager.config.isEnabled("CFG_IS_SUPT_CMS_BACKUP")) {
            tQuery = MessageTable.MessageQuery.create(1, -1L);
        } else {
            tQuery = MessageTable.MessageQuery.create(0, -1L);
        }
        tQuery.orderType = 1;
        List<Message> result = MessageTable.getMessageList(threadId, 2, tQuery);
        if (result == null || result.size() < 1) {
            tConversation = conversationCache.getConversation(threadId, null);
        } else {
            SciLog.d("IMGroupConversation", "getConversationByGroupId result.size():" + result.size());
            tMessage = result.get(0);
            tConversation = conversationCache.getConversation(threadId, tMessage);
        }

        return tConversation;
    }

    /**
     * The thread id comes from the chat URI, and the cache lookup is given no message.
     */
    public static GroupConversation getConversationByUri(String aChatUri) {
        SciLog.logApi("IMGroupConversation", "getConversationByUri uri:" + aChatUri);
        GroupConversation tConversation = null;

        long threadId = GroupMessageTable.getGroupThreadIdByChatUri(null, aChatUri);
        tConversation = conversationCache.getConversation(threadId, null);
        return tConversation;
    }

    /**
     * The key is passed to the cache in the same position the other lookups use for a thread id.
     */
    public static GroupConversation getConversationByKeyId(long aKeyId) {
        SciLog.logApi("IMGroupConversation", "getConversationByThreadId keyId:" + aKeyId);
        GroupConversation tConversation = null;
        tConversation = conversationCache.getConversation(aKeyId, null);
        return tConversation;
    }

    /**
     * Looks up the public group by chatUri cut at the first semicolon, but returns the full
     * chatUri when it is found and null otherwise. Example: sip:x;p=1 is looked up as sip:x and
     * returned whole.
     */
    public String getPubGroupConversationUri() {
        String formatChatUri = stripSemicolonSuffix(chatUri);
        boolean isExist = PubGroupTable.getInstance().isGroupExist(formatChatUri);
        SciLog.logApi("IMGroupConversation", "getPubGroupConversationUri chatUri : " + chatUri + " formatUri : " + formatChatUri + " isExist : " + isExist);
        if (isExist) {
            return chatUri;
        }
        return null;
    }

    /**
     * Sends a composing indication only when groupName is set and Messaging exists; otherwise it
     * only logs.
     */
    public void sendComposing() {
        SciLog.logApi("IMGroupConversation", "sendComposing groupName : " + groupName);
        if (!TextUtils.isEmpty(groupName)) {
            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                tMessaging.sendGroupComposingStatus(groupName);
            }
        }
    }

    /**
     * Searches only this thread's group messages, starting from the reference message and
     * returning up to the given count as MessageTable decides.
     */
    public List<Message> searchMessage(String aKeyWord, ArrayList<String> aKeyWordList, Message aRefMessage, int aQueryCount) {
        return MessageTable.searchGroupMessages(threadId, aKeyWord, aKeyWordList, aRefMessage, aQueryCount);
    }

    public String getChairMan() {
        return chairMan;
    }

    protected void setChairMan(String aChairMan) {
        chairMan = aChairMan;
    }

    public int getGroupType() {
        return groupType;
    }

    protected void setGroupType(int aGroupType) {
        groupType = aGroupType;
    }

    /**
     * Shared by the Ext list getters. Unless Messaging reports getIsSuptPrvImExt, it first
     * reassigns threadId from the inherited address, which changes the thread that later calls on
     * this instance use. The query itself is keyed by chatUri, a reference key id, a limit and a
     * flag; the getters pass -1 when they have no reference or no limit.
     */
    private List<Message> loadMessages(long aKeyId, int aLimit, boolean aFlag) {
        if (!Messaging.getInstance().getIsSuptPrvImExt())
            threadId = MessageTable.getConversationIdByAddress(address);
        return MessageTable.getGroupMessageListExt(chatUri, aKeyId, aLimit, aFlag);
    }

    /**
     * No reference and no limit.
     */
    public List<Message> getAllMessageListExt() {
        return loadMessages(-1L, -1, false);
    }

    public List<Message> getMessageListExt(int aLimit) {
        return loadMessages(-1L, aLimit, false);
    }

    /**
     * Uses the reference message's key id and passes no limit.
     */
    public List<Message> getMessageListExt(Message aRefMessage) {
        return loadMessages(aRefMessage.getKeyId(), -1, false);
    }

    public List<Message> getMoreMessageListExt(Message aRefMessage, int aLimit) {
        return loadMessages(aRefMessage.getKeyId(), aLimit, false);
    }

    /**
     * Returns null for a non-positive limit or a missing reference. Only this getter passes true
     * as the flag.
     */
    public List<Message> getLatestMessagesExt(Message aRefMessage, int aLimit) {

        if (aLimit <= 0 || aRefMessage == null)
            return null;

        return loadMessages(aRefMessage.getKeyId(), aLimit, true);
    }

    /**
     * Delegates with no intent, so the file duration resolves to 0.
     */
    @Override
    public FileMessage sendFile(String anFile, String aThumbImageFile) {
        SciLog.logApi("IMGroupConversation", "sendFile groupName : " + groupName + " file : " + anFile + " previewImage : " + aThumbImageFile);
        return sendFile(anFile, aThumbImageFile, null);

    }

    /**
     * Validates the file and preview sizes before recording the failure. The found FileMessage
     * gets the current local time.
     */
    @Override
    public FileMessage sendFileAsFailed(String anFile, String aThumbImageFile) {
        FileMessage tMessage = null;
        SciLog.logApi("IMGroupConversation", "sendFileAsFailed groupName : " + groupName + " file : " + anFile + " previewImage : " + aThumbImageFile);
        if (TextUtils.isEmpty(groupName) == false &&
                !TextUtils.isEmpty(anFile) &&
                MessagingApi.checGroupkShareFileError(anFile, false) == false &&
                MessagingApi.checkPreviewFileSizeError(aThumbImageFile) == false) {
            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                long ttime = tMessaging.transferGroupFileAsFail(groupName, anFile, aThumbImageFile);
                tMessage = MessageTable.getInstance().getFileMessageByRecordId(ttime);
                if (tMessage != null) {
                    tMessage.setLocalDateTime(System.currentTimeMillis());
                }
            }
        }
        return tMessage;
    }

    /**
     * Returns null without sending anything.
     */
    @Override
    public LocationMessage sendLocation(double longitude, double latitude, String text, String street, Intent aIntent) {
        return null;
    }

    /**
     * Returns null without sending anything.
     */
    @Override
    public ImageMessage sendImage(String anImageFile, String aThumbImageFile, Intent aIntent) {
        return null;
    }

    /**
     * Returns null without sending anything.
     */
    @Override
    public ImageMessage shareImage(String anImagefile) {
        return null;
    }

    /**
     * Returns null without sending anything.
     */
    @Override
    public VideoMessage sendVideo(String videoFile, String aPreviewFile, Intent aIntent) {
        return null;
    }

    /**
     * Returns null without sending anything.
     */
    @Override
    public VoiceMessage sendVoice(String aVoiceFile, int duration, Intent aIntent) {
        return null;
    }

    /**
     * Reads fileDuration from the intent, and a missing or negative value becomes 0. Example: no
     * intent gives 0, and an extra of 30 stays 30. The size and preview checks run after the
     * duration is resolved but before the transfer. A failing check or a missing session returns
     * null, and otherwise the found FileMessage is stamped with the current time.
     */
    @Override
    public FileMessage sendFile(String anFile, String aThumbImageFile, Intent aIntent) {
        SciLog.logApi("IMGroupConversation", "sendFile groupName : " + groupName + " file : " + anFile + " previewImage : " + aThumbImageFile);
        FileMessage tMessage = null;
        if (TextUtils.isEmpty(groupName) == false &&
                !TextUtils.isEmpty(anFile)) {

            Messaging tMessaging = Messaging.getInstance();
            if (tMessaging != null) {
                int duration = -1;
                int MaxDuration = 0;
                if (aIntent != null) {
                    duration = aIntent.getIntExtra("fileDuration", -1);
                }

                if (duration <= -1) {
                    duration = MaxDuration;
                }

                if (MessagingApi.checGroupkShareFileError(anFile, false) == true ||
                        MessagingApi.checkPreviewFileSizeError(aThumbImageFile) == true) {
                    return tMessage;
                }

                SciLog.logQoePrint("FileTransfer_sendStart");
                FileTransferSession session = tMessaging.transferGroupFile(groupName, anFile, -1L,
                        aThumbImageFile, duration);
                if (session == null) {
                    return null;
                }
                try {
                    tMessage = MessageTable.getInstance().getFileMessageByRecordId(session.getRecordId());
                    if (tMessage != null) {
                        tMessage.setLocalDateTime(System.currentTimeMillis());
                    }
                } catch (RemoteException e) {
                }
            }
        }
        return tMessage;
    }

    /**
     * Returns the text before the first semicolon. Null, empty and semicolon-free strings come
     * back unchanged. Example: a;b;c becomes a.
     */
    private String stripSemicolonSuffix(String str) {
        if (!TextUtils.isEmpty(str)) {
            int indexOfSemicolon = str.indexOf(";");
            if (indexOfSemicolon != -1) {
                str = str.substring(0, indexOfSemicolon);
            }
        }
        return str;
    }

    /**
     * Returns the shared map itself, so any change a caller makes is seen by every instance and by
     * pending timer tasks.
     */
    protected static HashMap<String, String> getExitGroupTempList() {
        return exitGroupTempList;
    }

    /**
     * 主动退群后，将该群ID暂存在 exitGroupTempList 中，保留10秒。
     */
    private void holdExitGroup() {
        LogApi.i("IMGroupConversation", "holdExitGroup globalGroupId : " + globalGroupId);
        // Copied to a final local so the timer task keeps this id even if globalGroupId changes
        // later.
        final String groupId = globalGroupId;
        if (TextUtils.isEmpty(groupId)) {
            LogApi.e("IMGroupConversation", "holdExitGroup globalGroupId is empty");
        } else if (exitGroupTempList.containsKey(groupId)) {
            LogApi.e("IMGroupConversation", "holdExitGroup the group is already in exitGroupTempList");
        } else {
            // Only the key matters, since the timer task checks for the key's presence.
            exitGroupTempList.put(groupId, null);
            startHoldTimerTask(groupId);
        }
    }

    /**
     * 启动 10 秒定时器，剔除 exitGroupTempList 中的记录
     */
    private void startHoldTimerTask(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            LogApi.e("IMGroupConversation", "startHoldTimerTask globalGroupId is empty");
        } else {
            LogApi.i("IMGroupConversation", "startHoldTimerTask globalGroupId : " + groupId);
            // Each java.util.Timer runs its own background thread. Assigning the field replaces
            // any earlier reference held by this instance.
            holdTimer = new Timer();
            holdTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Because the map is reachable through getExitGroupTempList, the entry may
                    // already be gone when the task runs; in that case the task only logs.
                    if (!exitGroupTempList.containsKey(groupId)) {
                        LogApi.e("IMGroupConversation", "startHoldTimerTask end, but the group does not exist in exitGroupTempList globalGroupId : " + groupId);
                    } else {
                        LogApi.i("IMGroupConversation", "startHoldTimerTask end, globalGroupId : " + groupId);
                        exitGroupTempList.remove(groupId);
                        // Cancelling after the one-shot task ends the timer's thread.
                        holdTimer.cancel();
                    }
                }
            }, 10 * 1000);
        }
    }

}
