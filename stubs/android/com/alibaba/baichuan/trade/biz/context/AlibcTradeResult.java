/* Stand-in for the Alibaba Baichuan trade SDK 4.x (com.alibaba.baichuan, not served by any registry):
   the result of a completed trade. */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
