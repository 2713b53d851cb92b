/*
 * Wraps an SmsMessage with an urgent flag that SmsQueue reads when it sends the item later: urgent
 * items go out with a user notice, others without one. The four-argument constructor always marks
 * an item urgent.
 */
package com.melmetor.guardio.helpers;

import android.content.Context;

import lib.shared.core.model.SmsMessage;

public class QueuedSms extends SmsMessage {
    private boolean urgent;

    public QueuedSms(String number, String command, Context context, String pin) {
        super(number, command, pin, context);
        this.urgent = true;
    }

    public QueuedSms(String number, String command, Context context, boolean urgent, String pin) {
        super(number, command, pin, context);
        this.urgent = urgent;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
