/*
 * Common contract of the file readers: openFile reports success, read fills a caller's buffer with
 * decoded PCM and returns a byte count or -1, and seek takes milliseconds.
 */
package com.solvifen.alaya.audio.wav;

import java.io.Closeable;
import java.io.IOException;

/**
 * @FileName: com.solvifen.alaya.audio.wav.AudioFileReader.java
 * @Description: 音频文件读取接口
 */
public interface AudioFileReader extends Closeable {
	boolean openFile(String path);

	int read(byte[] buffer) throws Exception;

	void seek(long timeMillis)throws Exception;

	void stop() throws IOException;
	
	long getFileSize();
	
	long getDuration();
	
	String getFilePath();
	
	String getFileName();
	
	int getBitRate();

	int getSampleRate();
	
	int getChannelCount();
	
	String getMimeType();
	
	String getCodecName();
}
