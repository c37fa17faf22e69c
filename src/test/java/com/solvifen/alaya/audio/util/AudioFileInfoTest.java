/*
 * Checks that AudioFileInfo reads a take's media-store row by its file path and closes every
 * cursor it opens. A fake provider registered under the media store authority answers one known
 * path with a single row, built from only the columns the query asks for, and an empty cursor for
 * any other path. The test reads the matching path, then an unmatched one whose title must come
 * from the file name. The provider keeps each cursor it returns, so the test can count them and
 * check that each was closed.
 */
package com.solvifen.alaya.audio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioFileInfoTest {

    /** The media store with one audio row; like the real one it gives only the columns asked for. */
    public static class Store extends ContentProvider {
        /**
         * The only path that yields a row; the query compares it with its first selection
         * argument.
         */
        static final String PATH = "/sdcard/MaiBa/audio/song.aac";
        /**
         * Column order here must match ROW, since a requested column's position in this list picks
         * its value from ROW.
         */
        static final List<String> COLUMNS = Arrays.asList(Media._ID, Media.TITLE, Media.ARTIST,
                Media.ALBUM, Media.DISPLAY_NAME, Media.DATA, Media.YEAR, Media.DURATION, Media.SIZE,
                Media.DATE_ADDED, Media.MIME_TYPE);
        static final Object[] ROW = {7, "Song", "Singer", "Takes", "song.aac", PATH, 2024, 8500L,
                136000, 1700000000L, "audio/aac"};
        /**
         * Every cursor handed out, kept so the test can count them and check afterwards that each
         * was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor carries exactly the requested projection, so a column AudioFileInfo does
            // not request cannot be read from it.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The path is taken from the first selection argument, so a query must pass at least
            // one; any other path leaves the cursor empty.
            if (PATH.equals(args[0])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Maps each requested column to its value through its index in COLUMNS, so the
                    // query may ask only for listed columns.
                    values[i] = ROW[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void readsTheMatchedRowAndClosesEachCursor() {
        // Registering under the media store authority routes the resolver's media queries to this
        // Store.
        Store store = Robolectric.setupContentProvider(Store.class, android.provider.MediaStore.AUTHORITY);
        AudioFileInfo info = new AudioFileInfo(RuntimeEnvironment.getApplication(), Store.PATH);
        assertEquals("7", info.getId());
        assertEquals("Singer", info.getArtist());
        assertEquals(8500, info.getDuration());
        assertEquals(136000, info.getSize());
        // The row stores seconds, 1700000000, and the getter must give milliseconds: 1700000000 ×
        // 1000 = 1700000000000.
        assertEquals(1700000000000L, info.getDateAdded());
        assertEquals("audio/aac", info.getMimeType());

        // A path the store does not know yields an empty cursor, so the fields fall back to what
        // the path alone gives.
        AudioFileInfo other = new AudioFileInfo(RuntimeEnvironment.getApplication(), "/sdcard/MaiBa/audio/other.aac");
        // With no row, the title is the file name "other.aac" without its extension.
        assertEquals("other", other.getTitle());
        // One query for each of the two AudioFileInfo objects, and both cursors must be closed,
        // the empty one included.
        assertEquals(2, store.cursors.size());
        for (Cursor cursor : store.cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
