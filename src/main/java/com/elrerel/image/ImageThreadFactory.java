package com.elrerel.image;

import java.util.concurrent.ThreadFactory;

/**
 * Maakt de threads van de pool van ImageManager.
 */
public class ImageThreadFactory implements ThreadFactory {
    private int count;

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        // Synchronized so each thread gets its own number: "ImageManager 1", "ImageManager 2" and
        // so on.
        Thread thread = new Thread(runnable, "ImageManager " + ++count);
        // Daemon threads do not keep the process alive for pending images.
        thread.setDaemon(true);
        return thread;
    }
}
