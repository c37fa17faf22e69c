/*
 * Serializable description of a media file: display text, video and thumbnail paths, rotation,
 * file id and name, duration and date added. Duration is filled in one of two ways. create probes
 * a path with MediaPlayer and returns a new instance, while readMetadata reads the file's metadata
 * into an existing instance. When the file cannot be read, create leaves duration at 0 and
 * readMetadata keeps the previous value.
 */
package com.torbelio.voice.mobile.bean;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class MediaInfo implements Serializable, Cloneable {

    /**
     * The text fields start empty, while paths, ids and names start null.
     */
    private String name = "";
    private String artist = "";
    private String description = "";
    private String videoPath;
    private String thumbPath;
    private int rotation;
    private String fileId;
    private String fileName;
    private long duration = 0;

    private long dateAdded;
    private String reserved;
    private String spare;

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public static MediaInfo create(Context context, String path) {
        MediaInfo info = new MediaInfo();
        info.setVideoPath(path);
        try {
            // MediaPlayer.create returns null when the file can't be opened, which leaves duration
            // at 0; the player is released right after its duration in milliseconds is read.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
            if (mediaPlayer != null) {
                info.setDuration(mediaPlayer.getDuration());
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public MediaInfo readMetadata() {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(getVideoPath());
            // The metadata value is a millisecond string; a missing value makes parseLong throw,
            // which is caught and keeps the old duration.
            this.duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the retriever is released either way.
            try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        // Returns this so the call can be chained after construction.
        return this;
    }

}
