/*
 * Records camera video with microphone audio into an MP4 file through one shared instance.
 * startRecording opens the camera, hands it to a MediaRecorder and writes to a file named by
 * createOutputFile. stopRecording or releaseRecorder then stops and frees that recorder. Callers
 * read and change the public camera field and recording flag, and lock and release the camera
 * themselves.
 */
package com.bramero.vwechat.ui.im.videoRecorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;

import java.io.File;

public class MovieRecorder {

	public boolean recording;
	public Camera camera;

	private static String memberId;

	private MediaRecorder recorder;
	private File outputFile;

	private static MovieRecorder instance;

	/**
	 * Creates the single instance on first use. The member id is read from the first context
	 * passed and is kept for every later file name.
	 */
	public static MovieRecorder getInstance(Context context) {
		if (instance == null) {
			memberId = LoginUtil.getMemberID(context);
			instance = new MovieRecorder();
		}
		return instance;
	}

	/**
	 * Builds a path under Constant.filePath() plus ".Video", named like <memberId>_<millis>.mp4,
	 * and creates the directory when it is absent. Returns null when the directory can't be made
	 * or any step throws, and stores the result in outputFile.
	 */
	public File createOutputFile() {
		try {
			File file;
			String baseDirPath = "";
			String SDStatus = Environment.getExternalStorageState();
			if (SDStatus.equals(Environment.MEDIA_MOUNTED)) {
				baseDirPath = VWeChatApplication.getInstance()
						.commonDocumentDirPath() + File.separator;
			}
			if (baseDirPath == null) {
				return null;
			}
			File mediaStorageDir = new File(Constant.filePath() + ".Video");

			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return null;
				}
			}
			file = new File(mediaStorageDir.getAbsolutePath() + "/" + memberId + "_" +System.currentTimeMillis()
					+ ".mp4");
			return outputFile = file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void releaseRecorder() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * MediaRecorder needs its setters in this order: camera and sources, then output format, then
	 * encoders and size, then preview and file, then prepare and start. A RuntimeException
	 * anywhere in setup, including one from a null output file, ends in the outer catch.
	 */
	public void startRecording(SurfaceView surfaceView) {
		try {
			recorder = new MediaRecorder();
			recorder.setOrientationHint(90);
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			camera.setDisplayOrientation(90);
			camera.setParameters(parameters);
			camera.stopPreview();
			// Unlocking lets the MediaRecorder take over the camera. Callers call lock() before
			// release() to get it back.
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoSize(320, 240);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			outputFile = createOutputFile();
			recorder.setOutputFile(outputFile.getAbsolutePath());
			try {
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				// The recorder never started, so drop it and leave the recording flag unset
				recorder.release();
				recorder = null;
				return;
			}
			recording = true;
		} catch (RuntimeException e) {
			// Camera or recorder setup failed; leave the recording flag unset
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	/**
	 * Returns the last file made by createOutputFile even when no recorder was running, so the
	 * result may be from an earlier take or null.
	 */
	public File stopRecording() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		return outputFile;
	}

}
