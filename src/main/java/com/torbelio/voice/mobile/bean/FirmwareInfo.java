package com.torbelio.voice.mobile.bean;

/**
 * The firmware server's answer to getByType. file is the firmware's download URL.
 */
public class FirmwareInfo {

    private String file;

    public String getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "FirmwareInfo{file='" + file + "'}";
    }
}
