/*
 * Constants for code that reads and writes the message content provider: content URIs, column
 * names, and the integer and string codes kept in those columns. The authority is read once from
 * JoynMessageProvider when this class is initialized, and baseUri is built from it. Each nested
 * URI class appends one path segment to baseUri. The nested column classes hold only names, and
 * the code classes hold only values. Several column sets reuse names such as "_id", "date", "type"
 * and "thread_id".
 */
package com.huawei.rcs.message;

import android.net.Uri;

import com.huawei.rcs.message.provider.JoynMessageProvider;

public class MessageConsts {
	/**
	 * A package-private, non-final static that is read once during class initialization; baseUri
	 * and every URI constant below copy its value then, so reassigning it later leaves them
	 * unchanged.
	 */
	static String authority =JoynMessageProvider.getAuthority();
	private static final Uri baseUri = Uri.parse("content://" + authority);

	/**
	 * Chat kinds are numbered from 1, so 0 is not one of these codes.
	 */
	public static final class ChatType
	{
		public static final int SINGLE = 1;
		public static final int GROUP = 2;
		public static final int MASS = 3;
	}
	/**
	 * mask for received, sent <br>
	 */
	public static final class MessageStatus {
		/**
		 * READ is 0 and sets no bit, so it can only be matched by equality; (status & READ) is
		 * always 0.
		 */
		public static final int READ = 0;
		public static final int DRAFT = 0x02;
		public static final int RECEIVED = 0x04;
		public static final int SENT = 0x10;
		public static final int SENDING = 0x20;
		public static final int FAILED = 0x40;
		public static final int DELIVERED = 0x08;
		/**
		 * 0x09 is DELIVERED (0x08) with bit 0x01 added, so a bit test (status & DELIVERED) != 0 is
		 * true for both; compare the whole value to tell them apart.
		 */
		public static final int UNDELIVERED = 0x09;
	}
	
	public static final class MessageType {
		/**
		 * Every value here except SYSTEM ("rcs.sysim") and IPSMS starts with "rcs.im". A
		 * startsWith("rcs.im") test therefore matches NORMAL and the three offline and force
		 * types.
		 */
		public static final class ImType
		{
			public static final String SYSTEM = "rcs.sysim";
			public static final String NORMAL = "rcs.im";
			public static final String IPSMS = "rcs.ipsms";
			public static final String OFFLINE_SMS = "rcs.im.offline_sms";
			public static final String OFFLINE_STORE = "rcs.im.offline_store";
			public static final String FORCE_SMS = "rcs.im.force_sms"; 
		}
		public static final String IMAGE = "rcs.image";
		public static final String VIDEO = "rcs.video";
		public static final String FILE = "rcs.file";
		public static final String PTT = "rcs.ptt";
		public static final String VCARD = "rcs.vcard";
		public static final String LOCATION = "rcs.location"; 		
	}

	/**
	 * Columns of a one-to-one conversation row; TIMESTAMP uses the same "date" column name as
	 * Chat.
	 */
	public static final class ChatConversation
	{
		public static final String ID = "_id";
		public static final String TIMESTAMP = "date";
		public static final String CHAT_URI = "chat_uri";
	}
	
	/**
	 * Consecutive codes from 0 to 6. SENT, DRAFT and FAILED also appear in MessageStatus with
	 * other numbers (2 vs 0x10, 3 vs 0x02, 5 vs 0x40), so the two sets must not be mixed.
	 */
	public static final class Type {
		public static final int ALL = 0;
		public static final int INBOX = 1;
		public static final int SENT = 2;
		public static final int DRAFT = 3;
		public static final int OUTBOX = 4;
		public static final int FAILED = 5;
		public static final int QUEUED = 6;
	}


	/**
	 * Protected, so visible only inside this package and to subclasses. Directions here are 0 and
	 * 1, while GroupDirection and FileDirection use 1 and 2.
	 */
	protected static final class MessageDirection {
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;
	}
	
	public static class GroupDirection{
		public static final int INCOMING = 1;	
		public static final int OUTGOING = 2;	
	}
	
	/**
	 * Column names for one-to-one chat messages; ID, TIMESTAMP and CONVERSATION_ID map to the same
	 * names used in other column sets.
	 */
	public static class Chat {
		public static final String ID = "_id";
		
		/**
		 * Adress of source or destination
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CONTACT_NUMBER = "address";
	
		public static final String TIMESTAMP = "date";
		public static final String BODY = "body";
	
		/**
		 * Params used to identify the message
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String MESSAGE_ID = "msg_id";
		public static final String GLOBAL_MESSAGE_ID = "global_id";
	
		/**
		 * Direction of message Incoming(0), Outgoing(1)
		 * <P>
		 * Type: INTEGER
		 * </P>
		 *
		 * @see MessageDirection
		 */
		public static final String TYPE = "type";
		
		public static final String MESSAGE_TYPE = "im_type";
		
		/**
		 * Delivery status info
		 * <P>
		 * Type: INTEGER
		 * </P>
		 *
		 * 
		 * @see MessageStatus
		 */
		public static final String MESSAGE_STATUS = "status";
		public static final String GLOBAL_MESSAGE_DATE = "global_date";
		
		public static final String READ = "read";
		
		public static final String CONVERSATION_ID = "thread_id";
	}
	
	/**
	 * Codes grouped by range: text at 1 to 4, media pairs at 100 to 111, member events at 50 to
	 * 53, group events at 60 to 64, and CLEAR_MARK at 30. In the media range, send codes are even
	 * and receive codes odd, for example IMAGE_SEND 102 and IMAGE_RECV 103.
	 */
	public static final class GroupMessageType {
		public static final int TEXT_RECV = 1;
		public static final int TEXT_DRAFT = 3;
		public static final int TEXT_SEND = 4;
		public static final int FILE_SEND = 100;
		public static final int FILE_RECV = 101;
		public static final int IMAGE_SEND= 102;
		public static final int IMAGE_RECV= 103;
		public static final int PTT_SEND = 104;
		public static final int PTT_RECV = 105;
		public static final int VCARD_SEND = 106;
		public static final int VCARD_RECV = 107;
		public static final int LOCATION_SEND = 108;
		public static final int LOCATION_RECV = 109;
		public static final int VIDEO_SEND = 110;
		public static final int VIDEO_RECV = 111;		
		public static final int GROUP_INIVTE = 60;
		public static final int GROUP_END = 61;
		public static final int GROUP_CHAIRMAN_CHANGE = 63;
		public static final int GROUP_SUBJECT_CHANGE = 64;
		public static final int MEMBER_ENTER = 50;
		public static final int MEMBER_LEAVE = 51;
		public static final int MEMBER_INIVTE = 52;
		public static final int MEMBER_REJECT = 53;
		public static final int CLEAR_MARK = 30;
		/**
		 * 130 lies above every other code in this class.
		 */
		public static final int NONE = 130;//none is for invaild type.
		
		
	}
	
	/**
	 * Plain codes, not bit masks; 3 is not defined in this set.
	 */
	public static final class GroupMessageStatus {
		public static final int SENDING = 0;
		public static final int SENT = 1;
		public static final int RECEIVED = 2;
		public static final int FAILURE = 4;
		public static final int FT_RECVING = 5;
		public static final int FT_RECVED = 6;		
	}
	
	public static final class GroupContentUri {
		public static final Uri CONVERSATION =  Uri.withAppendedPath(baseUri,"group_conversation");
		public static final Uri CONVERSATION_GROUP_ID = Uri.withAppendedPath(baseUri,"conversation_group_id");
		public static final Uri ALL_MESSAGE =  Uri.withAppendedPath(baseUri,"group_all_message");
		public static final Uri CONVERSATION_MESSAGE = Uri.withAppendedPath(baseUri,"group_conversation_message");
		public static final Uri ALL_MEMBER =  Uri.withAppendedPath(baseUri,"group_all_member");
		public static final Uri CONVERSATION_MEMBER = Uri.withAppendedPath(baseUri,"group_conversation_member");
	}
	
	/**
	 * DIRECTION maps to the "type" column. DATA1 and DATA2 are generic constant names for the
	 * is_saved_to_contact and is_disp_in_chat_list columns.
	 */
	public static final class GroupConversation {
		public static final String ID = "_id";
		public static final String DIRECTION = "type";
		public static final String STATUS = "status";
		public static final String OWNER_NUMBER = "owner_addr";
		public static final String GROUP_ID = "global_group_id";
		public static final String CHAT_URI = "chat_uri";
		public static final String SUBJECT = "subject";
		public static final String TIMESTAMP = "date";
		public static final String DATA1 = "is_saved_to_contact";
		public static final String DATA2 = "is_disp_in_chat_list";
	}
	/**
	 * Group lifecycle codes, consecutive from 0 to 6.
	 */
	public static class GroupStatus{
		public static final int INVALID = 0;
		public static final int READY = 1;
		public static final int NEEDACTIVE = 2;
		public static final int END = 3;
		public static final int NEEDEND = 4;
		public static final int REJECTED = 5;
		public static final int DUMMY_END = 6;
	}
	public static class GroupMemberRole{
		public static final int ROLE_NONE = 0;
		public static final int ROLE_PARTICIPANT = 1;
		public static final int ROLE_INITIATOR = 2;
	}
	/**
	 * Member connection codes, consecutive from 0 to 5.
	 */
	public static class GroupMemberStatus{
		public static final int DEFAULT = 0;
		public static final int CONNECTED = 1;
		public static final int DISCONNECTED = 2;
		public static final int DELETED = 3;
		public static final int PENDING = 4;
		public static final int DISCONNECTING = 5;
	} 
	/**
	 * CONTACT_NUMBER names the "rcs_id" column here, not "address" as in Chat.
	 */
	public static final class GroupMember {
		public static final String ID = "_id";
		public static final String CONVERSATION_ID = "thread_id";
		public static final String CONTACT_NUMBER = "rcs_id";
		public static final String NICKNAME = "nickname";
		public static final String STATUS = "status";
		public static final String ROLE = "role";
	}
	/**
	 * Columns of a file-transfer row, linked to a message by msg_id and to a conversation by
	 * thread_id. FILE_ICON maps to "compress_path" and FILE_CONTENT to "file_path", so constant
	 * names and stored names differ.
	 */
	public static final class File {
		public static final String ID="_id";
		public static final String TYPE="file_type";
		public static final String MESSAGE_ID="msg_id";
		public static final String CONVERSATION_ID="thread_id";
		public static final String FILE_NAME="file_name";
		public static final String FILE_ICON="compress_path";
		public static final String DURATION="file_duration";
		public static final String FILE_VALIDITY="file_validity";
		public static final String CONTACT_NUMBER="peer_uri";
		public static final String CONTACT_NAME="peer_name";
		public static final String DIRECTION="type";
		public static final String STATE="transfer_status";
		public static final String FILE_SIZE="file_size";
		public static final String FILE_CONTENT="file_path";
		public static final String FILE_DOWNLOAD_URL="file_download_url";
		public static final String TRANSFERRED="transfer_progress";
		public static final String CHAT_TYPE = "chat_type";
		public static final String TRANSFER_PROTOTOL="transfer_type";
		public static final String GLOBAL_TRANSFER_ID = "global_trans_id";
	}
	/**
	 * Five URIs over baseUri; the group variants use their own segments rather than the one-to-one
	 * ones.
	 */
	public static final class FileContentUri
	{
		public static final Uri FILE_ALL = Uri.withAppendedPath(baseUri,"file");
		public static final Uri FILE_MESSAGE_ID = Uri.withAppendedPath(baseUri,"file_message_id");
		public static final Uri FILE_CONVERSATION_ID = Uri.withAppendedPath(baseUri,"file_conversation_id");
		public static final Uri FILE_GROUP_MESSAGE_ID = Uri.withAppendedPath(baseUri,"file_group_message_id");
		public static final Uri FILE_GROUP_CONVERSATION_ID = Uri.withAppendedPath(baseUri,"file_group_conversation_id");
	}
	/**
	 * MSRP is 0 and HTTP is 1; UNKNOWN, at 2, follows them.
	 */
	public static final class TransferPrototol{
		public static final int MSRP = 0;
		public static final int HTTP = 1;
		public static final int UNKNOWN = 2;
	}
	
	public static class FileDirection{
		public static final int INCOMING = 1;	
		public static final int OUTGOING = 2;	
	}
	
	/**
	 * Codes 0 to 9 plus 11, with 10 left undefined. UNDELIVERED here is 11, while
	 * MessageStatus.UNDELIVERED is 0x09.
	 */
	public static final class FileStatus {
		public static final int READY = 0;		
		public static final int ACCEPTED = 1;
		public static final int TRANSFERRING = 2;
		public static final int COMPLETED = 3;
		public static final int CANCELED = 4;
		public static final int REJECTED = 5;
		public static final int TERMINATED = 6;
		public static final int FAILED = 7;
		public static final int DELIVERED = 8;
		public static final int DISPLAYED = 9;
		public static final int UNDELIVERED = 11;		
	}
	
	/**
	 * A column set of its own, with both a THREAD_ID ("thread_id") and a CONVERSATION_ID
	 * ("conversation_id") column.
	 */
	public static final class FavoriteMessage {
		public static final String ID = "_id";
		public static final String BODY = "body";
		public static final String ADDRESS = "address";
		public static final String DATE = "date";
		public static final String TYPE = "type";
		public static final String THREAD_ID = "thread_id";
		public static final String COLLECTDATE = "collectdate";  
		public static final String SUBJECT = "subject";  
		public static final String CONVERSATION_ID = "conversation_id";  
		public static final String CHATTYPE = "chat_type";
		public static final String ISSENDER = "issender";
		public static final String FILE_TYPE = "file_type";
		public static final String FILE_NAME = "file_name";
		public static final String FILE_SIZE = "file_size";
		public static final String FILE_PREVIEWIMAGE = "file_previewImage";
		public static final String FILE_TRANS_ID = "file_trans_id";
		public static final String GROUP_NAME = "group_name";
		public static final String CONTRIBUTION_ID = "contribution_id";
		public static final String GROUP_CHAT_URI = "group_chat_uri";
		public static final String SERVICEKIND = "service_kind";
	}
	
	/**
	 * CONVERSATION uses the "thread" segment, while the others use their own names.
	 */
	public static class ChatContentUri {
		public static final Uri ALL_MESSAGE = Uri.withAppendedPath(baseUri,"chat");
		public static final Uri CONVERSATION = Uri.withAppendedPath(baseUri,"thread");
		public static final Uri CONVERSATION_MESSAGE = Uri.withAppendedPath(baseUri,"conversation_message");
		public static final Uri CONTACT_MESSAGE = Uri.withAppendedPath(baseUri,"contact_message");
	}

}
