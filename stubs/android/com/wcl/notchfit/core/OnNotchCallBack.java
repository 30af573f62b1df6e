/* Stand-in for NotchFit's OnNotchCallBack (com.wcl.notchfit, not served by any registry): called once the
   notch of the screen is known. */
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}
