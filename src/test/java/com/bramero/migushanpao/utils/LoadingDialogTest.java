/*
 * Checks the two forms of LoadingDialog under Robolectric. With three arguments, its message shows
 * beside a running spinner animation. With a fourth, empty argument, the spinner view is gone and
 * only the message remains.
 */
package com.bramero.migushanpao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.migushanpao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void waitingDialogShowsItsMessageWithTheSpinnerOrTextOnly() {
        LoadingDialog withSpinner = new LoadingDialog(RuntimeEnvironment.getApplication(), R.style.dialogNeed, "Uploading steps");
        withSpinner.show();
        assertEquals("Uploading steps", ((TextView) withSpinner.findViewById(R.id.txt_desc)).getText().toString());
        ImageView spinner = (ImageView) withSpinner.findViewById(R.id.welcomeLoading);
        // The spinner's background must be an AnimationDrawable that show() has started; a
        // ClassCastException here means some other background.
        assertTrue(((AnimationDrawable) spinner.getBackground()).isRunning());

        LoadingDialog textOnly = new LoadingDialog(RuntimeEnvironment.getApplication(), R.style.dialogNeed, "Saving", "");
        // These checks come without show(): the test expects the layout to be in place once the
        // dialog is constructed.
        assertEquals(View.GONE, textOnly.findViewById(R.id.welcomeLoading).getVisibility());
        assertEquals("Saving", ((TextView) textOnly.findViewById(R.id.txt_desc)).getText().toString());
    }
}
