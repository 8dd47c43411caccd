package com.elrerel.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.elrerel.defaultClasses.BaseModel;

public class SoundManager {

    private static AudioManager audioManager;
    private static SoundPool soundPlayer;
    private static SparseArray<Sound> sounds;

    static {
        // Runs once, on first use of the class, which may come before there is a context, so
        // loadSound gets the audio manager.
        sounds = new SparseArray<>();
        // Up to 20 sounds can play at the same time, on the system stream.
        soundPlayer = new SoundPool(20, AudioManager.STREAM_SYSTEM, 0);

        soundPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Load callbacks carry the pool's sample id, not the resource id, hence the linear
                // search.
                Sound sound = SoundManager.getSoundViaSoundID(sampleId);
                if(sound != null){
                    sound.setLoaded(true);
                }
            }
        });
    }

    public static void loadSound(int resourceid){
        if(BaseModel.getContext() == null){
            return;
        }
        // The audio manager is fetched on the first load; playSound only plays loaded sounds.
        if(audioManager == null){
            audioManager = ((AudioManager) BaseModel.getContext().getSystemService(
                    Context.AUDIO_SERVICE));
        }
        Sound sound = new Sound(resourceid);
        sound.setSoundID(soundPlayer.load(BaseModel.getContext(), resourceid, 1));
        // Keyed by resource id. Loading the same id again replaces the entry and unloads the
        // earlier sample.
        Sound earlier = sounds.get(resourceid);
        if(earlier != null){
            soundPlayer.unload(earlier.getSoundID());
        }
        sounds.put(resourceid, sound);
    }

    public static void playSound(int resourceid){
        Sound sound = sounds.get(resourceid);
        if(sound == null){
            return;
        }
        // Playing before the load callback has arrived is skipped and only logged.
        if(sound.isLoaded()){
            int priority = 10;
            // The volume is read from the stream the pool plays on. The raw volume index is passed
            // as the pool volume.
            soundPlayer.play(sound.getSoundID(), audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM),
                    audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM), priority, 0, 1.0f);
        } else {
            BaseModel.log("sound is not loaded");
        }
    }

    public static void reset(){
        for(int i = 0; i < sounds.size(); ++i){
            soundPlayer.unload(sounds.get(sounds.keyAt(i)).getSoundID());
        }
        sounds.clear();
    }

    private static Sound getSoundViaSoundID(int soundID){
        for(int i = 0; i < sounds.size() ; ++i){
            Sound sound = sounds.get(sounds.keyAt(i));
            if(sound.getSoundID() == soundID){
                return sound;
            }
        }
        return null;
    }
}
