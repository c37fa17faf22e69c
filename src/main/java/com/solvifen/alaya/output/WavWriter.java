/*
 * Writes PCM chunks to a WAV file through WavRecorder and registers it with MediaStore on stop.
 * start creates the file and recorder only when absent, so a second start reuses them, but it
 * generates a fresh file name whenever no file is open. pause is passed to the recorder. stop
 * records the entry and stops the recorder, while close aborts it without a record.
 */
package com.solvifen.alaya.output;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.alaya.audio.playback.WavRecorder;

import java.io.File;
import java.io.IOException;

public class WavWriter implements AudioWriter {
  private static final String TAG = "WavWriter";

  private WavRecorder recorder;
  private Context context;

  private String fileName;
  private String filePath;
  private String contentType;
  private File file;

  private int sampleRate;
  private int channels;
  private long size;

  @Override
  public boolean start(Context context, int sampleRate, int channels, String contentType)
      throws IOException {
    this.context = context;
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.contentType = contentType;

    boolean newFile = false;
    if (file == null) {
      fileName = FileUtils.createFileName() + ".wav";
      file = new File(StoragePaths.AUDIO_DIR + fileName);
      newFile = FileUtils.createFile(file);
      filePath = file.getPath();
    }
    if (recorder == null && file != null) {
      recorder = new WavRecorder(file, sampleRate, channels);
    }
    // Zeroed on every start, including one that reuses an open file, so size counts only the bytes
    // written since the latest start.
    size = 0L;
    return newFile;
  }

  @Override
  public long getSize() {
    return size;
  }

  /**
   * Returns what WavRecorder.write reports, or 0 with no recorder; size adds the full chunk length
   * whatever the recorder returns.
   */
  @Override
  public int write(byte[] data) {
    int writeBytesCount = 0;
    if (recorder != null) {
      writeBytesCount = recorder.write(data);
      size += data.length;
    }
    return writeBytesCount;
  }

  @Override
  public void pause() throws IOException {
    if (recorder != null) {
      recorder.pause();
    }
  }

  @Override
  public void stop() throws IOException {
    // Inserted before the recorder is stopped and size is cleared, since the duration and size
    // come from the current count.
    insertMediaRecord();
    if (recorder != null) {
      recorder.stop();
      recorder = null;
    }
    if (file != null) {
      file = null;
    }
    size = 0L;
  }

  @Override
  public void close() throws IOException {
    size = 0L;
    if (recorder != null) {
      recorder.abort();
      recorder = null;
    }
    if (file != null) {
      file = null;
    }
  }

  private void insertMediaRecord() {
    if (context == null) {
      return;
    }
    ContentValues value = new ContentValues();
    value.put(MediaStore.Audio.AudioColumns.TITLE, getFileName());
    value.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
    value.put(MediaStore.Audio.AudioColumns.DATA, getPath());
    // At 16000 Hz mono with 2 bytes per sample, one second is 32000 bytes, so a size of 96000
    // records 3000 ms.
    value.put(
        MediaStore.Audio.AudioColumns.DURATION,
        (long) ((getSize() / (sampleRate * channels * 2.0)) * 1000));
    value.put(MediaStore.Audio.AudioColumns.SIZE, getSize());
    value.put(MediaStore.Audio.AudioColumns.ARTIST, "acmeAudio");
    value.put(MediaStore.Audio.AudioColumns.MIME_TYPE, getMimeType());

    context
        .getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, value);
  }

  @Override
  public String getPath() {
    return filePath;
  }

  @Override
  public String getFileName() {
    return fileName;
  }

  @Override
  public String getMimeType() {
    return "audio/wav";
  }

  @Override
  public String getFormat() {
    return "WAV";
  }
}
