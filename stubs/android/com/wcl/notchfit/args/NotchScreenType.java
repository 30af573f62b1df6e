/* Stand-in for NotchFit's NotchScreenType (com.wcl.notchfit, not served by any registry): how the
   activity's content is laid out against the notch. */
package com.wcl.notchfit.args;

public enum NotchScreenType {
    TRANSLUCENT
}
