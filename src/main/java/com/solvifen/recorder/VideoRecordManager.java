/*
 * Records video through a CameraRecordGLSurfaceView, which does the capture. This manager sets the
 * view up at 720x1280, creates a VideoMediaSaver that supplies the output path, and passes the
 * view's start and stop results to the callback. The duration comes from the view's timestamp,
 * read in stop() before the view stops. When stopping completes, finishFile stamps the saver with
 * that duration, reads the file size, inserts the file into the media store and drops the saver.
 * Continuing a recording is not supported.
 */
package com.solvifen.recorder;

import android.content.Context;

import com.solvifen.alaya.video.lib.view.CameraGLSurfaceView;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.video.media.VideoMediaSaver;

import java.io.File;

/**
 * 录制管理，负责视频录制。
 */
public class VideoRecordManager extends AbsRecorderManager {

    private final String TAG = "RecordVideoManager";
    private CameraRecordGLSurfaceView glView;
    private VideoMediaSaver videoWriter;
    /**
     * Portrait size used as both the preview size and the picture size in setupView.
     */
    private static int VIDEO_WIDTH = 720;
    private static int VIDEO_HEIGHT = 1280;

    @Override
    public String getFilePath() {
        if (videoWriter != null) {
            filePath = videoWriter.getFilePath();
        }
        return filePath;
    }

    public VideoRecordManager() {}

    @Override
    public long getTotalTime() {
        if (glView == null) {
            return 0;
        }
        // The view's timestamp is cast to long, dropping any fraction.
        return (long) glView.getTimestamp();
    }

    public void initWithCamera(Context context, RecordCallback callback, CameraRecordGLSurfaceView cameraView) {
        super.init(context, callback);
        this.glView = cameraView;
        setupView();
    }

    private void setupView() {
        if (glView == null) {
            return;
        }

        glView.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        glView.setFitFullView(true);
        glView.setPictureSize(VIDEO_WIDTH, VIDEO_HEIGHT, true);
        glView.setZOrderOnTop(false);                 // 在底部
        glView.setZOrderMediaOverlay(true);
        glView.setMirrored(false);
        // The camera-created result goes straight to onSurfaceReady; false tells the UI that the
        // surface could not be set up.
        glView.setOnCreateCallback(new CameraGLSurfaceView.CameraCreateListener() {
            @Override
            public void onCreated(boolean success) {
                if (callback != null) {
                    callback.onSurfaceReady(success);
                }
            }
        });
    }

    @Override
    public boolean startRecording(boolean stereo) {
        // recording and keepFile are set before the view confirms. A failed start is reported as
        // onRecordStopped without clearing those flags.
        super.onRecordStart();
        videoWriter = new VideoMediaSaver(context);
        // The name is reported with size 0 as soon as the saver exists; the final size follows in
        // finishFile.
        onFileRecorded(videoWriter.getFileName(), 0);
        if (glView != null) {
            glView.setClearColor(0, 0, 0, 0);
            glView.prepareAndStartRecording(stereo, videoWriter.getFilePath(),
                    new CameraRecordGLSurfaceView.RecordStartListener() {
                        @Override
                        public void onStarted(boolean success) {
                            if (success) {
                                startSaver();
                                if (callback != null) {
                                    callback.onRecordStarted(success);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onRecordStopped(keepFile);
                                }
                            }
                        }
                    });
        }
        // Returns true even when there is no view, in which case nothing is started.
        return true;
    }

    @Override
    public boolean continueRecording() {
        // 视频不支持继续录制。
        return false;
    }

    @Override
    public void stop() {
        // super.stop sets keepFile to false, so each stop reported from this method says the file
        // should not be kept.
        super.stop();
        // The duration is taken now, because stopping resets the view's timestamp.
        totalTimeMs = getTotalTime();
        // Without a view nothing was recorded: the stop is reported at once.
        if (glView == null) {
            if (callback != null) {
                callback.onRecordStopped(keepFile);
            }
            return;
        }
        glView.setClearColor(0, 0, 0, 0);
        glView.stopRecording(new CameraRecordGLSurfaceView.RecordStopListener() {
            @Override
            public void onStopped() {
                finishFile();
                if (callback != null) {
                    callback.onRecordStopped(keepFile);
                }
                // Reset only after finishFile has stamped the saver with the duration.
                totalTimeMs = 0;
            }
        });
    }

    private void finishFile() {
        String fileName = "";
        long size = 0;
        if (videoWriter != null) {
            videoWriter.setTimeStamp(totalTimeMs);
            fileName = videoWriter.getFileName();
            String path = videoWriter.getFilePath();
            File f = new File(path);
            size = f.length();

            // The size is read before the media-store insert. The saver is then released, so a
            // later finish reports an empty name and size 0.
            videoWriter.insertToMediaStore();
            videoWriter = null;
        }
        onFileRecorded(fileName, size);
    }

    @Override
    public boolean isRecording() {
        // Reads the static flag from the base class, which is shared with the audio manager.
        return recording;
    }

    @Override
    public void setBackingTrack(String path) {
        this.backingTrackPath = path;
    }

    @Override
    public void onFileRecorded(String fileName, long size) {
    }

}
