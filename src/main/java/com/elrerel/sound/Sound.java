package com.elrerel.sound;

/**
 * Een geluid uit de resources, met zijn id in de SoundPool.
 */
public class Sound {
    private final int resourceId;
    /**
     * Stays 0 until set; resourceId is fixed at construction.
     */
    private int soundID;
    /**
     * Starts false; only setLoaded changes it.
     */
    private boolean loaded;

    public Sound(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getSoundID() {
        return soundID;
    }

    public void setSoundID(int soundID) {
        this.soundID = soundID;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
