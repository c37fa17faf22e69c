/*
 * Exercises the works list built from files on disk, reading row names through Works.rows. The
 * first test checks that works are listed newest first, ten to a page, and that scrolling to the
 * end loads the next page. It also checks that pulling down reloads the first page, and that
 * tapping a row starts the matching player. The second test deletes a swiped row only after
 * confirmation, and checks that the next page then continues with the first work not yet shown.
 * The third test deletes and renames works inside their players, passes each result back to the
 * list, and expects every change to appear once. play stores the intent it opened in started,
 * which back then uses.
 */
package com.torbelio.voice.mobile.ui;

import static com.torbelio.voice.mobile.ui.Works.drag;
import static com.torbelio.voice.mobile.ui.Works.rows;
import static com.torbelio.voice.mobile.ui.Works.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ImageView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.ui.views.SwipePullToRefreshListView;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.xiaomi.maiba.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The works list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActWorksTest {

    @Before
    public void noWorksYet() {
        Works.none();
    }

    @Test
    public void showsTheWorksNewestFirstTenAtATimeAndOpensTheTappedOne() throws Exception {
        // The expected order shows that a lower last argument sorts earlier: clip, with 1, comes
        // before song10, with 90, and song0, with 100, comes last.
        for (int i = 0; i < 11; i++) Works.audio("song" + i, 1.2, 100 - i);
        File clip = Works.video("clip", 3, 1);
        ActWorks works = Robolectric.buildActivity(ActWorks.class).setup().get();
        SwipePullToRefreshListView list = works.findViewById(R.id.splv_listview);
        // Durations and icons are filled in after the rows themselves, so the wait covers both.
        Works.until(() -> list.getChildCount() > 2 && text(list.getChildAt(2), R.id.tv_duration).length() > 0
                && ((ImageView) list.getChildAt(1).findViewById(R.id.iv_icon)).getDrawable() != null);

        // Twelve works exist, but the first page holds only ten.
        assertEquals(Arrays.asList("clip", "song10", "song9", "song8", "song7", "song6", "song5", "song4", "song3", "song2"), rows(list));
        View top = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(TimeUtils.formatDate(clip.lastModified()), text(top, R.id.tv_create_time));
        assertEquals("00:00:03", text(top, R.id.tv_duration));
        // A work of 1.2 shows as 00:00:01, since only whole seconds are shown.
        assertEquals("00:00:01", text(list.getChildAt(list.getHeaderViewsCount() + 1), R.id.tv_duration));

        // Dragging from the bottom to the top scrolls to the end, which loads the last two works.
        drag(list, 160, list.getHeight() - 10, 160, 10); // to the end: the next page comes
        Works.until(() -> rows(list).size() > 10);
        assertEquals(Arrays.asList("song1", "song0"), rows(list).subList(10, 12));
        // Three downward drags reach the top and then pull; the refresh brings back only the first
        // page of ten.
        for (int i = 0; i < 3; i++) drag(list, 160, 10, 160, list.getHeight() - 10); // back to the top, and pull
        Works.until(() -> rows(list).size() == 10);
        assertEquals(10, rows(list).size());

        // Row 0 is the clip: the video player is started for a result with REQUEST_FILE_CHANGE,
        // and the work is passed under key_obj.
        tapRow(list, 0);
        ShadowActivity.IntentForResult player = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(ActVideoPlayer.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(ActWorks.REQUEST_FILE_CHANGE, player.requestCode);
        assertEquals(clip.getPath(), ((LocalAudioBean) player.intent.getSerializableExtra("key_obj")).getFilePath());
        tapRow(list, 1);
        assertEquals(ActAudioPlayer.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSwipedRowIsDeletedOnlyOnceConfirmedAndNoWorkIsSkippedAfter() throws Exception {
        for (int i = 0; i < 11; i++) Works.audio("song" + i, 0.25, 100 - i);
        ActWorks works = Robolectric.buildActivity(ActWorks.class).setup().get();
        SwipePullToRefreshListView list = works.findViewById(R.id.splv_listview);
        Works.until(() -> rows(list).size() == 10);
        File song10 = new File(StoragePaths.AUDIO_DIR, "song10.aac");

        // The first swipe is cancelled, so the file and the top row must both stay.
        Dialog confirm = swipeAndDeleteTheTopRow(list);
        confirm.findViewById(R.id.cancel_btn).performClick();
        assertTrue(song10.exists());
        assertEquals("song10", rows(list).get(0));

        swipeAndDeleteTheTopRow(list).findViewById(R.id.confirm_btn).performClick();
        Works.until(() -> rows(list).size() == 9);
        assertFalse(song10.exists());
        assertEquals(works.getString(R.string.str_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("song9", "song8", "song7", "song6", "song5", "song4", "song3", "song2", "song1"), rows(list));

        // With nine rows shown after the delete, the next page must add just song0, so no work is
        // skipped or repeated.
        drag(list, 160, list.getHeight() - 10, 160, 10);
        Works.until(() -> rows(list).size() == 10);
        assertEquals(Arrays.asList("song9", "song8", "song7", "song6", "song5", "song4", "song3", "song2", "song1", "song0"), rows(list));
    }

    @Test
    public void aWorkDeletedOrRenamedInItsPlayerIsListedOnceWhenTheListComesBack() throws Exception {
        // The last arguments 30, 20 and 10 put the works in the order c, b, a.
        Works.audio("a", 1, 30);
        File b = Works.audio("b", 1, 20);
        File c = Works.video("c", 2, 10);
        ActWorks works = Robolectric.buildActivity(ActWorks.class).setup().get();
        SwipePullToRefreshListView list = works.findViewById(R.id.splv_listview);
        Works.until(() -> list.getChildCount() > 3 && text(list.getChildAt(2), R.id.tv_duration).length() > 0);

        // Row 1 is b; in its player, the more menu's second item deletes it once confirmed.
        tapRow(list, 1);
        Activity audio = play(works);
        audio.findViewById(R.id.fl_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_second).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        back(works, audio);
        assertFalse(b.exists());
        // After the player's result, b is gone and the other works each appear once.
        assertEquals(Arrays.asList("c", "a"), rows(list));

        tapRow(list, 0);
        Activity video = play(works);
        video.findViewById(R.id.fl_more).performClick();
        // The more menu's first item renames the video; the extension stays .mp4.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_first).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        File c2 = new File(c.getParent(), "c2.mp4");
        ((EditText) input.findViewById(R.id.et_message)).setText("c2");
        input.findViewById(R.id.confirm_btn).performClick();
        assertEquals("c2", text(video.getWindow().getDecorView(), R.id.tv_file_name));
        video.findViewById(R.id.fl_back).performClick();
        back(works, video);
        assertFalse(c.exists() || new File(RecordFiles.getThumbPath(c.getPath())).exists());
        assertTrue(c2.exists() && new File(RecordFiles.getThumbPath(c2.getPath())).exists());
        assertEquals(Arrays.asList("c2", "a"), rows(list));
    }

    /**
     * The intent play last opened; back hands it to receiveResult, so back must come after play.
     */
    private Intent started;

    private Activity play(ActWorks works) throws Exception {
        started = shadowOf(works).getNextStartedActivity();
        // Builds whichever player the list started, looked up from the class name in the intent.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /** The player has closed: its result goes back to the list. */
    private void back(ActWorks works, Activity player) throws Exception {
        assertTrue(player.isFinishing());
        // The result is matched to the request by the intent the list started, so the stored one
        // is passed. The pause then lets the list reload.
        shadowOf(works).receiveResult(started, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        StandInMicrophone.pass(500);
    }

    private static void tapRow(SwipePullToRefreshListView list, int row) {
        // Child indices count header views, so row 0 is the first work; the tap lands at the
        // centre of the row.
        View view = list.getChildAt(list.getHeaderViewsCount() + row);
        Works.tap(list, list.getWidth() / 2f, view.getTop() + view.getHeight() / 2f);
    }

    private static Dialog swipeAndDeleteTheTopRow(SwipePullToRefreshListView list) throws Exception {
        View row = list.getChildAt(list.getHeaderViewsCount());
        float y = row.getTop() + row.getHeight() / 2f;
        // Dragging leftwards 280 px, from 20 px inside the right edge, opens the row's delete
        // button. The tap then lands where that button shows.
        drag(list, list.getWidth() - 20, y, list.getWidth() - 300, y);
        Works.tap(list, list.getWidth() - 20, y); // on the delete button
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
