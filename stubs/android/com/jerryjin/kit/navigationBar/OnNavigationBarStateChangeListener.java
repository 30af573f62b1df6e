/* Stand-in for ImmersiveHelper's OnNavigationBarStateChangeListener (com.jerryjin.kit, not served by any
   registry). */
package com.jerryjin.kit.navigationBar;

public interface OnNavigationBarStateChangeListener {
    void onNavigationBarStateChanged(boolean isShow, int navBarHeight);
}
