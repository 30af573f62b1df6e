/*
 * Wraps a single process-wide SoundPool that maps string keys to loaded sound IDs. The pool allows
 * one stream, so only one sound plays at a time. with(context) must come first because it stores
 * the weak Context the load methods read, and it rebuilds the pool after release. Loaded keys are
 * played by name, and release frees the pool and forgets every key.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SoundPoolHelper {
    private static final int ERR_SOUND_ID = -1;// 错误的ID，就是声音断丢失了

    private SoundPool pool;/** sp */
    private HashMap<String, Integer> map;/** 保存的声音资源num */
    private WeakReference<Context> mContextWR;/** 弱引用Context */

    /**
     * The holder class defers creating the instance until with() first touches it, and class
     * initialization makes that creation thread-safe.
     */
    private static class SPHHolder {
        private static final SoundPoolHelper instance = new SoundPoolHelper();
    }

    private SoundPoolHelper() {
        if (pool == null) {
            pool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
            map = new HashMap<>();
        }
    }

    public static SoundPoolHelper with(Context context) {
        SPHHolder.instance.mContextWR = new WeakReference<>(context);
        if (SPHHolder.instance.pool == null) {
            SPHHolder.instance.pool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
        }
        return SPHHolder.instance;
    }

    public SoundPoolHelper load(String key, String musicPath) {
        // This throws if release ran without a later with(), since release nulls the reference. A
        // collected Context makes the load a silent no-op.
        Context context = this.mContextWR.get();
        if (context != null) {
            map.put(key, pool.load(musicPath, 1));
        }
        return this;
    }

    /**
     * Unlike the other overloads, this one reads no Context.
     */
    public SoundPoolHelper load(String key, AssetFileDescriptor assetFD) {
        map.put(key, pool.load(assetFD, 1));
        return this;
    }

    public SoundPoolHelper load(String key, int resId) {
        Context context = this.mContextWR.get();
        if (context != null) {
            map.put(key, pool.load(context, resId, 1));
        }
        return this;
    }

    public void play(String key) {
        play(key, false);
    }

    public void play(String key, boolean isLoop) {
        int streamVolume;
        // An unknown key yields ERR_SOUND_ID and nothing plays. After release the map is empty, so
        // every key is unknown.
        int soundId = getSoundId(key);
        if (soundId != ERR_SOUND_ID) {
            streamVolume = 1;
            // Full volume on both channels, priority 1, and loop -1 repeats until stopped while 0
            // plays once, at normal rate.
            pool.play(soundId, streamVolume, streamVolume, 1, isLoop ? -1 : 0, 1.0f);
        }
    }

    public void release() {
        if (pool == null) {
            return;
        }
        if (this.mContextWR != null) {
            this.mContextWR.clear();
            this.mContextWR = null;
        }
        pool.release();
        // Nulling the pool lets the next with() create a new one.
        pool = null;
        map.clear();
    }

    private int getSoundId(String key) {
        int soundId = ERR_SOUND_ID;
        // A linear scan over the keys. A null stored key would throw here.
        for (Map.Entry<String, Integer> entry : this.map.entrySet()) {
            if (entry.getKey().equals(key)) {
                soundId = entry.getValue();
                break;
            }
        }
        return soundId;
    }
}
