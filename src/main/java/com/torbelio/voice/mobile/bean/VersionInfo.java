/*
 * Serializable holder for seven version strings named win, mac, linux, web, harmony, sdk and
 * build. Each has a plain getter and setter with no checks, and every field stays null until it is
 * set.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable{

    /**
     * Values are stored exactly as given, so the format and any choice between empty and null are
     * left to the caller.
     */
    private String winVersion;
    private String macVersion;
    private String linuxVersion;
    private String webVersion;
    private String harmonyVersion;
    private String sdkVersion;
    private String buildVersion;

    public String getWinVersion() {
        return winVersion;
    }

    public void setWinVersion(String winVersion) {
        this.winVersion = winVersion;
    }

    public String getMacVersion() {
        return macVersion;
    }

    public void setMacVersion(String macVersion) {
        this.macVersion = macVersion;
    }

    public String getLinuxVersion() {
        return linuxVersion;
    }

    public void setLinuxVersion(String linuxVersion) {
        this.linuxVersion = linuxVersion;
    }

    public String getWebVersion() {
        return webVersion;
    }

    public void setWebVersion(String webVersion) {
        this.webVersion = webVersion;
    }

    public String getHarmonyVersion() {
        return harmonyVersion;
    }

    public void setHarmonyVersion(String harmonyVersion) {
        this.harmonyVersion = harmonyVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
}
