/*
 * Bundles one outgoing text's number, command, PIN and sending Context in an immutable object. The
 * constructor sets all four final fields once, without null checks, and the getters return them
 * unchanged.
 */
package lib.shared.core.model;

import android.content.Context;

/**
 * One outgoing SMS: the recipient number, the command, the PIN sent before it and the
 * context to send it from.
 */
public class SmsMessage {
    private final String number;
    private final String command;
    private final String pin;
    private final Context context;

    public SmsMessage(String number, String command, String pin, Context context) {
        this.number = number;
        this.command = command;
        this.pin = pin;
        this.context = context;
    }

    public String getNumber() {
        return number;
    }

    public String getCommand() {
        return command;
    }

    public String getPin() {
        return pin;
    }

    public Context getContext() {
        return context;
    }
}
