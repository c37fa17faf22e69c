/*
 * Resolves a Uri in a fixed order: a file: Uri gives its path directly, a document Uri is handled
 * by its provider authority, and any other content: Uri is queried as is. Every content lookup
 * goes through queryData, which reads the DATA column of the first row the query returns.
 */
package com.solvifen.alaya.audio.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri back into an absolute path.
 */
public class FilePathUtil {

    /**
     * Handles file: Uris, MediaStore content: Uris and the documents of the external storage,
     * downloads and media providers. Returns null when the Uri names no local file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The document id is split at each colon, so "primary:Music/a.aac" becomes ["primary",
            // "Music/a.aac"] and resolves to the external storage directory plus "/Music/a.aac".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                            ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already carries the path after the colon, so no query is needed.
                    if ("raw".equals(split[0]) && split.length > 1) {
                        return split[1];
                    }
                    // Other download ids end in a numeric row id, which is appended to the public
                    // downloads Uri.
                    return queryData(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1])), null, null);
                case "com.android.providers.media.documents":
                    // The only caller picks audio/*.
                    return queryData(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; query may return null, which the check below
        // handles.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the cursor is null or empty, or when anything above threw, such as
        // getColumnIndexOrThrow on a missing column.
        return null;
    }
}
