/*
 * Implements the JZMediaInterface callbacks. The playback calls do nothing, isPlaying reports
 * false, and position and duration report 0, so the only MediaPlayer work is in setVolume.
 */
package com.ci123.babyweekend.overrideview;

import android.media.MediaPlayer;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;

public class MyMediaPlayer extends JZMediaInterface {

    /**
     * Assigned only in setVolume, which replaces it with a new MediaPlayer on every call.
     */
    public MediaPlayer mediaPlayer;
    @Override
    public void start() {

    }

    @Override
    public void prepare() {

    }

    @Override
    public void pause() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }
}
