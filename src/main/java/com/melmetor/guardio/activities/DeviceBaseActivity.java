/*
 * Base for device screens that keeps three records of the selected device in step: the shared
 * currentRecipient, the name held by the settings store, and AppConfig.ownerNumber. The device
 * popup is the usual way to change the selection. When the popup closes, the recipient's name is
 * stored, the refresh spinner state is cleared, loadSelectedDevice resolves and syncs the device,
 * and the subclass's refreshDeviceState redraws the screen. The selectOneOf helpers build rows of
 * option views in which the light-gray view is the current value and carries no listener. Each
 * dark view gets a listener built from the other views and the option values, so a tap can move
 * the highlight. isHighlighted reads that light-gray convention back, and isRecent supplies the
 * ten-minute freshness test used by subclasses.
 */
package com.melmetor.guardio.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import lib.shared.core.config.AppConfig;
import lib.shared.core.model.Device;

import com.melmetor.guardio.R;
import com.melmetor.guardio.controls.CustomScrollView;
import com.melmetor.guardio.helpers.MainMenuAdapter;
import com.melmetor.guardio.helpers.listeners.HighlightClickListener;
import com.melmetor.guardio.helpers.listeners.ScrollGuardClickListener;
import com.melmetor.guardio.helpers.listeners.ToggleClickListener;

import java.util.Date;
import java.util.List;

public abstract class DeviceBaseActivity extends BaseActivity {

    /**
     * With no current recipient, AppConfig.ownerNumber keeps its previous value.
     */
    protected void syncSelectedDevice() {
        if (currentRecipient != null) {
            // Code that reads AppConfig.ownerNumber sees the number of the device picked here, so
            // this should run after any change to currentRecipient.
            AppConfig.ownerNumber = currentRecipient.getDeviceNumber();
        }
    }

    /**
     * A missing view is ignored; otherwise the literal text "ERROR" replaces whatever the field
     * showed.
     */
    protected void setErrorText(int id) {
        TextView text = findViewById(id);
        if (text == null) {
            return;
        }

        text.setText("ERROR");
    }

    protected void showDevicePopup(List<String> data) {
        Dialog popup;
        // A null list and an empty list give the same toast, and no dialog is built.
        if (data == null) {
            showToast(getString(R.string.no_devices_to_show));
            return;
        } else if (data.isEmpty()) {
            showToast(getString(R.string.no_devices_to_show));
            return;
        }
        // A new dialog is created on each call, so the listener below is attached to this popup
        // only.
        popup = new Dialog(DeviceBaseActivity.this);
        popup.setContentView(R.layout.devices_popup);

        ListView list = popup.findViewById(R.id.lvDevices);
        // The adapter receives the popup and the recipient store; the dismiss listener acts on
        // whatever currentRecipient holds when the dialog closes.
        list.setAdapter(new MainMenuAdapter(this, R.layout.single_row_main_menu, data, getRecipientStore(), popup));

        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the dialog closes with no recipient, nothing is stored and no refresh
                // happens.
                if (currentRecipient != null) {
                    // clearSmsQueue runs only when the stored name differs from the recipient's
                    // name. It must come before setUsername, because afterwards the two always
                    // match.
                    if (!TextUtils.equals(getSettingsStore().getUsername(), currentRecipient.getName())) {
                        clearSmsQueue();
                    }
                    getSettingsStore().setUsername(currentRecipient.getName());
                    // The refresh spinner flags are cleared on every dismissal with a recipient,
                    // even when the same device was picked again.
                    getSettingsStore().setRefreshMainSpinning(false);
                    getSettingsStore().setRefreshSystemSpinning(false);
                    getSettingsStore().setRefreshSettingsSpinning(false);
                    // This runs after the three flags are cleared, so the stored state and the
                    // visible animation agree.
                    clearRefreshAnimation();
                    // The selected name is already stored, so the reload and the subclass refresh
                    // see the new choice.
                    loadSelectedDevice();
                    // This runs last, after the device is loaded and ownerNumber is synced.
                    refreshDeviceState();
                }
            }
        });

        // show() returns at once; all follow-up work happens in the dismiss listener.
        popup.show();
    }

    protected abstract void refreshDeviceState();

    /**
     * Values are equal when their formatted text is equal, so differences below the format's
     * precision are ignored; for example, with two decimals, 1.004 and 1.001 both become "1.00".
     */
    protected boolean isSameFormattedValue(double left, double right) {
        String value1 = AppConfig.numberFormat.format(left);
        String value2 = AppConfig.numberFormat.format(right);
        return value1.equals(value2);
    }

    protected boolean isSameIndex(int left, int right) {
        return left == right;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // openCategoryIfEmpty runs after the platform setup in super.onCreate, each time any
        // subclass is created.
        super.onCreate(savedInstanceState);
        openCategoryIfEmpty();
    }

    protected void setSendButtonStyle(View sendButtonView) {
        // The cast requires an ImageButton; any other view throws ClassCastException.
        ImageButton sendButton = (ImageButton) sendButtonView;
        sendButton.setImageResource(R.drawable.send);
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorLightRed));
    }

    /**
     * Returns null when no device name is stored; otherwise whatever the recipient store returns
     * for that name.
     */
    protected Device findSelectedDevice() {
        String name = getSettingsStore().getUsername();
        // A null or empty stored name returns null without asking the recipient store.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        return getRecipientStore().findDeviceByName(name);
    }

    // Highlights the option matching the value; the other options get listeners that select them.
    protected void selectOneOfFour(View firstParameterTextView,
                                   View secondParameterTextView,
                                   View thirdParameterTextView,
                                   View fourthParameterTextView,
                                   int parameterValue,
                                   int valueForLimit1, int valueForLimit2, int valueForLimit3, int valueForLimit4,
                                   View sendButtonObject,
                                   View.OnClickListener clickListener) {
        // Branches are tested in order, so if two limit values are equal, the earlier view takes
        // the highlight. Each listener gets the other three views in their usual order, the send
        // button, its own view's value, then the other values in the same order.
        if (parameterValue == valueForLimit1) {
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            thirdParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            fourthParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            secondParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit2, valueForLimit1, valueForLimit3, valueForLimit4, this, clickListener));
            thirdParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit3, valueForLimit1, valueForLimit2, valueForLimit4, this, clickListener));
            fourthParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, thirdParameterTextView, sendButtonObject, valueForLimit4, valueForLimit1, valueForLimit2, valueForLimit3, this, clickListener));
            // With no listener on the selected view, tapping the current value again does nothing.
            firstParameterTextView.setOnClickListener(null);
        } else if (parameterValue == valueForLimit2) {
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            thirdParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            fourthParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            thirdParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit3, valueForLimit1, valueForLimit2, valueForLimit4, this, clickListener));
            firstParameterTextView.setOnClickListener(new HighlightClickListener(secondParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit1, valueForLimit2, valueForLimit3, valueForLimit4, this, clickListener));
            fourthParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, thirdParameterTextView, sendButtonObject, valueForLimit4, valueForLimit1, valueForLimit2, valueForLimit3, this, clickListener));
            secondParameterTextView.setOnClickListener(null);
        } else if (parameterValue == valueForLimit3) {
            thirdParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            fourthParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            secondParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit2, valueForLimit1, valueForLimit3, valueForLimit4, this, clickListener));
            firstParameterTextView.setOnClickListener(new HighlightClickListener(secondParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit1, valueForLimit2, valueForLimit3, valueForLimit4, this, clickListener));
            fourthParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, thirdParameterTextView, sendButtonObject, valueForLimit4, valueForLimit1, valueForLimit2, valueForLimit3, this, clickListener));
            thirdParameterTextView.setOnClickListener(null);
        } else if (parameterValue == valueForLimit4) {
            fourthParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            thirdParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            secondParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit2, valueForLimit1, valueForLimit3, valueForLimit4, this, clickListener));
            firstParameterTextView.setOnClickListener(new HighlightClickListener(secondParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit1, valueForLimit2, valueForLimit3, valueForLimit4, this, clickListener));
            thirdParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit3, valueForLimit1, valueForLimit2, valueForLimit4, this, clickListener));
            fourthParameterTextView.setOnClickListener(null);
        } else {
            // No limit value matches, so all four views stay dark and each gets a listener that
            // can select it.
            fourthParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            thirdParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            secondParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit2, valueForLimit1, valueForLimit3, valueForLimit4, this, clickListener));
            firstParameterTextView.setOnClickListener(new HighlightClickListener(secondParameterTextView, thirdParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit1, valueForLimit2, valueForLimit3, valueForLimit4, this, clickListener));
            thirdParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, fourthParameterTextView, sendButtonObject, valueForLimit3, valueForLimit1, valueForLimit2, valueForLimit4, this, clickListener));
            fourthParameterTextView.setOnClickListener(new HighlightClickListener(firstParameterTextView, secondParameterTextView, thirdParameterTextView, sendButtonObject, valueForLimit4, valueForLimit1, valueForLimit2, valueForLimit3, this, clickListener));
        }
    }

    // Same as selectOneOfFour for three options, with a scroll view handed to the listeners.
    protected void selectOneOfThree(View firstParameterTextView,
                                    View secondParameterTextView,
                                    View sendButtonObject,
                                    int parameterValue,
                                    int valueForLimit1, int valueForLimit2,
                                    int valueForLimit3, View additionalViewToHide,
                                    CustomScrollView scrollView,
                                    View.OnClickListener clickListener) {
        // The view passed as sendButtonObject acts as the third option here: it is colored and
        // wired like the other two. Each listener gets the other two views, additionalViewToHide,
        // its own value, the other two values, the activity and the scroll view.
        if (parameterValue == valueForLimit1) {

            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            sendButtonObject.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            secondParameterTextView.setOnClickListener(new ScrollGuardClickListener(firstParameterTextView, sendButtonObject, additionalViewToHide, valueForLimit2, valueForLimit1, valueForLimit3, this, scrollView, clickListener));
            sendButtonObject.setOnClickListener(new ScrollGuardClickListener(firstParameterTextView, secondParameterTextView, additionalViewToHide, valueForLimit3, valueForLimit1, valueForLimit2, this, scrollView, clickListener));
            // The highlighted first view loses its listener; the other two can still be tapped.
            firstParameterTextView.setOnClickListener(null);
        } else if (parameterValue == valueForLimit2) {

            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            sendButtonObject.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            sendButtonObject.setOnClickListener(new ScrollGuardClickListener(firstParameterTextView, secondParameterTextView, additionalViewToHide, valueForLimit3, valueForLimit1, valueForLimit2, this, scrollView, clickListener));
            firstParameterTextView.setOnClickListener(new ScrollGuardClickListener(secondParameterTextView, sendButtonObject, additionalViewToHide, valueForLimit1, valueForLimit2, valueForLimit3, this, scrollView, clickListener));
            secondParameterTextView.setOnClickListener(null);
        } else if (parameterValue == valueForLimit3) {

            // The third option is highlighted on the sendButtonObject view itself.
            sendButtonObject.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            secondParameterTextView.setOnClickListener(new ScrollGuardClickListener(firstParameterTextView, sendButtonObject, additionalViewToHide, valueForLimit2, valueForLimit1, valueForLimit3, this, scrollView, clickListener));
            firstParameterTextView.setOnClickListener(new ScrollGuardClickListener(secondParameterTextView, sendButtonObject, additionalViewToHide, valueForLimit1, valueForLimit2, valueForLimit3, this, scrollView, clickListener));
            sendButtonObject.setOnClickListener(null);
        } else {
            // No value matches: all three views are dark and each one is tappable.
            sendButtonObject.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            secondParameterTextView.setOnClickListener(new ScrollGuardClickListener(firstParameterTextView, sendButtonObject, additionalViewToHide, valueForLimit2, valueForLimit1, valueForLimit3, this, scrollView, clickListener));
            firstParameterTextView.setOnClickListener(new ScrollGuardClickListener(secondParameterTextView, sendButtonObject, additionalViewToHide, valueForLimit1, valueForLimit2, valueForLimit3, this, scrollView, clickListener));
            sendButtonObject.setOnClickListener(new ScrollGuardClickListener(firstParameterTextView, secondParameterTextView, additionalViewToHide, valueForLimit3, valueForLimit1, valueForLimit2, this, scrollView, clickListener));

        }
    }

    // Same as selectOneOfFour for two options.
    protected void selectOneOfTwo(View firstParameterTextView,
                                  View secondParameterTextView,
                                  int parameterValue,
                                  int valueForLimit1, int valueForLimit2,
                                  View sendButtonObject,
                                  View.OnClickListener clickListener) {
        // Each ToggleClickListener gets only the other view, the send button and the tapped view's
        // own value; for example, the second view's listener carries valueForLimit2.
        if (parameterValue == valueForLimit1) {
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            secondParameterTextView.setOnClickListener(new ToggleClickListener(firstParameterTextView, sendButtonObject, valueForLimit2, this, clickListener));
            firstParameterTextView.setOnClickListener(null);
        } else if (parameterValue == valueForLimit2) {
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));

            firstParameterTextView.setOnClickListener(new ToggleClickListener(secondParameterTextView, sendButtonObject, valueForLimit1, this, clickListener));
            secondParameterTextView.setOnClickListener(null);
        } else {
            // No value matches: both views are dark and both get listeners.
            firstParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
            secondParameterTextView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));

            firstParameterTextView.setOnClickListener(new ToggleClickListener(secondParameterTextView, sendButtonObject, valueForLimit1, this, clickListener));
            secondParameterTextView.setOnClickListener(new ToggleClickListener(firstParameterTextView, sendButtonObject, valueForLimit2, this, clickListener));
        }

    }

    /**
     * The stored name is looked up only when no recipient is held, so an existing currentRecipient
     * is kept even if the stored name is another device's. AppConfig is synced either way.
     */
    protected void loadSelectedDevice() {
        if (currentRecipient == null) {
            currentRecipient = findSelectedDevice();
        }

        // This runs even when the lookup returned null, in which case syncSelectedDevice leaves
        // ownerNumber unchanged.
        syncSelectedDevice();
    }

    protected boolean isRecent(Date lastSeen) {
        // A missing timestamp never counts as recent.
        if (lastSeen == null) {
            return false;
        }

        Date now = new Date();
        long delta = now.getTime() - lastSeen.getTime();

        // The window is 10 × 60 × 1000 = 600000 ms, with the limit included, so a timestamp
        // exactly ten minutes old is still recent. A timestamp in the future gives a negative
        // delta and also counts as recent.
        return delta <= 10 * 60 * 1000;
    }

    /**
     * options holds view ids, and check indexes into it; an index at or past the end returns
     * false, and check must not be negative.
     */
    protected boolean isHighlighted(int[] options, int check) {
        int count = options.length;
        if (check >= count) {
            return false;
        }

        // The background must be a ColorDrawable, as setBackgroundColor in the selectOneOf helpers
        // leaves it; light gray is the color those helpers use for the selected option.
        ColorDrawable drawable = (ColorDrawable) findViewById(options[check]).getBackground();
        return drawable.getColor() == getResources().getColor(R.color.colorLightGray);
    }

    protected void setYellowLightStyle(View touchButton) {
        // The cast requires an ImageButton; unlike setGreenLight, this keeps the button's click
        // listener.
        ImageButton button = (ImageButton) touchButton;
        button.setImageResource(R.drawable.yellow_light);
        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
    }


}
