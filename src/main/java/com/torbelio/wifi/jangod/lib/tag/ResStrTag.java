package com.torbelio.wifi.jangod.lib.tag;

import android.content.Context;

import com.torbelio.voice.KsongApplication;

import net.asfun.jangod.lib.Tag;

/**
 * {% rstr name %}: the app's string resource of that name, or nothing when there is none.
 */
public class ResStrTag implements Tag {

    @Override
    public String getName() {
        return "rstr";
    }

    @Override
    public String interpreter(String... args) {
        Context context = KsongApplication.getInstance();
        int id = context.getResources().getIdentifier(args[0], "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
