/*
 * Persists app-wide UI state in one private SharedPreferences file: a pause flag, username,
 * language, a remember flag, and for each refresh area a spinning flag paired with a start time.
 * Plain values are read with fixed defaults, and each setter writes through the single shared
 * editor and commits before returning. Start times are Calendar objects stored as Gson JSON
 * strings under their own keys, written only when non-null and read back as null when missing or
 * unreadable. A flag and its start time are separate keys, so callers set each one themselves.
 */
package com.melmetor.guardio.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import lib.shared.core.config.AppConfig;

import java.util.Calendar;

public class SettingsStore {
    private static String TAG = "SettingsStore";

    private int count = 0;
    private Context context;
    /**
     * The editor is created once and shared by every setter; because each setter commits right
     * after its put, no change stays pending between calls.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SettingsStore(Context context) {
        this.context = context;
        // The file name is fixed, so every SettingsStore instance reads and writes the same
        // preferences.
        prefs = context.getSharedPreferences("guardio.SettingsActivity", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Returns null for an empty key, a missing or empty stored string, or JSON that Gson cannot
     * turn into a Calendar; a parse failure is logged, not thrown.
     */
    private Calendar parseCalendar(String key) {
        Calendar calendar = null;

        try {
            if (TextUtils.isEmpty(key)) return calendar;

            Gson gson = new Gson();
            // An absent key reads as an empty string, which the next check turns into a null
            // result.
            String data = prefs.getString(key, "");

            if (TextUtils.isEmpty(data)) return calendar;
            // Gson rebuilds the Calendar from the JSON written by putCalendar; JSON that doesn't
            // fit throws into the catch and leaves calendar null.
            calendar = gson.fromJson(data, Calendar.class);
        } catch (Exception ex) {
            Log.e(TAG, "Unexpected error occurred...", ex);
        }

        return calendar;
    }

    /**
     * Silently skips a null calendar or an empty key; otherwise the Calendar is turned into Gson
     * JSON and committed.
     */
    private void putCalendar(Calendar calendar, String key) {
        if (calendar == null) return;
        if (TextUtils.isEmpty(key)) return;

        Gson gson = new Gson();
        String data = gson.toJson(calendar);
        editor.putString(key, data);
        // commit writes synchronously, so the calling thread waits for the disk write before this
        // returns.
        editor.commit();
    }

    /**
     * Unset values read as defaults: flags as false, the language as "en" and the username as an
     * empty string.
     */
    public boolean isAppPaused() {
        return prefs.getBoolean("appPaused", false);
    }

    public String getUsername()
    {
        return prefs.getString(AppConfig.KEY_USERNAME, "");
    }

    public String getLanguage() {
        return prefs.getString("language", "en");
    }

    public boolean isMainRefreshed() {
        return prefs.getBoolean("mainRefreshed", false);
    }

    public boolean isOrientationChanged() {
        return prefs.getBoolean("orientationChanged", false);
    }

    public boolean isRefreshMainSpinning() {
        return prefs.getBoolean("refreshMainSpinning", false);
    }

    /**
     * Returns null until setRefreshMainSpinningFrom has stored a time, or when the stored JSON
     * cannot be parsed.
     */
    public Calendar getRefreshMainSpinningFrom() {
        return parseCalendar("refreshMainSpinningFrom");
    }

    /**
     * Each refresh area below has a boolean read by its isXSpinning getter and a start time read
     * by getXSpinningFrom under the same key with "From" appended.
     */
    public boolean isRefreshSettingsAdvancedFirstSpinning() {
        return prefs.getBoolean("refreshSettingsAdvancedFirstSpinning", false);
    }

    public Calendar getRefreshSettingsAdvancedFirstSpinningFrom() {
        return parseCalendar("refreshSettingsAdvancedFirstSpinningFrom");
    }

    public boolean isRefreshSettingsAdvancedSecondSpinning() {
        return prefs.getBoolean("refreshSettingsAdvancedSecondSpinning", false);
    }

    public Calendar getRefreshSettingsAdvancedSecondSpinningFrom() {
        return parseCalendar("refreshSettingsAdvancedSecondSpinningFrom");
    }

    public boolean isRefreshSettingsAdvancedThirdSpinning() {
        return prefs.getBoolean("refreshSettingsAdvancedThirdSpinning", false);
    }

    public Calendar getRefreshSettingsAdvancedThirdSpinningFrom() {
        return parseCalendar("refreshSettingsAdvancedThirdSpinningFrom");
    }

    public boolean isRefreshSettingsSpinning() {
        return prefs.getBoolean("refreshSettingsSpinning", false);
    }

    public Calendar getRefreshSettingsSpinningFrom() {
        return parseCalendar("refreshSettingsSpinningFrom");
    }

    public boolean isRefreshSystemAdvancedSpinning() {
        return prefs.getBoolean("refreshSystemAdvancedSpinning", false);
    }

    public Calendar getRefreshSystemAdvancedSpinningFrom() {
        return parseCalendar("refreshSystemAdvancedSpinningFrom");
    }

    public boolean isRefreshSystemSpinning() {
        return prefs.getBoolean("refreshSystemSpinning", false);
    }

    public Calendar getRefreshSystemSpinningFrom() {
        return parseCalendar("refreshSystemSpinningFrom");
    }

    public boolean isRemember() {
        return prefs.getBoolean("remember", false);
    }

    /**
     * Each setter from here on writes one key and commits at once, so the value is on disk before
     * the call returns.
     */
    public void setAppPaused(boolean appPaused) {
        editor.putBoolean("appPaused", appPaused);
        editor.commit();
    }

    public void setUsername(String username) {
        editor.putString(AppConfig.KEY_USERNAME, username);
        editor.commit();
    }

    public void setLanguage(String language) {
        editor.putString("language", language);
        editor.commit();
    }

    public void setMainRefreshed(boolean mainRefreshed) {
        editor.putBoolean("mainRefreshed", mainRefreshed);
        editor.commit();
    }

    public void setOrientationChanged(boolean orientationChanged) {
        editor.putBoolean("orientationChanged", orientationChanged);
        editor.commit();
    }

    /**
     * Setting a spinning flag leaves its start time untouched; callers store that separately with
     * the matching From setter.
     */
    public void setRefreshMainSpinning(boolean refreshMainSpinning) {
        editor.putBoolean("refreshMainSpinning", refreshMainSpinning);
        editor.commit();
    }

    /**
     * A null argument returns before anything is written, so the previous start time stays in
     * place instead of being cleared.
     */
    public void setRefreshMainSpinningFrom(Calendar calendar) {
        if (calendar == null) return;
        putCalendar(calendar, "refreshMainSpinningFrom");
    }

    public void setRefreshSettingsAdvancedFirstSpinning(boolean refreshSettingsAdvancedFirstSpinning) {
        editor.putBoolean("refreshSettingsAdvancedFirstSpinning", refreshSettingsAdvancedFirstSpinning);
        editor.commit();
    }

    public void setRefreshSettingsAdvancedFirstSpinningFrom(Calendar calendar) {
        if (calendar == null) return;
        putCalendar(calendar, "refreshSettingsAdvancedFirstSpinningFrom");
    }

    public void setRefreshSettingsAdvancedSecondSpinning(boolean refreshSettingsAdvancedSecondSpinning) {
        editor.putBoolean("refreshSettingsAdvancedSecondSpinning", refreshSettingsAdvancedSecondSpinning);
        editor.commit();
    }

    public void setRefreshSettingsAdvancedSecondSpinningFrom(Calendar calendar) {
        if (calendar == null) return;
        putCalendar(calendar, "refreshSettingsAdvancedSecondSpinningFrom");
    }

    public void setRefreshSettingsAdvancedThirdSpinning(boolean refreshSettingsAdvancedThirdSpinning) {
        editor.putBoolean("refreshSettingsAdvancedThirdSpinning", refreshSettingsAdvancedThirdSpinning);
        editor.commit();
    }

    public void setRefreshSettingsAdvancedThirdSpinningFrom(Calendar calendar) {
        if (calendar == null) return;
        putCalendar(calendar, "refreshSettingsAdvancedThirdSpinningFrom");
    }

    public void setRefreshSettingsSpinning(boolean refreshSettingsSpinning) {
        editor.putBoolean("refreshSettingsSpinning", refreshSettingsSpinning);
        editor.commit();
    }

    public void setRefreshSettingsSpinningFrom(Calendar calendar) {
        if (calendar == null) return;
        putCalendar(calendar, "refreshSettingsSpinningFrom");
    }

    public void setRefreshSystemAdvancedSpinning(boolean refreshSystemAdvancedSpinning) {
        editor.putBoolean("refreshSystemAdvancedSpinning", refreshSystemAdvancedSpinning);
        editor.commit();
    }

    public void setRefreshSystemAdvancedSpinningFrom(Calendar calendar) {
        if (calendar == null) return;
        putCalendar(calendar, "refreshSystemAdvancedSpinningFrom");
    }

    public void setRefreshSystemSpinning(boolean refreshSystemSpinning) {
        editor.putBoolean("refreshSystemSpinning", refreshSystemSpinning);
        editor.commit();
    }

    public void setRefreshSystemSpinningFrom(Calendar calendar) {
        if (calendar == null) return;
        putCalendar(calendar, "refreshSystemSpinningFrom");
    }

    public void setRemember(Boolean remember) {
        editor.putBoolean("remember", remember);
        editor.commit();
    }
}
