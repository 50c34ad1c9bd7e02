/*
 * Holds one chat message as a mutable bean that can be passed between Android components as a
 * Parcelable and sorted. The Parcel constructor and writeToParcel read and write the same fields
 * in the same order, so adding or moving a field means changing both together. Equality and
 * hashing depend only on loginNum and uuid, while compareTo orders by tvInfoTime and then id. Two
 * messages can therefore compare as 0 without being equal, and the reverse.
 */
package com.bramero.vwechat.ui.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.NotProguard;

/**
 * 获取消息
 * 
 */
@NotProguard
public class ChatEntity implements Comparable<ChatEntity>, Parcelable {

	/**
	 * Also breaks ties in compareTo when two tvInfoTime values are the same.
	 */
	private int id; // 消息数据库ID
	private String nameId;// 对方号码
	private String name;// 对方名字
	private String content = "";// 消息内容
	private String showImage;// 图片URL
	private String audioInfo = "";// 语音文件路径/时长 可JSON存储 音频URL与时长
	private String chatTime;// 发送时间
	private String tvInfoTime;// 头部消息的缩略时间（月）
	private String tvInfoDes;// 每 小时发送消息数(有00条居中文字用于区别)
	private String isComeMsg; // 0 左侧来的消息（别人的消息）/1 自己的消息
	private String state;// 消息状态
	private int protrait = 0;// 是否显示头像
	private String listId;// 列表ID
	private String loginNum;// 账号
	private String reserve1;// 预留1
	private String reserve2;// 预留2
	private String reserve3;// 发送回执 ，0 需要接收回调给接收方 false 没有回调 true 服务器回执

	/**
	 * Written to the Parcel even though it has no database column, so it survives being passed
	 * between components.
	 */
	private String content123;// 合并内容，此字段不在数据库中
	private String uuid;// 消息唯一码，PDA中char(32)
	private String shareTitle;// 分享标题
	private String shareAppName;// 分享小程序APPID
	private int shareType;// 分享类型

	public ChatEntity() {
	}

	/**
	 * Builds a bare entity that carries only the pair that equals and hashCode look at, which is
	 * enough to find a matching message in a collection.
	 */
	public ChatEntity(String uuid, String loginNum) {
		this.uuid = uuid;
		this.loginNum = loginNum;
	}

	/**
	 * Sets the seventeen stored columns; content123, uuid and the share fields are left at their
	 * defaults (null or 0) and are filled through setters.
	 */
	public ChatEntity(int id, String nameId, String name, String content,
			String showImage, String audioInfo, String chatTime,
			String tvInfoTime, String tvInfoDes, String isComeMsg,
			String state, int protrait, String listId, String loginNum,
			String reserve1, String reserve2, String reserve3) {
		super();
		this.id = id;
		this.nameId = nameId;
		this.name = name;
		this.content = content;
		this.showImage = showImage;
		this.audioInfo = audioInfo;
		this.chatTime = chatTime;
		this.tvInfoTime = tvInfoTime;
		this.tvInfoDes = tvInfoDes;
		this.isComeMsg = isComeMsg;
		this.state = state;
		this.protrait = protrait;
		this.listId = listId;
		this.loginNum = loginNum;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. isOriginalPic, progress and
	 * updateUrl are not part of the parcel, so after a round trip they come back as false or null.
	 */
	protected ChatEntity(Parcel in) {
		id = in.readInt();
		nameId = in.readString();
		name = in.readString();
		content = in.readString();
		showImage = in.readString();
		audioInfo = in.readString();
		chatTime = in.readString();
		tvInfoTime = in.readString();
		tvInfoDes = in.readString();
		isComeMsg = in.readString();
		state = in.readString();
		protrait = in.readInt();
		listId = in.readString();
		loginNum = in.readString();
		reserve1 = in.readString();
		reserve2 = in.readString();
		reserve3 = in.readString();
		content123 = in.readString();
		uuid = in.readString();
		shareTitle = in.readString();
		shareAppName = in.readString();
		shareType = in.readInt();
	}

	public String getAudioInfo() {
		return audioInfo;
	}

	public String getChatTime() {
		return chatTime;
	}

	public String getContent() {
		return content;
	}

	public String getContent123() {
		return content123;
	}

	public int getId() {
		return id;
	}

	public String getIsComeMsg() {
		return isComeMsg;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getIsOriginalPic() {
		return isOriginalPic;
	}

	public String getListId() {
		return listId;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public String getName() {
		return name;
	}

	public String getNameId() {
		return nameId;
	}

	public String getProgress() {
		return progress;
	}

	public int getProtrait() {
		return protrait;
	}

	public String getReserve1() {
		return reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public String getReserve3() {
		return reserve3;
	}

	public String getShareAppName() {
		return shareAppName;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public int getShareType() {
		return shareType;
	}

	public String getShowImage() {
		return showImage;
	}

	public String getState() {
		return state;
	}

	public String getTvInfoDes() {
		return tvInfoDes;
	}

	public String getTvInfoTime() {
		return tvInfoTime;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public void setAudioInfo(String audioInfo) {
		this.audioInfo = audioInfo;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContent123(String content123) {
		this.content123 = content123;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsComeMsg(String isComeMsg) {
		this.isComeMsg = isComeMsg;
	}

	public void setIsOriginalPic(Boolean isOriginalPic) {
		this.isOriginalPic = isOriginalPic;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public void setProtrait(int protrait) {
		this.protrait = protrait;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}

	public void setShareAppName(String shareAppName) {
		this.shareAppName = shareAppName;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setShowImage(String showImage) {
		this.showImage = showImage;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTvInfoDes(String tvInfoDes) {
		this.tvInfoDes = tvInfoDes;
	}

	public void setTvInfoTime(String tvInfoTime) {
		this.tvInfoTime = tvInfoTime;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Lets Android rebuild entities and arrays from a Parcel through the protected Parcel
	 * constructor.
	 */
	public static final Creator<ChatEntity> CREATOR = new Creator<ChatEntity>() {
		@Override
		public ChatEntity createFromParcel(Parcel in) {
			return new ChatEntity(in);
		}

		@Override
		public ChatEntity[] newArray(int size) {
			return new ChatEntity[size];
		}
	};

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain ChatEntity.
		if (o == null || getClass() != o.getClass())
			return false;

		ChatEntity that = (ChatEntity) o;

		// Identity is loginNum plus uuid only. Either may be null; an entity without a uuid
		// equals only itself. Entities with different ids but the same pair are equal.
		if (loginNum != null ? !loginNum.equals(that.loginNum) : that.loginNum != null)
			return false;
		return uuid != null && uuid.equals(that.uuid);

	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, counting null as 0, so equal entities
		// hash alike.
		int result = loginNum != null ? loginNum.hashCode() : 0;
		result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order fixes the read order in the Parcel constructor: the three ints sit
		// first, twelfth and last among the strings.
		dest.writeInt(id);
		dest.writeString(nameId);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeString(showImage);
		dest.writeString(audioInfo);
		dest.writeString(chatTime);
		dest.writeString(tvInfoTime);
		dest.writeString(tvInfoDes);
		dest.writeString(isComeMsg);
		dest.writeString(state);
		dest.writeInt(protrait);
		dest.writeString(listId);
		dest.writeString(loginNum);
		dest.writeString(reserve1);
		dest.writeString(reserve2);
		dest.writeString(reserve3);
		dest.writeString(content123);
		dest.writeString(uuid);
		dest.writeString(shareTitle);
		dest.writeString(shareAppName);
		dest.writeInt(shareType);
	}

	@Override
	public int compareTo(ChatEntity o) {
		// Both tvInfoTime values must be decimal long text. Long.parseLong throws
		// NumberFormatException for null or any other text, and that exception escapes out of the
		// sort.
		long oneTime = Long.parseLong(getTvInfoTime());
		long twoTime = Long.parseLong(o.getTvInfoTime());
		// 按时间升序，时间相同再按id升序
		int one = 1;
		int two = -1;
		int zero = 0;
		// Example: times 5 and 7 give -1, so this sorts first; equal times with ids 3 and 2 give
		// 1, so this sorts after.
		if (oneTime > twoTime) {
			return one;
		}
		if (oneTime < twoTime) {
			return two;
		}
		if (this.id > o.getId()) {
			return one;
		} else if (this.id < o.getId()) {
			return two;
		} else {
			return zero;
		}
	}

	/**
	 * These are set only through setters; they are neither constructor arguments nor written to
	 * the Parcel.
	 */
	private boolean isOriginalPic;
	private String progress;
	private String updateUrl;
}
