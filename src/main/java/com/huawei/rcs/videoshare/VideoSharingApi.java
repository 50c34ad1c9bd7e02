package com.huawei.rcs.videoshare;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciHmeVideo;
import com.huawei.sci.SciMedia;
import com.huawei.sci.SciSys;
import com.huawei.videoengine.ViERenderer;

/**
 * Video sharing API
 *
 */
public class VideoSharingApi {

	/**
	 * Session terminated reason
	 */
	public final static int SESSION_TERMINATED_NORMAL = 0;
	
	/**
	 * Session terminated reason
	 */
	public final static int SESSION_TERMINATED_NOT_AVAILABLE = 1;

    /**
     * Session terminated reason
     */
    public final static int SESSION_TERMINATED_BUSY = 2;
    
    /**
     * Extra key contact
     */
    public static final String EXTRA_KEY_CONTACT = "contact";
 
    /**
     * Extra key Displayname
     */
    public static final String EXTRA_KEY_DISPLAY_NAME = "Displayname";
    
    /**
     * Extra key sessionId
     */
    public static final String EXTRA_KEY_SESSION_ID = "sessionId";
    
	/**
	 * Set only by initiateApi; it must run before an invitation is broadcast, or sendBroadcast
	 * hits a null context.
	 */
	private static Context context = null;
	
	private static VideoSharingListener listener;
	
    private final static String tag = VideoSharingApi.class.getName();
    
    /**
     * Most recently created renderer views; the matching delete methods reset them to null.
     */
    private static SurfaceView localView = null;
    
    private static SurfaceView remoteView = null;
    
    /**
     * Initiate the API 
     * 
     * @param ctx the context
     */
    public static void initiateApi(final Context ctx) {
    	context = ctx;
    	LogApi.d(tag, "Video sharing API is loaded");
    }

    /**
     * Close the API
     */
    public static void closeApi() {
    	
    }    

    /**
     * Set video sharing session listener
     * 
     * @param videoShareSessionListener Listener
     */
    public static void setVideoShareSessionListener(VideoSharingListener videoShareSessionListener) {
    	// Replaces any earlier listener; null is allowed, since the receive callbacks test for it
    	// before use.
    	listener = videoShareSessionListener;
    }
    
	/**
	 * Initiate a video share session
	 * 
	 * @param contact Remote contact
	 * @return session object
	 */
	public static long initiateVideoSharing(final String contact, long x, long y, long width, long height) {
        LogApi.d(tag, "Initiate an video sharing session with " + contact);
        //Check the server connection
		if (1 != SciSys.getServerLoginStatus()) {
			// This is only logged; the share is still attempted when the login status is not 1.
			LogApi.d(tag, "Service is not connected to IMS");
		}
		// Out-parameter: SciCall.videoShare writes the new session id into element 0, which stays
		// 0 if nothing is written.
		long[] sessionID = {0};
		SciCall.VIDEO_WIN videoWin = new SciCall.VIDEO_WIN();
		videoWin.stRect = new SciCall.RECT();
		videoWin.stRect.dwX = x;
		videoWin.stRect.dwY = y;
		videoWin.stRect.dwWidth = width;
		videoWin.stRect.dwHeight = height;
		SciCall.videoShare(contact, 0, videoWin, sessionID);
		return sessionID[0];
	}

	/**
	 * Initiate a video share session
	 * 
	 * @param contact Remote contact
	 * @return session object
	 */
	public static long initiateVideoSharingX(final String contact) {
		// Zero position and zero size for the video window.
		return initiateVideoSharing(contact, 0, 0, 0, 0);
	}	
	
	/**
	 * These camera calls take no session id; they act on SciMedia's current camera.
	 */
	public static void switchCamera(){
		SciMedia.switchCam();
	}
	
	public static void switchCameraTo(int cameraPos){
		SciMedia.switchCamTo(cameraPos);
	}
	public static int getCamera(){
		return SciMedia.getCamPos();
	}
	/**
	 * createLocalVideoView
	 * 
	 * @param context the context
	 * @return local video view
	 */
	public static SurfaceView createLocalVideoView(Context context) {
		
		// Kept in localView as well as being returned.
		localView = ViERenderer.createLocalRenderer(context);
        return localView ;
	}  
	
	/**
	 * deleteLocalVideoView
	 * 
	 * @param videoView local video view
	 */
	public static void deleteLocalVideoView(SurfaceView videoView) {
		ViERenderer.freeLocalRenderResource();
		localView = null;
	}  
	
	/**
	 * createRemoteVideoView
	 * 
	 * @param context the context
	 * @return remote video view
	 */
	public static SurfaceView createRemoteVideoView(Context context) {
        remoteView = ViERenderer.createRenderer(context, true);
        // The new remote view is handed to the HME renderer before the local renderer is created.
        SciHmeVideo.createHMERender(remoteView);
        // This also creates a new local renderer and overwrites localView.
        localView = ViERenderer.createLocalRenderer(context);
        return remoteView ;
	}  
	
	/**
	 * deleteRemoteVideoView
	 * 
	 * @param videoView remote video view
	 */
	public static void deleteRemoteVideoView(SurfaceView videoView) {
		// Detaches the surface of the given view, then clears the stored remote view.
		ViERenderer.setSurfaceNull(videoView); 
		remoteView = null;
	} 	
	/**
	 * Check whether a video sharing session can be initiated
	 * 
	 * @return boolean status
	 */
	public static boolean isAbleToInitVideoSharing() {
		return SciCall.canVideoShare();
	}

	/**
	 * Get foreground video sharing 
	 * 
	 * @return session object
	 */
	public static long getForegroundVideoSharing() {
		return SciCall.getFgVideoShare();
	}

	/**
	 * Get video share session amount 
	 * 
	 * @return amount
	 */
	public static long getVideoSharingAmount() {
		// Counts every current call whose type is 2; the result is 0 when there are no calls.
		long videoAmount = 0;
		long i = 0;
    	final long amount = SciCall.getCallCount();
    	
    	// Indexes run from 0 to count minus 1, and each one is turned into a call id before its
    	// type is read.
    	for(;i<amount;i++) {
    		final long videoSession = SciCall.getCallId(i);
    		final long type = SciCall.getCallType(videoSession);
    		// call type 2 is a video share
    		if(type == 2) {
    			videoAmount++;
    		}
    	}
    	return videoAmount;
	}
    
	/**
	 * Accept session
	 * 
	 * @param sessionId Session object
	 */
	public static void acceptSession(final long sessionId, long x, long y, long width, long height) {

		SciCall.VIDEO_WIN videoWin = new SciCall.VIDEO_WIN();
		videoWin.stRect = new SciCall.RECT();
		videoWin.stRect.dwX = x;
		videoWin.stRect.dwY = y;
		videoWin.stRect.dwWidth = width;
		videoWin.stRect.dwHeight = height;

		// Answers with the given window rectangle, in the same layout that initiateVideoSharing
		// uses.
		SciCall.videoShareAnswer(sessionId, 0, videoWin);
	}
	
	
	/**
	 * Accept session
	 * 
	 * @param sessionId Session object
	 */
	public static void acceptSessionX(final long sessionId) {
		// Accepts with zero position and zero size.
		acceptSession(sessionId, 0, 0, 0, 0);
	}	

	/**
	 * Move local video output view pos,size
	 * 
	 * @param sessionId Session object
	 */
	public static void moveLocalVideo(final long sessionId, long x, long y, long width, long height) {
		// Only the position and size change; visibility is set separately through showLocalVideo.
		SciCall.RECT stRect =  new SciCall.RECT();
		stRect.dwX = x;
		stRect.dwY = y;
		stRect.dwWidth = width;
		stRect.dwHeight = height;
		SciCall.videoMoveLocal(sessionId, stRect);    	
	}

	/**
	 * Move Remote video output view pos,size
	 * 
	 * @param sessionId Session object
	 */
	public static void moveRemoteVideo(final long sessionId, long x, long y, long width, long height) {
		// Only the position and size change; visibility is set separately through showRemoteVideo.
		SciCall.RECT stRect = new SciCall.RECT();
		stRect.dwX = x;
		stRect.dwY = y;
		stRect.dwWidth = width;
		stRect.dwHeight = height;
		SciCall.videoMoveRemote(sessionId, stRect);    	
	}	
	
	/**
	 * Show or Hide local video 
	 * 
	 * @param sessionId Session object
	 */
	public static void showLocalVideo(final long sessionId, boolean bShow) {
		
		SciCall.videoShowLocal(sessionId, bShow);
	}	
	
	/**
	 * Show or Hide Remote video 
	 * 
	 * @param sessionId Session object
	 */
	public static void showRemoteVideo(final long sessionId, boolean bShow) {
		SciCall.videoShowRemote(sessionId, bShow);
	}
	
	/**
	 * Show video shared window by call id 
	 * 
	 * @param sessionId Session object
	 */
	public static void showVideoWindow(final long sessionId) {
	    SciCall.videoWinShow(sessionId);
	}
	
	/**
	 * Hide video shared window by call id 
	 * 
	 * @param sessionId Session object
	 */
	public static void hideVideoWindow(final long sessionId) {
	    SciCall.videoWinHide(sessionId);
	}

	/**
	 * Handle video sharing invitation
	 * 
	 * @param sessionID Session id
	 * @param DisplayName Display Name
	 * @param number Number
	 */
	public static void receiveVideoSharingInvitation(final long sessionID, final String DisplayName, final String number) {
		LogApi.d(tag, "Receive video sharing invitation from " + number);

    	// Receivers find the number, the display name and the session id as a long under the
    	// EXTRA_KEY_* keys.
    	final Intent intent = new Intent("com.huawei.rcs.videosharing.VIDEO_SHARING_INVITATION");
    	intent.putExtra(EXTRA_KEY_CONTACT, number);
    	intent.putExtra(EXTRA_KEY_DISPLAY_NAME, DisplayName);
    	intent.putExtra(EXTRA_KEY_SESSION_ID, sessionID);
		
    	context.sendBroadcast(intent);
	}

	/**
	 * Handle video sharing alerted
	 * 
	 * @param sessionId      Session object
	 * @param bDirection     Direction
	 */
	public static void receiveVideoSharingAlerted(final long sessionId, boolean bDirection ) {
		LogApi.d(tag, "receiveVideoSharingAlerted, sessionId: " + sessionId);
		if (null != listener) {
			
		}
	}
	
	/**
	 * Handle video sharing accepted
	 * 
	 * @param sessionId Session Id
	 */
	public static void receiveVideoSharingAccepted(final long sessionId) {
		LogApi.d(tag, "receiveVideoSharingAccepted, sessionId: " + sessionId);
		if (null != listener) {
			
		}
	}

	/**
	 * Handle video sharing terminated
	 * 
	 * @param sessionId      Session object
	 * @param nResCode       Reason code
	 * @param nResID		 Resource ID
	 */
	public static void receiveVideoSharingTerminated(long sessionId, long nResCode, long nResID) {
		LogApi.d(tag, "receiveVideoSharingTerminated, sessionId: " + sessionId);
		if (null != listener) {
		}
	}

    public interface VideoSharingListener {
    }

 }
