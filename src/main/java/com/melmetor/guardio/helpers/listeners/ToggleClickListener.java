/*
 * Switches the selection between two buttons: the clicked one turns light gray and becomes inert,
 * while the other turns dark and gets a new ToggleClickListener pointing back at the clicked one.
 * The send button is shown with the given listener.
 */
package com.melmetor.guardio.helpers.listeners;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.StatusButtonHelper;

public class ToggleClickListener implements View.OnClickListener {
    private View otherButton;
    private View sendButton;
    private int state;
    private Context context;
    private View.OnClickListener listener;

    public ToggleClickListener(View otherButton, View sendButton, int state, Context context, View.OnClickListener listener) {
        this.otherButton = otherButton;
        this.sendButton = sendButton;
        this.state = state;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            v.setBackgroundColor(context.getResources().getColor(R.color.colorLightGray));
            otherButton.setBackgroundColor(context.getResources().getColor(R.color.colorGrayBlack));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The other button's listener gets the opposite state: 0 gives 1, and any other value,
            // such as 1 or 2, gives 0.
            int otherState = (this.state == 0 ? 1 : 0);
            otherButton.setOnClickListener(new ToggleClickListener(v, sendButton, otherState, context, listener));
            StatusButtonHelper.showSendButton((ImageButton) sendButton, context);
            sendButton.setOnClickListener(listener);
        } catch (Exception e) {
            // Failures such as a non-ImageButton send button are only logged, and the earlier
            // colour and listener changes stay in place.
            Log.e("button", Log.getStackTraceString(e));
        }
    }
}
