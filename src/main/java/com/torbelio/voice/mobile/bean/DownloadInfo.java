/*
 * Serializable holder for a download URL with iosVersion and androidVersion strings; it only
 * stores and prints them.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class DownloadInfo implements Serializable{


    private String url;
    private String iosVersion;
    private String androidVersion;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    @Override
    public String toString() {
        // Uses the labels DownLoad, url, ios_version and android_version, and prints null for
        // unset fields.
        return "DownLoad{" +
                "url='" + url + '\'' +
                ", ios_version='" + iosVersion + '\'' +
                ", android_version='" + androidVersion + '\'' +
                '}';
    }
}
