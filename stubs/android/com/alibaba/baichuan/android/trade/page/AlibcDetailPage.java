/* Stand-in for the Alibaba Baichuan trade SDK 4.x (com.alibaba.baichuan, not served by any registry):
   an item's detail page. */
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {

    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }
}
