package com.branelor.modules.scaudioplayer;

import android.content.Context;
import android.util.TypedValue;

final class ThemeColorHelper {

    private ThemeColorHelper() {
    }

    /**
     * The colour that the context's theme gives the attribute.
     */
    static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
