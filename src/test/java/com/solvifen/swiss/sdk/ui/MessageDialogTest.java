/*
 * Shows a MessageDialog with "3 s", then checks that the message view reads the prefixed text and
 * that a back key-down leaves the dialog showing.
 */
package com.solvifen.swiss.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solvifen.swiss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void showsTheMessageAndIgnoresASingleBackPress() {
        new MessageDialog(RuntimeEnvironment.getApplication(), "3 s").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.swiss_dialog_message);
        // The given text is shown after a fixed prefix.
        assertEquals("Measuring latency: 3 s", text.getText().toString());
        // Only the key-down is dispatched, with no matching key-up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }
}
