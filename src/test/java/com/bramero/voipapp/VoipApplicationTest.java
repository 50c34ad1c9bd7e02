package com.bramero.voipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.bramero.voipapp.ui.LoginActivity;
import com.bramero.vwechat.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app's start as the calling part sees it. */
@RunWith(RobolectricTestRunner.class)
public class VoipApplicationTest {

    @Test
    public void theAppStartsAsTheCallScreensApplicationWithNoUserBeforeALogin() {
        // The call screens take the application as a VoipApplication; its start ran through.
        assertSame(RuntimeEnvironment.getApplication(), VoipApplication.getInstance());
        // The user name comes from a login only.
        assertEquals("", LoginUtil.getLN());
    }

    @Test
    public void theCallTestScreensFreeMinutesListenerGoesWithTheScreen() {
        Robolectric.buildActivity(LoginActivity.class).setup().destroy();   // e.g. back pressed
        assertEquals(0, Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.bramero.voipappDurationUp")).size());
    }
}
