package com.torbelio.library.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {

    /** With no app for the upload scheme installed, uploadFile starts nothing and does not throw. */
    @Test
    public void uploadFileWithoutTheTargetAppDoesNotThrow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);

        IntentUtils.uploadFile(app, "/sdcard/work.aac");
    }
}
