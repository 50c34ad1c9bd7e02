/*
 * Shows a toast with a custom view spanning the full screen width, placed near the top, and can
 * play a sound when shown. makeText inflates the view and sets its size, duration and position.
 * The constructor always creates a MediaPlayer for the sound and frees it once playback finishes.
 * show plays the sound only when playSound was passed as true.
 */
package com.bramero.vwechat.view.workCircleListView;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;

public class NewDataToast extends Toast {

    private boolean playSound;
    private MediaPlayer mediaPlayer;

    public NewDataToast(Context context, boolean playSound) {
        super(context);
        this.playSound = playSound;
        // The player is created even when playSound is false, so every toast loads the sound
        // resource.
        mediaPlayer = MediaPlayer.create(context, R.raw.newdatatoast);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees the player after a single playback.
                mp.release();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        if (playSound) {
            mediaPlayer.start();
        }
    }

    public static NewDataToast makeText(Context context, CharSequence text, boolean playSound) {
        NewDataToast result = new NewDataToast(context, playSound);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        View v = inflater.inflate(R.layout.new_data_toast, null);
        // Setting the minimum width to the screen width in pixels makes the toast stretch across
        // the display.
        v.setMinimumWidth(dm.widthPixels);
        TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
        tv.setText(text);

        result.setView(v);
        result.setDuration(600);
        // Converts 50 dp to pixels for the top offset; at density 2.0 the toast sits 100 px below
        // the top edge.
        result.setGravity(Gravity.TOP, 0, (int) (50 * dm.density));

        return result;
    }
}
