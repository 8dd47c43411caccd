package com.elrerel.defaultClasses;

/**
 * Thread die een aanroep naar de server uitvoert onder de opgegeven naam.
 */
public class StartCallThread extends Thread {
    public StartCallThread(Runnable runnable, String threadName) {
        // The name shows in thread dumps, for example "callCollector " followed by the action.
        super(runnable, threadName);
    }
}
