/*
 * Moves Executable tasks between the main thread and a shared, unbounded cached pool of background
 * threads.
 */
package com.jalsatia.utils;

import android.os.Handler;
import android.os.Looper;

import com.jalsatia.common.url.Executable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    /**
     * Runs at once when already on the main thread, else posts to it.
     */
    public static void runInMainThread(Executable executable) {
        // Running inline keeps the task in order with the caller's own main-thread steps. Posted
        // work runs only after the current message finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executable.run();
        } else {
            MAIN_HANDLER.post(executable);
        }
    }

    public static void runInBackground(Executable executable) {
        BACKGROUND.execute(executable);
    }
}
