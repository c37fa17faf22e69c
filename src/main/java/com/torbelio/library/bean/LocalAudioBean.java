package com.torbelio.library.bean;

import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.support.RecordFiles;

import java.io.Serializable;

/**
 * One recorded work on storage, handed between the lists and the players as extra "key_obj".
 * checked marks a video (.mp4) work.
 */
public class LocalAudioBean implements Serializable {

    private String name;
    private String filePath;
    private String size;//MB
    private String displayName;//修改日期
    private String durationText;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The duration, in ms, is kept as its text, so the players can show it at once.
     */
    public void setDuration(long duration) {
        this.durationText = TimeUtils.formatHoursMinutesSeconds(duration);
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The work's thumbnail file, where the recorder and the list save it.
     */
    public String getThumbPath() {
        return RecordFiles.getThumbPath(filePath);
    }
}
