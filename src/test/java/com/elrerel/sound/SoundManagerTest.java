package com.elrerel.sound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.elrerel.AppTest;
import com.elrerel.schoolpraatspipenzo.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

/** Runs in its own sandbox, so SoundManager is first used here, before the app has started. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elrerel.sound")
public class SoundManagerTest {
    @Test
    public void chatSoundPlaysOnceThePoolHasLoadedItAndResetUnloadsIt() throws Exception {
        // Without a context nothing loads, and the sounds still work once the app runs.
        SoundManager.loadSound(R.raw.chat);
        AppTest.start();
        // Reads the private static soundPlayer by reflection to reach Robolectric's shadow pool;
        // renaming the field breaks this test.
        Field field = SoundManager.class.getDeclaredField("soundPlayer");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));

        SoundManager.loadSound(R.raw.chat);
        SoundManager.playSound(R.raw.chat);
        // A sound is not played until the pool reports it loaded.
        assertFalse(pool.wasResourcePlayed(R.raw.chat));

        // Makes the shadow pool report the load as finished.
        pool.notifyResourceLoaded(R.raw.chat, true);
        SoundManager.playSound(R.raw.chat);
        assertTrue(pool.wasResourcePlayed(R.raw.chat));

        // Clears earlier plays so the last assert sees only plays after reset.
        pool.clearPlayed();
        SoundManager.reset();
        SoundManager.playSound(R.raw.chat);
        assertFalse(pool.wasResourcePlayed(R.raw.chat));
    }
}
