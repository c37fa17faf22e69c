package com.solvifen.swiss.core.model;

/**
 * Name and versions of the connected device. The reader thread writes them from the version
 * report; they stay empty until it arrives.
 */
public class DeviceInfo {
    private volatile String deviceName = "";
    private volatile String mVersion = "";
    private volatile String tVersion = "";
    private volatile String kVersion = "";
    private volatile String btVersion = "";
    private volatile String hwVersion = "";
    private volatile String swVersion = "";

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The software version, which the firmware checks compare.
     */
    public String getFirmwareVersion() {
        return swVersion;
    }

    public void setMVersion(String version) {
        mVersion = version;
    }

    public void setTVersion(String version) {
        tVersion = version;
    }

    public void setKVersion(String version) {
        kVersion = version;
    }

    public void setBtVersion(String version) {
        btVersion = version;
    }

    public void setHwVersion(String version) {
        hwVersion = version;
    }

    public void setSwVersion(String version) {
        swVersion = version;
    }

    public void reset() {
        deviceName = mVersion = tVersion = kVersion = btVersion = hwVersion = swVersion = "";
    }
}
