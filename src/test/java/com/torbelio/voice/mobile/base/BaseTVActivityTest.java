/*
 * Tests the key navigation of BaseTVActivity through Screen, a minimal subclass that puts Buttons
 * in a LinearLayout and registers each one with addFocusView under a type. A row of default views
 * moves focus on moveFocusVertical and ignores left and right. Priority views move up and down
 * among themselves and wrap, and left and right step into the row registered under a priority
 * view's index. Each test sets the current index before pressing keys, since focus moves relative
 * to it.
 */
package com.torbelio.voice.mobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvifen.recorder.RecordController;

import com.torbelio.stub.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Key navigation of the focus screens: a row of views, or priority views heading their rows. */
@RunWith(RobolectricTestRunner.class)
public class BaseTVActivityTest {

    @Before
    public void install() throws Exception {
        StartApp.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aRowOfPlainViewsMovesDownOnNextAndIgnoresLeftAndRight() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View[] views = screen.add(BaseTVActivity.TYPE_DEFAULT, BaseTVActivity.TYPE_DEFAULT, BaseTVActivity.TYPE_DEFAULT);
        screen.setCurrentIndex(0);

        // From index 0, moving forward focuses the view at index 1.
        screen.moveFocusVertical(true);
        assertTrue(views[1].isFocused());
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Left and right leave focus on index 1, since no view was added with a row of its own.
        assertTrue(views[1].isFocused());
    }

    @Test
    public void priorityViewsMoveUpAndDownAmongThemselvesAndLeftAndRightAlongTheirRow() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // 0 plain, 1 and 2 priority, 3 and 4 the row of the priority view at 1
        View[] views = screen.add(BaseTVActivity.TYPE_DEFAULT, BaseTVActivity.TYPE_PRIORITY, BaseTVActivity.TYPE_PRIORITY, 1, 1);
        screen.setCurrentIndex(1);

        // From priority view 1, right focuses its row's first view, 3; after a reset to 1, left
        // focuses the row's last view, 4.
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(views[3].isFocused());
        screen.setCurrentIndex(1);
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(views[4].isFocused());

        screen.setCurrentIndex(1);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(views[2].isFocused());
        assertEquals(2, screen.getCurrentIndex());
        // From 2, the last priority view, down wraps to 1, skipping the plain view at 0 and the
        // row views; up goes back to 2.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(views[1].isFocused());
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(views[2].isFocused());
    }

    /**
     * Gives BaseTVActivity a LinearLayout root to hold the views the tests add. Its hooks for
     * recording and devices do nothing, and no record controller is created.
     */
    public static class Screen extends BaseTVActivity {
        private LinearLayout root;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new LinearLayout(this);
            setContentView(root);
        }

        /**
         * Each Button is added to the layout before addFocusView registers it with its type; the
         * views come back in the order of the types given.
         */
        View[] add(int... types) {
            View[] views = new View[types.length];
            for (int i = 0; i < types.length; i++) {
                views[i] = new Button(this);
                root.addView(views[i]);
                addFocusView(views[i], types[i]);
            }
            return views;
        }

        /**
         * Sends only a key-down event, which is all that onKeyDown handles here.
         */
        void key(int keyCode) {
            onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }

        @Override public void initView() { }
        @Override protected void onBasicSelected(boolean selected) { }
        @Override protected void onDeviceChanged(String deviceName) { }
        @Override protected RecordController createRecordController() { return null; }
        @Override protected void onRecordingStarted() { }
        @Override protected void onRecordingStopped() { }
    }
}
