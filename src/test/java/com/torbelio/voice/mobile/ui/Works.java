package com.torbelio.voice.mobile.ui;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.support.BitmapUtils;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.xiaomi.maiba.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Works as the recorder leaves them (a file in the work folder, its thumbnail beside), and a finger on the screens. */
final class Works {

    /** No works yet: the folders are emptied (one JVM runs the tests of a class). */
    static void none() {
        for (String dir : new String[]{StoragePaths.AUDIO_DIR, StoragePaths.VIDEO_DIR, StoragePaths.IMAGE_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
    }

    /** An AAC take of seconds, written by the app's own writer, recorded minutesAgo, with its wave thumbnail. */
    static File audio(String name, double seconds, int minutesAgo) throws Exception {
        File take = Pcm.encodeAac(RuntimeEnvironment.getApplication(), Pcm.tone((int) (44100 * seconds)));
        return place(take, new File(StoragePaths.AUDIO_DIR, name + ".aac"), minutesAgo, 0xff2196f3);
    }

    /** A video take with its cover frame; this stand-in container holds only its length in ms. */
    static File video(String name, double seconds, int minutesAgo) throws Exception {
        File take = new File(StoragePaths.VIDEO_DIR, name + ".tmp");
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), ByteBuffer.allocate(4096).putInt((int) (seconds * 1000)).array());
        return place(take, new File(StoragePaths.VIDEO_DIR, name + ".mp4"), minutesAgo, 0xffe91e63);
    }

    private static File place(File take, File work, int minutesAgo, int color) throws Exception {
        StartApp.install(RuntimeEnvironment.getApplication());
        // The phone's media decoder: an AAC file lasts its ADTS frames of 1024 samples.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(millis(file), 0) : null;
        });
        take.renameTo(work);
        work.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        Bitmap thumb = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(color);
        BitmapUtils.saveBitmap(RecordFiles.getThumbPath(work.getPath()), thumb);
        return work;
    }

    private static int millis(File file) {
        try {
            byte[] b = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".mp4")) return ByteBuffer.wrap(b).getInt();
            int frames = 0;
            for (int at = 0; at + 7 <= b.length; at += (b[at + 3] & 3) << 11 | (b[at + 4] & 0xff) << 3 | (b[at + 5] & 0xff) >> 5) frames++;
            return frames * 1024 * 1000 / 44100;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names in the list's rows, top to bottom. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            names.add(text(adapter.getView(i, null, list), R.id.tv_file_name));
        }
        return names;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger pressed at (x0, y0), moved to (x1, y1) in steps of 20 ms and lifted. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Time passes (up to 5 s) until the screen shows what is expected. */
    static void until(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) StandInMicrophone.pass(10);
        StandInMicrophone.pass(10);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
