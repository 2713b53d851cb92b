/*
 * Sets the icon and background of a status ImageButton: a green, red or yellow light image on a
 * transparent background, or the send image on a light-red background. Each method returns without
 * change when the button or the context is null, and reads the color through the context's
 * resources.
 */
package com.melmetor.guardio.helpers;

import android.content.Context;
import android.widget.ImageButton;

import com.melmetor.guardio.R;

public class StatusButtonHelper {
    public static void showGreenLight(ImageButton btn, Context context) {
        if (btn == null) {
            return;
        }

        if (context == null) {
            return;
        }

        btn.setImageResource(R.drawable.green_light);
        btn.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
    }

    public static void showRedLight(ImageButton btn, Context context) {
        if (btn == null) {
            return;
        }

        if (context == null) {
            return;
        }

        btn.setImageResource(R.drawable.red_light);
        btn.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
    }

    public static void showYellowLight(ImageButton btn, Context context) {
        if (btn == null) {
            return;
        }

        if (context == null) {
            return;
        }

        btn.setImageResource(R.drawable.yellow_light);
        btn.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
    }

    public static void showSendButton(ImageButton btn, Context context) {
        if (btn == null) {
            return;
        }

        if (context == null) {
            return;
        }

        btn.setImageResource(R.drawable.send);
        // Only the send state fills the background, so switching back to any light restores the
        // transparent background.
        btn.setBackgroundColor(context.getResources().getColor(R.color.colorLightRed));
    }
}
