/*
 * Sends SMS commands one at a time, with a FIFO queue. sendOrQueue and sendOrQueueWithFlag send at
 * once while no send with notice is in flight; such a send sets the sending flag, and later
 * messages wait in the queue. sendNextQueued, called when the previous send is done, clears the
 * flag and sends the head item; it sets the flag again only for an urgent item. markIdle releases
 * the flag, and clearQueue also drops the waiting items. Plain sends never set the flag, so they
 * do not hold back the messages after them.
 */
package com.melmetor.guardio.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import lib.shared.core.config.AppConfig;
import lib.shared.core.model.Device;

import java.util.LinkedList;
import java.util.Queue;

public class SmsQueue {
    private Queue<QueuedSms> queue;
    private boolean sending;

    public SmsQueue() {
        super();
        queue = new LinkedList<>();
        sending = false;
    }

    /**
     * False for a null device or when both user numbers are empty; the check of the default pair
     * below decides the rest.
     */
    private boolean hasCustomNumbers(Device recipient) {
        if (recipient == null) {
            return false;
        }

        if (TextUtils.isEmpty(recipient.getNumberUserA()) && TextUtils.isEmpty(recipient.getNumberUserB())) {
            return false;
        }

        // Counts as not custom only when both numbers equal their "+"-prefixed defaults. One
        // changed or unset number is enough for true.
        if (("+" + AppConfig.defaultFirstNumber).equals(recipient.getNumberUserA()) && ("+" + AppConfig.defaultSecondNumber).equals(recipient.getNumberUserB())) {
            return false;
        }

        return true;
    }

    public void sendOrQueue(String number, String command, Context context, String pin, Device recipient, PendingIntent sentPI, PendingIntent deliveredPI) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(number)) {
            return;
        }

        if (TextUtils.isEmpty(command)) {
            return;
        }

        if (TextUtils.isEmpty(pin)) {
            return;
        }

        // Only a device with custom numbers gets the send with notice that locks the queue;
        // otherwise the message goes out plainly, and the next call can send at once too.
        if (!this.sending && hasCustomNumbers(recipient)) {
            SmsSender.getInstance().sendSmsWithNotice(number, command, context, pin, sentPI, deliveredPI);
            this.sending = true;
        } else if (!this.sending) {
            SmsSender.getInstance().sendSms(number, command, context, pin, sentPI, deliveredPI);
        } else {
            if (queue == null) {
                queue = new LinkedList<>();
            }

            // The four-argument constructor is used, so this queued item is urgent and will later
            // be sent with notice.
            this.queue.add(new QueuedSms(number, command, context, pin));
        }
    }

    public void sendOrQueueWithFlag(String number, String command, Context context, boolean urgent, String pin, Device recipient, PendingIntent sentPI, PendingIntent deliveredPI) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(number)) {
            return;
        }

        if (TextUtils.isEmpty(command)) {
            return;
        }

        if (TextUtils.isEmpty(pin)) {
            return;
        }

        boolean useCustom = false;

        // A non-urgent call never takes the notice path, even for a device with custom numbers,
        // and a queued item keeps useCustom as its urgent flag.
        if (urgent) {
            useCustom = hasCustomNumbers(recipient);
        }

        if (!this.sending && useCustom) {
            SmsSender.getInstance().sendSmsWithNotice(number, command, context, pin, sentPI, deliveredPI);
            this.sending = true;
        } else if (!this.sending) {
            SmsSender.getInstance().sendSms(number, command, context, pin, sentPI, deliveredPI);
        } else {
            if (queue == null) {
                queue = new LinkedList<>();
            }

            this.queue.add(new QueuedSms(number, command, context, useCustom, pin));
        }
    }

    /**
     * Drops every waiting message and unlocks sending; a null queue is first replaced with an
     * empty list.
     */
    public void clearQueue() {
        if (queue == null) {
            queue = new LinkedList<>();
        }

        this.queue.clear();
        this.sending = false;
    }

    public void markIdle() {
        this.sending = false;
    }

    /**
     * The flag is cleared first, so an empty queue leaves the sender idle. A non-urgent head item
     * is sent without setting the flag, and the items behind it stay queued until this method is
     * called again.
     */
    public void sendNextQueued(PendingIntent sentPI, PendingIntent deliveredPI) {
        this.sending = false;

        if (queue == null) {
            return;
        }

        if (queue.isEmpty()) {
            return;
        }

        QueuedSms item = queue.remove();
        if (item != null) {
            if (item.isUrgent()) {
                SmsSender.getInstance().sendSmsWithNotice(item.getNumber(), item.getCommand(), item.getContext(), item.getPin(), sentPI, deliveredPI);
                this.sending = true;
            } else {
                SmsSender.getInstance().sendSms(item.getNumber(), item.getCommand(), item.getContext(), item.getPin(), sentPI, deliveredPI);
            }
        }
    }
}
