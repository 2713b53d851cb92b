/*
 * Sends one device command SMS through the platform SmsManager, using a lazily created singleton.
 * Both send methods check the PIN and the number and pass the number through
 * StringHelper.withPlusPrefix. They build the body from AppConfig.messagePrefix, the PIN and the
 * command, then pick a manager by API level and phone-state permission. The PendingIntents go
 * straight to sendTextMessage, so the caller learns of sent and delivered status from them.
 * sendSmsWithNotice also shows toasts on some paths.
 */
package com.melmetor.guardio.helpers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import lib.shared.core.config.AppConfig;

import com.melmetor.guardio.R;

import java.util.List;

/**
 * All send errors, including an empty PIN or number, are logged, and sendSmsWithNotice also shows
 * them; callers get no result.
 */
public class SmsSender {
    private static SmsSender instance;

    private SmsSender() {

    }

    /**
     * Creates the single instance on first use; the sender keeps no fields, so every call works
     * the same way.
     */
    public static SmsSender getInstance() {
        if (instance == null) {
            instance = new SmsSender();
        }

        return instance;
    }

    /**
     * Package-private, so it is reached from this package, as by SmsQueue. No path shows a toast,
     * and failures reach only the log.
     */
    void sendSms(String number, String command, Context context, String pin, PendingIntent sentPI, PendingIntent deliveredPI) {
        try {
            // A failed check throws rather than returns, so its string-resource message ends up in
            // the log through the catch below.
            if (TextUtils.isEmpty(pin)) {
                throw new Exception(context.getString(R.string.sms_send_error));
            }

            if (TextUtils.isEmpty(number)) {

                throw new Exception(context.getString(R.string.sms_send_error_missing_number));
            }

            final String fullRecipientNumber = StringHelper.withPlusPrefix(number);
            // Body order is prefix, PIN, then command. The prefix is added even if the PIN already
            // carries it; sendSmsWithNotice checks for that.
            String fullText = AppConfig.messagePrefix + pin + command;

            // On API 22 and above, with READ_PHONE_STATE, this sends through the first active
            // subscription, and nothing when there is none. Without the permission the default
            // manager sends it.
            if (Build.VERSION.SDK_INT >= 22) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (subscriptionManager.getActiveSubscriptionInfoCount() > 0) {
                        List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
                        if (subscriptionInfos != null) {
                            // Sends once, through the first active subscription, so a phone with
                            // two active SIMs does not send the same text twice.
                            for (SubscriptionInfo info : subscriptionInfos) {
                                SmsManager manager = SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
                                manager.sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);
                                break;
                            }
                        } else {
                            // A positive count with a null list falls back to the default manager.
                            SmsManager.getDefault().sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);
                        }
                    }
                } else {
                    // Without READ_PHONE_STATE the subscription list cannot be read, so the
                    // default SMS manager sends the text.
                    SmsManager.getDefault().sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);
                }
            } else {
                SmsManager.getDefault().sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);
            }
        } catch (Exception er) {
            Log.e("SMSHelper", "Unexpected error occurred...", er);
        }
    }

    /**
     * The public variant: it routes the message like sendSms, but does not double the prefix and
     * reports to the user through toasts.
     */
    public void sendSmsWithNotice(String number, String command, Context context, String pin, PendingIntent sentPI, PendingIntent deliveredPI) {
        try {
            // The thrown message is what the catch toast shows: an empty PIN shows sms_send_error
            // and an empty number shows sms_send_error_missing_number.
            if (TextUtils.isEmpty(pin)) {
                throw new Exception(context.getString(R.string.sms_send_error));
            }

            if (TextUtils.isEmpty(number)) {

                throw new Exception(context.getString(R.string.sms_send_error_missing_number));
            }

            final String fullRecipientNumber = StringHelper.withPlusPrefix(number);
            String fullText;

            // Avoids doubling the prefix when the PIN already starts with it.
            if (pin.startsWith(AppConfig.messagePrefix)) {
                fullText = pin + command;
            } else {
                fullText = AppConfig.messagePrefix + pin + command;
            }

            if (Build.VERSION.SDK_INT >= 22) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (subscriptionManager.getActiveSubscriptionInfoCount() > 0) {
                        List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
                        if (subscriptionInfos != null) {
                            // Sends once, through the first active subscription.
                            for (SubscriptionInfo info : subscriptionInfos) {
                                SmsManager manager = SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
                                manager.sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);
                                break;
                            }

                            // The progress toast appears only here and below API 22. A null list
                            // or missing permission sends with no toast, and a zero count sends
                            // nothing and shows nothing.
                            Toast.makeText(context, context.getString(R.string.sms_send_info_in_progress), Toast.LENGTH_SHORT).show();
                        } else{
                            SmsManager.getDefault().sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);
                        }
                    }
                } else {
                    SmsManager.getDefault().sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);
                }
            } else {
                SmsManager.getDefault().sendTextMessage(fullRecipientNumber, null, fullText, sentPI, deliveredPI);

                Toast.makeText(context, context.getString(R.string.sms_send_info_in_progress), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception er) {
            Log.e("SMSHelper", "Unexpected error occurred...", er);
            // The notice variant also shows the user why nothing was sent.
            Toast.makeText(context, er.getMessage() != null ? er.getMessage() : context.getString(R.string.sms_send_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
