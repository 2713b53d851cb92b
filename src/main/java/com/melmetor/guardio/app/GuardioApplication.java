package com.melmetor.guardio.app;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.melmetor.guardio.service.SMSService;

public class GuardioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts SMSService whenever the app process is created, before any activity opens. It is
        // started as a foreground service, since the process may be created in the background (for
        // a device reply) and the service shows its ongoing notification at once.
        if(getApplicationContext() != null) {
            ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), SMSService.class));
        }
    }
}
