package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.s;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints: pages and bridge calls of the web container, sign-in and fishball rewards.
 * <p>
 * Stored here: "web_sessions" (user_id, qq_id: the user the web pages see as logged in); "page_uploads" (user_id,
 * city_id, files: what a page's uploadImage / uploadVideo sent); "album_photos" (user_id, url: uploadPic's photos).
 * Read: "courses" (store_id) and their store's "gifts" for a course page's booking dialog.
 */
final class WebApi {
    private WebApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/setcookie.php", WebApi::setCookie);
        r.on("/ios/weekend/store_prize.php", WebApi::storePrize);
        r.on("/ios/weekend/my_fishball_v35.php", WebApi::myFishball);
        r.on("/weekend/api/page_upload.php", WebApi::pageUpload);
        r.on("/qq/wap/album/upload.php", WebApi::albumUpload);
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

    /**
     * A page's upload URL (the bridge's uploadImage / uploadVideo; POST user_id, city_id, max_count, pic0.. or
     * filevideo + fileimage + video_width, video_height, filetime) → {ret 1, msg, data: [{type, url[, pic, width,
     * height, time]}]}: a known user's files are kept, at most max_count pictures.
     */
    static Object pageUpload(Req q, Db db) {
        if (db.user(q.userId()) == null) {
            return Out.fail("请先登录");
        }
        JSONArray pics = new JSONArray();
        JSONObject video = CommunityApi.media(q, db, pics);
        JSONArray data = new JSONArray();
        if (video != null) {
            data.add(new JSONObject(true).fluentPut("type", "video").fluentPutAll(video));
        }
        pics.forEach(url -> data.add(new JSONObject(true).fluentPut("type", "image").fluentPut("url", url)));
        if (data.isEmpty()) {
            return Out.fail("请选择要上传的文件");
        }
        if (video == null && data.size() > q.integer("max_count", data.size())) {
            return Out.fail("最多上传" + q.integer("max_count", 0) + "张");
        }
        db.insert("page_uploads", new JSONObject(true).fluentPut("user_id", q.userId()).fluentPut("city_id", q.cityId())
                .fluentPut("files", data).fluentPut("time", db.now()));
        return Out.ret(1, "上传成功").fluentPut("data", data);
    }

    /**
     * album/upload.php (POST user_id = the member's qq id, else id; pic0..) → {ret: the number of photos added to
     * the member's album (0 when none or no such member), msg}.
     */
    static Object albumUpload(Req q, Db db) {
        String qq = q.str("user_id");
        JSONObject u = qq.isEmpty() ? null : db.by("users", "qq_id", qq);
        u = u != null ? u : db.user(qq);
        if (u == null) {
            return Out.fail("请先登录");
        }
        int n = 0;
        for (Req.Part f : q.files()) {
            db.insert("album_photos", new JSONObject(true).fluentPut("user_id", u.getIntValue("id"))
                    .fluentPut("url", q.baseUrl() + db.storeUpload(f.filename, f.bytes)).fluentPut("time", db.now()));
            n++;
        }
        return Out.ret(n, n > 0 ? "上传成功" : "请选择照片");
    }
}
