package com.torbelio.library.bean;

import java.io.Serializable;

/**
 * The last played media set, passed to the player as extra "videoDetails".
 */
public class MediaPlayBean implements Serializable {

    private String title;
    private String attach;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
