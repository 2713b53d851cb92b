/*
 * Selects one of three buttons inside a CustomScrollView. A click while the view reports scrolling
 * is ignored; otherwise the clicked button turns light gray, the other two turn dark, and the send
 * button is shown with the given listener attached. The clicked button gets an empty listener, and
 * each other button gets a fresh ScrollGuardClickListener whose others are the clicked button and
 * the remaining one.
 */
package com.melmetor.guardio.helpers.listeners;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.melmetor.guardio.R;
import com.melmetor.guardio.controls.CustomScrollView;
import com.melmetor.guardio.helpers.StatusButtonHelper;

public class ScrollGuardClickListener implements View.OnClickListener {
    private View firstButton;
    private View secondButton;
    private View sendButton;
    private int orderA;
    private int orderB;
    private int orderC;
    private Context context;
    private CustomScrollView scrollView;
    private View.OnClickListener listener;

    public ScrollGuardClickListener(
            View firstButton, View secondButton, View sendButton,
            int orderA, int orderB, int orderC, Context context,
            CustomScrollView scrollView, View.OnClickListener listener) {
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.sendButton = sendButton;
        this.orderA = orderA;
        this.orderB = orderB;
        this.orderC = orderC;
        this.context = context;
        this.scrollView = scrollView;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            // A null scroll view turns the guard off; a non-null one that is still scrolling makes
            // the click return before any colour or listener changes, so touches during a scroll
            // leave the selection unchanged.
            if (scrollView != null) {
                if (scrollView.isScrolling()) return;
            }

            v.setBackgroundColor(context.getResources().getColor(R.color.colorLightGray));
            firstButton.setBackgroundColor(context.getResources().getColor(R.color.colorGrayBlack));
            secondButton.setBackgroundColor(context.getResources().getColor(R.color.colorGrayBlack));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Both rebuilt listeners receive the orders as orderB, orderA, orderC.
            firstButton.setOnClickListener(new ScrollGuardClickListener(
                    v, secondButton, sendButton,
                    orderB, orderA, orderC,
                    context, scrollView, listener));
            secondButton.setOnClickListener(new ScrollGuardClickListener(
                    v, firstButton, sendButton,
                    orderB, orderA, orderC,
                    context, scrollView, listener));
            // The cast requires sendButton to be an ImageButton; a ClassCastException lands in the
            // catch after the colours and listeners above have already changed.
            StatusButtonHelper.showSendButton((ImageButton) sendButton, context);
            sendButton.setOnClickListener(listener);
        } catch (Exception e) {
            Log.e("buttons", Log.getStackTraceString(e));
        }
    }
}
