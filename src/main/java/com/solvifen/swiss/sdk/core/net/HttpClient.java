package com.solvifen.swiss.sdk.core.net;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests and delayed connection tasks, which block, one at a time on a worker thread.
 */
public class HttpClient {
    private static HttpClient instance = new HttpClient();
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public static HttpClient getInstance() {
        return instance;
    }

    public void execute(PostRequest2 request) {
        worker.execute(request);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        worker.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
