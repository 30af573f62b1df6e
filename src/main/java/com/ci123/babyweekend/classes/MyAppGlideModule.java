/*
 * Extends Glide's AppGlideModule without overriding anything, adding no configuration.
 */
package com.ci123.babyweekend.classes;

import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {

}
