/*
 * Converts between picture-selector LocalMedia objects and LocalMediaWrapper, either one item at a
 * time or as whole lists, keeping list order.
 */
package com.ci123.babyweekend.localmedia;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaUtils {

    public static LocalMediaWrapper wrap(LocalMedia localMedia) {
        return new LocalMediaWrapper(localMedia);
    }

    /**
     * Builds a new ArrayList in input order; an empty input gives an empty list, and a null list
     * throws NullPointerException in the for-each.
     */
    public static List<LocalMediaWrapper> wrap(List<LocalMedia> localMediaList) {
        List<LocalMediaWrapper> localMediaWrapperList = new ArrayList<>();
        for(LocalMedia localMedia : localMediaList) {
            // Each wrapper comes from wrap(LocalMedia), so its step starts at the int default 0.
            localMediaWrapperList.add(wrap(localMedia));
        }
        return localMediaWrapperList;
    }

    /**
     * Drops each wrapper's step and keeps only the held LocalMedia.
     */
    public static List<LocalMedia> unwrap(List<LocalMediaWrapper> localMediaWrapperList) {
        List<LocalMedia> localMediaList = new ArrayList<>();
        for(LocalMediaWrapper localMedia : localMediaWrapperList) {
            localMediaList.add(localMedia.unwrap());
        }
        return localMediaList;
    }

    /**
     * Unlike the other helpers this one is an instance method, so it needs a LocalMediaUtils
     * object.
     */
    public LocalMedia unwrap(LocalMediaWrapper localMedia) {
        return localMedia.unwrap();
    }
}
