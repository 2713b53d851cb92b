/*
 * Holds the constants and a few mutable statics shared across the process: intent actions and
 * extra keys for SMSService, defaults for new devices, and decimal formats. The alias names are
 * the same strings as the originals, so an intent built with ACTION_DATA is the one built with
 * ACTION_SEND_SMS. The mutable fields are plain statics with no locking, and every class in the
 * process sees them.
 */
package lib.shared.core.config;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * App-wide settings and the action and extra names that join the screens, SMSService and
 * MessageHandler.
 */
public class AppConfig {
    // SMSService commands
    public static final String ACTION_SEND_SMS = "com.melmetor.guardio.action.SEND_SMS";
    public static final String ACTION_SEND_NEXT = "com.melmetor.guardio.action.SEND_NEXT";
    public static final String ACTION_CLEAR_QUEUE = "com.melmetor.guardio.action.CLEAR_QUEUE";
    public static final String ACTION_MARK_IDLE = "com.melmetor.guardio.action.MARK_IDLE";
    public static final String EXTRA_CALLER_ID = "callerId";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_TEMP = "temp";

    // BroadcastHelper sends the same commands: device number, command text, PIN, urgent flag
    public static final String ACTION_DATA = ACTION_SEND_SMS;
    /**
     * The aliases are compile-time constants, so changing an original's value changes its alias
     * with it.
     */
    public static final String ACTION_REFRESH = ACTION_CLEAR_QUEUE;
    public static final String ACTION_RESET = ACTION_MARK_IDLE;
    public static final String EXTRA_NAME = EXTRA_CALLER_ID;
    public static final String EXTRA_KEY = EXTRA_MESSAGE;
    public static final String EXTRA_VALUE = EXTRA_COMMAND;
    public static final String EXTRA_FLAG = EXTRA_TEMP;

    // a device reply arrived: SMSService sends the next queued SMS
    public static final String smsAction = ACTION_SEND_NEXT;

    public static final String KEY_USERNAME = "username";

    public static final String messagePrefix = "";
    public static final String defaultPin = "1234";
    public static final int maxDevices = 3;
    public static final String defaultFirstNumber = "100000000";
    public static final String defaultSecondNumber = "200000000";
    /**
     * Prepends "+" to the bare default, giving "+100000000".
     */
    public static final String defaultNumberUserA = "+" + defaultFirstNumber;
    public static final String defaultNumberUserB = "+" + defaultSecondNumber;
    public static final String defaultTempNumber = "";

    public static boolean enabled = true;
    public static boolean saveImmediately = true;

    /**
     * Number of the selected device; replies are accepted from it only.
     */
    public static String ownerNumber = "+00000000000";

    /**
     * US symbols keep a dot as the decimal separator whatever the phone's locale, so 3.5 formats
     * as "3.50", not "3,50".
     */
    private static final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
    public static final DecimalFormat numberFormat = new DecimalFormat("0.00", symbols);
    /**
     * Pads to at least three digits, so 7 gives "007" and 1234 stays "1234". voltageFormat keeps
     * one decimal, so 12.34 gives "12.3".
     */
    public static final DecimalFormat tenthsFormat = new DecimalFormat("000", symbols);
    public static final DecimalFormat voltageFormat = new DecimalFormat("0.0", symbols);
}
