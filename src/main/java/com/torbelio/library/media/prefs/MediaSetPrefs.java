/*
 * Saves and reads a content id and an attach string in one private SharedPreferences file,
 * delegating the actual access to SharedPrefUtils. Both getters pass an empty string as the
 * default for a missing key.
 */
package com.torbelio.library.media.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.util.SharedPrefUtils;

public class MediaSetPrefs {

    public static final String PREFS_NAME="com.solvifen.mediaset.tab_list";
    public static final String CONTENT_ID="media_set_content_id";
    public static final String ATTACH_KEY="media_set_attach";

    /**
     * Writes both keys in turn, so each call replaces the stored pair; the getters open the same
     * file by PREFS_NAME.
     */
    public static void save(Context ctx, String contentId, String attach) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPrefUtils.putString(preferences,CONTENT_ID,contentId);
        SharedPrefUtils.putString(preferences, ATTACH_KEY,attach);
    }

    public static String getContentId(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return SharedPrefUtils.getString(preferences,CONTENT_ID,"");
    }

    public static String getAttach(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return SharedPrefUtils.getString(preferences,ATTACH_KEY,"");
    }
}
