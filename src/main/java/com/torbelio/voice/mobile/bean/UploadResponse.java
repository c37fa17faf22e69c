package com.torbelio.voice.mobile.bean;

/**
 * The upload server's answer: the URL of the stored file.
 */
public class UploadResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
