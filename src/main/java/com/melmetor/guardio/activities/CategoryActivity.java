/*
 * Lists the stored devices as rows and lets the user add, edit and delete them through popup
 * dialogs. Each change is written to the recipient store, and then the list is rebuilt or trimmed.
 * Adding or editing a device makes it the current one: its number goes into AppConfig.ownerNumber,
 * its name becomes the settings username with remember set, and a PIN command is sent to it by
 * SMS. The dialog inputs and devicesList are shared fields reassigned per dialog or row. onCreate
 * binds the add button first, then builds the rows.
 */
package com.melmetor.guardio.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.shared.core.config.AppConfig;
import lib.shared.core.model.Device;
import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.SignalIcons;
import com.melmetor.guardio.helpers.SmsSender;

import java.util.List;

public class CategoryActivity extends BaseActivity {

    Button addButton;
    /**
     * Assigned only in addDeviceRow, so it stays null until at least one row has been built.
     */
    ViewGroup devicesList;
    /**
     * Reassigned each time an add or edit dialog opens; the accept handlers read these fields
     * rather than locals, so they refer to the most recently opened dialog.
     */
    EditText nameInput, numberInput, pinInput;
    ImageView cancelButton, deleteButton, acceptButton;
    /**
     * Used as the add dialog's initial name and number.
     */
    String defaultName, defaultNumber;
    TextView noDevicesWarning;
    /**
     * Snapshot of all stored devices, taken by refreshDevices.
     */
    List<Device> devices;

    /**
     * Sends the PIN command to the device's number, so pin 1234 gives the text spin1234, after
     * making that number the owner number. Returns without sending or changing anything when the
     * device is null or the PIN is empty. The fourth argument is the PIN held by the Device
     * object, while the message carries the pin argument.
     */
    private void connectDevice(Device device, String pin) {

        if (device == null || TextUtils.isEmpty(pin)) {
            return;
        }

        // PIN command sent to the device by SMS
        String pinMessage = "spin" + pin;

        AppConfig.ownerNumber = device.getDeviceNumber();

        SmsSender.getInstance().sendSmsWithNotice(
                device.getDeviceNumber(),
                pinMessage,
                this,
                device.getPin(),
                getSentIntent(),
                getDeliveredIntent()
        );
    }

    /**
     * Like connectDevice, but it targets currentRecipient, so callers must set currentRecipient
     * first; addDevice does this by re-reading the inserted row. Both PIN arguments must be
     * non-empty or nothing is sent.
     */
    private void connectDefaultDevice(String pin, String devicePin) {

        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(devicePin)) {
            return;
        }

        // PIN command sent to the device by SMS
        String pinMessage = "spin" + pin;

        AppConfig.ownerNumber = currentRecipient.getDeviceNumber();

        SmsSender.getInstance().sendSmsWithNotice(
                currentRecipient.getDeviceNumber(),
                pinMessage,
                this,
                devicePin,
                getSentIntent(),
                getDeliveredIntent()
        );
    }

    private void updateWarningVisibility(List<Device> devicesList) {
        if (devicesList == null || devicesList.isEmpty()) {
            noDevicesWarning.setVisibility(View.VISIBLE);
        } else {
            noDevicesWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the number, then the name, then the PIN, and shows a toast only for the first empty
     * one; an empty number and name together give only the number message.
     */
    private boolean validateDeviceInput(String number, String name, String pin) {

        if (TextUtils.isEmpty(number)) {
            showToast(getString(R.string.device_number_empty));
            return false;
        }

        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.device_name_empty));
            return false;
        }

        if (TextUtils.isEmpty(pin)) {
            showToast(getString(R.string.device_pin_empty));
            return false;
        }

        return true;
    }

    /**
     * A null or empty list always passes; otherwise the size must stay below AppConfig.maxDevices,
     * so with a limit of 3 a fourth device is refused once 3 are stored.
     */
    private boolean canAddDevice(List<Device> devicesList) {

        if (devicesList != null && !devicesList.isEmpty()) {
            if (devicesList.size() >= AppConfig.maxDevices) {
                showToast(getString(R.string.max_devices_warn));
                return false;
            }
        }

        return true;
    }

    /**
     * Inflates one row for the device and appends it without clearing the container, so callers
     * that rebuild the list remove all views first. The edit dialog opened from the row uses name,
     * formattedNumber and pin as they were when the row was built.
     */
    private void addDeviceRow(Device device) {

        devicesList = (ViewGroup) findViewById(R.id.list_devices);

        View singleRowView = LayoutInflater.from(this)
                .inflate(R.layout.sigle_row_device, devicesList, false);

        TextView tvDeviceName = (TextView) singleRowView.findViewById(R.id.sigle_row_device_name);
        TextView tvDeviceNumber = (TextView) singleRowView.findViewById(R.id.sigle_row_device_number);
        ImageView btnEdit = (ImageView) singleRowView.findViewById(R.id.btnEditNumber);

        String name = device.getName();
        String number = device.getDeviceNumber();
        // Only a leading plus triggers the strip, and replace then drops every plus sign, so
        // +48123456789 becomes 48123456789. Because the edit dialog is prefilled with this value,
        // accepting it unchanged stores the number without the plus.
        String formattedNumber = !TextUtils.isEmpty(number) && number.startsWith("+")
                ? number.replace("+", "")
                : number;

        String pin = device.getPin();

        tvDeviceNumber.setText(SignalIcons.formatNumber(formattedNumber));
        tvDeviceName.setText(name);

        btnEdit.setOnClickListener(__ -> {

            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_popup);

            cancelButton = (ImageView) dialog.findViewById(R.id.cancel_button);
            numberInput = (EditText) dialog.findViewById(R.id.edit_device_number_details);
            nameInput = (EditText) dialog.findViewById(R.id.edit_device_name_details);
            pinInput = (EditText) dialog.findViewById(R.id.edit_device_pin_details);

            deleteButton = (ImageView) dialog.findViewById(R.id.delete_button);

            // The edit and add layouts use the same ids; the delete button is shown here and
            // hidden in the add dialog.
            if (deleteButton != null) {
                deleteButton.setVisibility(View.VISIBLE);
            }

            acceptButton = (ImageView) dialog.findViewById(R.id.accept_button);

            nameInput.setText(name);
            numberInput.setText(formattedNumber);
            pinInput.setText(pin);

            acceptButton.setOnClickListener(v -> {

                String currentNumber = numberInput.getText().toString();
                String currentName = nameInput.getText().toString();
                String pinValue = pinInput.getText().toString();

                if (!validateDeviceInput(currentNumber, currentName, pinValue)) {
                    return;
                }

                // The in-memory Device is updated as well, so connectDevice below sends to the new
                // number.
                device.setName(nameInput.getText().toString());
                device.setDeviceNumber(numberInput.getText().toString());

                getRecipientStore().setDeviceName(
                        device,
                        nameInput.getText().toString()
                );

                getRecipientStore().setKeyDeviceNumber(
                        device,
                        numberInput.getText().toString()
                );

                // clearSmsQueue runs after the name and number are stored. The selection and
                // currentRecipient are then re-read through the new name, once the new PIN is
                // stored.
                clearSmsQueue();

                AppConfig.ownerNumber = device.getDeviceNumber();

                // The edited device becomes the remembered one; LoaderActivity reads this flag to
                // open MainActivity instead of this screen on the next launch.
                getSettingsStore().setUsername(nameInput.getText().toString());
                getSettingsStore().setRemember(true);

                // The PIN SMS goes out before setKeyPin stores the new PIN.
                connectDevice(device, pinInput.getText().toString());

                getRecipientStore().setKeyPin(
                        device,
                        pinInput.getText().toString()
                );

                currentRecipient =
                        getRecipientStore().findDeviceByName(getSettingsStore().getUsername());

                // Clears every row, because refreshDevices only appends.
                devicesList.removeAllViews();
                refreshDevices();

                dialog.dismiss();
            });

            deleteButton.setOnClickListener(v -> {

                // The lookup uses the name captured when this row was built.
                Device deviceToRemove =
                        getRecipientStore().findDeviceByName(name);

                getRecipientStore().deleteDevice((int) deviceToRemove.getId());

                // Only this row's view is removed; the other rows stay and the list is not
                // rebuilt.
                devicesList.removeView(singleRowView);

                List<Device> remainingDevices =
                        getRecipientStore().getAllDevices();

                // The username is blanked first, so it stays empty when no device is left.
                // Otherwise the first remaining device becomes current, and the username,
                // currentRecipient and owner number all switch to it.
                getSettingsStore().setUsername("");

                if (remainingDevices != null && !remainingDevices.isEmpty()) {

                    getSettingsStore().setUsername(remainingDevices.get(0).getName());

                    clearSmsQueue();

                    currentRecipient =
                            getRecipientStore().findDeviceByName(remainingDevices.get(0).getName());

                    AppConfig.ownerNumber = currentRecipient.getDeviceNumber();
                }

                updateWarningVisibility(remainingDevices);

                dialog.dismiss();
            });

            cancelButton.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        });

        devicesList.addView(singleRowView);
    }

    /**
     * Does nothing when the add button was not found. Each click re-reads the stored devices to
     * apply the limit before the dialog opens.
     */
    private void setupAddButton() {

        if (addButton == null) {
            return;
        }

        addButton.setOnClickListener(buttonView -> {

            List<Device> devices =
                    getRecipientStore().getAllDevices();

            if (!canAddDevice(devices)) {
                return;
            }

            Dialog dialog = new Dialog(this);

            dialog.setContentView(
                    R.layout.custom_popup_add
            );

            cancelButton = dialog.findViewById(
                    R.id.cancel_button
            );

            numberInput = dialog.findViewById(
                    R.id.edit_device_number_details
            );

            nameInput = dialog.findViewById(
                    R.id.edit_device_name_details
            );

            pinInput = dialog.findViewById(
                    R.id.edit_device_pin_details
            );

            // The PIN field starts at AppConfig.defaultPin, so the user can accept without typing
            // one.
            pinInput.setText(AppConfig.defaultPin);

            deleteButton = dialog.findViewById(
                    R.id.delete_button
            );

            if (deleteButton != null) {
                deleteButton.setVisibility(View.GONE);
            }

            acceptButton = dialog.findViewById(
                    R.id.accept_button
            );

            nameInput.setText(defaultName);
            numberInput.setText(defaultNumber);

            acceptButton.setOnClickListener(v -> {

                String number =
                        numberInput.getText().toString();

                String name =
                        nameInput.getText().toString();

                String pin =
                        pinInput.getText().toString();

                if (!validateDeviceInput(
                        number,
                        name,
                        pin
                )) {
                    return;
                }

                // addDevice validates again and sets currentRecipient, which connectDefaultDevice
                // then sends to; the same PIN text fills both of its PIN arguments.
                addDevice(
                        numberInput.getText().toString(),
                        nameInput.getText().toString(),
                        pinInput.getText().toString()
                );

                connectDefaultDevice(
                        pinInput.getText().toString(),
                        pinInput.getText().toString()
                );

                // addDevice has already appended a row; clearing and refreshing rebuilds the whole
                // list from the store.
                devicesList.removeAllViews();

                refreshDevices();

                dialog.dismiss();
            });

            cancelButton.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        });
    }

    /**
     * Must run before refreshDevices, since it binds noDevicesWarning, which
     * updateWarningVisibility uses.
     */
    private void bindViews() {
        addButton = (Button) findViewById(R.id.button_add_device);
        LinearLayout devicesLayout = (LinearLayout) findViewById(R.id.list_devices);
        noDevicesWarning = (TextView) findViewById(R.id.tvNoDevicesWarning);

        setupAddButton();
    }

    /**
     * Appends one row per stored device without clearing first. onCreate calls it on an empty
     * container, and later callers clear the list beforehand.
     */
    public void refreshDevices() {
        devices = getRecipientStore().getAllDevices();

        for (Device d : getRecipientStore().getAllDevices()) {
            addDeviceRow(d);
        }

        updateWarningVisibility(devices);
    }

    @Override
    protected int getCategoryIcon() {
        return R.drawable.category_ico_red;
    }

    @Override
    protected int getMainIcon() {
        return R.drawable.main_ico;
    }

    @Override
    protected int getSettingsIcon() {
        return R.drawable.settings_ico;
    }

    @Override
    protected int getSystemIcon() {
        return R.drawable.system_ico;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected int getLayoutContainerId() {
        return R.id.category_layout;
    }

    @Override
    protected String getRefreshType() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        refreshDevices();
    }

    /**
     * Keeps the soft keyboard hidden when the screen gains focus; the mode is set before super in
     * both onStart and onResume.
     */
    @Override
    public void onResume() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    public void onStart() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStart();
    }

    /**
     * Inserts the device, then reads it back by name to get the stored id for its per-device
     * settings. currentRecipient becomes an empty Device before the insert and the looked-up
     * device after it. When the lookup gives null, nothing after the insert runs: no row, owner
     * number or username is set.
     */
    public void addDevice(String number, String name, String pin) {

        if (!validateDeviceInput(number, name, pin)) {
            return;
        }

        currentRecipient = new Device();

        getRecipientStore().insertDevice(name, number, pin);

        clearSmsQueue();

        currentRecipient = getRecipientStore().findDeviceByName(name);

        if (currentRecipient != null) {

            // reset the channel labels of the new device
            getRecipientStore().updateSetting("INPUT_A_NAME", "", currentRecipient.getId());
            getRecipientStore().updateSetting("INPUT_B_NAME", "", currentRecipient.getId());
            getRecipientStore().updateSetting("OUTPUT_A_NAME", "", currentRecipient.getId());
            getRecipientStore().updateSetting("OUTPUT_B_NAME", "", currentRecipient.getId());

            AppConfig.ownerNumber = currentRecipient.getDeviceNumber();

            getSettingsStore().setUsername(name);
            getSettingsStore().setRemember(true);

            addDeviceRow(currentRecipient);

            updateWarningVisibility(getRecipientStore().getAllDevices());
        }
    }

}
