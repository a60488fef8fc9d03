package com.alrafen.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the app's background work (its HTTP operations) on a pool of worker threads. Cancelling a
 * returned Future with cancel(true) interrupts its worker.
 */
public class ThreadManager {

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public Future<?> runInBackground(Runnable runnable) {
        return executorService.submit(runnable);
    }
}
