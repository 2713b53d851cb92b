package lib.shared.core.model;

import android.content.Context;

/**
 * One outgoing SMS: the recipient number, the command (spo), the text sent before it and the
 * context to send it from.
 */
public class SmsMessage {
    private final String number;
    private final String spo;
    private final String text;
    private final Context context;

    public SmsMessage(String number, String spo, String text, Context context) {
        this.number = number;
        this.spo = spo;
        this.text = text;
        this.context = context;
    }

    public String getNumber() {
        return number;
    }

    public String getSpo() {
        return spo;
    }

    public String getText() {
        return text;
    }

    public Context getContext() {
        return context;
    }
}
