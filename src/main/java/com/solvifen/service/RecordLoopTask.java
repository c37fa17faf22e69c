/*
 * Runs RecordManager's record loop on its own thread, writing audio chunks until recording should
 * end and then handing teardown back to the manager.
 */
package com.solvifen.service;

final class RecordLoopTask implements Runnable {

    private final RecordManager manager;

    private RecordLoopTask(RecordManager manager) {
        this.manager = manager;
    }

    public static Runnable createRecordLoop(RecordManager manager) {
        return new RecordLoopTask(manager);
    }

    @Override
    public void run() {
        // Each pass rechecks all three conditions, so requestStop, a failed file open or a lost
        // device ends the loop.
        while (manager.recordFile != null && RecordManager.recordState == RecordManager.RecordState.START
                && !"".equals(SWRecordService.deviceName)) {
            manager.writeAudioChunk();
        }
        manager.stopRecording();
    }
}
