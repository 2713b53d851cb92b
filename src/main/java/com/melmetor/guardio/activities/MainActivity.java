/*
 * Shows the live state of the selected device's two outputs, two inputs, heater, cooler, voltage,
 * temperature and GSM signal, and lets the user toggle outputs and inputs by long-pressing one
 * side of each on/off pair. A long press builds a short text command and sends it through the base
 * class. Status reports come back as broadcasts whose "message" extra is parsed, line by line,
 * into the integer state fields. Those fields mirror values on the shared
 * BaseActivity.currentRecipient and are written to the recipient store as they change, so the
 * screen can restore them later. loadSelectedDevice must fill the fields before bindViews, because
 * bindViews draws from them, and the receiver only listens between onResume and onPause.
 */
package com.melmetor.guardio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import lib.shared.core.config.AppConfig;
import lib.shared.core.model.Device;
import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.LabelResolver;
import com.melmetor.guardio.helpers.SignalIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends DeviceBaseActivity {
    /**
     * statusReceiver handles both actions the same way. They are only received while the activity
     * is resumed, because onResume registers the receiver and onPause unregisters it.
     */
    public static String MAIN_REFRESH_ACTION = "custom.action.REFRESH_MAIN";
    public static String PRESENCE_REFRESH_ACTION = "custom.action.REFRESHP";

	private TextView devicesDropDownText;
	private View outputAOnView;
	private View outputAOffView;
	private View outputBOnView;
	private View outputBOffView;
    private View inputAOnView;
    private View inputAOffView;
    private View inputBOnView;
    private View inputBOffView;
	private ImageView heatLight;
	private ImageView outputALight;
	private ImageView outputBLight;
	private ImageView inputALight;
	private ImageView inputBLight;
	private ImageView coolLight;
	private ImageView gsmSignalIcon;
	private TextView temperatureText;
	private TextView voltageText;
	private TextView voltageDesc;
	private TextView temperatureDesc;
	private TextView heatDesc;
	private TextView coolDesc;
	/**
	 * Output and input codes follow setLightImage. Outputs start at 3 (off) and inputs at 1 (on)
	 * until loadSelectedDevice or a report replaces them.
	 */
	private int outputAState = 3;
	private int outputBState = 3;
	private int inputAState = 1;
	private int inputBState = 1;
    private double voltage = 0.0;
    private double temperature = 0.0;
	/**
	 * Heater and cooler add two codes: 0 for not in use, and 4 for the thermostat side while
	 * output B is not on. Switching output B on turns 4 into 1, and switching it off turns 1 into
	 * 4.
	 */
	private int heaterState = 1;
	private int coolerState = 1;
    /**
     * These two codes drive setDescColor for the value descriptions. temperatureState starts at 0,
     * so its description is drawn disabled until a report or loadSelectedDevice sets it.
     */
    private int voltageState = 1;
    private int temperatureState = 0;
    /**
     * outputMode mirrors the recipient's thermo mode: 0 none, 1 heater, 2 cooler, as set by the
     * output B parsers. signalLevel holds the recipient's priority value.
     */
    private int outputMode     = 0;
    private int signalLevel    = 1;
	/**
	 * Rebuilt from the store on every dropdown tap, so devices added or removed since the last tap
	 * are listed.
	 */
	private List<String> deviceNames;

    private TextView inputANameText, inputBNameText, outputANameText, outputBNameText;

    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action first refreshes the base-class data and then parses the report. A
            // missing extra gives null, which handleDeviceMessage ignores.
            if (Objects.equals(intent.getAction(), PRESENCE_REFRESH_ACTION)) {
                onDataRefreshed();

                String message = intent.getStringExtra("message");
                handleDeviceMessage(message);
            }

            if (Objects.equals(intent.getAction(), MAIN_REFRESH_ACTION)) {
                onDataRefreshed();

                String message = intent.getStringExtra("message");
                handleDeviceMessage(message);
            }
        }
    };

	/**
	 * Called after output B is switched on, either from a long press or from a report.
	 */
	private void startOutputBCountdown() {
        // The timeout is in seconds and is multiplied by 1000 for postDelayed below.
        final int timeout = BaseActivity.currentRecipient.getSystemOutB();
		final TextView timeText = (TextView) findViewById(R.id.output_b_time);

		// Runs only for a positive timeout on a non-static output. The label shows the configured
		// timeout in seconds, and the reset below fires when it has passed.
		if ((timeout > 0) && (BaseActivity.currentRecipient.getSystemKeyBStatic() == 0)) {
			timeText.setText(String.format(getLocale(), "%s sec", timeout));
			timeText.setVisibility(View.VISIBLE);

			// new Handler() binds to the calling thread's looper. Both callers, the long-press
			// listener and the receiver, run on the UI thread, so the reset can touch views.
			// Example: a timeout of 5 posts the reset 5000 ms later; the 1000L keeps the product
			// in long arithmetic.
			Handler handler = new Handler();
			handler.postDelayed(() -> {
                // The reset marks output B off (3) in the light, the recipient, the store and the
                // field. setSwitchState then highlights the off side and re-arms the on side.
                outputBLight.setImageResource(R.drawable.red_light);
                BaseActivity.currentRecipient.setSwitchOutB(3);
                getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, 3);
                outputBState = 3;

				setSwitchState(outputBOffView, outputBOnView, outputBLight, outputBState);
				timeText.setVisibility(View.INVISIBLE);

                getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, outputBState);
			}, timeout * 1000L);
		}
	}

    /**
     * Skips the update when the icon view is absent from the layout. SignalIcons chooses the
     * drawable for the level, and 0 is passed whenever the level is unknown.
     */
    private void setGsmSignal(int level) {
        if (gsmSignalIcon != null)
            gsmSignalIcon.setImageResource(SignalIcons.getIcon(level));
    }

	/**
	 * Switches the pressed side of a toggle and sends the matching command to the device.
	 */
	private class ToggleLongClickListener implements View.OnLongClickListener {
		/**
		 * otherView is the opposite side of the pair. After this side is pressed, otherView gets a
		 * listener pointing back at this side, so the two sides take turns as the only active
		 * target.
		 */
		View otherView;
		ImageView indicatorView;

		ToggleLongClickListener(View toView, ImageView imgView) {
			otherView = toView;
			indicatorView = imgView;
		}

        @Override
        public boolean onLongClick(View selectedView) {
            // Output B can't be toggled while a thermostat mode is set, and output A can't while
            // alarm mode is set. Returning true consumes the press without changing anything.
            if (selectedView != null) {
				if ((selectedView.getId() == R.id.out_b_on) || (selectedView.getId() == R.id.out_b_off)) {
					if (BaseActivity.currentRecipient.getTermoMode() != 0) {
						return true;
					}
				}

				if ((selectedView.getId() == R.id.out_a_on) || (selectedView.getId() == R.id.out_a_off)) {
					if (BaseActivity.currentRecipient.getAutomationAlarmMode() != 0) {
						return true;
					}
				}
			}

            // The pressed side turns light gray and gets a listener that only consumes presses.
            // Pressing it again does nothing until the other side has been used.
            if (selectedView != null) {
				((View)selectedView).setBackgroundColor(getResources().getColor(R.color.colorLightGray));
				selectedView.setOnLongClickListener(v -> true);
			}

			otherView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
			otherView.setOnLongClickListener(new ToggleLongClickListener(selectedView, indicatorView));
			// command receives exactly one code, chosen by the pressed view's id. A null view
			// leaves viewId at 0, which matches no branch, so an empty command is sent.
			String command = "";
			int viewId = 0;

			if (selectedView != null) {
				viewId = selectedView.getId();
			}

			// With saveImmediately set, the requested state (1 or 3) is stored before the check
			// below. The store therefore holds the request while the field may still become 2.
			// When the recipient's out-info flag is 1, the light turns yellow and the field stays
			// 2 until a confirming report arrives; otherwise the final color is shown at once. The
			// other five branches follow the same pattern.
			if (viewId == R.id.input_a_on) {
				command += "cia1";
				inputAState = 1;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setInputAState(inputAState);
                    getRecipientStore().setMainInputAState(BaseActivity.currentRecipient, inputAState);
                }

                if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					inputAState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.green_light);
					inputAState = 1;
				}
			}

			if (viewId == R.id.input_a_off) {
				command += "cia0";
				inputAState = 3;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setInputAState(inputAState);
                    getRecipientStore().setMainInputAState(BaseActivity.currentRecipient, inputAState);
                }

                if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					inputAState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.red_light);
					inputAState = 3;
				}
			}

			// Input B uses the same store-then-pending pattern as input A, with its own state
			// field.
			if (viewId == R.id.input_b_on) {
				command += "cib1";
				inputBState = 1;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setInputBState(inputBState);
                    getRecipientStore().setMainInputBState(BaseActivity.currentRecipient, inputBState);
                }

                if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					inputBState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.green_light);
					inputBState = 1;
				}
			}

			if (viewId == R.id.input_b_off) {
				command += "cib0";
				inputBState = 3;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setInputBState(inputBState);
                    getRecipientStore().setMainInputBState(BaseActivity.currentRecipient, inputBState);
                }

                if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					inputBState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.red_light);
					inputBState = 3;
				}
			}

			// Switching output A on also starts its auto-off countdown, which does nothing when
			// the timeout is 0 or the output is static.
			if (viewId == R.id.out_a_on) {
				command += "coa1";
				outputAState = 1;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setSwitchOutA(outputAState);
                    getRecipientStore().setMainKeySwitchOutA(BaseActivity.currentRecipient, outputAState);
                }

                if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					outputAState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.green_light);
					outputAState = 1;
				}

                startOutputACountdown();
			}

			if (viewId == R.id.out_a_off) {
				command += "coa0";
				outputAState = 3;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setSwitchOutA(outputAState);
                    getRecipientStore().setMainKeySwitchOutA(BaseActivity.currentRecipient, outputAState);
                }

				if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					outputAState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.red_light);
					outputAState = 3;
				}
			}

			if (viewId == R.id.out_b_on) {
				command += "cob1";
				outputBState = 1;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setSwitchOutB(outputBState);
                    getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, outputBState);
                }

                if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					outputBState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.green_light);
					outputBState = 1;
				}

				// Switching output B on turns a heater or cooler at 4 back to 1, redraws it and
				// stores it when saveImmediately is set. Example: heaterState 4 becomes 1, and the
				// heat light turns green.
				if (heaterState == 4) {
					heaterState = 1;
					setLightImage(heatLight, heaterState);
					setDescColor(heatDesc, heaterState);
					if (AppConfig.saveImmediately) {
                        BaseActivity.currentRecipient.setHeating(heaterState);
                        getRecipientStore().setMainHeating(BaseActivity.currentRecipient, heaterState);
                    }
				}

				if (coolerState == 4) {
					coolerState = 1;
					setLightImage(coolLight, coolerState);
					setDescColor(coolDesc, coolerState);
					if (AppConfig.saveImmediately) {
                        BaseActivity.currentRecipient.setCooling(coolerState);
                        getRecipientStore().setMainCooling(BaseActivity.currentRecipient, coolerState);
                    }
				}

				// The timed auto-off applies only when both heater and cooler are 0, so an output
				// B driven by a thermostat side is never reset by the timer.
				if ((coolerState == 0) && (heaterState == 0))
					startOutputBCountdown();
			}

			if (viewId == R.id.out_b_off) {
				command += "cob0";
				outputBState = 3;

				if (AppConfig.saveImmediately) {
                    BaseActivity.currentRecipient.setSwitchOutB(outputBState);
                    getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, outputBState);
                }

				if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
					indicatorView.setImageResource(R.drawable.yellow_light);
					outputBState = 2;
				} else {
					indicatorView.setImageResource(R.drawable.red_light);
					outputBState = 3;
				}

				// Switching output B off moves an active heater or cooler (1) to 4. setLightImage
				// shows 4 as disabled, while setDescColor keeps the normal description color.
				if (heaterState == 1) {
					heaterState = 4;
					setLightImage(heatLight, heaterState);
					setDescColor(heatDesc, heaterState);
					if (AppConfig.saveImmediately) {
                        BaseActivity.currentRecipient.setHeating(heaterState);
                        getRecipientStore().setMainHeating(BaseActivity.currentRecipient, heaterState);
                    }
				}

				if (coolerState == 1) {
					coolerState = 4;
					setLightImage(coolLight, coolerState);
					setDescColor(coolDesc, coolerState);
					if (AppConfig.saveImmediately) {
                        BaseActivity.currentRecipient.setCooling(coolerState);
                        getRecipientStore().setMainCooling(BaseActivity.currentRecipient, coolerState);
                    }
				}
			}

			// With out-info 1, the plain sendCommand is used, and a later report settles the
			// yellow pending state. Otherwise sendCommandWithFlag is called with false.
			if (BaseActivity.currentRecipient.getSystemOutInfo() == 1) {
				sendCommand(BaseActivity.currentRecipient.getDeviceNumber(), command, BaseActivity.currentRecipient.getPin());
			} else {
				sendCommandWithFlag(BaseActivity.currentRecipient.getDeviceNumber(), command, false, BaseActivity.currentRecipient.getPin());
			}

			// Returning true consumes the long press, so the view does not also perform a click.
			return true;
		}
	}

	/**
	 * Codes used across this screen: 1 on (green), 2 pending (yellow), 3 off and 5 closed (red). 0,
	 * 4 and any other value show the disabled light.
	 */
	private void setLightImage(ImageView img, int state) {
		if (img == null) {
			return;
		}

		switch (state) {
			case 1:
				img.setImageResource(R.drawable.green_light);
			break;
			case 3:
			case 5:
				img.setImageResource(R.drawable.red_light);
				break;
			case 2:
				img.setImageResource(R.drawable.yellow_light);
			break;
			default:
				img.setImageResource(R.drawable.light_dis);
			break;
		}
	}

	/**
	 * Codes 1 to 4 get the normal description color; 0, 5 and any other value get the disabled
	 * color. Example: a heater at 4 shows a disabled light but a normal description.
	 */
	private void setDescColor(TextView txtview, int state) {
		if (txtview == null) {
			return;
		}

		if ((state == 1) || (state == 3) || (state == 2) || (state == 4)) {
			txtview.setTextColor(getResources().getColor(R.color.colorDesc));
		} else {
			txtview.setTextColor(getResources().getColor(R.color.colorDisabled));
		}
	}

    /**
     * 0 gives the disabled gray look, and any other value gives the light red value box.
     */
    private void setValueStyle(TextView txtview, int state) {
        if (txtview == null) {
            return;
        }

        if (state == 0) {
            txtview.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            txtview.setTextColor(getResources().getColor(R.color.colorDisabledText));
        } else {
            txtview.setBackgroundColor(getResources().getColor(R.color.colorLightRed));
            txtview.setTextColor(getResources().getColor(R.color.colorText));
        }
    }

	/**
	 * Redraws a toggle pair and re-arms its listeners so that only the side that isn't current
	 * reacts to long presses. Returns without any change if any of the three views is missing.
	 */
	private void setSwitchState(View offView, View onView, ImageView imgView, int state) {
		if (offView == null) {
			return;
		}

		if (onView == null) {
			return;
		}

		if (imgView == null) {
			return;
		}

		// States 1 and 5 highlight the on side and arm the off side, with a green light for 1 and
		// a red one for 5. Every other state highlights the off side and arms the on side, with
		// red for 3 and yellow otherwise. A pending 2 therefore shows the off side with a yellow
		// light.
		switch (state) {
			case 1:
				offView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
				onView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
				offView.setOnLongClickListener(new ToggleLongClickListener(onView, imgView));
				onView.setOnLongClickListener(v -> true);
				imgView.setImageResource(R.drawable.green_light);
				break;
            case 5:
				offView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
				onView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
				offView.setOnLongClickListener(new ToggleLongClickListener(onView, imgView));
				onView.setOnLongClickListener(v -> true);
				imgView.setImageResource(R.drawable.red_light);
            break;
			default:
				onView.setBackgroundColor(getResources().getColor(R.color.colorGrayBlack));
				offView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
				onView.setOnLongClickListener(new ToggleLongClickListener(offView, imgView));
				offView.setOnLongClickListener(v -> true);
				if (state == 3) {
					imgView.setImageResource(R.drawable.red_light);
				} else {
					imgView.setImageResource(R.drawable.yellow_light);
				}
				break;
		}
	}

    /**
     * Returns true when the alarm label was shown, so callers can skip the static label, which
     * shares the same view.
     */
    private boolean showOutputAAlarm() {
        TextView outputATime = (TextView) findViewById(R.id.output_a_time);

        if (outputATime != null) {
            if (BaseActivity.currentRecipient.getAutomationAlarmMode() > 0) {
                outputATime.setText(getString(R.string.aoutput_a_alarm_mode));
                outputATime.setVisibility(View.VISIBLE);
                return true;
            } else {
                outputATime.setText("");
                outputATime.setVisibility(View.GONE);
            }
        }

        return false;
    }

    /**
     * Shows the static label for output A or hides the view with GONE. bindViews calls it only
     * when the alarm label is not showing.
     */
    private void showOutputAStatic() {
        TextView timeView = (TextView) findViewById(R.id.output_a_time);

        if (timeView != null) {
            if (BaseActivity.currentRecipient.getSystemKeyAStatic() == 1) {
                timeView.setText(getString(R.string.static_info));
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Thermostat mode takes precedence over the static label; when neither applies, the view is
     * hidden with GONE.
     */
    private void showOutputBStatus() {
        TextView timeView = (TextView) findViewById(R.id.output_b_time);

        if (timeView != null) {
            if (BaseActivity.currentRecipient.getTermoMode() != 0) {
                timeView.setText(getString(R.string.thermostat));
                timeView.setVisibility(View.VISIBLE);
            } else if (BaseActivity.currentRecipient.getSystemKeyBStatic() == 1) {
                timeView.setText(getString(R.string.static_info));
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * These overrides give the base class this screen's icons, layout ids and refresh type.
	 */
	@Override
	protected int getCategoryIcon() {
		return R.drawable.category_ico;
	}

	@Override
	protected int getMainIcon() {
		return R.drawable.main_ico_red;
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
		return R.layout.activity_main;
	}

	@Override
	protected int getLayoutContainerId() {
		return R.id.main_layout;
	}

	@Override
	protected String getRefreshType() {
		return "csi";
	}

	protected TextView getDevicesDropDownText() {
		return devicesDropDownText;
	}

	/**
	 * Flags the orientation change so that the next onCreate keeps the shown state instead of
	 * clearing mainRefreshed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getSettingsStore().setOrientationChanged(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops before any views are bound when there are no recipients, so nothing below is set
		// up in that case.
		if (hasNoRecipients()) return;

		// loadSelectedDevice copies the recipient's values into the fields before bindViews, whose
		// refreshDeviceState draws from them.
		if (getSettingsStore().isRemember()) {
			loadSelectedDevice();
		}

		bindViews();

		// A fresh start clears mainRefreshed. After a rotation the flag is consumed, and if a
		// report had already been shown, the stored state is redrawn over the defaults that
		// bindViews painted.
		if (!getSettingsStore().isOrientationChanged()) {
			getSettingsStore().setMainRefreshed(false);
		} else {
            getSettingsStore().setOrientationChanged(false);

			if (getSettingsStore().isMainRefreshed()) {
				applyStoredDeviceState();
			}
		}

		markSmsQueueIdle();
	}

	@Override
	protected void onPause() {
        // Paired with the registration in onResume, so the receiver only listens while the screen
        // is in the foreground.
        unregisterReceiver(statusReceiver);

		super.onPause();
	}

	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PRESENCE_REFRESH_ACTION);
		filter.addAction(MAIN_REFRESH_ACTION);
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver; before
		// API 33 ContextCompat does it through the app's own signature permission.
		ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		super.onResume();

		// When the app comes back from a pause, the screen is repainted once, and the flag is
		// cleared so later resumes don't repeat it.
		if (getSettingsStore().isAppPaused()) {
			refreshDeviceState();

			getSettingsStore().setAppPaused(false);
		}

        // The refresh spinner resumes only if a refresh is still marked as running and its start
        // time is not stale; otherwise any leftover animation is cleared.
        if (getSettingsStore().isRefreshMainSpinning() && !isStale(getSettingsStore().getRefreshMainSpinningFrom())) {
            startRefreshAnimation();
        } else {
            clearRefreshAnimation();
        }
	}

    /**
     * Parses a status report received from the device and updates the screen and the stored state.
     */
    private void handleDeviceMessage(String message) {
        // Null or empty reports are ignored. A non-empty one marks the main screen as refreshed
        // before parsing, and onCreate reads that flag after a rotation.
        if (!TextUtils.isEmpty(message) == false) {
            return;
        }

        getSettingsStore().setMainRefreshed(true);

        String[] messages = message.split("\n");

        // A report of more than one line is a full status. Voltage and temperature are marked
        // active, and heater, cooler and the signal icon are first reset to disabled (0). The
        // per-line loop below then overwrites whatever the report contains, and heater and cooler
        // are stored after it.
        if (messages.length > 1) {
            voltageState = 1;
            setValueStyle(voltageText, 1);
            setDescColor(voltageDesc, voltageState);

            temperatureState = 1;
            setValueStyle(temperatureText, 1);
            setDescColor(temperatureDesc, temperatureState);

            heatLight.setImageResource(R.drawable.light_dis);
            heaterState = 0;
            setDescColor(heatDesc, 0);

            coolLight.setImageResource(R.drawable.light_dis);
            coolerState = 0;
            setDescColor(coolDesc, 0);

            setGsmSignal(0);
        } else if (message.startsWith("output")) {
            if (message.contains("outputb") && message.contains("heater")) {
                handleHeaterMessage(message);
                getRecipientStore().setMainHeating(BaseActivity.currentRecipient, heaterState);
                getRecipientStore().setMainCooling(BaseActivity.currentRecipient, coolerState);
                return;
            }

            if (message.contains("outputb") && message.contains("cooler")) {
                handleCoolerMessage(message);
                getRecipientStore().setMainHeating(BaseActivity.currentRecipient, heaterState);
                getRecipientStore().setMainCooling(BaseActivity.currentRecipient, coolerState);
                return;
            }

            if (BaseActivity.currentRecipient.getSystemOutInfo() == 0) {
                return;
            }

            if (message.startsWith("outputa")) {
                handleOutputAUpdate(message);
                return;
            }

            if (message.startsWith("outputb")) {
                handleOutputBUpdate(message);
                return;
            }
        } else if (message.startsWith("set input")) {
            if (message.startsWith("set inputa")) {
                message = message.substring(4);
                handleSetInputAMessage(message);
                return;
            }

            if (message.startsWith("set inputb")) {
                message = message.substring(4);
                handleSetInputBMessage(message);
                return;
            }
        }

        // Lines are matched by prefix in the order below, and a line that matches none is skipped.
        // Single-line reports not handled above also pass through this loop.
        for (String msg : messages) {
            if (msg.startsWith("outputa")) {
                handleOutputAMessage(msg);
                continue;
            }

            if (msg.startsWith("outputb")) {
                handleOutputBMessage(msg);
                continue;
            }

            if (msg.startsWith("inputa")) {
                handleInputAMessage(msg);
                continue;
            }

            if (msg.startsWith("inputb")) {
                handleInputBMessage(msg);
                continue;
            }

            // The first 8 characters are dropped here, and setVoltage drops the last one. Example:
            // if "12.5V" follows those 8, then 12.5 is shown and kept.
            if (msg.startsWith("volt")) {
                setVoltage(msg.substring(8));
                continue;
            }

            // The first 12 characters are dropped here, and setTemperature removes two more from
            // the end before parsing.
            if (msg.startsWith("temp")) {
                setTemperature(msg.substring(12));
                continue;
            }

            // The first 7 characters are dropped. Only a remainder of exactly on or off changes
            // the heater; anything else leaves the value set by the reset above. The cooler line
            // works the same way.
            if (msg.startsWith("heat")) {
                setHeaterState(msg.substring(7));
                continue;
            }

            if (msg.startsWith("cool")) {
                setCoolerState(msg.substring(7));
                continue;
            }

            // The level starts after the eighth character, so "signal: 3" gives 3. A non-numeric
            // remainder makes parseInt throw NumberFormatException.
            if (msg.startsWith("signal:")) {
                setGsmSignal(Integer.parseInt(msg.substring(8)));
                getRecipientStore().setGsmSignal(BaseActivity.currentRecipient, Integer.parseInt(msg.substring(8)));
            }
        }

        // Heater and cooler are saved only for full reports, after the loop has settled both
        // values.
        if (messages.length > 1) {
            BaseActivity.currentRecipient.setHeating(heaterState);
            BaseActivity.currentRecipient.setCooling(coolerState);
            getRecipientStore().setMainHeating(BaseActivity.currentRecipient, heaterState);
            getRecipientStore().setMainCooling(BaseActivity.currentRecipient, coolerState);
        }

        // Each report that gets this far sets the priority back to 1 in memory and in the store.
        // loadSelectedDevice forces output B on only when it reads 2.
        signalLevel = 1;
        BaseActivity.currentRecipient.setPriority(1);
        getRecipientStore().setKeyPriority(BaseActivity.currentRecipient, signalLevel);

        clearRefreshAnimation();
    }

    /**
     * Needs at least 7 characters, the "inputa" prefix and a second space-separated word. on, open
     * and alarm! give 1 (green), off gives 3, closed gives 5 (red, with the on side highlighted),
     * and anything else gives 2 (yellow). Without a second word the previous state is redrawn and
     * stored again.
     */
    private void handleInputAMessage(String message) {
        if (!TextUtils.isEmpty(message) == false) {
            return;
        }

        if (message.length() < 7) {
            return;
        }

        if (message.startsWith("inputa")) {
            String[] messages = message.split(" ");

            if (messages.length > 1) {
                switch (messages[1]) {
                    case "on":
                            inputALight.setImageResource(R.drawable.green_light);
                            inputAState = 1;
                        break;
                    case "off":
                        inputALight.setImageResource(R.drawable.red_light);
                        inputAState = 3;
                        break;
                    case "alarm!":
                    case "open":
                        inputALight.setImageResource(R.drawable.green_light);
                        inputAState = 1;
                        break;
                    case "closed":
                        inputALight.setImageResource(R.drawable.red_light);
                        inputAState = 5;
                        break;
                    default:
                        inputALight.setImageResource(R.drawable.yellow_light);
                        inputAState = 2;
                        break;
                }
            }

            setSwitchState(inputAOffView, inputAOnView, inputALight, inputAState);
            getRecipientStore().setMainInputAState(BaseActivity.currentRecipient, inputAState);
        }
    }

    /**
     * Uses the same word-to-state mapping and the same redraw-and-store steps as
     * handleInputAMessage, for input B.
     */
    private void handleInputBMessage(String message)
    {
        if (!TextUtils.isEmpty(message) == false)
            return;

        if ((message.length() < 7))
            return;

        if (message.startsWith("inputb"))
        {
            String[] messages = message.split(" ");

            if (messages.length > 1)
            {
                if (messages[1].equals("on"))
                {
                    inputBLight.setImageResource(R.drawable.green_light);
                    inputBState = 1;
                }
                else if (messages[1].equals("off"))
                {
                    inputBLight.setImageResource(R.drawable.red_light);
                    inputBState = 3;
                }
                else if (messages[1].equals("alarm!") || (messages[1].equals("open")))
                {
                    inputBLight.setImageResource(R.drawable.green_light);
                    inputBState = 1;
                }
                else if ((messages[1].equals("closed")))
                {
                    inputBLight.setImageResource(R.drawable.red_light);
                    inputBState = 5;
                }
                else
                {
                    inputBLight.setImageResource(R.drawable.yellow_light);
                    inputBState = 2;
                }
            }
            setSwitchState(inputBOffView, inputBOnView, inputBLight, inputBState);
            getRecipientStore().setMainInputBState(BaseActivity.currentRecipient, inputBState);
        }
    }

    /**
     * Maps on to 1, off to 3 and error to 2; any other second word keeps the previous state.
     * Example: "outputa on" has two words and starts the countdown. A third word that doesn't
     * start with "stat" also starts it, after the redraw, whatever the second word is.
     */
    private void handleOutputAMessage(String message)
    {
        if (!TextUtils.isEmpty(message) == false)
            return;

        if ((message.length() < 8))
            return;

        if (message.startsWith("outputa"))
        {
            String[] messages = message.split(" ");

            if (messages[1].equals("on"))
            {
                outputALight.setImageResource(R.drawable.green_light);
                outputAState = 1;

                if (messages.length < 3)
                    startOutputACountdown();
            }
            else if (messages[1].equals("off"))
            {
                outputALight.setImageResource(R.drawable.red_light);
                outputAState = 3;
            }
            else if (messages[1].equals("error"))
            {
                outputALight.setImageResource(R.drawable.yellow_light);
                outputAState = 2;
            }

            setSwitchState(outputAOffView, outputAOnView, outputALight, outputAState);
            getRecipientStore().setMainKeySwitchOutA(BaseActivity.currentRecipient, outputAState);

            if ((messages.length > 2) && (messages[2].startsWith("stat") == false))
            {
                startOutputACountdown();
            }
        }
    }

    /**
     * Maps the second word the same way as for output A. With only two words, "on" starts output
     * B's countdown here.
     */
    private void handleOutputBMessage(String message)
    {
        if (!TextUtils.isEmpty(message) == false)
            return;

        if ((message.length() < 8))
            return;

        if (message.startsWith("outputb"))
        {
            String[] messages = message.split(" ");

            if (messages[1].equals("on"))
            {
                outputBLight.setImageResource(R.drawable.green_light);
                outputBState = 1;

                if (messages.length < 3)
                    startOutputBCountdown();
            }
            else if (messages[1].equals("off"))
            {
                outputBLight.setImageResource(R.drawable.red_light);
                outputBState = 3;
            }
            else if (messages[1].equals("error"))
            {
                outputBLight.setImageResource(R.drawable.yellow_light);
                outputBState = 2;
            }

            setSwitchState(outputBOffView, outputBOnView, outputBLight, outputBState);
            getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, outputBState);

            // A third word rebuilds the thermostat state. Heater, cooler and mode are first
            // cleared to 0. The word heater or cooler then sets mode 1 or 2 and maps on to 1, off
            // to 3 and anything else to 4. Example: "outputb off cooler" gives outputBState 3,
            // coolerState 3, heaterState 0 and mode 2.
            if (messages.length > 2)
            {
                coolerState = 0;
                setDescColor(coolDesc, 0);
                setLightImage(coolLight, coolerState);
                heaterState = 0;
                setDescColor(heatDesc, 0);
                setLightImage(heatLight, heaterState);
                outputMode = 0;

                if (messages[2].equals("heater"))
                {
                    outputMode = 1;

                    if (messages[1].equals("on"))
                        heaterState = 1;
                    else if (messages[1].equals("off"))
                        heaterState = 3;
                    else
                        heaterState = 4;

                    setDescColor(heatDesc, heaterState);
                    setLightImage(heatLight, heaterState);
                }
                else if (messages[2].equals("cooler"))
                {
                    outputMode = 2;

                    if (messages[1].equals("on"))
                        coolerState = 1;
                    else if (messages[1].equals("off"))
                        coolerState = 3;
                    else
                        coolerState = 4;

                    setDescColor(coolDesc, coolerState);
                    setLightImage(coolLight, coolerState);
                }
                else if (!messages[2].startsWith("stat"))
                {
                    if (messages[1].equals("on"))
                    {
                        startOutputBCountdown();
                    }
                }

                // The recipient and the store both receive the rebuilt heater, cooler and thermo
                // mode values.
                BaseActivity.currentRecipient.setHeating(heaterState);
                BaseActivity.currentRecipient.setCooling(coolerState);
                BaseActivity.currentRecipient.setTermoMode(outputMode);
                getRecipientStore().setMainHeating(BaseActivity.currentRecipient, heaterState);
                getRecipientStore().setMainCooling(BaseActivity.currentRecipient, coolerState);
                getRecipientStore().setSystemKeyTermoMode(BaseActivity.currentRecipient, outputMode);
            }
        }
    }

    /**
     * Needs at least three words. on or off set output B and the cooler to 1 or 3 and clear the
     * heater. Any other second word keeps those states but still sets outputMode to 2 and redraws.
     * The caller stores heater and cooler afterwards.
     */
    private void handleCoolerMessage(String message) {
        String[] messages = message.split(" ");

        if (messages.length < 3) {
            return;
        }

        outputMode = 2;
        if (messages[1].equals("on")) {
            outputBLight.setImageResource(R.drawable.green_light);
            outputBState = 1;
            heaterState = 0;
            coolerState = 1;
        } else if (messages[1].equals("off")) {
            outputBLight.setImageResource(R.drawable.red_light);
            outputBState = 3;
            heaterState = 0;
            coolerState = 3;
        }

        setSwitchState(outputBOffView, outputBOnView, outputBLight, outputBState);
        setDescColor(coolDesc, coolerState);
        setLightImage(coolLight, coolerState);
        setDescColor(heatDesc, heaterState);
        setLightImage(heatLight, heaterState);

        getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, outputBState);
    }

    /**
     * Mirrors handleCoolerMessage for the heater side: outputMode becomes 1, and on or off set
     * output B and the heater to 1 or 3 while clearing the cooler.
     */
    private void handleHeaterMessage(String message) {
        String[] messages = message.split(" ");

        if (messages.length < 3) {
            return;
        }

        outputMode = 1;
        if (messages[1].equals("on")) {
            outputBLight.setImageResource(R.drawable.green_light);
            outputBState = 1;
            heaterState = 1;
            coolerState = 0;
        } else if (messages[1].equals("off")) {
            outputBLight.setImageResource(R.drawable.red_light);
            outputBState = 3;
            heaterState = 3;
            coolerState = 0;
        }

        setSwitchState(outputBOffView, outputBOnView, outputBLight, outputBState);
        setDescColor(coolDesc, coolerState);
        setLightImage(coolLight, coolerState);
        setDescColor(heatDesc, heaterState);
        setLightImage(heatLight, heaterState);

        getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, outputBState);
    }

    /**
     * Receives the notice with "set " already removed, so "inputa on" passes the 8-character
     * minimum. It uses the same mapping as handleInputAMessage.
     */
    private void handleSetInputAMessage(String message) {
        if (!TextUtils.isEmpty(message) == false) {
            return;
        }

        if (message.length() < 8) {
            return;
        }

        if (message.startsWith("inputa")) {
            String[] messages = message.split(" ");

            if (messages.length > 1) {
                switch (messages[1]) {
                    case "on":
                        inputALight.setImageResource(R.drawable.green_light);
                        inputAState = 1;
                        break;
                    case "off":
                        inputALight.setImageResource(R.drawable.red_light);
                        inputAState = 3;
                        break;
                    case "alarm!":
                    case "open":
                        inputALight.setImageResource(R.drawable.green_light);
                        inputAState = 1;
                        break;
                    case "closed":
                        inputALight.setImageResource(R.drawable.red_light);
                        inputAState = 5;
                        break;
                    default:
                        inputALight.setImageResource(R.drawable.yellow_light);
                        inputAState = 2;
                        break;
                }
            }

            setSwitchState(inputAOffView, inputAOnView, inputALight, inputAState);
            getRecipientStore().setMainInputAState(BaseActivity.currentRecipient, inputAState);
        }
    }

    /**
     * Same as handleSetInputAMessage, for input B.
     */
    private void handleSetInputBMessage(String message) {
        if (!TextUtils.isEmpty(message) == false) {
            return;
        }

        if ((message.length() < 8)) {
            return;
        }

        if (message.startsWith("inputb")) {
            String[] messages = message.split(" ");

            if (messages.length > 1) {
                switch (messages[1]) {
                    case "on":
                        inputBLight.setImageResource(R.drawable.green_light);
                        inputBState = 1;
                        break;
                    case "off":
                        inputBLight.setImageResource(R.drawable.red_light);
                        inputBState = 3;
                        break;
                    case "alarm!":
                    case "open":
                        inputBLight.setImageResource(R.drawable.green_light);
                        inputBState = 1;
                        break;
                    case "closed":
                        inputBLight.setImageResource(R.drawable.red_light);
                        inputBState = 5;
                        break;
                    default:
                        inputBLight.setImageResource(R.drawable.yellow_light);
                        inputBState = 2;
                        break;
                }
            }

            setSwitchState(inputBOffView, inputBOnView, inputBLight, inputBState);
            getRecipientStore().setMainInputBState(BaseActivity.currentRecipient, inputBState);
        }
    }

    /**
     * Handles single-line notices when the out-info flag is 1. on is accepted only while the state
     * is 2, so it confirms a pending switch-on; off and error always apply. Only the light and the
     * stored value change, and the toggle pair keeps the backgrounds and listeners set by the long
     * press.
     */
    private void handleOutputAUpdate(String message) {
        if (!TextUtils.isEmpty(message) == false) {
            return;
        }

        if ((message.length() < 8)) {
            return;
        }

        if (message.startsWith("outputa")) {
            String[] messages = message.split(" ");

            if (messages[1].equals("on") && outputAState == 2) {
                outputALight.setImageResource(R.drawable.green_light);
                outputAState = 1;
            } else if (messages[1].equals("off")) {
                outputALight.setImageResource(R.drawable.red_light);
                outputAState = 3;
            } else if (messages[1].equals("error")) {
                outputALight.setImageResource(R.drawable.yellow_light);
                outputAState = 2;
            }

            getRecipientStore().setMainKeySwitchOutA(BaseActivity.currentRecipient, outputAState);
        }
    }

    /**
     * Applies the same confirmation rules as handleOutputAUpdate, to output B.
     */
    private void handleOutputBUpdate(String message) {
        if (!TextUtils.isEmpty(message) == false) {
            return;
        }

        if ((message.length() < 8)) {
            return;
        }

        if (message.startsWith("outputb")) {
            String[] messages = message.split(" ");

            if (messages[1].equals("on") && outputBState == 2) {
                outputBLight.setImageResource(R.drawable.green_light);
                outputBState = 1;
            } else if (messages[1].equals("off")) {
                outputBLight.setImageResource(R.drawable.red_light);
                outputBState = 3;
            } else if (messages[1].equals("error")) {
                outputBLight.setImageResource(R.drawable.yellow_light);
                outputBState = 2;
            }

            getRecipientStore().setMainKeySwitchOutB(BaseActivity.currentRecipient, outputBState);
        }
    }

    /**
     * Only an exact on or off changes the cooler. Any other value returns before the description
     * is recolored, so the screen stays as it was.
     */
    private void setCoolerState(String state)
    {
        if (state.equals("on"))
        {
            coolLight.setImageResource(R.drawable.green_light);
            coolerState = 1;
        }
        else if (state.equals("off"))
        {
            coolLight.setImageResource(R.drawable.red_light);
            coolerState = 3;
        }
        else
        {
            return;
        }

        setDescColor(coolDesc, coolerState);
    }

    /**
     * Works like setCoolerState, for the heater light, heaterState and its description.
     */
    private void setHeaterState(String state)
    {
        if (state.equals("on"))
        {
            heatLight.setImageResource(R.drawable.green_light);
            heaterState = 1;
        }
        else if (state.equals("off"))
        {
            heatLight.setImageResource(R.drawable.red_light);
            heaterState = 3;
        }
        else
        {
            return;
        }

        setDescColor(heatDesc, heaterState);
    }

    /**
     * The last two characters are removed before parsing. The trimmed text, not the parsed number,
     * is passed to the celc_deg string. A remainder shorter than two characters makes substring
     * throw, and a non-number makes parseDouble throw.
     */
    private void setTemperature(String temperature)
    {
        temperature = temperature.substring(0, temperature.length() - 2);
        this.temperature = Double.parseDouble(temperature);
        String text = getString(R.string.celc_deg, temperature);
        temperatureText.setText(text);
        temperatureState = 1;
        setValueStyle(temperatureText, 1);
        setDescColor(temperatureDesc, temperatureState);
    }

    /**
     * The text is shown as received, without the last character. The parsed value is kept for
     * refreshDeviceState, which reformats it to one decimal.
     */
    private void setVoltage(String voltage) {
        voltage = voltage.substring(0, voltage.length() - 1);
        String text = voltage + "V";
        voltageText.setText(text);
        this.voltage = Double.parseDouble(voltage);
        voltageState = 1;
        setValueStyle(voltageText, 1);
        setDescColor(voltageDesc, voltageState);
    }

    /**
     * Same timing as startOutputBCountdown, but it reads output A's timeout and static flag. After
     * the reset it shows the alarm label again if alarm mode is on.
     */
    private void startOutputACountdown() {
        final int timeout = BaseActivity.currentRecipient.getSystemOutA();
        final TextView timeText = (TextView) findViewById(R.id.output_a_time);

        if ((timeout > 0) && (BaseActivity.currentRecipient.getSystemKeyAStatic() == 0)) {
            timeText.setText(String.format(getLocale(), "%s sec", timeout));
            timeText.setVisibility(View.VISIBLE);

            Handler handler = new Handler();
            handler.postDelayed(() -> {
                outputALight.setImageResource(R.drawable.red_light);
                BaseActivity.currentRecipient.setSwitchOutA(3);
                getRecipientStore().setMainKeySwitchOutA(BaseActivity.currentRecipient, 3);
                outputAState = 3;

                setSwitchState(outputAOffView, outputAOnView, outputALight, 3);
                timeText.setVisibility(View.INVISIBLE);

                getRecipientStore().setMainKeySwitchOutA(BaseActivity.currentRecipient, outputAState);

                showOutputAAlarm();
            }, timeout * 1000L);
        }
    }

	/**
	 * Repaints the screen from the fields as not yet confirmed: heater, cooler and both output
	 * lights show as disabled, and the signal icon is set to level 0. refreshIfConnected then
	 * redraws the stored state if the last refresh was recent. After that, the value boxes get the
	 * disabled style, and LabelResolver supplies the four names.
	 */
	@Override
	protected void refreshDeviceState() {
		if (getDevicesDropDownText() != null) {
			if (BaseActivity.currentRecipient != null) {
				getDevicesDropDownText().setText(BaseActivity.currentRecipient.getName());
			}
		}

		// Locale.US keeps a dot as the decimal separator on every device locale. Example: 12.46 is
		// shown as "12.5V".
		String voltageString = String.format(Locale.US, "%.1f", voltage) + "V";
		this.voltageText.setText(voltageString);

        String temperatureString = getString(R.string.celc_deg, String.format(Locale.US, "%.1f", temperature));
		this.temperatureText.setText(temperatureString);
		setLightImage(heatLight, 4);
		setLightImage(coolLight, 4);
        setSwitchState(inputAOffView, inputAOnView, inputALight, inputAState);
        setSwitchState(inputBOffView, inputBOnView, inputBLight, inputBState);
        setGsmSignal(0);
		setDescColor(heatDesc, heaterState);
		setDescColor(coolDesc, coolerState);
		setSwitchState(outputAOffView, outputAOnView, outputALight, outputAState);
		setSwitchState(outputBOffView, outputBOnView, outputBLight, outputBState);

		if (heaterState == 0 && coolerState == 0) {
			setSwitchState(outputBOffView, outputBOnView, outputBLight, outputBState);
		}

		outputALight.setImageResource(R.drawable.light_dis);
		outputBLight.setImageResource(R.drawable.light_dis);

        refreshIfConnected();

        setValueStyle(temperatureText, 0);
        setValueStyle(voltageText, 0);
        setDescColor(voltageDesc, voltageState);
        setDescColor(temperatureDesc, temperatureState);

        if (inputANameText != null) {
            inputANameText.setText(LabelResolver.getInputAName(getRecipientStore(), this, BaseActivity.currentRecipient));
        }

        if (inputBNameText != null) {
            inputBNameText.setText(LabelResolver.getInputBName(getRecipientStore(), this, BaseActivity.currentRecipient));
        }

        if (outputANameText != null) {
            outputANameText.setText(LabelResolver.getOutputAName(getRecipientStore(), this, BaseActivity.currentRecipient));
        }

        if (outputBNameText != null) {
            outputBNameText.setText(LabelResolver.getOutputBName(getRecipientStore(), this, BaseActivity.currentRecipient));
        }
	}

	/**
	 * Takes heater, cooler and both output states from currentRecipient, but input states, voltage
	 * and temperature from the fields. It marks voltage and temperature as active and shows the
	 * stored GSM level. Nothing changes when there is no current recipient.
	 */
	private void applyStoredDeviceState() {
        getRecipientStore().getReadableDatabase();

        if (BaseActivity.currentRecipient != null) {
            heaterState     = BaseActivity.currentRecipient.getHeating();
            coolerState     = BaseActivity.currentRecipient.getCooling();
            outputAState    = BaseActivity.currentRecipient.getSwitchOutA();
            outputBState    = BaseActivity.currentRecipient.getSwitchOutB();

			setSwitchState(outputAOffView, outputAOnView, outputALight, outputAState);
			setSwitchState(outputBOffView, outputBOnView, outputBLight, outputBState);
			setLightImage(heatLight, heaterState);
			setLightImage(coolLight, coolerState);
			setLightImage(inputALight, inputAState);
            setLightImage(inputBLight, inputBState);
			voltageState = 1;
            setValueStyle(voltageText, 1);
            setDescColor(voltageDesc, voltageState);
			temperatureState = 1;
            setValueStyle(temperatureText, 1);
            setDescColor(temperatureDesc, temperatureState);
			setDescColor(heatDesc, heaterState);
			setDescColor(coolDesc, coolerState);
            setGsmSignal(BaseActivity.currentRecipient.getGsmSignal());

            String voltageString = String.format(Locale.US, "%.1f", voltage) + "V";
            this.voltageText.setText(voltageString);
            String temperatureString = getString(R.string.celc_deg, String.format(Locale.US, "%.1f", temperature));
            this.temperatureText.setText(temperatureString);
        }
    }

    @Override
    protected void loadSelectedDevice() {
        super.loadSelectedDevice();

        if (BaseActivity.currentRecipient != null) {
            outputAState = BaseActivity.currentRecipient.getSwitchOutA();
            outputBState = BaseActivity.currentRecipient.getSwitchOutB();
            inputAState = BaseActivity.currentRecipient.getInputAState();
            inputBState = BaseActivity.currentRecipient.getInputBState();
            voltage = BaseActivity.currentRecipient.getVoltage();
            temperature = BaseActivity.currentRecipient.getTemperature();
            voltageState = BaseActivity.currentRecipient.getDisVolt();
            temperatureState = BaseActivity.currentRecipient.getDisTemp();
            heaterState = BaseActivity.currentRecipient.getHeating();
            coolerState = BaseActivity.currentRecipient.getCooling();
            signalLevel = BaseActivity.currentRecipient.getPriority();
            outputMode = BaseActivity.currentRecipient.getTermoMode();

            // The thermo mode decides which side is in use. That side gets 4 and the other gets 0,
            // and with no mode both are 0. A stored priority of 2 forces output B on.
            if (outputMode == 2) {
                coolerState = 4;
                heaterState = 0;

                if (signalLevel == 2) {
                    outputBState = 1;
                }
            }

            if (outputMode == 1) {
                coolerState = 0;
                heaterState = 4;

                if (signalLevel == 2) {
                    outputBState = 1;
                }
            }

            if (outputMode == 0) {
                coolerState = 0;
                heaterState = 0;
            }

            // With output B on, the side in use goes from 4 to 1. Example: mode 1 with priority 2
            // gives outputBState 1, heaterState 1 and coolerState 0.
            if (outputBState == 1) {
                if (coolerState == 4) {
                    coolerState = 1;
                } else if (heaterState == 4) {
                    heaterState = 1;
                }
            }

            getRecipientStore().getReadableDatabase();
        }
    }

    /**
     * The stored state is applied only when isRecent accepts the recipient's last main refresh
     * time; otherwise the defaults painted by refreshDeviceState stay.
     */
    private void refreshIfConnected() {
        if (BaseActivity.currentRecipient != null) {
            if (isRecent(BaseActivity.currentRecipient.getLastRefreshMain())) {
                applyStoredDeviceState();
            }
        }
    }

	/**
	 * Looks up every view, then paints the fields through refreshDeviceState and sets the output
	 * labels. Each dropdown tap reads all devices from the store before showing the popup.
	 */
	private void bindViews() {
		ImageView imgDevicesDropDown = (ImageView) findViewById(R.id.imgDevicesDropDown);
		imgDevicesDropDown.setOnClickListener(selectedView -> {
			deviceNames = new ArrayList<>();
            for (Device device : getRecipientStore().getAllDevices()) {
                deviceNames.add(device.getName());
            }

			showDevicePopup(deviceNames);
		});

		devicesDropDownText = (TextView) findViewById(R.id.spinnerDevicesDropDown);
		outputAOnView = findViewById(R.id.out_a_on);
		outputAOffView = findViewById(R.id.out_a_off);
		outputALight = (ImageView) findViewById(R.id.A_switch_l);
		outputBOnView = findViewById(R.id.out_b_on);
		outputBOffView = findViewById(R.id.out_b_off);
		outputBLight = (ImageView) findViewById(R.id.B_switch_l);
		inputALight = (ImageView) findViewById(R.id.A_input_l);
        inputBLight = (ImageView) findViewById(R.id.B_input_l);
		inputAOnView = findViewById(R.id.input_a_on);
		inputAOffView = findViewById(R.id.input_a_off);
		inputBOnView = findViewById(R.id.input_b_on);
		inputBOffView = findViewById(R.id.input_b_off);
		voltageText = (TextView) findViewById(R.id.volt_val);
		temperatureText = (TextView) findViewById(R.id.temp_val);
		voltageDesc = (TextView) findViewById(R.id.volt_desc);
		temperatureDesc = (TextView) findViewById(R.id.temp_desc);
		heatLight = (ImageView) findViewById(R.id.heat_l);
		coolLight = (ImageView) findViewById(R.id.cook_l);
        gsmSignalIcon = (ImageView) findViewById(R.id.gsmSignal);
		heatDesc = (TextView) findViewById(R.id.heat_desc);
		coolDesc = (TextView) findViewById(R.id.cool_desc);
		inputANameText = (TextView) findViewById(R.id.txt_input_a_name);
		inputBNameText = (TextView) findViewById(R.id.txt_input_b_name);
        outputANameText = (TextView) findViewById(R.id.txt_output_a_name);
        outputBNameText = (TextView) findViewById(R.id.txt_output_b_name);

		refreshDeviceState();

		// The alarm label takes precedence, because both labels share the output A time view.
		if (!showOutputAAlarm()) {
            showOutputAStatic();
        }

		showOutputBStatus();
	}
}
