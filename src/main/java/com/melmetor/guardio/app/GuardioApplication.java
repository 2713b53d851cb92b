package com.melmetor.guardio.app;

import android.app.Application;
import android.content.Intent;

import com.melmetor.guardio.service.SMSService;

public class GuardioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts SMSService whenever the app process is created, before any activity opens.
        if(getApplicationContext() != null) {
            startService(new Intent(getApplicationContext(), SMSService.class));
        }
    }
}
