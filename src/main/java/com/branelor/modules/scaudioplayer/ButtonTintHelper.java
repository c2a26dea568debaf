package com.branelor.modules.scaudioplayer;

import android.content.res.ColorStateList;
import android.view.View;

final class ButtonTintHelper {

    private ButtonTintHelper() {
    }

    /**
     * Tints the button's background, so that its icon keeps its own colour.
     */
    static void tint(int color, View button) {
        button.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
