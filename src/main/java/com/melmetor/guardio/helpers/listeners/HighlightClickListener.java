/*
 * Makes one of four buttons the selected choice: the clicked button turns light gray, the other
 * three turn dark, and the shared send button is shown and wired to the given listener. Each click
 * rebuilds the listeners, so the selected button does nothing when clicked again, and each other
 * button gets a new HighlightClickListener whose three others include the one just selected. The
 * four order values travel with these rebuilt listeners.
 */
package com.melmetor.guardio.helpers.listeners;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.StatusButtonHelper;

public class HighlightClickListener implements View.OnClickListener {
    private View otherButton1;
    private View otherButton2;
    private View otherButton3;
    private View sendButton;
    private int orderA;
    private int orderB;
    private int orderC;
    private int orderD;
    private Context context;
    private View.OnClickListener clickListener;

    public HighlightClickListener(
            View otherButton1, View otherButton2, View otherButton3, View sendButton,
            int orderA, int orderB, int orderC, int orderD,
            Context context, View.OnClickListener clickListener) {
        this.otherButton1 = otherButton1;
        this.otherButton2 = otherButton2;
        this.otherButton3 = otherButton3;
        this.sendButton = sendButton;
        this.orderA = orderA;
        this.orderB = orderB;
        this.orderC = orderC;
        this.orderD = orderD;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        try {
            v.setBackgroundColor(context.getResources().getColor(R.color.colorLightGray));
            otherButton1.setBackgroundColor(context.getResources().getColor(R.color.colorGrayBlack));
            otherButton2.setBackgroundColor(context.getResources().getColor(R.color.colorGrayBlack));
            otherButton3.setBackgroundColor(context.getResources().getColor(R.color.colorGrayBlack));
            // An empty listener replaces this one, so clicking the already selected button changes
            // nothing until another button's click gives it a live listener again.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // The orders stay paired with their buttons: A with v, B with otherButton1, C with
            // otherButton2, D with otherButton3. For example, otherButton1's new listener lists v
            // as its first other and gets orderB first, followed by orderA, orderC, orderD.
            otherButton1.setOnClickListener(new HighlightClickListener(v, otherButton2, otherButton3, sendButton, orderB, orderA, orderC, orderD, context, clickListener));
            otherButton2.setOnClickListener(new HighlightClickListener(v, otherButton1, otherButton3, sendButton, orderC, orderA, orderB, orderD, context, clickListener));
            otherButton3.setOnClickListener(new HighlightClickListener(v, otherButton1, otherButton2, sendButton, orderD, orderA, orderB, orderC, context, clickListener));
            // sendButton must be an ImageButton. If it isn't, the cast fails after the colours
            // and listeners above have changed, and the catch only logs it.
            StatusButtonHelper.showSendButton((ImageButton) sendButton, context);
            sendButton.setOnClickListener(clickListener);
        } catch (Exception e) {
            // Any failure, such as a null button or context, is only logged, and the colours and
            // listeners already set stay as they are.
            Log.e("buttons", Log.getStackTraceString(e));
        }
    }
}
