/*
 * Serializable wrapper around one DownloadInfo; toString prints it under the label VesionBean, or
 * null if it is unset.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class VersionBean implements Serializable{


    private DownloadInfo downLoad;

    public DownloadInfo getDownLoad() {
        return downLoad;
    }

    public void setDownLoad(DownloadInfo downLoad) {
        this.downLoad = downLoad;
    }

    @Override
    public String toString() {
        return "VesionBean{" +
                "downLoad=" + downLoad +
                '}';
    }
}
