package com.elrerel;

import static org.junit.Assert.assertTrue;

import com.elrerel.schoolpraatspipenzo.StartActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Starts the app as a user would and waits for work on the app's own threads.
 */
public class AppTest {
    public static StartActivity start() {
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms; after 10 000 ms the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
