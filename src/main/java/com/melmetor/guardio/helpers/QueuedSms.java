package com.melmetor.guardio.helpers;

import android.content.Context;

import lib.shared.core.model.SmsMessage;

/**
 * A message held in SmsQueue. When it is dequeued, urgent chooses sendSmsWithNotice over sendSms.
 */
public class QueuedSms extends SmsMessage {
    private boolean urgent;

    public QueuedSms(String number, String spo, Context context, String text) {
        super(number, spo, text, context);
        // Defaults to urgent.
        this.urgent = true;
    }

    public QueuedSms(String number, String spo, Context context, boolean urgent, String text) {
        super(number, spo, text, context);
        this.urgent = urgent;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
