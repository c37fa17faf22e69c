/*
 * Covers two RecordFiles helpers. renameRecord is given a name with a slash, which cannot name a
 * file in one folder; it must return the old path with the file still in place. getMediaDuration
 * runs against the Media provider below, which keeps every cursor it hands out. The test then
 * checks that the duration comes from a matching row, that 0 comes back when no row matches, and
 * that the cursor is closed in both cases.
 */
package com.torbelio.voice.mobile.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvifen.alaya.audio.playback.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordFilesTest {

    @Test
    public void aNameTheFolderCannotTakeLeavesTheWorkWhereItIs() throws Exception {
        File take = new File(StoragePaths.AUDIO_DIR, "take.aac");
        // The audio folder may not exist in a fresh test sandbox, so it is made before the write.
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), new byte[]{1, 2, 3});

        // The slash in "AC/DC" would point into a subfolder, so the rename cannot happen and the
        // original path must come back unchanged.
        String path = RecordFiles.renameRecord(take.getPath(), "AC/DC");
        assertEquals(take.getPath(), path);
        assertTrue(new File(path).isFile());
    }

    @Test
    public void theMediaStoreCursorIsClosedWhetherARowMatchesOrNot() {
        // Registers Media under MediaStore's authority, so the content queries RecordFiles makes
        // reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        assertEquals(8500, RecordFiles.getMediaDuration(RuntimeEnvironment.getApplication(), "/works/song.aac"));
        assertEquals(0, RecordFiles.getMediaDuration(RuntimeEnvironment.getApplication(), "/works/none.aac"));
        // One cursor for each of the two calls: both were queried, and both must be closed.
        assertEquals(2, Media.cursors.size());
        for (Cursor cursor : Media.cursors) assertTrue(cursor.isClosed());
    }

    /**
     * Test provider for MediaStore queries. The cursor takes whatever columns the caller asks for
     * and gets one row, the path and then 8500, only when the first selection argument is
     * "/works/song.aac". Any other path gets an empty cursor.
     */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can reach the cursors of the provider instance that Robolectric
         * created.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("/works/song.aac".equals(selectionArgs[0])) cursor.addRow(new Object[]{selectionArgs[0], 8500L});
            cursors.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
