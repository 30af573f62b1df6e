/* Stand-in for NotchFit's NotchProperty (com.wcl.notchfit, not served by any registry): what the host
   found out about the screen's notch. This host has no notch, so NotchFit hands out a disabled one. */
package com.wcl.notchfit.args;

public class NotchProperty {
    private boolean notchEnable;
    private int notchHeight;

    public NotchProperty() {
    }

    public NotchProperty(boolean notchEnable, int notchHeight) {
        this.notchEnable = notchEnable;
        this.notchHeight = notchHeight;
    }

    public boolean isNotchEnable() {
        return notchEnable;
    }

    public int getNotchHeight() {
        return notchHeight;
    }
}
