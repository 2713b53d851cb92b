/*
 * Splash screen that shows its layout and, after a fixed delay, opens MainActivity when the
 * settings store's remember flag is set and CategoryActivity otherwise. The delayed step is posted
 * on a handler that onDestroy cancels.
 */
package com.melmetor.guardio.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.melmetor.guardio.R;

public class LoaderActivity extends BaseActivity {
    private final Handler handler = new Handler();

    private void bindLoader() {
        LinearLayout loadingLayout =
                (LinearLayout) findViewById(R.id.llLoader);
    }

    private void openNextScreen() {
        // Waits 4000 ms (4 s) before deciding where to go. The handler posts to the looper of the
        // thread running onCreate; onDestroy removes the wait, so a rotated splash opens the next
        // screen once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Class<?> destination;

                // CategoryActivity sets remember whenever a device is added or edited, so once a
                // device has been set up, later launches skip the device list.
                if (getSettingsStore().isRemember()) {
                    destination = MainActivity.class;
                } else {
                    destination = CategoryActivity.class;
                }

                openActivity(destination);
            }
        }, 4000);
    }

    @Override
    protected int getCategoryIcon() {
        return 0;
    }

    @Override
    protected int getMainIcon() {
        return 0;
    }

    @Override
    protected int getSettingsIcon() {
        return 0;
    }

    @Override
    protected int getSystemIcon() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loader;
    }

    @Override
    protected int getLayoutContainerId() {
        return 0;
    }

    @Override
    protected String getRefreshType() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindLoader();
        openNextScreen();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message of this handler, including the
        // delayed screen change.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
