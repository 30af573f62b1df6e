/*
 * Package-private constants for the trade classes: login states, the client-type strings matched
 * against "apppreferred", the package names used for install checks and app-store jumps, an error
 * code, the default back URL and the default PID.
 */
package com.ci123.babyweekend.alibc_trade;

final class AliBCTradeInfo {

    // MARK: 登录状态
    static final int LOGIN_INITIALIZED_SUCCESSFULLY = 0;
    static final int LOGIN_INITIALIZED = 1;
    static final int LOGIN_SUCCESS = 2;

    // MARK: 打开的客户端类型
    static final String CLIENT_TAOBAO = "taobao";
    static final String CLIENT_TMALL = "tmall";
    
    // MARK: 包名
    static final String TAOBAO = "com.taobao.taobao";
    static final String TMALL = "com.tmall.wireless";

    static final int ERROR_OPEN_CLIENT = -1;
    
    // MARK: 默认返回地址
    static final String DEFAULT_BACK_URL = "alisdk://";
    // MARK: 默认淘宝客PID
    static final String DEFAULT_TAOKE_PID = "YOUR_TAOKE_PID";


}
