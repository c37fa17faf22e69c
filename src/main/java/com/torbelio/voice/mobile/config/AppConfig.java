package com.torbelio.voice.mobile.config;

/**
 * Switch values stored in the scene preferences, and the four record scenes.
 */
public class AppConfig {

    public static final int open = 1;
    public static final int close = 0;
    public static final int OPEN_STATE_VALUE = open;

    /**
     * The scene's name is what the preferences store.
     */
    public enum SceneMode {
        FIRST_MODE, SECOND_MODE, THIRD_MODE, FOURTH_MODE
    }
}
