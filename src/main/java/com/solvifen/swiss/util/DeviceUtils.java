package com.solvifen.swiss.util;

import android.content.Context;

public class DeviceUtils {

    /**
     * True when the context's locale names China as its country.
     */
    public static boolean isChinaRegion(Context context) {
        return "CN".equals(context.getResources().getConfiguration().locale.getCountry());
    }
}
