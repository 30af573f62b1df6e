package com.ci123.babyweekend.server;

import com.alibaba.fastjson.JSONObject;

/**
 * P10 endpoints: pages and bridge calls of the web container, sign-in and fishball rewards.
 * <p>
 * Stored here: "web_sessions" (user_id, qq_id: the user the web pages see as logged in).
 */
final class WebApi {
    private WebApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/setcookie.php", WebApi::setCookie);
    }

    /**
     * setcookie.php?user_id&qq_id&crc_qq&state → {ret, msg}: state=0 (the bridge's logout) ends the user's web
     * session; otherwise a known user's session is opened (replacing an earlier one).
     */
    static Object setCookie(Req q, Db db) {
        String uid = q.str("user_id", "");
        if ("0".equals(q.str("state", "1"))) {
            int n = db.deleteWhere("web_sessions", s -> uid.equals(s.getString("user_id")));
            return Out.ret(1, n > 0 ? "已退出" : "未登录");
        }
        if (db.user(uid) == null) {
            return Out.fail("用户不存在");
        }
        db.deleteWhere("web_sessions", s -> uid.equals(s.getString("user_id")));
        db.insert("web_sessions", new JSONObject(true).fluentPut("user_id", uid)
                .fluentPut("qq_id", q.str("qq_id", "")).fluentPut("time", db.now()));
        return Out.ok();
    }
}
