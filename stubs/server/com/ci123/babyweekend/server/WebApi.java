package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * P10 endpoints: pages and bridge calls of the web container, sign-in and fishball rewards.
 * <p>
 * Stored here: "web_sessions" (user_id, qq_id: the user the web pages see as logged in).
 * Read: "courses" (store_id) and their store's "gifts" for a course page's booking dialog.
 */
final class WebApi {
    private WebApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/setcookie.php", WebApi::setCookie);
        r.on("/ios/weekend/store_prize.php", WebApi::storePrize);
        r.on("/ios/weekend/my_fishball_v35.php", WebApi::myFishball);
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

    /**
     * store_prize.php?course_id&user_id → {ret, data:{prize:[{title, type}], mobile}}: the gifts of the course's store
     * (type 1 = a gift for booking) and the user's phone, for the booking dialog of a course page.
     */
    static Object storePrize(Req q, Db db) {
        JSONObject course = db.byId("courses", q.str("course_id"));
        JSONObject store = course == null ? null : db.byId("stores", s(course, "store_id"));
        if (store == null) {
            return Out.fail("课程不存在");
        }
        JSONArray prize = new JSONArray();
        if (store.containsKey("gifts")) {
            store.getJSONArray("gifts").forEach(g -> prize.add(Out.pick((JSONObject) g, "title", "type")));
        }
        JSONObject user = db.user(q.userId());
        return Out.ok(new JSONObject(true).fluentPut("prize", prize).fluentPut("mobile", user == null ? "" : s(user, "mobile")));
    }

    /**
     * my_fishball_v35.php?user_id → {ret, data}: the user's fishballs and the tasks, each done/full: sign (signed
     * in today), comment (has written a review), wechat (WeChat bound: has a unionid), change (birthday filled in).
     */
    static Object myFishball(Req q, Db db) {
        String uid = q.userId();
        JSONObject u = db.user(uid);
        if (u == null) {
            return Out.fail("请先登录");
        }
        boolean reviewed = db.first("comments", c -> uid.equals(s(c, "user_id"))) != null;
        return Out.ok(new JSONObject(true).fluentPut("fishball", u.getIntValue("fish_ball"))
                .fluentPut("sign", ShellApi.signedToday(db, uid) ? 1 : 0).fluentPut("sign_full", 1)
                .fluentPut("comment", reviewed ? 1 : 0).fluentPut("comment_full", 1).fluentPut("comment_show", 1)
                .fluentPut("wechat", s(u, "unionid").isEmpty() ? 0 : 1).fluentPut("wechat_full", 1).fluentPut("wechat_show", 1)
                .fluentPut("change", HomeApi.knownBirthday(u) ? 1 : 0).fluentPut("change_full", 1).fluentPut("change_show", 1));
    }
}
