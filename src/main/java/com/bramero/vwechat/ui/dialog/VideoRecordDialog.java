/*
 * Shows a full-screen camera preview and records a video while the user holds the record view
 * down, with a progress bar that fills over the time limit. The SurfaceHolder callbacks own the
 * camera's life: creation opens camera 0, a size change starts the preview, and destruction
 * releases it. A press starts the MediaRecorder and the countdown timer. A release, or a full bar,
 * stops both and then shows the confirm and cancel buttons. Confirm dismisses the dialog and
 * passes filePath to the listener if one is set; cancel deletes the clip and returns to the record
 * state.
 */
package com.bramero.vwechat.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordDialog extends DialogFragment implements View.OnClickListener, SurfaceHolder.Callback, View.OnTouchListener {

    private SurfaceView surfaceView;
    private View backButton;
    private View configButton;
    private View recordingView;
    private View cameraButton;
    private ProgressBar countdownBar;
    private View cancelButton;
    private IRecordLisener listener;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private Timer timer;
    /**
     * Holds the facing of whichever camera openCamera last opened; switchCamera and the
     * orientation hint read it.
     */
    private final Camera.CameraInfo cameraInfo= new Camera.CameraInfo();
    /**
     * Length of the countdown in seconds; startCountdown turns it into 600 ticks of 100 ms.
     */
    private int recordSeconds=60;
    private final int limitSeconds =10;
    /**
     * Absolute path of the current clip, or null when no file path has been made or the clip was
     * discarded.
     */
    private String filePath;
    private String phoneNumber="13000000000";

    public VideoRecordDialog(){
    }

    /**
     * Opens the first camera whose facing differs from the current one and restarts the preview on
     * it; with one camera, or none, nothing changes. Before the views exist it only opens camera
     * 0, without a preview.
     */
    private void switchCamera(){
        if(cameraButton!=null){
            int count = Camera.getNumberOfCameras();
            if(count>0){
                Camera.CameraInfo info=new Camera.CameraInfo();
                for(int i=0; i<count; i++){
                    Camera.getCameraInfo(i, info);
                    if(info.facing!= cameraInfo.facing){
                        openCamera(i);
                        startPreview();
                        break;
                    }
                }
            }
        }else{
            openCamera(0);
        }
    }

    private void startPreview(){
        if(camera!=null){
            try{
                Camera.Parameters params = camera.getParameters();
                // Any orientation other than landscape, including undefined, rotates the preview
                // 90 degrees to suit a portrait screen.
                if(getResources().getConfiguration().orientation!= Configuration.ORIENTATION_LANDSCAPE){
                    camera.setDisplayOrientation(90);
                }else {
                    camera.setDisplayOrientation(0);
                }
                // Tells the camera a recording is coming, so that starting the MediaRecorder later
                // is faster.
                params.setRecordingHint(true);
                camera.setParameters(params);
                camera.startPreview();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        recordingView.setOnTouchListener(this);
        configButton.setOnClickListener(this);

        // Registering here means the camera is opened only once the surface exists, through
        // surfaceCreated.
        surfaceHolder.addCallback(this);
    }

    /**
     * Coordinates are relative to the view, and the edges count as inside: with a width of 200, x
     * = 200 is inside and x = 200.5 is outside.
     */
    private boolean isTouchInside(MotionEvent motionEvent, View view) {
        double x = motionEvent.getX();
        double y = motionEvent.getY();
        double width = view.getWidth();
        double height = view.getHeight();
        if (x < 0 || y < 0 || x > width || y > height) {
            return false;
        }
        return true;
    }

    /**
     * Only one Camera is held, so any open one is released first; a failed open leaves camera
     * null, and later calls skip it through their null checks.
     */
    private void openCamera(int index) {
        if(camera!=null){
            releaseCamera();
        }
        try{
            camera=Camera.open(index);
            // Refreshes cameraInfo so that facing matches the camera just opened.
            Camera.getCameraInfo(index, cameraInfo);
            camera.setPreviewDisplay(surfaceHolder);
        }catch (Exception e){
            if(camera!=null){
                camera.release();
                camera=null;
            }
        }
    }

    /**
     * Returns the screen to its pre-record state: confirm and cancel hidden, bar empty, record
     * view shown. The null checks let it run before the views are inflated.
     */
    private void resetRecordingState(){
        if(configButton !=null){
            cancelButton.setVisibility(View.GONE);
        }
        if(configButton !=null){
            configButton.setVisibility(View.GONE);
        }

        if(countdownBar !=null){
            countdownBar.setProgress(0);
        }
        if(recordingView !=null){
            recordingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the record view's space in the layout while it is hidden.
     */
    private void showControls(){
        cancelButton.setVisibility(View.VISIBLE);
        configButton.setVisibility(View.VISIBLE);
        recordingView.setVisibility(View.INVISIBLE);
    }

    private void releaseCamera(){
        if(camera!=null){
            // The preview callback is cleared before stopPreview, so no frame arrives on a camera
            // that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Even when stop throws, the recorder is still reset and released, and the camera relocked.
     * That relock undoes the unlock in startRecording, so the app can use the camera again.
     */
    private void releaseRecorder(){
        if(mediaRecorder!=null){
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                camera.lock();
                mediaRecorder = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaRecorder.reset();
                mediaRecorder.release();
                camera.lock();
                mediaRecorder = null;
            }
        }
    }

    private void startCountdown(){
        // With recordSeconds = 60 the maximum is 600. The timer adds 1 every 100 ms, so the bar is
        // full after 600 × 0.1 s = 60 s.
        countdownBar.setMax(recordSeconds*10);
        countdownBar.setProgress(0);
        timer =new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownBar.setProgress(countdownBar.getProgress() + 1);
                if (countdownBar.getProgress() >= countdownBar.getMax()) {
                    // The tick runs on the Timer's thread, so stopping the recorder and changing
                    // views is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelTimer();
                            stopRecorder();
                            cameraButton.setVisibility(View.VISIBLE);
                            showControls();
                        }
                    });
                }
            }
        }, 0, 100);
    }

    private void startRecording(){
        if(camera==null){
            return;
        }
        // A recorder left over from an earlier press is stopped and released, so only one holds
        // the camera.
        if(mediaRecorder!=null){
            releaseRecorder();
        }

        mediaRecorder =new MediaRecorder();
        // The hint is 270 for a front camera and 90 otherwise.
        mediaRecorder.setOrientationHint(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
        // The camera must be unlocked before setCamera so the MediaRecorder can take it over;
        // stopRecorder and releaseRecorder lock it back.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        try{
            // MediaRecorder needs this order: sources, then the output format, then the encoders
            // and size, then prepare, then start. Putting a step earlier or later throws
            // IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // createVideoFilePath also stores the path in filePath, which the touch handler and
            // the buttons read afterward.
            mediaRecorder.setOutputFile(createVideoFilePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void cancelTimer(){
        if(timer!=null){
            // Stops all later ticks. The field is not cleared, and calling cancel again on a
            // cancelled Timer does nothing.
            timer.cancel();
        }
    }

    /**
     * stop throws when too little data was recorded, for example on a very short press. The catch
     * still releases the recorder, relocks the camera and discards the clip.
     */
    private void stopRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                camera.lock();
                mediaRecorder = null;
            } catch (Exception ex) {
                mediaRecorder.reset();
                mediaRecorder.release();
                camera.lock();
                mediaRecorder = null;
                // Clearing filePath here makes the touch handler empty the bar instead of offering
                // confirm for a clip that was discarded.
                if(filePath!=null){
                    FileUtils.deleteQuietly(new File(filePath));
                    filePath=null;
                }
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss so the dialog's controls are back in the record state for its
        // next showing.
        resetRecordingState();
    }

    public String createVideoFilePath() {
        // Cleared first, so the method returns null if the folder cannot be made or anything
        // throws.
        filePath=null;
        try {
            String filePathFolder = "";
            String sdPath = Environment.getExternalStorageState();
            if (sdPath.equals(Environment.MEDIA_MOUNTED)) {
                filePathFolder = VWeChatApplication.getInstance().commonDocumentDirPath() + File.separator;
            }
            // filePathFolder is never null; the video always goes to Constant.filePath()
            if (filePathFolder != null) {
                File fileFolder = new File(Constant.filePath() + "Video");
                // Uses the folder if it exists, otherwise creates it. If mkdirs fails, no path is
                // set.
                if (fileFolder.exists() || fileFolder.mkdirs()) {
                    StringBuilder videoFileBuilder=new StringBuilder(fileFolder.getAbsolutePath());
                    // Gives a name of the form <folder>/<phoneNumber>_<currentTimeMillis>.mp4; the
                    // millisecond stamp keeps each recording's name separate.
                    videoFileBuilder.append("/").append(phoneNumber).append("_").append(System.currentTimeMillis()).append(".mp4");
                    filePath =videoFileBuilder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.video_back:
                dismiss();
                // The clip is deleted after dismissing, but filePath keeps its value.
                if(filePath!=null){
                    FileUtils.deleteQuietly(new File(filePath));
                }
                break;
            case R.id.video_camera:
                switchCamera();
                break;
            // Deletes the kept clip and shows the record view again so the user can record anew.
            case R.id.video_cancle:
                if(filePath!=null){
                    FileUtils.deleteQuietly(new File(filePath));
                }
                resetRecordingState();
                break;
            case R.id.video_config:
                // Dismisses first, then passes the kept path; filePath is null if the recording
                // step failed.
                dismiss();
                if(listener!=null){
                    listener.onSuccess(filePath);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme with no title bar lets the preview fill the dialog.
        setStyle(STYLE_NORMAL,android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.h5_video_record_dialog,container,false);
        surfaceView=(SurfaceView)view.findViewById(R.id.video_surface);
        surfaceHolder=surfaceView.getHolder();
        backButton=view.findViewById(R.id.video_back);
        cameraButton=view.findViewById(R.id.video_camera);
        countdownBar=(ProgressBar)view.findViewById(R.id.video_countdown);
        cancelButton=view.findViewById(R.id.video_cancle);
        recordingView=view.findViewById(R.id.video_recording);
        configButton=view.findViewById(R.id.video_config);
        bindListeners();
        return view;
    }

    /**
     * A press inside the view starts recording. Returning true claims the gesture, so UP and
     * CANCEL arrive here. Release inside shows confirm and cancel if a clip was kept. Release outside only empties
     * the bar, and filePath keeps the recorded file.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action=motionEvent.getAction();
        if(action==MotionEvent.ACTION_DOWN){
            // Returning false for a press outside the view means the matching release is not sent
            // here.
            if(isTouchInside(motionEvent,view)){
                startRecording();
                startCountdown();
                cameraButton.setVisibility(View.INVISIBLE);
                return true;
            }else{
                return false;
            }
        }else if(action==android.view.MotionEvent.ACTION_UP || action==android.view.MotionEvent.ACTION_CANCEL){
            cameraButton.setVisibility(View.VISIBLE);
            // The timer is stopped before the recorder so no later tick can try to stop it a
            // second time.
            cancelTimer();
            stopRecorder();
            if (isTouchInside(motionEvent, view) && filePath != null) {
                showControls();
            }else{
                countdownBar.setProgress(0);
            }
            return  true;
        }
        // MOVE and other actions are consumed so the gesture stays with this view.
        return true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is started only once the surface has a size, because the camera was already
        // given this holder in openCamera.
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera while the surface is gone; surfaceCreated opens camera 0 again when
        // it returns.
        releaseCamera();
    }
}
