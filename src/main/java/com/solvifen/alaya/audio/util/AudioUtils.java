/*
 * Static helpers for audio focus, reading a file's duration, and byte-level handling of 16-bit
 * little-endian PCM, including stereo frames of four bytes with the left sample first. The methods
 * share no state and can be called in any order.
 */
package com.solvifen.alaya.audio.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

public class AudioUtils {
  public static boolean setAudioFocus(Context context, boolean value) {
    if (context == null) {
      return false;
    }
    // At or below API level 7 this returns false without touching AudioManager; a null context
    // also gives false.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
      return false;
    }
    boolean success = false;
    try {
      AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (value) {
        // Requests transient gain on the music stream with no listener, so later focus changes are
        // not reported; any exception leaves success false.
        int result =
            am.requestAudioFocus(
                null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        success = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
      } else {
        int result = am.abandonAudioFocus(null);
        success = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Prepares the file synchronously and returns its length in milliseconds, or 0 when
   * setDataSource or prepare throws IOException; the player is released in every case.
   */
  public static int getAudioDuration(String path) {
    int audioDuration = 0;
    MediaPlayer mediaPlayer = new MediaPlayer();
    try {
      mediaPlayer.setDataSource(path);
      mediaPlayer.prepare();
      audioDuration = mediaPlayer.getDuration();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      mediaPlayer.release();
    }
    return audioDuration;
  }

  /**
   * Pairs bytes little-endian: {0x34, 0x12} becomes 0x1234; an odd trailing byte is dropped.
   */
  public static short[] bytesToShorts(byte[] in) {
    short[] array = new short[in.length / 2];
    for (int i = 0; i < array.length; i++) {
      int low = 0x00ff & in[i * 2];
      int high = 0x00ff & in[i * 2 + 1];
      array[i] = (short) ((high << 8) | low);
    }
    return array;
  }

  public static byte[] shortsToBytes(short[] in) {
    byte[] array = new byte[in.length * 2];
    for (int i = 0; i < in.length; i++) {
      // Inverse of bytesToShorts: 0x1234 becomes 0x34 then 0x12.
      array[i * 2] = (byte) (in[i] & 0x00ff);

      array[i * 2 + 1] = (byte) ((in[i] & 0xff00) >> 8);
    }
    return array;
  }

  /**
   * Swaps the left and right 16-bit samples inside each 4-byte frame in place and returns the same
   * array; the length must be a multiple of 4.
   */
  public static byte[] swapChannelBytes(byte[] bytes) {
    if (bytes == null || bytes.length == 0) {
      return null;
    }
    for (int i = 0, j = 0; i < bytes.length; i = i + 4, j = j + 4) {
      byte left0 = bytes[i];
      byte left1 = bytes[i + 1];
      bytes[j] = bytes[i + 2];
      bytes[j + 1] = bytes[i + 3];
      bytes[j + 2] = left0;
      bytes[j + 3] = left1;
    }
    return bytes;
  }

  /**
   * Channel 0 takes bytes 0-1 of each frame and channel 1 takes bytes 2-3, so 8 input bytes give 4
   * output bytes; any other channel value gives null.
   */
  public static byte[] splitChannels(byte[] bytes, int channel) {
    if (bytes == null || bytes.length == 0) {
      return null;
    }
    byte[] temp = new byte[bytes.length / 2];

    if (channel == 0) { // 0 表示左声道
      for (int i = 0, j = 0; i < bytes.length; i += 4, j += 2) {
        temp[j] = bytes[i];
        temp[j + 1] = bytes[i + 1];
      }
    } else if (channel == 1) { // 1 表示右声道
      for (int i = 0, j = 0; i < bytes.length; i += 4, j += 2) {
        temp[j] = bytes[i + 2];
        temp[j + 1] = bytes[i + 3];
      }
    } else {
      return null;
    }
    return temp;
  }

  /**
   * Interleaves two mono arrays into 4-byte frames, left first; the loop runs over the combined
   * length, so both inputs must be the same size.
   */
  public static byte[] mergeChannels(byte[] leftChannel, byte[] rightChannel) {
    if (leftChannel == null
        || leftChannel.length <= 0
        || rightChannel == null
        || rightChannel.length <= 0) {
      return null;
    }
    byte[] temp = new byte[leftChannel.length + rightChannel.length];
    for (int i = 0, j = 0, k = 0; i < temp.length; i = i + 4) {
      temp[i] = leftChannel[j];
      temp[i + 1] = leftChannel[j + 1];
      j = j + 2;
      temp[i + 2] = rightChannel[k];
      temp[i + 3] = rightChannel[k + 1];
      k = k + 2;
    }
    return temp;
  }
}
