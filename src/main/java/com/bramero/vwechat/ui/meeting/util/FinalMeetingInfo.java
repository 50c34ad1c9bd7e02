/*
 * Constants holding relative request paths for the meeting module. Each one targets the same
 * meeting.do endpoint and differs only in the act query parameter, which selects the server-side
 * action.
 */
package com.bramero.vwechat.ui.meeting.util;

public class FinalMeetingInfo {
	// 会议模块
	public final static String MEETING_LIST = "meeting.do?act=getMeetingList"; // 获取会议列表
	public final static String MEETING_FINISH = "meeting.do?act=finishMeeting"; // 完成会议
	public final static String MEETING_DELETE = "meeting.do?act=deleteMeeting"; // 删除会议
	public final static String MEETING_ADD = "meeting.do?act=appendMeeting"; // 添加会议
	public final static String MEETING_EDIT = "meeting.do?act=editMeeting"; // 编辑会议
	public final static String MEETING_SINGIN = "meeting.do?act=signInMeeting"; // 会议签到

	public final static String MEETING_UNJOIN = "meeting.do?act=doNotAttendMeeting"; // 会议退出
	/**
	 * A single request that both restores attendance and records sign-in, rather than two separate
	 * calls.
	 */
	public final static String MEETING_RECOVERANDSINGIN = "meeting.do?act=attendAndSignIn"; // 重新参加和重新签到
	public final static String MEETING_ALLSINGINSTATE = "meeting.do?act=meetingMorePersonal"; // 所有参加者的签到状态
	public final static String MEETING_IM_CREATE = "meeting.do?act=sendImMeet"; // 创建IM会议群组
	public final static String MEETING_ATTACH = "meeting.do?act=getMeetingDetail"; // 获取会议附件
	public final static String MEETING_UPATTCH = "meeting.do?act=uploadAttach"; // 上传附件
	public final static String MEETING_DEL_ATTACH = "meeting.do?act=removeAttach"; // 删除附件
	// 总结文件
	public final static String MEETING_UPDATESUMMARY = "meeting.do?act=uploadMeetingSummary"; // 会议纪要上传
	/**
	 * Shares the meeting.do endpoint with the others but selects the discussion-status action
	 * through act=setTalkStatus.
	 */
	public final static String MEETING_TALK_FINISH = "meeting.do?act=setTalkStatus"; // 结束讨论
}
