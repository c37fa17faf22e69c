/*
 * Checks that CommonUtils.splitTextByWidth keeps every line within the given width and drops no
 * character, using a width of a third of the whole hint.
 */
package com.solvifen.alaya.video.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mode hint on the camera preview is wrapped to the width it is given. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void eachWrappedLineFitsTheWidth() {
        Paint paint = new Paint();
        String hint = "Records what the rear camera sees.";
        // A third of the text's width forces the hint onto at least three lines.
        float width = paint.measureText(hint) / 3;
        String[] lines = CommonUtils.splitTextByWidth(hint, paint, width);
        for (String line : lines) {
            assertTrue(line + " is wider than " + width, paint.measureText(line) <= width);
        }
        // Joined with nothing between, the lines give back the hint exactly, spaces included.
        assertEquals(hint, String.join("", lines));
    }
}
