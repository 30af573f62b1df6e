/* Stand-in for Banner 1.4.x (com.youth.banner, not served by any registry): called with the position
   of the tapped banner image. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
