/*
 * Writes a small file under the cache directory's umic.apk path, calls ApiUtil.installUmicApk, and
 * expects the application to have started a view intent carrying the Android package archive type.
 */
package com.torbelio.voice.mobile.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvifen.alaya.audio.playback.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {

    @Test
    public void theDownloadedApkIsHandedToTheInstaller() throws Exception {
        File apk = new File(StoragePaths.CACHE_DIR + "umic.apk");
        apk.getParentFile().mkdirs();
        // A few bytes are enough, since only the intent that installUmicApk starts is checked, not
        // the file's contents.
        Files.write(apk.toPath(), new byte[]{0x50, 0x4b, 3, 4});

        ApiUtil.installUmicApk();
        // The intent is started from the application context, so it is read from the application's
        // shadow rather than from an activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
