/*
 * Encodes PCM chunks to AAC, appends them to a file in the audio directory, and registers the file
 * with MediaStore on stop. start creates the file, the output stream and the encoder lazily, each
 * only if absent, so a second start keeps appending to the same file. write counts raw input bytes
 * in size. stop uses that count for the MediaStore record, then closes the stream and releases the
 * encoder.
 */
package com.solvifen.alaya.output;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solvifen.alaya.codec.AacCodec;
import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.audio.playback.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AacWriter implements AudioWriter {
  private FileOutputStream output;
  private AacCodec encoder;
  private Context context;

  private String fileName;
  private String filePath;
  private String contentType;
  private File file;

  private int sampleRate;
  private int channels;
  private int bitRate = 128000; //128kb/s
  private int bitDepth = 16;
  private long size = 0L;

  @Override
  public boolean start(Context context, int sampleRate, int channels, String contentType)
      throws Exception {
    this.context = context;
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.contentType = contentType;

    boolean newFile = false;
    if (file == null) {
      // fileName is cleared by stop but not by close, so a start after close reuses the earlier
      // name.
      if (TextUtils.isEmpty(fileName)) {
        fileName = FileUtils.createFileName() + ".aac";
      }
      file = new File(StoragePaths.AUDIO_DIR + fileName);
      newFile = FileUtils.createFile(file);
      filePath = file.getPath();
    }
    if (output == null && file != null) {
      output = new FileOutputStream(file);
    }
    if (encoder == null) {
      encoder = new AacCodec();
      encoder.initEncoder(sampleRate, channels, bitRate, 2 /* ADTS */);
    }
    flushPending();
    return newFile;
  }

  private void flushPending() {}

  @Override
  public int write(byte[] data) throws Exception {
    // Returns the number of encoded bytes written, or -1 when there is no encoder or no output, or
    // when the encoder returned null for this chunk; size grows by the PCM length even in that
    // last case.
    int writeCount = -1;
    if (encoder != null) {
      size += data.length;
      byte[] encodeBytes = encoder.encode(data);
      if (encodeBytes != null && output != null) {
        output.write(encodeBytes, 0, encodeBytes.length);
        writeCount = encodeBytes.length;
      }
    }
    return writeCount;
  }

  @Override
  public void pause() throws IOException {}

  @Override
  public void stop() throws IOException {
    flushPending();
    // The record is inserted before size is reset to 0, because its duration and size are computed
    // from the current count.
    insertMediaRecord();
    if (output != null) {
      output.close();
      output = null;
    }
    if (file != null) {
      file = null;
    }
    // The next start names a new file instead of reopening this one.
    fileName = null;
    size = 0;
    releaseEncoder();
  }

  private void releaseEncoder() {
    if (encoder != null) {
      encoder.releaseEncoder();
      encoder.clearCoder();
      encoder = null;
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
    // Duration comes from PCM bytes: at 44100 Hz stereo 16-bit, one second is 176400 bytes, so a
    // size of 352800 gives 2000 ms.
    value.put(
        MediaStore.Audio.AudioColumns.DURATION,
        (long) ((getSize() / (sampleRate * channels * (bitDepth / 8.0))) * 1000));
    value.put(MediaStore.Audio.AudioColumns.SIZE, getSize());
    value.put(MediaStore.Audio.AudioColumns.ARTIST, "acmeAudio");
    value.put(MediaStore.Audio.AudioColumns.MIME_TYPE, getMimeType());

    context
        .getContentResolver()
        .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, value);
  }

  /**
   * Unlike stop, this inserts no MediaStore record and keeps the encoder and the file name.
   */
  @Override
  public void close() throws IOException {
    size = 0L;
    if (output != null) {
      output.close();
      output = null;
    }
    if (file != null) {
      file = null;
    }
  }

  @Override
  public String getFileName() {
    return fileName;
  }

  @Override
  public String getPath() {
    return filePath;
  }

  @Override
  public String getMimeType() {
    return "audio/aac";
  }

  @Override
  public String getFormat() {
    return "AAC";
  }

  @Override
  public long getSize() {
    return size;
  }
}
