/*
 * Contract for recording outputs: start opens or resumes a file for a sample rate and channel
 * count, and write takes PCM chunks. In AacWriter and WavWriter, stop registers the file with
 * MediaStore while close does not.
 */
package com.solvifen.alaya.output;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public interface AudioWriter extends Closeable {
    boolean start(Context context, int sampleRate, int channels, String contentType) throws Exception;
    int write(byte[] data) throws Exception;
    void pause() throws IOException;
    void stop() throws IOException;
    @Override
    void close() throws IOException;
    String getPath();
    String getFileName();
    String getMimeType();
    String getFormat();
    long getSize();
}
