/*
 * Maps a signal level to one of six drawables, and turns a null number into text a list can show.
 */
package com.melmetor.guardio.helpers;

import com.melmetor.guardio.R;

/**
 * GSM signal icons by level, and device numbers as the lists show them.
 */
public class SignalIcons {
    private static final int[] ICONS = {
            R.drawable.signal_0, R.drawable.signal_1, R.drawable.signal_2,
            R.drawable.signal_3, R.drawable.signal_4, R.drawable.signal_5
    };

    /**
     * Levels below 0 show no signal and levels above 5 show full signal.
     */
    public static int getIcon(int level) {
        // Clamping before indexing keeps any int in bounds, so level 9 gives signal_5.
        return ICONS[Math.max(0, Math.min(level, ICONS.length - 1))];
    }

    public static String formatNumber(String number) {
        return number == null ? "" : number;
    }
}
