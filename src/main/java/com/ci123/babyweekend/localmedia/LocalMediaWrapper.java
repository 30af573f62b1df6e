/*
 * Pairs a LocalMedia with an integer step that callers can read and set; unwrap returns the held
 * object, which setLocalMedia can replace.
 */
package com.ci123.babyweekend.localmedia;

import com.luck.picture.lib.entity.LocalMedia;

public class LocalMediaWrapper {

    private LocalMedia localMedia;

    /**
     * Stays 0 until setStep is called.
     */
    private int step;

    public LocalMediaWrapper(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    public LocalMedia unwrap() {
        return  localMedia;
    }

    public void setLocalMedia(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }


    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
