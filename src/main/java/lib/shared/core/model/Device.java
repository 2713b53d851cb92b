/*
 * Carries one stored controller's configuration and last reported state as a plain bean: every
 * field has a bare getter and setter, and nothing here validates, converts or saves. Strings and
 * dates start null, ints at 0 and doubles at 0.0, so a field a caller never sets reads as that
 * default. DeviceDatabaseHelper.findDeviceByName hands these objects back, and changing a field
 * affects only the object it is called on.
 */
package lib.shared.core.model;

import java.util.Date;

/**
 * One DEVICES row: a GSM controller with its PIN, numbers and last known state.
 */
public class Device {
    /**
     * Stays 0 until setId is called. DevicesTest reads it from findDeviceByName to address
     * per-device setting rows through updateSetting.
     */
    private long id;
    /**
     * The PIN each command carries. After an edit to 5555, the long-press refresh SMS reads
     * "5555csi", and adding a device with 4321 sends "4321spin4321".
     */
    private String pin;
    /**
     * Held apart from pin, and no method here copies one into the other.
     */
    private String tempPin;
    /**
     * DevicesTest reads "48999888777" back after that number is typed without a plus, while the
     * SMS goes to "+48999888777".
     */
    private String deviceNumber;
    private int priority;
    /**
     * The user numbers and their temp pairs are independent strings. AppConfig's default user
     * numbers are not applied here, so these read null until set.
     */
    private String numberUserA;
    private String numberUserB;
    private String tempNumberA;
    private String tempNumberB;
    /**
     * Switch, input and system values are raw ints with no range check, so any value a caller
     * parses is kept as given.
     */
    private int switchOutA;
    private int switchOutB;
    private int switchClipOutA;
    private int switchClipOutB;
    private int inputAState;
    private int inputBState;
    /**
     * Kept at full double precision, and no rounding is done in this class; display rounding such
     * as AppConfig.voltageFormat giving "12.3" for 12.34 is separate.
     */
    private double voltage;
    private double temperature;
    /**
     * disVolt and disTemp are set independently of voltage and temperature, and no link between
     * them is kept.
     */
    private int disVolt;
    private int disTemp;
    /**
     * heating and cooling are separate ints, so nothing stops both being non-zero at once.
     */
    private int heating;
    private int cooling;
    private int systemKeyAValue;
    private int systemKeyBValue;
    private int systemKeyAStatic;
    private int systemKeyBStatic;
    /**
     * Nothing keeps systemTempMin at or below systemTempMax; either setter takes any value.
     */
    private int systemTempMax;
    private int systemTempMin;
    private int systemOutA;
    private int systemOutB;
    private int systemOutInfo;
    private int systemAlarmA;
    private int systemAlarmB;
    /**
     * termoMode is an int with no check against heating or cooling.
     */
    private int termoMode;
    /**
     * DevicesTest finds devices by this name and stores it as the selected username. A rename
     * through the edit dialog therefore changes which name later lookups need.
     */
    private String name;
    /**
     * Stored unclamped. SignalIcons.getIcon clamps when picking an icon, so a stored 9 would still
     * show signal_5.
     */
    private int gsmSignal;
    /**
     * The getters hand back the stored Date object itself, so changing the returned Date changes
     * this device's timestamp too. All five start null.
     */
    private Date lastRefreshMain;
    private Date lastRefreshSettings;
    private Date lastRefreshSystem;
    private Date lastRefreshSettingsAdvanced;
    private Date lastRefreshSystemAdvanced;
    /**
     * Sensor types and the three alarm modes are plain ints, and their accepted values are not
     * checked here.
     */
    private int sensorTypeInputA;
    private int sensorTypeInputB;
    private int automationAlarmMode;
    private int tempAlarmMode;
    private int voltageAlarmMode;
    /**
     * voltageMin and voltageMax are not kept ordered, so a caller may set a minimum above the
     * maximum.
     */
    private double voltageMin;
    private double voltageMax;

    public long getId() {
        return id;
    }

    /**
     * Setters only assign the field; no validation, change event or storage write happens here.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * May be null on a Device built without setPin, and the getter does not fall back to
     * AppConfig.defaultPin.
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTempPin() {
        return tempPin;
    }

    public void setTempPin(String tempPin) {
        this.tempPin = tempPin;
    }

    /**
     * Returned exactly as stored, with no plus added or removed here.
     */
    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getNumberUserA() {
        return numberUserA;
    }

    public void setNumberUserA(String numberUserA) {
        this.numberUserA = numberUserA;
    }

    public String getNumberUserB() {
        return numberUserB;
    }

    public void setNumberUserB(String numberUserB) {
        this.numberUserB = numberUserB;
    }

    public String getTempNumberA() {
        return tempNumberA;
    }

    public void setTempNumberA(String tempNumberA) {
        this.tempNumberA = tempNumberA;
    }

    public String getTempNumberB() {
        return tempNumberB;
    }

    public void setTempNumberB(String tempNumberB) {
        this.tempNumberB = tempNumberB;
    }

    public int getSwitchOutA() {
        return switchOutA;
    }

    public void setSwitchOutA(int switchOutA) {
        this.switchOutA = switchOutA;
    }

    public int getSwitchOutB() {
        return switchOutB;
    }

    public void setSwitchOutB(int switchOutB) {
        this.switchOutB = switchOutB;
    }

    public int getSwitchClipOutA() {
        return switchClipOutA;
    }

    public void setSwitchClipOutA(int switchClipOutA) {
        this.switchClipOutA = switchClipOutA;
    }

    public int getSwitchClipOutB() {
        return switchClipOutB;
    }

    public void setSwitchClipOutB(int switchClipOutB) {
        this.switchClipOutB = switchClipOutB;
    }

    public int getInputAState() {
        return inputAState;
    }

    public void setInputAState(int inputAState) {
        this.inputAState = inputAState;
    }

    public int getInputBState() {
        return inputBState;
    }

    public void setInputBState(int inputBState) {
        this.inputBState = inputBState;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public int getDisVolt() {
        return disVolt;
    }

    public void setDisVolt(int disVolt) {
        this.disVolt = disVolt;
    }

    public int getDisTemp() {
        return disTemp;
    }

    public void setDisTemp(int disTemp) {
        this.disTemp = disTemp;
    }

    public int getHeating() {
        return heating;
    }

    public void setHeating(int heating) {
        this.heating = heating;
    }

    public int getCooling() {
        return cooling;
    }

    public void setCooling(int cooling) {
        this.cooling = cooling;
    }

    public int getSystemKeyAValue() {
        return systemKeyAValue;
    }

    public void setSystemKeyAValue(int systemKeyAValue) {
        this.systemKeyAValue = systemKeyAValue;
    }

    public int getSystemKeyBValue() {
        return systemKeyBValue;
    }

    public void setSystemKeyBValue(int systemKeyBValue) {
        this.systemKeyBValue = systemKeyBValue;
    }

    public int getSystemKeyAStatic() {
        return systemKeyAStatic;
    }

    public void setSystemKeyAStatic(int systemKeyAStatic) {
        this.systemKeyAStatic = systemKeyAStatic;
    }

    public int getSystemKeyBStatic() {
        return systemKeyBStatic;
    }

    public void setSystemKeyBStatic(int systemKeyBStatic) {
        this.systemKeyBStatic = systemKeyBStatic;
    }

    public int getSystemTempMax() {
        return systemTempMax;
    }

    public void setSystemTempMax(int systemTempMax) {
        this.systemTempMax = systemTempMax;
    }

    public int getSystemTempMin() {
        return systemTempMin;
    }

    public void setSystemTempMin(int systemTempMin) {
        this.systemTempMin = systemTempMin;
    }

    public int getSystemOutA() {
        return systemOutA;
    }

    public void setSystemOutA(int systemOutA) {
        this.systemOutA = systemOutA;
    }

    public int getSystemOutB() {
        return systemOutB;
    }

    public void setSystemOutB(int systemOutB) {
        this.systemOutB = systemOutB;
    }

    public int getSystemOutInfo() {
        return systemOutInfo;
    }

    public void setSystemOutInfo(int systemOutInfo) {
        this.systemOutInfo = systemOutInfo;
    }

    public int getSystemAlarmA() {
        return systemAlarmA;
    }

    public void setSystemAlarmA(int systemAlarmA) {
        this.systemAlarmA = systemAlarmA;
    }

    public int getSystemAlarmB() {
        return systemAlarmB;
    }

    public void setSystemAlarmB(int systemAlarmB) {
        this.systemAlarmB = systemAlarmB;
    }

    public int getTermoMode() {
        return termoMode;
    }

    public void setTermoMode(int termoMode) {
        this.termoMode = termoMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGsmSignal() {
        return gsmSignal;
    }

    public void setGsmSignal(int gsmSignal) {
        this.gsmSignal = gsmSignal;
    }

    public Date getLastRefreshMain() {
        return lastRefreshMain;
    }

    public void setLastRefreshMain(Date lastRefreshMain) {
        this.lastRefreshMain = lastRefreshMain;
    }

    public Date getLastRefreshSettings() {
        return lastRefreshSettings;
    }

    public void setLastRefreshSettings(Date lastRefreshSettings) {
        this.lastRefreshSettings = lastRefreshSettings;
    }

    public Date getLastRefreshSystem() {
        return lastRefreshSystem;
    }

    public void setLastRefreshSystem(Date lastRefreshSystem) {
        this.lastRefreshSystem = lastRefreshSystem;
    }

    public Date getLastRefreshSettingsAdvanced() {
        return lastRefreshSettingsAdvanced;
    }

    public void setLastRefreshSettingsAdvanced(Date lastRefreshSettingsAdvanced) {
        this.lastRefreshSettingsAdvanced = lastRefreshSettingsAdvanced;
    }

    public Date getLastRefreshSystemAdvanced() {
        return lastRefreshSystemAdvanced;
    }

    public void setLastRefreshSystemAdvanced(Date lastRefreshSystemAdvanced) {
        this.lastRefreshSystemAdvanced = lastRefreshSystemAdvanced;
    }

    public int getSensorTypeInputA() {
        return sensorTypeInputA;
    }

    public void setSensorTypeInputA(int sensorTypeInputA) {
        this.sensorTypeInputA = sensorTypeInputA;
    }

    public int getSensorTypeInputB() {
        return sensorTypeInputB;
    }

    public void setSensorTypeInputB(int sensorTypeInputB) {
        this.sensorTypeInputB = sensorTypeInputB;
    }

    public int getAutomationAlarmMode() {
        return automationAlarmMode;
    }

    public void setAutomationAlarmMode(int automationAlarmMode) {
        this.automationAlarmMode = automationAlarmMode;
    }

    public int getTempAlarmMode() {
        return tempAlarmMode;
    }

    public void setTempAlarmMode(int tempAlarmMode) {
        this.tempAlarmMode = tempAlarmMode;
    }

    public int getVoltageAlarmMode() {
        return voltageAlarmMode;
    }

    public void setVoltageAlarmMode(int voltageAlarmMode) {
        this.voltageAlarmMode = voltageAlarmMode;
    }

    public double getVoltageMin() {
        return voltageMin;
    }

    public void setVoltageMin(double voltageMin) {
        this.voltageMin = voltageMin;
    }

    public double getVoltageMax() {
        return voltageMax;
    }

    public void setVoltageMax(double voltageMax) {
        this.voltageMax = voltageMax;
    }
}
