/* Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): the switch
   that picks which build of a WeChat mini program a UMMin share opens. */
package com.umeng.socialize;

public class Config {

    /** 0 release, 1 test, 2 preview (WeChat's miniprogramType values). */
    private static volatile int miniType = 0;

    public static void setMiniTest() {
        miniType = 1;
    }

    public static void setMiniPreView() {
        miniType = 2;
    }
}
