/* Stand-in for the Alibaba Baichuan trade SDK 4.x (com.alibaba.baichuan, not served by any registry):
   a page of the trade SDK opened by business code. */
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
}
