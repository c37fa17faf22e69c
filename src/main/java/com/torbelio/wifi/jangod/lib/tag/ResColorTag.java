package com.torbelio.wifi.jangod.lib.tag;

import android.content.Context;

import com.torbelio.voice.KsongApplication;

import net.asfun.jangod.lib.Tag;

/**
 * {% rcolor name %}: the app's color resource of that name as a CSS color (#RRGGBB), or nothing
 * when there is none.
 */
public class ResColorTag implements Tag {

    @Override
    public String getName() {
        return "rcolor";
    }

    @Override
    public String interpreter(String... args) {
        Context context = KsongApplication.getInstance();
        int id = context.getResources().getIdentifier(args[0], "color", context.getPackageName());
        return id == 0 ? "" : String.format("#%06X", context.getResources().getColor(id) & 0xFFFFFF);
    }
}
