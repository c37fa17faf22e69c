package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.stub.StandInServer;
import com.torbelio.stub.StartApp;
import com.xiaomi.maiba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Feedback with images picked from storage, uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Receives the images; each lands in its uploads folder under the name it was picked with.
     */
    private StandInServer server;
    private ActFeedBack feedback;
    /**
     * Holds one cell per picked image, followed by the add cell.
     */
    private GridView grid;
    private EditText text;

    @Before
    public void openTheFeedbackScreen() throws Exception {
        StartApp.install(RuntimeEnvironment.getApplication());
        server = new StandInServer(StandInServer.DATA);
        server.point();
        feedback = Robolectric.buildActivity(ActFeedBack.class).setup().get();
        grid = feedback.findViewById(R.id.gv_image);
        text = feedback.findViewById(R.id.et_content);
    }

    @After
    public void stopTheServer() {
        server.stop();
    }

    @Test
    public void uploadsTheChosenImagesThenConfirmsAndClears() throws Exception {
        ArrayList<String> images = pick("a.png", "b.png", "c.png");
        assertEquals(4, grid.getAdapter().getCount()); // three images and the add cell
        tapImage(1, R.id.item_first); // deletes b.png
        text.setText("The echo is too strong");

        feedback.findViewById(R.id.pll_right).performClick();
        String thanks = feedback.getString(R.string.str_feedback_summit_success);
        // The upload is polled for up to 1000 steps of 10 ms, until the thanks toast shows.
        for (int i = 0; i < 1000 && !thanks.equals(ShadowToast.getTextOfLatestToast()); i++) StandInMicrophone.pass(10);

        assertEquals(thanks, ShadowToast.getTextOfLatestToast());
        // Success clears the text, and only the two kept images reach the server.
        assertEquals("", text.getText().toString());
        assertEquals(2, server.uploads.list().length);
        for (String name : new String[]{"a.png", "c.png"}) {
            // All source files share pick's temp folder, so the first path's parent finds each of
            // them by name, and every upload must match its source byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(images.get(0)).getParentFile().toPath().resolve(name)),
                    Files.readAllBytes(new File(server.uploads, name).toPath()));
        }
    }

    @Test
    public void anEmptyTextShowsItsHintAndAFailedUploadConfirmsNothing() throws Exception {
        // With no text, submit only shows the hint toast.
        feedback.findViewById(R.id.pll_right).performClick();
        StandInMicrophone.pass(100);
        assertEquals(feedback.getString(R.string.str_editor_select_feedback_info), ShadowToast.getTextOfLatestToast());

        // After the reset, a null latest toast means the failed upload showed none at all.
        ShadowToast.reset();
        pick("a.png");
        text.setText("No sound");
        // Stopping the server makes the upload fail, and the text stays for another try.
        server.stop();
        feedback.findViewById(R.id.pll_right).performClick();
        StandInMicrophone.pass(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("No sound", text.getText().toString());

        tapImage(0, R.id.item_second); // clears all
        // Clear-all leaves only the add cell.
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** Taps the add cell and hands back what the picker returns: these images, written to storage. */
    private ArrayList<String> pick(String... names) throws Exception {
        // Idling the main looper first lets the grid lay out its children, so the last child is
        // the add cell.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(feedback).getNextStartedActivityForResult();
        // The add cell must open the picker with the screen's own request code.
        assertEquals(ActFeedBack.REQUEST_SELECT_IMAGE, started.requestCode);
        // A new temp folder for each call keeps the files of separate calls apart.
        File dir = Files.createTempDirectory("DCIM").toFile();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each image gets a colour from its name's hash with alpha forced opaque, so two names
            // give different images unless their hashes share the low 24 bits.
            bitmap.eraseColor(0xFF000000 | name.hashCode());
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // The paths come back under select_result in a RESULT_OK intent, in the order of names.
        shadowOf(feedback).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        return paths;
    }

    /** Taps the image at this position and chooses the row in the dialog that opens. */
    private void tapImage(int position, int row) {
        // Idling first makes sure the grid's children exist before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        // Idling again runs what the dialog choice posted, so callers see the updated grid.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
