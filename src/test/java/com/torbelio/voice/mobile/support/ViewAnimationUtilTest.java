/*
 * Checks that findNextVisible and findPreviousVisible end even when few views are visible. The
 * list holds a hidden view, a shown view and the same hidden view again, so index 1 is the only
 * visible entry and every call must return it. The calls run on a daemon thread that gets five
 * seconds; a search that loops forever then fails the isAlive check instead of hanging the suite.
 */
package com.torbelio.voice.mobile.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationUtilTest {

    @Test
    public void aSearchWithNoVisibleMatchEndsAfterOneLap() throws Exception {
        View hidden = new View(RuntimeEnvironment.getApplication());
        hidden.setVisibility(View.GONE);
        View shown = new View(RuntimeEnvironment.getApplication());
        List<View> views = Arrays.asList(hidden, shown, hidden);
        // -9 marks a result slot the thread never filled.
        int[] found = {-9, -9, -9};
        Thread search = new Thread(() -> {
            found[0] = ViewAnimationUtil.findNextVisible(views, Collections.<Integer>emptyList(), 2); // wraps to the shown view
            // Starting at index 1 with indices 0 and 2 in the second list, both directions must
            // still come back round to 1.
            found[1] = ViewAnimationUtil.findNextVisible(views, Arrays.asList(0, 2), 1);
            found[2] = ViewAnimationUtil.findPreviousVisible(views, Arrays.asList(0, 2), 1);
        });
        // A daemon thread does not keep the JVM alive if a search never returns.
        search.setDaemon(true);
        search.start();
        search.join(5000);
        assertFalse("the search still runs", search.isAlive());
        assertEquals(1, found[0]);
        assertEquals(1, found[1]);
        assertEquals(1, found[2]);
    }
}
