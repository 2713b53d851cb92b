/*
 * Re-arms a clip send button whenever its text changes. After any edit the button gets the send
 * icon on a light red background and the given ClipClickListener, which clears the button's
 * listener again after it sends.
 */
package com.melmetor.guardio.helpers.listeners;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;

import com.melmetor.guardio.R;

public class ClipTextWatcher implements TextWatcher {
    private final ImageButton button;
    private final ClipClickListener clickListener;
    private final Context context;

    public ClipTextWatcher(ImageButton button, ClipClickListener clickListener, Context context) {
        this.button = button;
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void styleSendButton(ImageButton button) {
        if (button == null) return;
        button.setImageResource(R.drawable.send);
        button.setBackgroundColor(context.getResources().getColor(R.color.colorLightRed));
    }

    @Override
    public void afterTextChanged(Editable s) {
        styleSendButton(button);
        button.setOnClickListener(clickListener);
    }
}
