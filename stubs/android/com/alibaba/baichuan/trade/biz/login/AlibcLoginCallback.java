/* Stand-in for the Alibaba Baichuan trade SDK 4.x (com.alibaba.baichuan, not served by any registry):
   result of Taobao sign-in. */
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int loginResult, String openId, String userNick);

    void onFailure(int code, String msg);
}
