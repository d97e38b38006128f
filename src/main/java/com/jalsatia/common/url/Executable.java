package com.jalsatia.common.url;

/**
 * A piece of work handed to ThreadUtils, to run on the main thread or in the background.
 */
public abstract class Executable implements Runnable {
    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
