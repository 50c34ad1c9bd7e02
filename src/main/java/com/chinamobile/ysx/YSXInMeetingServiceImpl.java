/*
 * Wraps the SDK's in-meeting service behind the YSX interfaces. Query and command methods look up
 * the SDK service on every call, forward to it, and translate SDK error codes through
 * TranferEnumUtil and SDK user and chat objects into YSX types. In the other direction, this
 * object registers itself as the SDK's in-meeting listener and fans each SDK callback out to every
 * listener held in ysxInMeetingServiceListeners. Feature controllers are built on first request
 * and then reused. When the SDK service is unavailable, methods return null, zero, false or an
 * empty array, except connectVoip, which works on the conference manager's audio objects directly.
 */
package com.chinamobile.ysx;

import android.app.Activity;

import com.chinamobile.ysx.utils.TranferEnumUtil;
import com.belrozo.videobox.confapp.AudioSessionMgr;
import com.belrozo.videobox.confapp.CmmAudioStatus;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.util.ConfLocalHelper;
import com.belrozo.videobox.util.E2EMeetingExternalSessionKey;

import java.util.List;
import java.util.Map;

import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.util.ListenerList;
import us.zoom.sdk.EnumComponentType;
import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.InMeetingUserInfo;
import us.zoom.sdk.ZoomSDK;

/**
 * 会议中服务包装类
 */
public class YSXInMeetingServiceImpl implements
        YSXInMeetingService,
        InMeetingServiceListener {

    /**
     * 会议内服务事件监听列表
     */
    ListenerList ysxInMeetingServiceListeners = new ListenerList();

    /**
     * Each controller field starts null and is filled by its getter on first request; after that,
     * the getter returns that same instance for as long as this service object lives.
     */
    private YSXInMeetingAnnotationController mInMeetingAnnotationController;
    private YSXInMeetingAudioController mInMeetingAudioController;
    private YSXInMeetingVideoController mInMeetingVideoController;
    private YSXInMeetingChatController mInMeetingChatController;
    private YSXInMeetingQAController mInMeetingQAController;
    private YSXInMeetingShareController mInMeetingShareController;
    private YSXInMeetingRemoteController mInMeetingRemoteController;
    private YSXInMeetingWebinarController mInMeetingWebinarController;
    private YSXInMeetingCloudRecordController mInMeetingCloudRecordController;
    private YSXInMeetingLiveStreamController mInMeetingLiveStreamController;
    private YSXInMeetingWaitingRoomController mInMeetingWaitingRoomController;

    /**
     * 会议内事件处理器
     */
    YSXInMeetingEventHandler ysxInMeetingEventHandler
            = new YSXInMeetingEventHandlerImpl();

    /**
     * The constructor does no work and does not touch the SDK. The wrapper is attached to the SDK
     * only when addListener is called, so SDK callbacks reach this object only after that.
     */
    public YSXInMeetingServiceImpl() {
    }

    /**
     * 将InMeetingUserInfo转为YSXInMeetingUserInfo
     * @param cmmUser InMeetingUserInfo
     * @return YSXInMeetingUserInfo
     */
    private YSXInMeetingUserInfo CmmUserToInMeetingUserInfo(InMeetingUserInfo cmmUser) {
        // A missing SDK user becomes null, so getMyUserInfo and getUserInfoById hand "no such
        // user" straight through to their callers.
        if (cmmUser == null) {
            return null;
        }
        // A fresh YSX object is built on every call, so later changes in the SDK user are not
        // reflected in an info object that was returned earlier.
        YSXInMeetingUserInfo inMeetingUserInfo = new YSXInMeetingUserInfo();
        inMeetingUserInfo.setUserId(cmmUser.getUserId());
        inMeetingUserInfo.setUserName(cmmUser.getUserName());
        inMeetingUserInfo.setEmail(cmmUser.getEmail());
        inMeetingUserInfo.setRaisedHandState(cmmUser.isRaisedHand());
        inMeetingUserInfo.setAvatarPath(cmmUser.getAvatarPath());
        // 账号取邮箱@之前的部分，无邮箱时不设置
        String email = cmmUser.getEmail();
        // The part before the first "@" becomes the account id, so "user@host" gives "user" and
        // "@host" gives an empty string. An email with no "@", or a null email, leaves the account
        // id unset.
        if (email != null && email.indexOf("@") >= 0) {
            inMeetingUserInfo.setAccountId(email.substring(0, email.indexOf("@")));
        }
        // Only the sending flag is copied from the video status. When the SDK gives no video
        // status, the YSX video status keeps whatever values the new info object starts with.
        InMeetingUserInfo.VideoStatus videoStatus = cmmUser.getVideoStatus();
        if (videoStatus != null) {
            inMeetingUserInfo.getVideoStatus().setSending(videoStatus.isSending());
        }
        // The muted flag, talking flag and audio type are copied from the audio status. A null
        // audio status leaves the YSX audio status unchanged.
        InMeetingUserInfo.AudioStatus audioStatus = cmmUser.getAudioStatus();
        if (audioStatus != null) {
            inMeetingUserInfo.getAudioStatus().setMuted(audioStatus.isMuted());
            inMeetingUserInfo.getAudioStatus().setTalking(audioStatus.isTalking());
            inMeetingUserInfo.getAudioStatus().setAudioType(audioStatus.getAudioType());
        }

        return inMeetingUserInfo;
    }

    /**
     * 获取ZoomSDK会议中服务
     * @return ZoomSDK会议中服务
     */
    private InMeetingService getInMeetingService() {
        // The SDK service is looked up on every call instead of being cached, so callers see
        // whatever the SDK currently returns. Every caller here checks the result for null before
        // using it.
        ZoomSDK sdk = ZoomSDK.getInstance();
        return sdk.getInMeetingService();
    }

    /**
     * 转化会议内聊天信息
     * @param confMsg InMeetingChatMessage
     * @return YSXInMeetingChatMessage
     */
    private YSXInMeetingChatMessage transferInMeetingChatMessage(InMeetingChatMessage confMsg) {
        // confMsg must be non-null, because its getters are called without a check. All seven
        // fields are copied one to one, and each call creates a new YSX message object.
        YSXInMeetingChatMessage inMeetingChatMessage = new YSXInMeetingChatMessage();
        inMeetingChatMessage.setContent(confMsg.getContent());
        inMeetingChatMessage.setMsgId(confMsg.getMsgId());
        inMeetingChatMessage.setReceiverDisplayName(confMsg.getReceiverDisplayName());
        inMeetingChatMessage.setReceiverUserId(confMsg.getReceiverUserId());
        inMeetingChatMessage.setSenderDisplayName(confMsg.getSenderDisplayName());
        inMeetingChatMessage.setSenderUserId(confMsg.getSenderUserId());
        inMeetingChatMessage.setTime(confMsg.getTime());

        return inMeetingChatMessage;
    }

    /**
     * 转化麦克风错误码
     * @param mobileRTCMicrophoneError mobileRTCMicrophoneError
     * @return YSXMobileRTCMicrophoneError
     */
    private YSXInMeetingAudioController.YSXMobileRTCMicrophoneError transferMobileRTCMicrophoneError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {
        // Only the muted and feedback-detected codes have their own YSX value. Every other SDK
        // code, including null, is reported as MicUnavailable.
        if (InMeetingAudioController.MobileRTCMicrophoneError.MobileRTCMicrophoneError_MicMuted == mobileRTCMicrophoneError) {
            return YSXInMeetingAudioController.YSXMobileRTCMicrophoneError.MobileRTCMicrophoneError_MicMuted;
        } else if (InMeetingAudioController.MobileRTCMicrophoneError.MobileRTCMicrophoneError_FeedbackDetected == mobileRTCMicrophoneError) {
            return YSXInMeetingAudioController.YSXMobileRTCMicrophoneError.MobileRTCMicrophoneError_FeedbackDetected;
        } else {
            return YSXInMeetingAudioController.YSXMobileRTCMicrophoneError.MobileRTCMicrophoneError_MicUnavailable;
        }
    }

    /**
     * 转换组件枚举类型
     * @param componentType componentType
     * @return EnumComponentType
     */
    private EnumComponentType transferYSXEnumComponentType(YSXEnumComponentType componentType) {
        // The five listed YSX component types map to the SDK type of the same name. Any other
        // value, including null, falls through to EnumComponentType_AS.
        if (YSXEnumComponentType.EnumComponentType_Def == componentType) {
            return EnumComponentType.EnumComponentType_Def;
        } else if (YSXEnumComponentType.EnumComponentType_Chat == componentType) {
            return EnumComponentType.EnumComponentType_Chat;
        } else if (YSXEnumComponentType.EnumComponentType_FT == componentType) {
            return EnumComponentType.EnumComponentType_FT;
        } else if (YSXEnumComponentType.EnumComponentType_AUDIO == componentType) {
            return EnumComponentType.EnumComponentType_AUDIO;
        } else if (YSXEnumComponentType.EnumComponentType_VIDEO == componentType) {
            return EnumComponentType.EnumComponentType_VIDEO;
        }
        return EnumComponentType.EnumComponentType_AS;
    }

    @Override
    public long activeShareUserID() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Returns 0 when the SDK service is missing, so 0 cannot be told apart from a real SDK
            // result of 0.
            return inMeetingService.activeShareUserID();
        }
        return 0;
    }

    @Override
    public void addListener(YSXInMeetingServiceListener listener) {
        // The caller's listener is stored locally first, so it receives SDK callbacks only after
        // this wrapper has been attached to the SDK.
        ysxInMeetingServiceListeners.add(listener);
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The wrapper itself is registered with the SDK, not the caller's listener. The SDK
            // therefore calls the on* methods below, which fan out to the local list.
            // removeListener detaches the wrapper only once that list is empty.
            inMeetingService.addListener(this);
        }
    }

    @Override
    public YSXMobileRTCSDKError assignCohost(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // A null return here means the SDK service was missing. When the service exists, the
            // SDK's own error code is converted to its YSX equivalent.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.assignCohost(userId));
        }
        return null;
    }

    @Override
    public boolean canbeCohost(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // False covers both cases: the SDK says the user cannot become co-host, or the SDK
            // service is missing.
            return inMeetingService.canbeCohost(userId);
        }
        return false;
    }

    @Override
    public YSXMobileRTCSDKError changeName(String userName, long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The new name and the user id are passed to the SDK unchanged, and its error code is
            // converted the same way as in the other command methods.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.changeName(userName, userId));
        }
        return null;
    }

    @Override
    public boolean claimHostWithHostKey(String host_key) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The host key string is handed to the SDK without any checks. False is returned both
            // on an SDK refusal and when the service is missing.
            return inMeetingService.claimHostWithHostKey(host_key);
        }
        return false;
    }

    @Override
    public void connectVoip() {
        // Unlike the other methods, this one bypasses the SDK service and reads the local user's
        // audio status from the conference helper.
        CmmAudioStatus audioStatus = ConfLocalHelper.getMySelfAudioStatus();
        AudioSessionMgr sessionMgr = ConfMgr.getInstance().getAudioObj();
        // Nothing happens unless the audio session manager, the local user and the audio status
        // are all present.
        if (sessionMgr != null
                && ConfMgr.getInstance().getMyself() != null
                && audioStatus != null) {

            long audio_type = audioStatus.getAudiotype();
            // An audio type of 0 leaves the audio session untouched. Any other value ends with the
            // audio session being turned on.
            if (0 != audio_type) {
                // Only for audio type 1 does the conference status object's hangUp run first,
                // before the session is turned on. Other non-zero types go straight to turning the
                // session on.
                if (1 == audio_type) {
                    CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
                    if (confStatus != null) {
                        confStatus.hangUp();
                    }
                }
                // This is reached for every non-zero audio type, and it runs after hangUp whenever
                // hangUp was called.
                sessionMgr.turnOnOffAudioSession(true);
            }
        }
    }

    @Override
    public String getCurrentMeetingID() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Returns null when the SDK service is missing; otherwise the SDK's meeting id string
            // is passed through.
            return inMeetingService.getCurrentMeetingID();
        }
        return null;
    }

    @Override
    public String getCurrentMeetingInviteEmailContent() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.getCurrentMeetingInviteEmailContent();
        }
        return null;
    }

    @Override
    public String getCurrentMeetingInviteEmailSubject() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.getCurrentMeetingInviteEmailSubject();
        }
        return null;
    }

    @Override
    public long getCurrentMeetingNumber() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The meeting number is returned as a long and is 0 when the SDK service is missing.
            return inMeetingService.getCurrentMeetingNumber();
        }
        return 0;
    }

    @Override
    public String getCurrentMeetingTopic() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.getCurrentMeetingTopic();
        }
        return null;
    }

    @Override
    public String getCurrentMeetingUrl() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.getCurrentMeetingUrl();
        }
        return null;
    }

    @Override
    public byte[] getE2EMeetingSecureKey() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.getE2EMeetingSecureKey();
        }
        // Returns an empty array rather than null when the SDK service is missing, so callers can
        // read the length without a null check.
        return new byte[0];
    }

    @Override
    public YSXInMeetingAnnotationController getInMeetingAnnotationController() {
        if (mInMeetingAnnotationController == null) {
            // The annotation controller is created on first request and reused afterwards. It is
            // the same lazy pattern as the other controller getters in this class.
            mInMeetingAnnotationController = new YSXInMeetingAnnotationControllerImpl();
        }
        return mInMeetingAnnotationController;
    }

    @Override
    public YSXInMeetingAudioController getInMeetingAudioController() {
        if (mInMeetingAudioController == null) {
            mInMeetingAudioController = new YSXInMeetingAudioControllerImpl();
        }
        return mInMeetingAudioController;
    }

    @Override
    public YSXInMeetingChatController getInMeetingChatController() {
        if (mInMeetingChatController == null) {
            mInMeetingChatController = new YSXInMeetingChatControllerImpl();
        }
        return mInMeetingChatController;
    }

    @Override
    public YSXInMeetingCloudRecordController getInMeetingCloudRecordController() {
        if (mInMeetingCloudRecordController == null) {
            mInMeetingCloudRecordController = new YSXInMeetingCloudRecordControllerImpl();
        }
        return mInMeetingCloudRecordController;
    }

    @Override
    public YSXInMeetingLiveStreamController getInMeetingLiveStreamController() {
        if (mInMeetingLiveStreamController == null) {
            mInMeetingLiveStreamController = new YSXInMeetingLiveStreamControllerImpl();
        }
        return mInMeetingLiveStreamController;
    }

    @Override
    public YSXInMeetingQAController getInMeetingQAController() {
        if (mInMeetingQAController == null) {
            mInMeetingQAController = new YSXInMeetingQAControllerImpl();
        }
        return mInMeetingQAController;
    }

    @Override
    public YSXInMeetingRemoteController getInMeetingRemoteController() {
        if (mInMeetingRemoteController == null) {
            mInMeetingRemoteController = new YSXInMeetingRemoteControllerImpl();
        }
        return mInMeetingRemoteController;
    }

    @Override
    public YSXInMeetingShareController getInMeetingShareController() {
        if (mInMeetingShareController == null) {
            mInMeetingShareController = new YSXInMeetingShareControllerImpl();
        }
        return mInMeetingShareController;
    }

    @Override
    public int getInMeetingUserCount() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Returns 0 when the SDK service is missing, which is the same value as an empty
            // meeting.
            return inMeetingService.getInMeetingUserCount();
        }
        return 0;
    }

    @Override
    public List<Long> getInMeetingUserList() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The SDK's list of user ids is returned as is; null means the SDK service was
            // missing.
            return inMeetingService.getInMeetingUserList();
        }
        return null;
    }

    @Override
    public YSXInMeetingVideoController getInMeetingVideoController() {
        if (mInMeetingVideoController == null) {
            mInMeetingVideoController = new YSXInMeetingVideoControllerImpl();
        }
        return mInMeetingVideoController;
    }

    @Override
    public YSXInMeetingWaitingRoomController getInMeetingWaitingRoomController() {
        if (mInMeetingWaitingRoomController == null) {
            mInMeetingWaitingRoomController = new YSXInMeetingWaitingRoomControllerImpl();
        }
        return mInMeetingWaitingRoomController;
    }

    @Override
    public YSXInMeetingWebinarController getInMeetingWebinarController() {
        if (mInMeetingWebinarController == null) {
            mInMeetingWebinarController = new YSXInMeetingWebinarControllerImpl();
        }
        return mInMeetingWebinarController;
    }

    @Override
    public String getMeetingPassword() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.getMeetingPassword();
        }
        return null;
    }

    @Override
    public long getMyUserID() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Returns 0 when the SDK service is missing, so callers should not treat 0 as a real
            // user id.
            return inMeetingService.getMyUserID();
        }
        return 0;
    }

    @Override
    public YSXInMeetingUserInfo getMyUserInfo() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The SDK user is converted, and a null SDK user gives null, as described in
            // CmmUserToInMeetingUserInfo.
            return CmmUserToInMeetingUserInfo(inMeetingService.getMyUserInfo());
        }
        return null;
    }

    @Override
    public YSXInMeetingUserInfo getUserInfoById(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Looks up the user in the SDK and converts the result. Both an unknown id and a
            // missing SDK service give null.
            return CmmUserToInMeetingUserInfo(inMeetingService.getUserInfoById(userId));
        }
        return null;
    }

    @Override
    public boolean handleE2EMeetingExternalSessionKeyReady(Map<EnumComponentType, E2EMeetingExternalSessionKey> sessionKeys, boolean reset) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The map is keyed by the SDK's own EnumComponentType and is passed through
            // unconverted. transferYSXEnumComponentType is not applied here.
            return inMeetingService.handleE2EMeetingExternalSessionKeyReady(sessionKeys, reset);
        }
        return false;
    }

    @Override
    public boolean isExternalMeeting() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.isExternalMeeting();
        }
        return false;
    }

    @Override
    public boolean isFailoverMeeting() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.isFailoverMeeting();
        }
        return false;
    }

    @Override
    public boolean isHostUser(long userid) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Asks about the given user id; isMeetingHost below asks about the local user.
            return inMeetingService.isHostUser(userid);
        }
        return false;
    }

    @Override
    public boolean isInternalMeeting() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.isInternalMeeting();
        }
        return false;
    }

    @Override
    public boolean isMeetingConnected() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // False covers both a disconnected meeting and a missing SDK service.
            return inMeetingService.isMeetingConnected();
        }
        return false;
    }

    @Override
    public boolean isMeetingHost() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.isMeetingHost();
        }
        return false;
    }

    @Override
    public boolean isMeetingLocked() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.isMeetingLocked();
        }
        return false;
    }

    @Override
    public boolean isMyself(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Compares the given id with the local user through the SDK. False is also returned
            // when the service is missing.
            return inMeetingService.isMyself(userId);
        }
        return false;
    }

    @Override
    public boolean isPlayChimeOn() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.isPlayChimeOn();
        }
        return false;
    }

    @Override
    public boolean isWebinarMeeting() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return inMeetingService.isWebinarMeeting();
        }
        return false;
    }

    @Override
    public void leaveCurrentMeeting(boolean end) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The end flag is passed to the SDK unchanged. Nothing happens when the SDK service is
            // missing.
            inMeetingService.leaveCurrentMeeting(end);
        }
    }

    @Override
    public YSXMobileRTCSDKError lockMeeting(boolean on) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The on flag is passed to the SDK unchanged, and its error code is converted to the
            // YSX form.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.lockMeeting(on));
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError lowerHand(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.lowerHand(userId));
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError makeHost(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.makeHost(userId));
        }
        return null;
    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long userId) {
        // Each callback takes the current array from the list. A null array means no listeners,
        // and the loop is skipped.
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                // The cast holds for entries added through addListener, since that method accepts
                // only YSXInMeetingServiceListener.
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onActiveSpeakerVideoUserChanged(userId);
            }
        }
    }

    @Override
    public void onActiveVideoUserChanged(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onActiveVideoUserChanged(userId);
            }
        }
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // A separate converted copy of the chat message is built for each listener, so one
                // listener changing its copy does not affect the others.
                zoomInMeetingServiceListener.onChatMessageReceived(transferInMeetingChatMessage(inMeetingChatMessage));
            }
        }
    }

    /**
     * This SDK callback is not forwarded; YSX listeners never see it.
     */
    @Override
    public void onFreeMeetingReminder(boolean isOrignalHost, boolean canUpgrade, boolean isFirstGift) {
    }

    /**
     * Not forwarded to YSX listeners either. Only the unmute request below is passed on.
     */
    @Override
    public void onHostAskStartVideo(long userId) {

    }

    @Override
    public void onHostAskUnMute(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onHostAskUnMute(userId);
            }
        }
    }

    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // The SDK's handler argument is not forwarded. Listeners receive the shared
                // ysxInMeetingEventHandler field, so any response they give goes through that
                // object.
                zoomInMeetingServiceListener.onJoinWebinarNeedUserNameAndEmail(ysxInMeetingEventHandler);
            }
        }
    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onLowOrRaiseHandStatusChanged(userId, isRaiseHand);
            }
        }
    }

    @Override
    public void onMeetingCoHostChanged(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onMeetingCoHostChanged(userId);
            }
        }
    }

    @Override
    public void onMeetingFail(int errorCode, int failReason) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // Both codes are forwarded as raw ints; unlike the command methods, no error
                // conversion is applied.
                zoomInMeetingServiceListener.onMeetingFail(errorCode, failReason);
            }
        }
    }

    @Override
    public void onMeetingHostChanged(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onMeetingHostChanged(userId);
            }
        }
    }

    @Override
    public void onMeetingLeaveComplete(long ret) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // The leave result value is passed on unchanged.
                zoomInMeetingServiceListener.onMeetingLeaveComplete(ret);
            }
        }
    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // As with the other request callbacks, the shared YSX event handler is passed to
                // listeners in place of the SDK's handler.
                zoomInMeetingServiceListener.onMeetingNeedColseOtherMeeting(ysxInMeetingEventHandler);
            }
        }
    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler inMeetingEventHandler) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // Both flags are passed on as given, together with the shared YSX event handler
                // instead of the SDK one.
                zoomInMeetingServiceListener.onMeetingNeedPasswordOrDisplayName(needPassword, needDisplayName, ysxInMeetingEventHandler);
            }
        }
    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] keyBytes) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // Every listener gets the same array object, so changes one listener makes to it
                // are visible to the listeners called after it.
                zoomInMeetingServiceListener.onMeetingSecureKeyNotification(keyBytes);
            }
        }
    }

    @Override
    public void onMeetingUserJoin(List<Long> userList) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // The same list instance is passed to each listener, not a copy.
                zoomInMeetingServiceListener.onMeetingUserJoin(userList);
            }
        }
    }

    @Override
    public void onMeetingUserLeave(List<Long> userList) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onMeetingUserLeave(userList);
            }
        }
    }

    @Override
    public void onMeetingUserUpdated(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onMeetingUserUpdated(userId);
            }
        }
    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError inMeetingAudioController) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // The SDK error is mapped for each listener; any code other than muted or feedback
                // reaches listeners as MicUnavailable.
                zoomInMeetingServiceListener.onMicrophoneStatusError(transferMobileRTCMicrophoneError(inMeetingAudioController));
            }
        }
    }

    @Override
    public void onMyAudioSourceTypeChanged(int myAudioType) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // The audio type is forwarded as a raw int with no mapping.
                zoomInMeetingServiceListener.onMyAudioSourceTypeChanged(myAudioType);
            }
        }
    }

    @Override
    public void onSilentModeChanged(boolean inSilentMode) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onSilentModeChanged(inSilentMode);
            }
        }
    }

    @Override
    public void onSpotlightVideoChanged(boolean on) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onSpotlightVideoChanged(on);
            }
        }
    }

    @Override
    public void onUserAudioStatusChanged(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onUserAudioStatusChanged(userId);
            }
        }
    }

    @Override
    public void onUserAudioTypeChanged(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onUserAudioTypeChanged(userId);
            }
        }
    }

    @Override
    public void onUserNetworkQualityChanged(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onUserNetworkQualityChanged(userId);
            }
        }
    }

    @Override
    public void onUserVideoStatusChanged(long userId) {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                zoomInMeetingServiceListener.onUserVideoStatusChanged(userId);
            }
        }
    }

    @Override
    public void onWebinarNeedRegister() {
        IListener[] listeners = ysxInMeetingServiceListeners.getAll();
        if (listeners != null) {
            for (IListener zoomInMeetingServiceListenerIListener : listeners) {
                YSXInMeetingServiceListener zoomInMeetingServiceListener = (YSXInMeetingServiceListener) zoomInMeetingServiceListenerIListener;
                // This callback has no arguments, so there is no conversion to do.
                zoomInMeetingServiceListener.onWebinarNeedRegister();
            }
        }
    }

    @Override
    public YSXMobileRTCSDKError raiseMyHand() {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Acts on the local user only; lowerHand takes an explicit user id.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.raiseMyHand());
        }
        return null;
    }

    @Override
    public void removeListener(YSXInMeetingServiceListener listener) {
        // The listener leaves the local list first, and then this wrapper is detached from the
        // SDK once no listener is left.
        ysxInMeetingServiceListeners.remove(listener);
        IListener[] remaining = ysxInMeetingServiceListeners.getAll();
        InMeetingService inMeetingService = getInMeetingService();
        // A null array and an empty array both count as "no listeners left". The wrapper stays
        // attached while at least one listener remains.
        if (inMeetingService != null && (remaining == null || remaining.length == 0)) {
            inMeetingService.removeListener(this);
        }
    }

    @Override
    public YSXMobileRTCSDKError removeUser(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The user id is passed to the SDK unchanged, and a null return means the SDK service
            // was missing.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.removeUser(userId));
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError revokeCohost(long userId) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.revokeCohost(userId));
        }
        return null;
    }

    @Override
    public YSXMobileRTCSDKError setPlayChimeOnOff(boolean playChimeOn) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // The flag is passed through unchanged; isPlayChimeOn reads the current setting back
            // from the SDK.
            return TranferEnumUtil.tranferMobileRTCSDKError(inMeetingService.setPlayChimeOnOff(playChimeOn));
        }
        return null;
    }

    @Override
    public void showYSXParticipantsUI(Activity activity, int requestCode) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Opens the SDK's participants screen. The activity and request code are passed
            // through so that the result comes back to the caller's activity.
            inMeetingService.showZoomParticipantsUI(activity, requestCode);
        }
    }

    @Override
    public void showYSXQAUI(Activity activity, int requestCode) {
        InMeetingService inMeetingService = getInMeetingService();
        if (inMeetingService != null) {
            // Opens the SDK's Q&A screen in the same way; nothing happens when the SDK service is
            // missing.
            inMeetingService.showZoomQAUI(activity, requestCode);
        }
    }
}
