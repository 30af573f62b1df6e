/* Stand-in for ImmersiveHelper's OnOptimizeCallback (com.jerryjin.kit, not served by any registry):
   called after the status bar has been set up, with the bar sizes the layout needs. */
package com.jerryjin.kit.statusBar;

public interface OnOptimizeCallback {
    void onOptimized(int statusBarHeight, boolean isNavigationBarShown, int navigationBarHeight);
}
