/*
 * Adapts an intent with the key_video_* extras to VideoViewActivity. onCreate rewrites extras on
 * the same Intent, lets the parent build the screen from them, then loads the optional cover into
 * the player found by R.id.jz. readSize turns the size extras into ints, whatever type the caller
 * used.
 */
package com.ci123.babyweekend.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.VideoViewActivity;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Full-screen player for one video, started with the extras key_video_source (url or local
 * path), key_video_width / key_video_height (the video's size, as an int or a numeric String)
 * and, optionally, key_video_thumb (cover image url). It is VideoViewActivity under these extra
 * names: the extras are copied to the ones VideoViewActivity reads ("url", "width", "height")
 * before it builds the screen, and a given cover replaces the generated thumbnail.
 */
public class VideoPlayer extends VideoViewActivity {

    private static final String KEY_VIDEO_SOURCE = "key_video_source";
    private static final String KEY_VIDEO_WIDTH = "key_video_width";
    private static final String KEY_VIDEO_HEIGHT = "key_video_height";
    private static final String KEY_VIDEO_THUMB = "key_video_thumb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // These extras must be in place before super.onCreate, because the parent reads the Intent
        // there.
        intent.putExtra("url", intent.getStringExtra(KEY_VIDEO_SOURCE));
        intent.putExtra("width", readSize(intent, KEY_VIDEO_WIDTH));
        intent.putExtra("height", readSize(intent, KEY_VIDEO_HEIGHT));
        super.onCreate(savedInstanceState);

        String thumb = intent.getStringExtra(KEY_VIDEO_THUMB);
        JZVideoPlayerStandard jz = findViewById(R.id.jz);
        // The cover is loaded only after super.onCreate, because the view exists only then. An
        // empty thumb keeps the parent's thumbnail.
        if (!TextUtils.isEmpty(thumb) && jz != null && jz.thumbImageView != null) {
            // Glide gets the application context, so the load is not tied to this Activity.
            Glide.with(getApplicationContext()).load(thumb).into(jz.thumbImageView);
        }
    }

    /**
     * Callers pass the size either as an int or as a String ("720", "720.0", or "" when unknown);
     * anything unreadable counts as 0, which leaves the player at its layout size.
     */
    private static int readSize(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(key);
        // Any boxed number is accepted, e.g. a Long or a Double 720.0 becomes 720.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                // The text is parsed as a double and truncated, so "720.9" gives 720 and " 720 "
                // gives 720.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
