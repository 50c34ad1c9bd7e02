/*
 * Records microphone audio as AMR narrowband into a file under the app's ".voice/" folder. Callers
 * create it with a name, call startRecording, optionally poll getMaxAmplitude for a level meter,
 * then call stopRecording. Failures do not throw; they set the public hasError flag, which callers
 * must check after each call.
 */
package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.util.UIHelper;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    /**
     * A single MediaRecorder per instance; stopRecording releases it, so an instance can record
     * only once.
     */
    final MediaRecorder recorder = new MediaRecorder();
    public final String filePath;
    Context context;
    /**
     * Reset to false by every successful start or stop, so it reflects only the latest call.
     */
    public boolean hasError = false;

    public AudioRecorder(Context context, String name) {
        this.context = context;
        filePath = buildFilePath(name);
    }

    /**
     * Ensures a leading slash and, when the name has no dot, an ".amr" extension; for example,
     * "msg1" becomes "/msg1.amr" before it is appended to the voice folder.
     */
    private String buildFilePath(String name) {
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        if (!name.contains(".")) {
            name += ".amr";
        }

        return Constant.filePath() + ".voice/" + name;
    }

    /**
     * MediaRecorder reports the largest amplitude sampled since the previous call, so polling at a
     * steady rate gives a level meter.
     */
    public double getMaxAmplitude() {
        if (recorder != null) {
            return recorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }


    public void startRecording() {
        // Without mounted external storage, a toast is shown and recording is not attempted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            UIHelper.showToast(context, String.format(context.getString(R.string.show_sd_error), context.getString(R.string.app_name)));
            hasError = true;
            return;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            boolean mkdirs = parent.mkdirs();
            // A failed mkdirs only sets the flag; recording still proceeds, and a successful start
            // below clears it again.
            if (!mkdirs) {
                hasError = true;
            }
        }


        // MediaRecorder requires this order: source, then output format, then encoder and output
        // file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 8000 Hz is the sampling rate of AMR narrowband.
        recorder.setAudioSamplingRate(8000);
        recorder.setOutputFile(filePath);

        try {
            recorder.prepare();
            recorder.start();
            hasError = false;
        } catch (IllegalStateException e) {
            hasError = true;
        } catch (IOException e) {
            hasError = true;
        }
    }


    public void stopRecording() {
        try {
            if (recorder != null) {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                // Listeners are cleared before stop so no callbacks arrive on a recorder that is
                // being released.
                recorder.setPreviewDisplay(null);

                try {
                    recorder.stop();
                } finally {
                    // Release runs even when stop throws, for example when stop follows start too
                    // closely and no data was recorded.
                    recorder.release();
                }

                hasError = false;
            }
        } catch (IllegalStateException e) {
            hasError = true;
        } catch (Exception e) {

        }
    }


}
