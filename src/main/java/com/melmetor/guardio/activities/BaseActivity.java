/*
 * Hosts the shared setup for every screen that extends it: applies the saved language, inflates
 * the subclass layout, asks for SMS permissions and wires the bottom navigation buttons. The
 * subclass supplies icons, layout ids and a refresh command through abstract getters. A long press
 * on the refresh button sends that command to the static current recipient by SMS, records a
 * spinning flag and start time in SettingsStore, and starts a looping animation. Sent and
 * delivered SMS results come back through two PendingIntents whose actions match two receivers
 * registered in onResume and unregistered in onPause, so those two calls must stay paired.
 */
package com.melmetor.guardio.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.widget.ImageButton;
import androidx.core.content.ContextCompat;

import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.BroadcastHelper;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;
import com.melmetor.guardio.helpers.SettingsStore;
import com.melmetor.guardio.helpers.SmsSender;

import lib.shared.core.model.Device;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * These two action strings are shared by the PendingIntents and the receiver filters, so
     * changing one side alone stops the toasts.
     */
    private static String sentAction = "SMS_HELPER_SENT_INTENT";
    private static String deliveredAction = "SMS_HELPER_DELIVERED_INTENT";
    private static String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so every activity instance reads the same device; the refresh long press and
     * subclasses take its number, PIN and stored contacts from here.
     */
    public static Device currentRecipient;

    /**
     * Created lazily by getRecipientStore and closed in onDestroy only if it was created.
     */
    private DeviceDatabaseHelper recipientStore;
    private SettingsStore settingsStore;
    private PendingIntent sentIntent;
    private PendingIntent deliveredIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The saved language is applied first, so the layout's texts inflate in it.
        applyLocale();

        setContentView(getLayoutId());

        requestSmsPermissions();

        setupNavigation();

        // Paired with onPause, which sets the flag back to true.
        getSettingsStore().setAppPaused(false);
    }

    private void requestSmsPermissions() {
        // Runtime permission checks exist only from API 23; below that the manifest grant applies
        // and nothing is asked. Each missing permission is requested on its own with request code
        // 1.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 1);
            }
            if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 1);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }

    private void setupNavigation(){

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null){
            // Clears the title and navigation icon before installing the toolbar as the action
            // bar, so neither is shown on it.
            toolbar.setTitle("");
            toolbar.setNavigationIcon(null);
            setSupportActionBar(toolbar);
        }

        // The remaining navigation buttons are only wired when the main button exists.
        View mainButton = findViewById(R.id.main);
        if (mainButton != null){
            try {
                // A value of 0 keeps the icon from the layout; the cast throws if the view is not
                // an ImageButton, and the catch logs it so the remaining buttons are still wired.
                if (getMainIcon() > 0) {
                    ((ImageButton) mainButton).setImageResource(getMainIcon());
                }
                // openActivity ignores the target when it is the current screen, so tapping the
                // active section does nothing.
                mainButton.setOnClickListener(v -> openActivity(MainActivity.class));
            }catch (Exception e){
                Log.e(TAG, "Unexpected error occurred...", e);
            }

            View systemButton = findViewById(R.id.system);
            if (systemButton != null){
                try {
                    if (getSystemIcon() > 0) {
                        ((ImageButton) systemButton).setImageResource(getSystemIcon());
                    }
                    systemButton.setOnClickListener(v -> openActivity(SystemActivity.class));
                }catch (Exception e){
                    Log.e(TAG, "Unexpected error occurred...", e);
                }
            }

            View settingsButton = findViewById(R.id.settings);
            if (settingsButton != null){
                try {
                    if (getSettingsIcon() > 0) {
                        ((ImageButton) settingsButton).setImageResource(getSettingsIcon());
                    }
                    settingsButton.setOnClickListener(v -> openActivity(SettingsActivity.class));
                }catch (Exception e){
                    Log.e(TAG, "Unexpected error occurred...", e);
                }
            }

            View categoryButton = findViewById(R.id.category);
            if (categoryButton != null){
                try {
                    if (getCategoryIcon() > 0) {
                        ((ImageButton) categoryButton).setImageResource(getCategoryIcon());
                    }
                    categoryButton.setOnClickListener(v -> openActivity(CategoryActivity.class));
                }catch (Exception e){
                    Log.e(TAG, "Unexpected error occurred...", e);
                }
            }

            View refreshButton = findViewById(R.id.refresh);
            if (refreshButton != null){
                // Long press only; returning true consumes the event so no normal click follows.
                refreshButton.setOnLongClickListener(v -> {

                    String command = getRefreshType();
                    // With a null command no SMS is sent and no flag is stored, but the animation
                    // below still starts.
                    if (command != null) {
                        SmsSender.getInstance().sendSmsWithNotice(currentRecipient.getDeviceNumber(), command, v.getContext(), currentRecipient.getPin(), getSentIntent(), getDeliveredIntent());
                        View currentProgress = null;
                        // Each known command marks its own screen as refreshing with the current
                        // time, which onResume later compares through isStale. An unknown command
                        // is still sent but sets no flag and hides no bar.
                        if(command.equals("csi")){
                            currentProgress = findViewById(R.id.refresh_bar_main);
                            getSettingsStore().setRefreshMainSpinning(true);
                            getSettingsStore().setRefreshMainSpinningFrom(Calendar.getInstance());
                        }
                        if(command.equals("css")){
                            currentProgress = findViewById(R.id.refresh_bar_system);
                            getSettingsStore().setRefreshSystemSpinning(true);
                            getSettingsStore().setRefreshSystemSpinningFrom(Calendar.getInstance());
                        }
                        if(command.equals("csu")){
                            currentProgress = findViewById(R.id.refresh_bar_settings);
                            getSettingsStore().setRefreshSettingsSpinning(true);
                            getSettingsStore().setRefreshSettingsSpinningFrom(Calendar.getInstance());
                        }
                        if(command.equals("csa")){
                            currentProgress = findViewById(R.id.refresh_bar_system);
                            getSettingsStore().setRefreshSystemAdvancedSpinning(true);
                            getSettingsStore().setRefreshSystemAdvancedSpinningFrom(Calendar.getInstance());
                        }
                        // This command covers all three advanced settings parts, so it sets three
                        // flags and three start times at once.
                        if(command.equals("ccu")){
                            currentProgress = findViewById(R.id.refresh_bar_settings);
                            getSettingsStore().setRefreshSettingsAdvancedFirstSpinning(true);
                            getSettingsStore().setRefreshSettingsAdvancedSecondSpinning(true);
                            getSettingsStore().setRefreshSettingsAdvancedThirdSpinning(true);
                            getSettingsStore().setRefreshSettingsAdvancedFirstSpinningFrom(Calendar.getInstance());
                            getSettingsStore().setRefreshSettingsAdvancedSecondSpinningFrom(Calendar.getInstance());
                            getSettingsStore().setRefreshSettingsAdvancedThirdSpinningFrom(Calendar.getInstance());
                        }

                        // Hides the progress bar of the matching section while the refresh is
                        // pending.
                        if (currentProgress != null) {
                            currentProgress.setVisibility(View.GONE);
                        }
                    }
                    startRefreshAnimation();
                    return true;
                });
            }
        }
    }

    protected void sendCommand(String phoneNumber, String command, String pin){
        BroadcastHelper.sendDataBroadcast(phoneNumber, command, pin, this);
    }

    protected void sendCommandWithFlag(String phoneNumber, String command, boolean urgent, String pin){
        BroadcastHelper.sendDataBroadcastWithFlag(phoneNumber, command, urgent, pin, this);
    }

    /**
     * Null and empty lists both count as having no devices.
     */
    protected boolean hasNoRecipients(){
        java.util.List<Device> list = getRecipientStore().getAllDevices();
        if(list == null){
            return true;
        }
        return list.isEmpty();
    }

    protected abstract int getMainIcon();

    protected abstract int getSystemIcon();

    protected abstract int getSettingsIcon();

    protected abstract int getCategoryIcon();

    protected abstract int getLayoutId();

    protected void clearSmsQueue(){
        BroadcastHelper.sendRefreshBroadcast(this);
    }

    /**
     * Its view is read as a LinearLayout in onConfigurationChanged to swap the background.
     */
    protected abstract int getLayoutContainerId();

    /**
     * Return null to make the refresh long press only animate.
     */
    protected abstract String getRefreshType();

    private void leaveToBackground() {
        // Runs the platform's default back handling instead of the dialog in onBackPressed.
        super.onBackPressed();
    }

    /**
     * Called only on API 24 and later; the annotation keeps lint from flagging the newer call.
     */
    @TargetApi(24)
    private void setLocaleApi24(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    private void setLocaleLegacy(Configuration config, Locale locale) {
        // Older platforms have only the public field to set the locale.
        config.locale = locale;
    }

    protected void clearRefreshAnimation(){
        // Requires the layout to contain the refresh view, as findViewById returns null otherwise.
        findViewById(R.id.refresh).clearAnimation();
    }

    protected SettingsStore getSettingsStore(){
        if (settingsStore == null){
            // Built on the application context, so the store does not hold this activity.
            settingsStore = new SettingsStore(this.getApplicationContext());
        }
        return settingsStore;
    }

    protected DeviceDatabaseHelper getRecipientStore(){
        if (recipientStore == null){
            recipientStore = new DeviceDatabaseHelper(this);
        }
        return recipientStore;
    }

    protected PendingIntent getDeliveredIntent(){
        if (deliveredIntent == null){
            // The pending intent is created once per activity and reused for every send. It is
            // identified by request code 0 and the action string that the receivers below filter
            // on. It is immutable, as Android 12 and later require a mutability flag.
            deliveredIntent = PendingIntent.getBroadcast(this, 0, new Intent(deliveredAction), PendingIntent.FLAG_IMMUTABLE);
        }
        return deliveredIntent;
    }

    protected PendingIntent getSentIntent(){
        if (sentIntent == null){
            // Same request code as the delivered intent, but the different action makes it a
            // distinct PendingIntent.
            sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(sentAction), PendingIntent.FLAG_IMMUTABLE);
        }
        return sentIntent;
    }

    protected Locale getLocale(){
        String language = getSettingsStore().getLanguage();
        // Builds a language-only locale from the stored code.
        return new Locale(language);
    }

    protected void applyLocale(){

        // Edits the base context's current configuration object in place and pushes it back below.
        // Only resources loaded afterwards use the new language, which is why onCreate calls this
        // before setContentView.
        final Configuration config = getBaseContext().getResources().getConfiguration();
        String language = getSettingsStore().getLanguage();

        Locale locale = new Locale(language);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            setLocaleApi24(config, locale);
        }
        else {
            setLocaleLegacy(config, locale);
        }

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    protected void openActivity(Class cls) {
        // Opening a different screen finishes this one, so only one screen of this hierarchy stays
        // on the back stack; the same class is ignored.
        if (getClass() != cls) {
            Intent myIntent = new Intent(this, cls);
            startActivity(myIntent);
            finish();
        }
    }

    public void openCategoryIfEmpty(){
        if(hasNoRecipients()){
            openActivity(CategoryActivity.class);
        }
    }

    protected void restartActivity(){
        // Starts a fresh instance of the concrete subclass and finishes this one, so onCreate
        // reruns with the current locale and layout.
        Intent intent = new Intent(this, getClass());
        startActivity(intent);
        finish();
    }

    // True when no timestamp is stored or it is older than 30 seconds.
    protected boolean isStale(Calendar calendar){
        if(calendar == null){
            return true;
        }
        // Example: a timestamp 45 seconds old gives 45000, above 30000, so it is stale; exactly
        // 30000 is not.
        long age = new Date().getTime() - calendar.getTime().getTime();
        return age > 30 * 1000;
    }

    /**
     * Empty hook; subclasses call it when their receiver gets fresh data.
     */
    protected void onDataRefreshed(){
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme);
        // Leave ends the whole process with System.exit, Background falls back to the default back
        // handling, and Cancel has no listener so it only closes the dialog.
        builder.setIcon(0)
                .setTitle(getString(R.string.leave_ask))
                .setPositiveButton(getString(R.string.leave), (dialog, which) -> System.exit(0))
                .setNeutralButton(getString(R.string.background), (dialog, which) -> leaveToBackground())
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Only closes the helper if getRecipientStore created it.
        if (recipientStore != null){
            recipientStore.close();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only for configuration changes that the activity handles itself instead of being
        // recreated.
        super.onConfigurationChanged(newConfig);

        applyLocale();

        try {
            // The loader screen is skipped; for others a missing or non-LinearLayout container
            // throws and is logged.
            if (getClass() != LoaderActivity.class) {
                LinearLayout layout = findViewById(getLayoutContainerId());
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layout.setBackgroundResource(R.drawable.background_l);
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layout.setBackgroundResource(R.drawable.background);
                }
            }
        } catch(Exception e){
            Log.e(TAG, "Unexpected error occurred...", e);
        }

        // Restarts in every case, so the new instance inflates its layout with the locale applied
        // above.
        restartActivity();
    }

    private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result codes not listed here show no toast.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    showToast(getString(R.string.sms_send_info));
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    showToast(getString(R.string.sms_send_failed_try_again));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    showToast(getString(R.string.sms_send_failed));
                    break;
            }
        }
    };

    private BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other delivery result is ignored.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    showToast(getString(R.string.sms_delivered));
                    break;
                case Activity.RESULT_CANCELED:
                    showToast(getString(R.string.sms_send_delivery_failed));
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so this relies on the
        // registration in onResume having run.
        getSettingsStore().setAppPaused(true);
        unregisterReceiver(sentReceiver);
        unregisterReceiver(deliveredReceiver);
    }

    protected void showToast(String message){
        // Null and empty messages are skipped.
        if (TextUtils.isEmpty(message)){
            return;
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // Not exported, so broadcasts from other apps are not delivered to these receivers.
        ContextCompat.registerReceiver(this, sentReceiver, new IntentFilter(sentAction), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, deliveredReceiver, new IntentFilter(deliveredAction), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    protected void startRefreshAnimation(){
        View refreshButton = findViewById(R.id.refresh);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.refresh_animation);
        // Repeats without end until clearRefreshAnimation is called.
        rotation.setRepeatCount(Animation.INFINITE);
        refreshButton.startAnimation(rotation);
    }

    protected void markSmsQueueIdle(){
        // This lets the SMS queue send again. clearSmsQueue drops the queued messages instead.
        BroadcastHelper.sendResetBroadcast(this);
    }
}
