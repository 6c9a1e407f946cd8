/*
 * All callers share one static executor, so a slow task delays every later one; a task that throws
 * does not stop the tasks after it.
 */
package com.melnovio.netmaster.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs tasks in the order they are queued.
 */
public class TaskRunner {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
