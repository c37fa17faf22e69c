/*
 * Checks VideoUtils' frame conversions on 2 × 2 frames, and that VideoMediaInfo reads the media
 * row for a video path and closes its cursor. A fake cursor with zero or one row is set on the
 * video media URI through the shadow content resolver.
 */
package com.solvifen.alaya.video.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

/** The frame conversions of the video take, and the media row of a work. */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    @Test
    public void convertsFramesToTheirFormats() {
        Bitmap grey = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        // A 2 × 2 frame gives four Y bytes and one chroma pair.
        byte[] nv21 = VideoUtils.bitmapToYuv(2, 2, grey);
        assertArrayEquals("grey has no colour: chroma 128", new byte[]{100, 100, 100, 100, (byte) 128, (byte) 128}, nv21);

        byte[] yv12 = new byte[6];
        VideoUtils.nv21ToYv12(new byte[]{1, 2, 3, 4, 10, 20}, yv12, 2, 2);
        // With one V and one U, NV21's interleaved VU and YV12's V plane then U plane give the
        // same bytes.
        assertArrayEquals("Y, then V, then U", new byte[]{1, 2, 3, 4, 10, 20}, yv12);

        byte[] target = {10, 10, 10, 10, 10, 10};
        byte[] mask = {(byte) 200, (byte) 200, (byte) 200, (byte) 200, (byte) 150, (byte) 150};
        byte[] full = {(byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
        // A weight of 255 in every byte makes each output byte take the mask's value.
        VideoUtils.blendYuvWithMask(target, 0, 0, 2, 2, 2, 2, mask, full);
        assertArrayEquals("a full mask weight takes the mask", mask, target);
    }

    @Test
    public void readsTheWorksRowAndClosesTheQuery() {
        Context context = RuntimeEnvironment.getApplication();
        Uri media = Uri.parse(VideoSettings.VIDEO_MEDIA_URI);
        Rows none = new Rows(0);
        shadowOf(context.getContentResolver()).setCursor(media, none);
        // With no row, the title comes from the file name without its extension.
        assertEquals("clip", new VideoMediaInfo(context, "/sdcard/clip.mp4").title);
        Rows one = new Rows(1);
        shadowOf(context.getContentResolver()).setCursor(media, one);
        // With one row, the duration is read from the cursor as 5000.
        assertEquals(5000, new VideoMediaInfo(context, "/sdcard/clip.mp4").duration);
        // Both cursors, the empty one included, must be closed.
        assertTrue(none.closed && one.closed);
    }

    /**
     * Every column has index 0, each string read gives "clip" and each number read gives 5000.
     */
    private static class Rows extends BaseCursor {
        final int count;
        boolean closed;
        Rows(int count) { this.count = count; }
        @Override public int getCount() { return count; }
        /**
         * moveToFirst succeeds only when there is a row.
         */
        @Override public boolean moveToFirst() { return count > 0; }
        @Override public int getColumnIndexOrThrow(String column) { return 0; }
        @Override public String getString(int column) { return "clip"; }
        @Override public long getLong(int column) { return 5000; }
        @Override public int getInt(int column) { return 5000; }
        @Override public void close() { closed = true; }
    }
}
