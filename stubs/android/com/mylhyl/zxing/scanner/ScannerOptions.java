/* Stand-in for zxingscanner's ScannerOptions (com.mylhyl.zxing.scanner, not served by any registry): the
   look of the scan frame, built with a chainable Builder. */
package com.mylhyl.zxing.scanner;

import android.graphics.Color;

public class ScannerOptions {

    public enum LaserStyle {
        RES_LINE
    }

    private LaserStyle laserStyle;
    private int laserResId;
    private int frameWidth = -1;
    private int frameHeight = -1;
    private int frameCornerLength = 15;
    private int frameCornerWidth = 2;
    private int frameCornerColor = Color.GREEN;
    private int frameTopMargin;
    private String tipText = "";
    private int tipTextColor = Color.WHITE;
    private int tipTextSize = 15;

    /** Frame width in dp, -1 when not set. */
    int getFrameWidth() {
        return frameWidth;
    }

    int getFrameHeight() {
        return frameHeight;
    }

    int getFrameCornerLength() {
        return frameCornerLength;
    }

    int getFrameCornerWidth() {
        return frameCornerWidth;
    }

    int getFrameCornerColor() {
        return frameCornerColor;
    }

    /** dp. */
    int getFrameTopMargin() {
        return frameTopMargin;
    }

    String getTipText() {
        return tipText;
    }

    int getTipTextColor() {
        return tipTextColor;
    }

    /** sp. */
    int getTipTextSize() {
        return tipTextSize;
    }

    public static final class Builder {
        private final ScannerOptions options = new ScannerOptions();

        public Builder setLaserStyle(LaserStyle style, int resId) {
            options.laserStyle = style;
            options.laserResId = resId;
            return this;
        }

        /** Width and height in dp. */
        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        public Builder setFrameCornerLength(int length) {
            options.frameCornerLength = length;
            return this;
        }

        public Builder setFrameCornerWidth(int width) {
            options.frameCornerWidth = width;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        /** dp. */
        public Builder setFrameTopMargin(int margin) {
            options.frameTopMargin = margin;
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }

        /** sp. */
        public Builder setTipTextSize(int size) {
            options.tipTextSize = size;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
