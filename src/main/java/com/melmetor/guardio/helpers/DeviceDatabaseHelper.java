/*
 * Persists per-device state for the app in a local SQLite database with three tables: one wide row
 * per device, CLIP_USERS rows and SETTINGS rows, both keyed by DEVICE_ID. The class both builds
 * and migrates the schema and serves as the data access layer: single-column setters update one
 * device row by its _id, insertDevice seeds a full row with defaults, and
 * getAllDevices/findDeviceByName map rows back into Device objects by column position. Settings
 * are stored as code/value strings, with updateSetting falling back to insertSetting when no row
 * exists yet. Timestamps travel as text through the shared dateFormat, via formatDate on write and
 * parseDate on read.
 */
package com.melmetor.guardio.helpers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import lib.shared.core.config.AppConfig;
import lib.shared.core.model.ClipUser;
import lib.shared.core.model.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the database file is opened lazily by
 * getWritableDatabase/getReadableDatabase, and onCreate or onUpgrade runs first when the file is
 * missing or older than DATABASE_VERSION.
 */
public class DeviceDatabaseHelper extends SQLiteOpenHelper {

    /**
     * DEVICES_TABLE_NAME and TABLE_NAME below differ only in letter case, and SQLite table names
     * are case-insensitive, so statements using either name reach the same device table.
     */
    private static final String DEVICES_TABLE_NAME = "DEVICES";
    private static final String SETTINGS_TABLE_NAME = "SETTINGS";
    /**
     * Child tables; their DEVICE_ID column holds the _id of a device row.
     */
    private static final String CLIP_USERS_TABLE_NAME = "CLIP_USERS";

    private static final String DATABASE_NAME = "Devices.db";
    /**
     * Each time the schema changes, this number must be raised together with a matching new
     * oldVersion branch in onUpgrade and the same change in onCreate. Otherwise existing installs
     * and fresh installs end up with different tables.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Name used by onCreate and most setters for the device table; see the note on
     * DEVICES_TABLE_NAME about letter case.
     */
    private static final String TABLE_NAME = "Devices";
    //Table columns
    private static final String _ID = "_id";
    //Key Table Colums
    private static final String KEY_PRIORITY = "KEY_PRIORITY";
    /**
     * Column names in the device table. The same constants are used in CREATE TABLE, in
     * ContentValues keys and in the query column arrays, so renaming one here renames it
     * everywhere in this class. However, an existing database keeps its old column name unless
     * onUpgrade migrates it.
     */
    private static final String KEY_NUMBER_USER_A = "KEY_NUMBER_USER_A";
    private static final String KEY_NUMBER_USER_B = "KEY_NUMBER_USER_B";
    private static final String KEY_PIN = "KEY_PIN";
    private static final String KEY_TEMP_PIN = "KEY_TEMP_PIN";
    private static final String KEY_DEVICE_NUMBER = "KEY_DEVICE_NUMBER";
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    private static final String KEY_TEMP_NUMBER_A = "KEY_TEMP_NUMBER_A";
    private static final String KEY_TEMP_NUMBER_B = "KEY_TEMP_NUMBER_B";
    //Main Table Columns
    private static final String MAIN_INPUT_A_STATE = "MAIN_INPUT_A_STATE";
    private static final String MAIN_INPUT_B_STATE = "MAIN_INPUT_B_STATE";
    private static final String MAIN_KEY_SWITCH_OUT_A = "MAIN_KEY_SWITCH_OUT_A";
    private static final String MAIN_KEY_SWITCH_OUT_B = "MAIN_KEY_SWITCH_OUT_B";
    private static final String MAIN_KEY_SWITCH_CLIP_OUT_A = "MAIN_KEY_SWITCH_CLIP_OUT_A";
    private static final String MAIN_KEY_SWITCH_CLIP_OUT_B = "MAIN_KEY_SWITCH_CLIP_OUT_B";
    private static final String MAIN_VOLTAGE = "MAIN_VOLTAGE";
    private static final String MAIN_TEMPERATURE = "MAIN_TEMPERATURE";
    private static final String MAIN_DIS_VOLT = "MAIN_DIS_VOLT";
    private static final String MAIN_DIS_TEMP = "MAIN_DIS_TEMP";
    private static final String MAIN_HEATING = "MAIN_HEATING";
    private static final String MAIN_COOLING = "MAIN_COOLING";
    //System Table Columns
    private static final String SYSTEM_KEY_A_VALUE = "SYSTEM_KEY_A_VALUE";
    private static final String SYSTEM_KEY_B_VALUE = "SYSTEM_KEY_B_VALUE";
    private static final String SYSTEM_KEY_A_STATIC = "SYSTEM_KEY_A_STATIC";
    private static final String SYSTEM_KEY_B_STATIC = "SYSTEM_KEY_B_STATIC";
    private static final String SYSTEM_KEY_TEMP_MAX = "SYSTEM_KEY_TEMP_MAX";
    private static final String SYSTEM_KEY_TEMP_MIN = "SYSTEM_KEY_TEMP_MIN";
    private static final String SYSTEM_KEY_OUT_A = "SYSTEM_KEY_OUT_A";
    private static final String SYSTEM_KEY_OUT_B = "SYSTEM_KEY_OUT_B";
    private static final String SYSTEM_KEY_OUT_INFO = "SYSTEM_KEY_OUT_INFO";
    private static final String SYSTEM_KEY_ALARM_A = "SYSTEM_KEY_ALARM_A";
    private static final String SYSTEM_KEY_ALARM_B = "SYSTEM_KEY_ALARM_B";
    private static final String SYSTEM_KEY_TERMO_MODE = "SYSTEM_KEY_TERMO_MODE";

    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String GSM_SIGNAL = "GSM_SIGNAL";

    /**
     * Last-refresh columns store text produced by formatDate and are read back through parseDate,
     * so their stored format must stay the dateFormat pattern.
     */
    private static final String LAST_REFRESH_MAIN = "LAST_REFRESH_MAIN";
    private static final String LAST_REFRESH_SETTINGS = "LAST_REFRESH_SETTINGS";
    private static final String LAST_REFRESH_SETTINGS_ADVANCED = "LAST_REFRESH_SETTINGS_ADVANCED";
    private static final String LAST_REFRESH_SYSTEM = "LAST_REFRESH_SYSTEM";
    private static final String LAST_REFRESH_SYSTEM_ADVANCED = "LAST_REFRESH_SYSTEM_ADVANCED";

    private static final String SENSOR_TYPE_INPUT_A = "SENSOR_TYPE_INPUT_A";
    private static final String SENSOR_TYPE_INPUT_B = "SENSOR_TYPE_INPUT_B";
    private static final String AUTOMATION_ALARM_MODE = "AUTOMATION_ALARM_MODE";
    private static final String TEMP_ALARM_MODE = "TEMP_ALARM_MODE";
    private static final String VOLTAGE_ALARM_MODE = "VOLTAGE_ALARM_MODE";
    private static final String VOLTAGE_MIN = "VOLTAGE_MIN";
    private static final String VOLTAGE_MAX = "VOLTAGE_MAX";
    //---------------------------------------------------------------------------------------------------------------------

    private static final String sqlAddLastRefreshMain = String.format("ALTER TABLE %s ADD COLUMN %s datetime;", DEVICES_TABLE_NAME, LAST_REFRESH_MAIN);
    /**
     * Migration statements run by onUpgrade for databases older than version 4 or 5. ADD COLUMN
     * appends to the end of the table, so upgraded tables order their columns differently from
     * freshly created ones. This does no harm here because every query names its columns
     * explicitly and reads by position in that array.
     */
    private static final String sqlAddLastRefreshSettings = String.format("ALTER TABLE %s ADD COLUMN %s datetime;", DEVICES_TABLE_NAME, LAST_REFRESH_SETTINGS);
    private static final String sqlAddLastRefreshSystem = String.format("ALTER TABLE %s ADD COLUMN %s datetime;", DEVICES_TABLE_NAME, LAST_REFRESH_SYSTEM);

    private static final String sqlAddSensorTypeInputA = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DEVICES_TABLE_NAME, SENSOR_TYPE_INPUT_A);
    private static final String sqlAddSensorTypeInputB = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DEVICES_TABLE_NAME, SENSOR_TYPE_INPUT_B);
    private static final String sqlAddAutomationAlarmMode = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DEVICES_TABLE_NAME, AUTOMATION_ALARM_MODE);
    private static final String sqlAddTempAlarmMode = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DEVICES_TABLE_NAME, TEMP_ALARM_MODE);
    private static final String sqlAddVoltageAlarmMode = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DEVICES_TABLE_NAME, VOLTAGE_ALARM_MODE);
    /**
     * DECIMAL(9,2) is accepted by SQLite as a type name with numeric affinity. The precision is
     * not enforced, so a double written by setVoltageMin/setVoltageMax is stored as given.
     */
    private static final String sqlAddVoltageMin = String.format("ALTER TABLE %s ADD COLUMN %s DECIMAL(9,2);", DEVICES_TABLE_NAME, VOLTAGE_MIN);
    private static final String sqlAddVoltageMax = String.format("ALTER TABLE %s ADD COLUMN %s DECIMAL(9,2);", DEVICES_TABLE_NAME, VOLTAGE_MAX);

    private static final String sqlAddLastRefreshSettingsAdvanced = String.format("ALTER TABLE %s ADD COLUMN %s DATETIME;", DEVICES_TABLE_NAME, LAST_REFRESH_SETTINGS_ADVANCED);
    private static final String sqlAddLastRefreshSystemAdvanced = String.format("ALTER TABLE %s ADD COLUMN %s DATETIME;", DEVICES_TABLE_NAME, LAST_REFRESH_SYSTEM_ADVANCED);

    /**
     * Reassigned by each setter on every call rather than kept across calls. Methods such as
     * insertDevice and getSettingValue shadow it with a local of the same name.
     */
    private SQLiteDatabase database;
    /**
     * Shared buffer reset by each setter. setKeyPin relies on it still holding the first column
     * when it adds the second.
     */
    private ContentValues values;

    /**
     * Single shared formatter for every timestamp column, using a 24-hour year-month-day
     * hour:minute:second layout. Reading and writing must agree on it, since parseDate rejects any
     * other layout.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Passes a null CursorFactory so the default cursors are used. The database is not opened here
     * but on the first get*Database call.
     */
    public DeviceDatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. It creates the current (version 7)
     * schema directly, including every column that onUpgrade adds to older installs, so no
     * migration step runs for a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PIN + " VARCHAR(255)," + KEY_TEMP_PIN + " VARCHAR(255)," + KEY_DEVICE_NUMBER + " VARCHAR(255)," + KEY_LANGUAGE
            + " VARCHAR(255)," + KEY_PRIORITY + " INTEGER,"
            + KEY_NUMBER_USER_A + " VARCHAR(255),"
            + KEY_NUMBER_USER_B + " VARCHAR(255),"
            + KEY_TEMP_NUMBER_A + " VARCHAR(255),"
            + KEY_TEMP_NUMBER_B + " VARCHAR(255),"
            + MAIN_KEY_SWITCH_OUT_A + " INTEGER,"
            + MAIN_KEY_SWITCH_OUT_B + " INTEGER,"
            + MAIN_KEY_SWITCH_CLIP_OUT_A + " INTEGER,"
            + MAIN_KEY_SWITCH_CLIP_OUT_B + " INTEGER,"
            + MAIN_INPUT_A_STATE + " INTEGER,"
            + MAIN_INPUT_B_STATE + " INTEGER,"
            + MAIN_VOLTAGE + " DOUBLE,"
            + MAIN_TEMPERATURE + " DOUBLE,"
            + MAIN_DIS_VOLT + " INTEGER,"
            + MAIN_DIS_TEMP + " INTEGER,"
            + MAIN_HEATING + " INTEGER,"
            + MAIN_COOLING + " INTEGER,"
            + SYSTEM_KEY_A_VALUE + " INTEGER,"
            + SYSTEM_KEY_B_VALUE + " INTEGER,"
            + SYSTEM_KEY_A_STATIC + " INTEGER,"
            + SYSTEM_KEY_B_STATIC + " INTEGER,"
            + SYSTEM_KEY_TEMP_MAX + " INTEGER,"
            + SYSTEM_KEY_TEMP_MIN + " INTEGER,"
            + SYSTEM_KEY_OUT_A + " INTEGER,"
            + SYSTEM_KEY_OUT_B + " INTEGER,"
            + SYSTEM_KEY_OUT_INFO + " INTEGER,"
            + SYSTEM_KEY_ALARM_A + " INTEGER,"
            + SYSTEM_KEY_ALARM_B + " INTEGER,"
            + SYSTEM_KEY_TERMO_MODE + " INTEGER,"
            + DEVICE_NAME + " VARCHAR(255),"
            + GSM_SIGNAL + " INTEGER, "
            + LAST_REFRESH_MAIN + " DATETIME, "
            + LAST_REFRESH_SYSTEM + " DATETIME, "
            + LAST_REFRESH_SYSTEM_ADVANCED + " DATETIME, "
            + LAST_REFRESH_SETTINGS + " DATETIME, "
            + LAST_REFRESH_SETTINGS_ADVANCED + " DATETIME, "
            + SENSOR_TYPE_INPUT_A + " INTEGER, "
            + SENSOR_TYPE_INPUT_B + " INTEGER, "
            + AUTOMATION_ALARM_MODE + " INTEGER, "
            + TEMP_ALARM_MODE + " INTEGER, "
            + VOLTAGE_ALARM_MODE + " INTEGER, "
            + VOLTAGE_MIN + " DECIMAL(9,2), "
            + VOLTAGE_MAX + " DECIMAL(9,2)"
            + ");");
        // CLIP_USERS and SETTINGS are created with the same DDL as the version 6 and version 7
        // branches of onUpgrade. Changes to one copy must be made in the other too, or fresh and
        // upgraded databases will differ.
        db.execSQL("CREATE TABLE " + CLIP_USERS_TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "DEVICE_ID INTEGER,"
            + "NUMBER VARCHAR(255),"
            + "SEQ_LETTER VARCHAR(40),"
            + "FOREIGN KEY (DEVICE_ID) REFERENCES DEVICES(_id)"
            + ");");
        db.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "DEVICE_ID INTEGER,"
            + "CODE VARCHAR(40),"
            + "VALUE VARCHAR(255),"
            + "FOREIGN KEY (DEVICE_ID) REFERENCES DEVICES(_id)"
            + ");");
        // The unique index on (CODE, DEVICE_ID) allows at most one value per setting code per
        // device. A second insert of the same pair throws, which is why updateSetting checks
        // hasSetting before choosing insert or update.
        db.execSQL("CREATE UNIQUE INDEX IDX_SETTINGS_0 ON " + SETTINGS_TABLE_NAME + "(CODE, DEVICE_ID);");
        Log.d("LOG_TEST_0: ","Stworzono BD");
    }

    /**
     * Runs when an existing file has a lower version than DATABASE_VERSION. The branches are
     * independent ifs, not else-ifs, so a database several versions behind runs every later step
     * in order. For example, oldVersion 5 runs the version 6 and version 7 blocks, and oldVersion
     * 3 runs all four.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SQLiteDatabaseManager", "Database from ver." + oldVersion + " to ver." + newVersion);
        // Version 4 adds the three original last-refresh columns. These statements would fail with
        // a duplicate column error if run on a table that already has them, so the oldVersion
        // guard is required.
        if (oldVersion < 4) {
            Log.d("SQLiteDatabaseManager", "Database updating to version 4...");
            db.execSQL(sqlAddLastRefreshMain);
            db.execSQL(sqlAddLastRefreshSettings);
            db.execSQL(sqlAddLastRefreshSystem);
            Log.d("SQLiteDatabaseManager", "Database updated to version 4...");
        }
        // Version 5 adds the sensor type, alarm mode and voltage limit columns, plus the two
        // advanced last-refresh columns.
        if (oldVersion < 5) {
            Log.d("SQLiteDatabaseManager", "Database updating to version 5...");
            db.execSQL(sqlAddSensorTypeInputA);
            db.execSQL(sqlAddSensorTypeInputB);
            db.execSQL(sqlAddAutomationAlarmMode);
            db.execSQL(sqlAddTempAlarmMode);
            db.execSQL(sqlAddVoltageAlarmMode);
            db.execSQL(sqlAddVoltageMin);
            db.execSQL(sqlAddVoltageMax);
            db.execSQL(sqlAddLastRefreshSettingsAdvanced);
            db.execSQL(sqlAddLastRefreshSystemAdvanced);
            Log.d("SQLiteDatabaseManager", "Database updated to version 5...");
        }
        // Version 6 introduces the CLIP_USERS table for databases that predate it.
        if (oldVersion < 6) {
            Log.d("SQLiteDatabaseManager", "Database updating to version 6...");
            db.execSQL("CREATE TABLE " + CLIP_USERS_TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "DEVICE_ID INTEGER,"
                + "NUMBER VARCHAR(255),"
                + "SEQ_LETTER VARCHAR(40),"
                + "FOREIGN KEY (DEVICE_ID) REFERENCES DEVICES(_id)"
                + ");");
            Log.d("SQLiteDatabaseManager", "Database updated to version 6...");
        }
        // Version 7 introduces SETTINGS and its unique index; the index must be created after the
        // table it covers.
        if (oldVersion < 7) {
            Log.d("SQLiteDatabaseManager", "Database updating to version 7...");
            db.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "DEVICE_ID INTEGER,"
                + "CODE VARCHAR(40),"
                + "VALUE VARCHAR(255),"
                + "FOREIGN KEY (DEVICE_ID) REFERENCES DEVICES(_id)"
                + ");");
            db.execSQL("CREATE UNIQUE INDEX IDX_SETTINGS_0 ON " + SETTINGS_TABLE_NAME + "(CODE, DEVICE_ID);");
            Log.d("SQLiteDatabaseManager", "Database updated to version 7...");
        }
    }

    //----------------------------------------------------------------------------------------------
    public void setKeyDeviceNumber(Device device, String number) {
        // Writes one column for one device. The row is picked by concatenating device.getId() into
        // the where clause, and if no row has that _id, update changes nothing and raises no
        // error. Every setter down to setDeviceName follows this pattern with a different column
        // and value type.
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(KEY_DEVICE_NUMBER, number);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Stores the same pin in two columns using two updates. values is not cleared between them, so
     * the second update writes both KEY_PIN and KEY_TEMP_PIN again, leaving both columns equal to
     * pin.
     */
    public void setKeyPin(Device device, String pin) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(KEY_PIN, pin);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);

        values.put(KEY_TEMP_PIN, pin);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setKeyNumberUserA(Device device, String numberA) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(KEY_NUMBER_USER_A, numberA);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setKeyNumberUserB(Device device, String numberB) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(KEY_NUMBER_USER_B, numberB);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Stores the priority as an integer; insertDevice seeds it with 1.
     */
    public void setKeyPriority(Device device, int priority) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(KEY_PRIORITY, priority);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Input state columns are seeded with 1 by insertDevice; this replaces that value for the
     * given device.
     */
    public void setMainInputAState(Device device, int inputA) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_INPUT_A_STATE, inputA);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setMainInputBState(Device device, int inputB) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_INPUT_B_STATE, inputB);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Switch output columns are seeded with 3 by insertDevice. The clip variants set below are
     * seeded with 1.
     */
    public void setMainKeySwitchOutA(Device device, int outA) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_KEY_SWITCH_OUT_A, outA);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setMainKeySwitchOutB(Device device, int outB) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_KEY_SWITCH_OUT_B, outB);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setMainKeySwitchClipOutA(Device device, int outA) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_KEY_SWITCH_CLIP_OUT_A, outA);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setMainKeySwitchClipOutB(Device device, int outB) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_KEY_SWITCH_CLIP_OUT_B, outB);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Overwrites the stored GSM_SIGNAL integer, which insertDevice initialises to 0.
     */
    public void setGsmSignal(Device device, int signal) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(GSM_SIGNAL, signal);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setMainHeating(Device device, int heat) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_HEATING, heat);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setMainCooling(Device device, int cool) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(MAIN_COOLING, cool);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * System key columns are integers seeded with 0 by insertDevice; the value is written as
     * given, with no range check.
     */
    public void setSystemKeyAValue(Device device, int value) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_A_VALUE, value);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyBValue(Device device, int value) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_B_VALUE, value);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyAStatic(Device device, int value) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_A_STATIC, value);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyBStatic(Device device, int value) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_B_STATIC, value);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * insertDevice seeds TEMP_MAX with 99 and TEMP_MIN with 98. These two setters write each limit
     * on its own, so nothing here keeps max above min.
     */
    public void setSystemKeyTempMax(Device device, int max) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_TEMP_MAX, max);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyTempMin(Device device, int min) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_TEMP_MIN, min);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyOutA(Device device, int outA) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_OUT_A, outA);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyOutB(Device device, int outB) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_OUT_B, outB);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyOutInfo(Device device, int info) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_OUT_INFO, info);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyAlarmA(Device device, int alarmA) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_ALARM_A, alarmA);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSystemKeyAlarmB(Device device, int alarmB) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_ALARM_B, alarmB);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * SYSTEM_KEY_TERMO_MODE is not set by insertDevice, so it stays NULL until this method runs.
     */
    public void setSystemKeyTermoMode(Device device, int termoMode) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SYSTEM_KEY_TERMO_MODE, termoMode);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Package-private timestamp setter. Passing null stores the current time, because formatDate
     * substitutes new Date(). The four methods below differ only in the target column.
     */
    void setLastRefreshMain(Device device, Date date) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(LAST_REFRESH_MAIN, formatDate(date));
        database.update(DEVICES_TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    void setLastRefreshSystem(Device device, Date date) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(LAST_REFRESH_SYSTEM, formatDate(date));
        database.update(DEVICES_TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    void setLastRefreshSystemAdvanced(Device device, Date date) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(LAST_REFRESH_SYSTEM_ADVANCED, formatDate(date));
        database.update(DEVICES_TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    void setLastRefreshSettings(Device device, Date date) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(LAST_REFRESH_SETTINGS, formatDate(date));
        database.update(DEVICES_TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    void setLastRefreshSettingsAdvanced(Device device, Date date) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(LAST_REFRESH_SETTINGS_ADVANCED, formatDate(date));
        database.update(DEVICES_TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Sensor type and alarm mode columns were added in version 5 and seeded with 0 by
     * insertDevice.
     */
    public void setSensorTypeInputA(Device device, int typeA) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SENSOR_TYPE_INPUT_A, typeA);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setSensorTypeInputB(Device device, int typeB) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(SENSOR_TYPE_INPUT_B, typeB);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setAutomationAlarmMode(Device device, int alarmMode) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(AUTOMATION_ALARM_MODE, alarmMode);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setTempAlarmMode(Device device, int alarmMode) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(TEMP_ALARM_MODE, alarmMode);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setVoltageAlarmMode(Device device, int alarmMode) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(VOLTAGE_ALARM_MODE, alarmMode);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * VOLTAGE_MIN and VOLTAGE_MAX are not seeded by insertDevice, so they remain NULL until set
     * here.
     */
    public void setVoltageMin(Device device, double min) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(VOLTAGE_MIN, min);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    public void setVoltageMax(Device device, double max) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(VOLTAGE_MAX, max);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    /**
     * Changes the name that findDeviceByName matches on. Nothing here prevents two devices from
     * sharing a name.
     */
    public void setDeviceName(Device device, String name) {
        database = getWritableDatabase();
        values = new ContentValues();
        values.put(DEVICE_NAME, name);
        database.update(TABLE_NAME, values, "_id" + "=" + device.getId(), null);
    }

    //----------------------------------------------------------------------------------------------

    private Date parseDate(String dateString) {
        // Both null and empty strings (such as a NULL column read by getString) map to null
        // without logging.
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        // A stored value that does not match the dateFormat pattern is logged and yields null
        // instead of throwing, so one bad timestamp does not stop a whole device list from
        // loading.
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            Log.e("SQLiteDatabaseManager", "Unexpected error occurred...", ex);
            return null;
        }
    }

    /**
     * Turns a Date into the stored text form. A null date is replaced by the current time, so
     * callers cannot clear a timestamp column through the setters.
     */
    private String formatDate(Date date) {
        if (date == null) {
            date = new Date();
        }
        return dateFormat.format(date);
    }

    //--------------------------------------------------------------------------------
    /*
    * Metoda do dodawania numeru urzytkownika clip do BD
    * */
    long insertClipUser(ClipUser clipUser, Device relatedDev) {
        // Returns -1 without touching the database when either argument is null. Otherwise it
        // returns the new row ID from SQLite.
        if (clipUser == null) {
            return -1;
        }
        if (relatedDev == null) {
            return -1;
        }
        // Uses locals rather than the shared database and values fields, so this insert does not
        // disturb them.
        SQLiteDatabase database = this.getWritableDatabase();
        long idAdded = -1;

        ContentValues values = new ContentValues();
        values.put("DEVICE_ID", relatedDev.getId());
        values.put("NUMBER", clipUser.getNumber());
        values.put("SEQ_LETTER", clipUser.getSeqLetter());

        // insertOrThrow raises SQLException on a failed insert instead of returning -1, and that
        // exception reaches the caller.
        idAdded = database.insertOrThrow(CLIP_USERS_TABLE_NAME, null, values);

        if (idAdded > 0) {
            Log.d("LOG_TEST_1: ", "Dodano numer uzytkownika clip do BD");
        } else {
            Log.d("LOG_TEST_1: ", "Wystąpił błąd w trakcie dodawania numeru uzytkownika clip do BD");
        }
        return idAdded;
    }

    /*
    * Zmienia numer uzytkownika clip w BD
    * */
    void updateClipUserNumber(ClipUser clipUser, String number) {
        // Changes only the NUMBER column of the row whose ID equals clipUser.getId(). The ID is
        // passed as a bound argument, and an unknown ID updates zero rows silently.
        database = getWritableDatabase();
        values = new ContentValues();
        values.put("NUMBER", number);
        database.update(CLIP_USERS_TABLE_NAME, values, "ID = ?", new String[]{String.valueOf(clipUser.getId())});
    }

    /*
    Metoda do usuwania urzadzenia z BD
    * */
    public void deleteDevice(int id) {
        // Deletes only the device row with this _id. CLIP_USERS and SETTINGS rows that carry the
        // same DEVICE_ID are not removed by this method.
        getWritableDatabase().delete(TABLE_NAME, _ID + "=?", new String[]{"" + id});
        Log.d("LOG_TEST_2: ", "Usunieto urzadzenie z BD");
    }

    /**
     * Metoda dodająca urządzenie do BD
     */
    public void insertDevice(String name, String deviceNumber, String pin) {
        // Builds a complete new device row with fixed defaults. No id is supplied, so SQLite
        // assigns _id through AUTOINCREMENT. The method returns nothing, so callers needing the
        // new id must look the device up afterwards, for example by name.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        // The pin seeds both the pin and temp pin columns, matching what setKeyPin writes later.
        values.put(KEY_PIN, pin);
        values.put(KEY_TEMP_PIN, pin);
        values.put(KEY_DEVICE_NUMBER, deviceNumber);
        values.put(KEY_LANGUAGE, "en");
        values.put(KEY_PRIORITY, 1);
        // The user numbers and both temp numbers start from values held in AppConfig.
        values.put(KEY_NUMBER_USER_A, AppConfig.defaultNumberUserA);
        values.put(KEY_NUMBER_USER_B, AppConfig.defaultNumberUserB);
        values.put(KEY_TEMP_NUMBER_A, AppConfig.defaultTempNumber);
        values.put(KEY_TEMP_NUMBER_B, AppConfig.defaultTempNumber);

        values.put(MAIN_KEY_SWITCH_OUT_A, 3);
        values.put(MAIN_KEY_SWITCH_OUT_B, 3);
        values.put(MAIN_KEY_SWITCH_CLIP_OUT_A, 1);
        values.put(MAIN_KEY_SWITCH_CLIP_OUT_B, 1);
        values.put(MAIN_INPUT_A_STATE, 1);
        values.put(MAIN_INPUT_B_STATE, 1);
        values.put(MAIN_VOLTAGE, 0.0F);
        values.put(MAIN_TEMPERATURE, 0.0F);
        values.put(MAIN_DIS_VOLT, 1);
        values.put(MAIN_DIS_TEMP, 1);
        values.put(MAIN_HEATING, 0);
        values.put(MAIN_COOLING, 0);

        values.put(SYSTEM_KEY_A_VALUE, 0);
        values.put(SYSTEM_KEY_B_VALUE, 0);
        values.put(SYSTEM_KEY_A_STATIC, 0);
        values.put(SYSTEM_KEY_B_STATIC, 0);
        // TEMP_MAX starts at 99 and TEMP_MIN at 98.
        values.put(SYSTEM_KEY_TEMP_MAX, 99);
        values.put(SYSTEM_KEY_TEMP_MIN, 98);
        values.put(SYSTEM_KEY_OUT_A, 0);
        values.put(SYSTEM_KEY_OUT_B, 0);
        values.put(SYSTEM_KEY_OUT_INFO, 1);
        values.put(SYSTEM_KEY_ALARM_A, 1);
        values.put(SYSTEM_KEY_ALARM_B, 1);

        values.put(GSM_SIGNAL, 0);

        values.put(DEVICE_NAME, name);

        values.put(SENSOR_TYPE_INPUT_A, 0);
        values.put(SENSOR_TYPE_INPUT_B, 0);
        values.put(AUTOMATION_ALARM_MODE, 0);
        values.put(TEMP_ALARM_MODE, 0);
        values.put(VOLTAGE_ALARM_MODE, 0);

        // SYSTEM_KEY_TERMO_MODE, the five last-refresh columns and the voltage limits are not put
        // here and stay NULL. On read, NULL timestamps become null through parseDate.
        // insertOrThrow propagates any insert failure.
        database.insertOrThrow(TABLE_NAME, null, values);
        Log.d("LOG_TEST_1: ", "Dodano urzadzenie do BD");
    }

    /**
     * Get all user's devices.
     * @return list of devices
     */
    public List<Device> getAllDevices() {
        // The order of this array fixes the cursor indexes used below: index 0 is _id, 36 to 38
        // are main, settings and system refresh, and 46 and 47 are the advanced refresh columns.
        // Adding or moving an entry requires updating every getX(index) call in the loop, and the
        // matching array and indexes in findDeviceByName.
        String[] columns = {
            _ID,
            KEY_PIN,
            KEY_TEMP_PIN,
            KEY_DEVICE_NUMBER,
            KEY_LANGUAGE,
            KEY_PRIORITY,
            KEY_NUMBER_USER_A,
            KEY_NUMBER_USER_B,
            KEY_TEMP_NUMBER_A,
            KEY_TEMP_NUMBER_B,
            MAIN_KEY_SWITCH_OUT_A,
            MAIN_KEY_SWITCH_OUT_B,
            MAIN_KEY_SWITCH_CLIP_OUT_A,
            MAIN_KEY_SWITCH_CLIP_OUT_B,
            MAIN_INPUT_A_STATE,
            MAIN_INPUT_B_STATE,
            MAIN_VOLTAGE,
            MAIN_TEMPERATURE,
            MAIN_DIS_VOLT,
            MAIN_DIS_TEMP,
            MAIN_HEATING,
            MAIN_COOLING,
            SYSTEM_KEY_A_VALUE,
            SYSTEM_KEY_B_VALUE,
            SYSTEM_KEY_A_STATIC,
            SYSTEM_KEY_B_STATIC,
            SYSTEM_KEY_TEMP_MAX,
            SYSTEM_KEY_TEMP_MIN,
            SYSTEM_KEY_OUT_A,
            SYSTEM_KEY_OUT_B,
            SYSTEM_KEY_OUT_INFO,
            SYSTEM_KEY_ALARM_A,
            SYSTEM_KEY_ALARM_B,
            SYSTEM_KEY_TERMO_MODE,
            DEVICE_NAME,
            GSM_SIGNAL,
            LAST_REFRESH_MAIN,
            LAST_REFRESH_SETTINGS,
            LAST_REFRESH_SYSTEM,
            SENSOR_TYPE_INPUT_A,
            SENSOR_TYPE_INPUT_B,
            AUTOMATION_ALARM_MODE,
            TEMP_ALARM_MODE,
            VOLTAGE_ALARM_MODE,
            VOLTAGE_MIN,
            VOLTAGE_MAX,
            LAST_REFRESH_SETTINGS_ADVANCED,
            LAST_REFRESH_SYSTEM_ADVANCED
        };

        // Returns an empty list, not null, when the table has no rows. Rows come in SQLite's
        // default order, since no ORDER BY is given.
        List<Device> deviceList = new LinkedList<>();

        // try-with-resources closes the cursor even if a mapping call throws part way through a
        // row.
        try (Cursor cursor = this.getReadableDatabase().query(TABLE_NAME, columns, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Device dev = new Device();
                dev.setId(cursor.getLong(0));
                dev.setPin(cursor.getString(1));
                dev.setTempPin(cursor.getString(2));
                dev.setDeviceNumber(cursor.getString(3));
                // Index 4, the language column, is requested but not copied to the Device; mapping
                // resumes at 5.
                dev.setPriority(cursor.getInt(5));
                dev.setNumberUserA(cursor.getString(6));
                dev.setNumberUserB(cursor.getString(7));
                dev.setTempNumberA(cursor.getString(8));
                dev.setTempNumberB(cursor.getString(9));
                dev.setSwitchOutA(cursor.getInt(10));
                dev.setSwitchOutB(cursor.getInt(11));
                dev.setSwitchClipOutA(cursor.getInt(12));
                dev.setSwitchClipOutB(cursor.getInt(13));
                dev.setInputAState(cursor.getInt(14));
                dev.setInputBState(cursor.getInt(15));
                dev.setVoltage(cursor.getDouble(16));
                dev.setTemperature(cursor.getDouble(17));
                dev.setDisVolt(cursor.getInt(18));
                dev.setDisTemp(cursor.getInt(19));
                dev.setHeating(cursor.getInt(20));
                dev.setCooling(cursor.getInt(21));
                dev.setSystemKeyAValue(cursor.getInt(22));
                dev.setSystemKeyBValue(cursor.getInt(23));
                dev.setSystemKeyAStatic(cursor.getInt(24));
                dev.setSystemKeyBStatic(cursor.getInt(25));
                dev.setSystemTempMax(cursor.getInt(26));
                dev.setSystemTempMin(cursor.getInt(27));
                dev.setSystemOutA(cursor.getInt(28));
                dev.setSystemOutB(cursor.getInt(29));
                dev.setSystemOutInfo(cursor.getInt(30));
                dev.setSystemAlarmA(cursor.getInt(31));
                dev.setSystemAlarmB(cursor.getInt(32));
                dev.setTermoMode(cursor.getInt(33));
                dev.setName(cursor.getString(34));
                dev.setGsmSignal(cursor.getInt(35));
                // Timestamp columns go through parseDate, so NULL, empty or malformed text becomes
                // a null Date on the Device.
                dev.setLastRefreshMain(this.parseDate(cursor.getString(36)));
                dev.setLastRefreshSettings(this.parseDate(cursor.getString(37)));
                dev.setLastRefreshSystem(this.parseDate(cursor.getString(38)));
                dev.setSensorTypeInputA(cursor.getInt(39));
                dev.setSensorTypeInputB(cursor.getInt(40));
                dev.setAutomationAlarmMode(cursor.getInt(41));
                dev.setTempAlarmMode(cursor.getInt(42));
                dev.setVoltageAlarmMode(cursor.getInt(43));
                dev.setVoltageMin(cursor.getDouble(44));
                dev.setVoltageMax(cursor.getDouble(45));
                dev.setLastRefreshSettingsAdvanced(this.parseDate(cursor.getString(46)));
                dev.setLastRefreshSystemAdvanced(this.parseDate(cursor.getString(47)));

                deviceList.add(dev);
            }
        }

        return deviceList;
    }

    /**
     * Metoda znajduje user clip po numerze sekwencyjnym w ramach urzadzenia.
     * Selekt tabeli clip_user gdzie seq_letter jest = x i gdzie device_id jest = y.
     * */
    ClipUser findClipUser(Device relatedDev, String seqNr) {
        // Returns null for a null device or an empty sequence string before any query runs.
        if (relatedDev == null) {
            return null;
        }
        if (TextUtils.isEmpty(seqNr)) {
            return null;
        }
        String[] columns = {
            "ID",
            "DEVICE_ID",
            "NUMBER",
            "SEQ_LETTER",
        };
        // Both sides are lowercased, so the match ignores letter case. For example, a stored "B"
        // is found by seqNr "b" or "B".
        String searchQuery = "DEVICE_ID = ? AND LOWER(SEQ_LETTER) = ?";
        String[] params = new String[]{
            String.valueOf(relatedDev.getId()),
            seqNr.toLowerCase()
        };

        // The cursor is closed by try-with-resources, including on the early return from inside
        // the loop.
        try (Cursor cursor = this.getReadableDatabase().query(CLIP_USERS_TABLE_NAME, columns, searchQuery, params, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            // Only the first matching row is returned. If several clip users for one device share
            // a sequence letter, which one comes back depends on SQLite's row order.
            while (cursor.moveToNext()) {
                ClipUser user = new ClipUser();
                user.setId(cursor.getLong(0));
                user.setDeviceId(cursor.getLong(1));
                user.setNumber(cursor.getString(2));
                user.setSeqLetter(cursor.getString(3));

                return user;
            }
        }

        return null;
    }

    /**
     * Metoda do szukania urzadzenia
     * */
    public Device findDeviceByName(String devName) {
        // The Device is created before the query but is only returned when a row is found. With no
        // match, the method returns null.
        Device device = new Device();

        String[] columns = {_ID, KEY_PIN, KEY_TEMP_PIN, KEY_DEVICE_NUMBER, KEY_LANGUAGE, KEY_PRIORITY, KEY_NUMBER_USER_A, KEY_NUMBER_USER_B,
            KEY_TEMP_NUMBER_A, KEY_TEMP_NUMBER_B, MAIN_KEY_SWITCH_OUT_A, MAIN_KEY_SWITCH_OUT_B, MAIN_KEY_SWITCH_CLIP_OUT_A, MAIN_KEY_SWITCH_CLIP_OUT_B, MAIN_INPUT_A_STATE, MAIN_INPUT_B_STATE, MAIN_VOLTAGE, MAIN_TEMPERATURE,
            MAIN_DIS_VOLT, MAIN_DIS_TEMP, MAIN_HEATING, MAIN_COOLING, SYSTEM_KEY_A_VALUE, SYSTEM_KEY_B_VALUE, SYSTEM_KEY_A_STATIC, SYSTEM_KEY_B_STATIC, SYSTEM_KEY_TEMP_MAX,
            SYSTEM_KEY_TEMP_MIN, SYSTEM_KEY_OUT_A, SYSTEM_KEY_OUT_B, SYSTEM_KEY_OUT_INFO, SYSTEM_KEY_ALARM_A, SYSTEM_KEY_ALARM_B, SYSTEM_KEY_TERMO_MODE, DEVICE_NAME, GSM_SIGNAL,
            LAST_REFRESH_MAIN, LAST_REFRESH_SETTINGS, LAST_REFRESH_SYSTEM, SENSOR_TYPE_INPUT_A, SENSOR_TYPE_INPUT_B, AUTOMATION_ALARM_MODE, TEMP_ALARM_MODE, VOLTAGE_ALARM_MODE,
            VOLTAGE_MIN, VOLTAGE_MAX, LAST_REFRESH_SETTINGS_ADVANCED, LAST_REFRESH_SYSTEM_ADVANCED};

        // Matches the name exactly and case-sensitively through a bound argument. Appending ""
        // turns a null devName into the text "null", so a null name searches for that literal
        // string instead of failing.
        Cursor cursor = this.getReadableDatabase().query(TABLE_NAME, columns, " DEVICE_NAME=?",new String[] {devName +"" },null,null,null,null);

        try {
            // When several devices share the name, only the first row is mapped. Column indexes
            // follow the columns array above, the same layout that getAllDevices uses.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                device.setId(cursor.getLong(0));
                device.setPin(cursor.getString(1));
                device.setTempPin(cursor.getString(2));
                device.setDeviceNumber(cursor.getString(3));
                device.setPriority(cursor.getInt(5));
                device.setNumberUserA(cursor.getString(6));
                device.setNumberUserB(cursor.getString(7));
                device.setTempNumberA(cursor.getString(8));
                device.setTempNumberB(cursor.getString(9));
                device.setSwitchOutA(cursor.getInt(10));
                device.setSwitchOutB(cursor.getInt(11));
                device.setSwitchClipOutA(cursor.getInt(12));
                device.setSwitchClipOutB(cursor.getInt(13));
                device.setInputAState(cursor.getInt(14));
                device.setInputBState(cursor.getInt(15));
                device.setVoltage(cursor.getDouble(16));
                device.setTemperature(cursor.getDouble(17));
                device.setDisVolt(cursor.getInt(18));
                device.setDisTemp(cursor.getInt(19));
                device.setHeating(cursor.getInt(20));
                device.setCooling(cursor.getInt(21));
                device.setSystemKeyAValue(cursor.getInt(22));
                device.setSystemKeyBValue(cursor.getInt(23));
                device.setSystemKeyAStatic(cursor.getInt(24));
                device.setSystemKeyBStatic(cursor.getInt(25));
                device.setSystemTempMax(cursor.getInt(26));
                device.setSystemTempMin(cursor.getInt(27));
                device.setSystemOutA(cursor.getInt(28));
                device.setSystemOutB(cursor.getInt(29));
                device.setSystemOutInfo(cursor.getInt(30));
                device.setSystemAlarmA(cursor.getInt(31));
                device.setSystemAlarmB(cursor.getInt(32));
                device.setTermoMode(cursor.getInt(33));
                device.setName(cursor.getString(34));
                device.setGsmSignal(cursor.getInt(35));
                device.setLastRefreshMain(this.parseDate(cursor.getString(36)));
                device.setLastRefreshSettings(this.parseDate(cursor.getString(37)));
                device.setLastRefreshSystem(this.parseDate(cursor.getString(38)));
                device.setSensorTypeInputA(cursor.getInt(39));
                device.setSensorTypeInputB(cursor.getInt(40));
                device.setAutomationAlarmMode(cursor.getInt(41));
                device.setTempAlarmMode(cursor.getInt(42));
                device.setVoltageAlarmMode(cursor.getInt(43));
                device.setVoltageMin(cursor.getDouble(44));
                device.setVoltageMax(cursor.getDouble(45));
                device.setLastRefreshSettingsAdvanced(this.parseDate(cursor.getString(46)));
                device.setLastRefreshSystemAdvanced(this.parseDate(cursor.getString(47)));

                return device;
            }
        } finally {
            // The cursor is closed in finally, so it is released on the return inside the try
            // block as well as on the fall-through path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    //--------------------------------------------------------------------------------
    /**
     * Zwraca wartość ustawienia.
     * */
    String getSettingValue(String name, long deviceId) {
        // Returns "" for an empty code, for no matching row and for any exception. A stored empty
        // value and a missing setting therefore look the same to callers.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String[] columns = {
                "VALUE",
            };
            String searchQuery = "CODE = ? AND DEVICE_ID = ?";
            String[] params = new String[]{
                name,
                String.valueOf(deviceId)
            };

            // Because of the unique (CODE, DEVICE_ID) index, at most one row can match, so
            // returning the first row's VALUE returns the only one.
            try (Cursor cursor = database.query(SETTINGS_TABLE_NAME, columns, searchQuery, params, null, null, null)) {
                if (cursor == null) {
                    return "";
                }
                while (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            }

            return "";
        } catch (Exception ex) {
            Log.e("SQLiteDatabaseManager", "Unexpected error occurred...", ex);
            return "";
        }
    }

    /**
     * Adds a new code/value row for a device. It returns true on success, and false for an empty
     * code or when the insert throws. A duplicate (CODE, DEVICE_ID) pair is rejected by the unique
     * index and ends in the false branch.
     */
    public boolean insertSetting(String name, String value, long deviceId) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("CODE", name);
            contentValues.put("DEVICE_ID", deviceId);
            contentValues.put("VALUE", value);

            // insertOrThrow is used so that a constraint violation surfaces as an exception, which
            // the catch below converts into false.
            database.insertOrThrow(SETTINGS_TABLE_NAME, null, contentValues);
            Log.d("SQLiteDatabaseManager", String.format("Setting added, code: %s, value: %s, deviceId: %s", name, "", String.valueOf(deviceId)));
            return true;
        } catch (Exception ex) {
            Log.e("SQLiteDatabaseManager", "Unexpected error occurred...", ex);
            return false;
        }
    }

    /**
     * Upsert for one setting. If no row exists for the code and device, it delegates to
     * insertSetting and returns that result. Otherwise it overwrites VALUE and returns true only
     * when at least one row changed.
     */
    public boolean updateSetting(String name, String value, long deviceId) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            // The existence check comes first because a plain update on a missing row changes zero
            // rows, and an insert on an existing row would violate the unique index.
            if (!hasSetting(name, deviceId)) {
                return insertSetting(name, value, deviceId);
            }

            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("VALUE", value);

            // Matches on both code and device, so the same code stored for other devices is left
            // untouched.
            int updated = database.update(SETTINGS_TABLE_NAME, contentValues, "CODE = ? AND DEVICE_ID = ?", new String[]{name, String.valueOf(deviceId)});
            if (updated > 0) {
                Log.d("SQLiteDatabaseManager", String.format("Setting updated, code: %s, value: %s, deviceId: %s", name, "", String.valueOf(deviceId)));
                return true;
            }
        } catch (Exception ex) {
            Log.e("SQLiteDatabaseManager", "Unexpected error occurred...", ex);
        }

        // Reached when the update matched zero rows or an exception was caught.
        return false;
    }

    /**
     * Reports whether a SETTINGS row exists for the code and device by checking whether the query
     * returns any row. Query errors are logged and reported as false, which sends updateSetting
     * down the insert path.
     */
    private boolean hasSetting(String name, long deviceId) {
        // An empty code returns true here. updateSetting never reaches this check with an empty
        // code, because it returns false for empty names first.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String[] columns = {
                "VALUE",
            };
            String searchQuery = "CODE = ? AND DEVICE_ID = ?";
            String[] params = new String[]{
                name,
                String.valueOf(deviceId)
            };

            // Only row presence matters; the selected VALUE column is never read.
            try (Cursor cursor = database.query(SETTINGS_TABLE_NAME, columns, searchQuery, params, null, null, null)) {
                if (cursor == null) {
                    return false;
                }
                while (cursor.moveToNext()) {
                    //if row exists, then return true
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            Log.e("SQLiteDatabaseManager", "Unexpected error occurred...", ex);
            return false;
        }
    }

}
