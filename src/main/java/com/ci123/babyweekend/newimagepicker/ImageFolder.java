/*
 * Mutable bean for one album. Every field is set by the code that scans the images, and the album
 * list displays it.
 */
package com.ci123.babyweekend.newimagepicker;

/**
 * An album of the image picker: its directory (or the "recent" label for the recent-photos
 * album), the name shown for it, the path of its cover image and how many images it holds.
 */
public class ImageFolder {

    private String dirPath;
    private String firstImgPath;
    private String dirName;
    /**
     * 0 until setCount is called.
     */
    private int count;

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getFirstImgPath() {
        return firstImgPath;
    }

    public void setFirstImgPath(String firstImgPath) {
        this.firstImgPath = firstImgPath;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
