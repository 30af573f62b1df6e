package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Endpoints: the community feed, posts, replies, uploads, timelines, community messages.
 * <p>
 * Data: "posts" (id, user_id, city_id, qid = the city circle, title, content, pics [urls], video {url, pic},
 * store_id, post_type 0/1 pinned/2 featured, is_lock 2 = locked, create_time, dated = last activity);
 * "replies" (post_id, user_id, content, pic, step, to_reply_id, create_time); "comments" (reviews written in
 * EditPostV2: user_id, type, act_id, store_id, order_id, content, score, pics, video, create_time);
 * "likes", "post_collects", "complaints" (user_id, post_id); "messages" of kind "sns" are the community
 * messages (user_id = to whom, from_user_id, msg_type 1 system / 2 like / 3 reply, post_id, reply_id, content,
 * quote_content, is_read, time). The old community pages send the user's qq_id as user_id (members are
 * found by qq_id, else by id); crc_qq, when the user has one, must match.
 */
final class CommunityApi {
    private CommunityApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/community.php", CommunityApi::feed);
        // One path, two servers: the comments' API host likes a review (DetailApi), the others a post.
        r.on("/ios/weekend/reply/love.php", (q, db) -> q.host.startsWith("api.") ? DetailApi.love(q, db) : love(q, db));
        r.on("/ios/weekend/comment_info.php", CommunityApi::commentInfo);
        r.on("/ios/weekend/user_comment_v33.php", CommunityApi::userComment);
        r.on("/ios/api/city_bbs_list_test2.php", CommunityApi::cityList);
        r.on("/ios/api/adr_view.php", CommunityApi::view);
        r.on("/ios/api/adr_reply_list.php", CommunityApi::replyList);
        r.on("/ios/api/adr_reply_list_v4.php", CommunityApi::replyList);
        r.on("/ios/api/qinzi_reply_add.php", CommunityApi::replyAdd);
        r.on("/qq/sub/reply_quick_add.php", CommunityApi::quickReply);
        r.on("/yunqi/android_v4/sub/user_collect_post.php", CommunityApi::collect);
        r.on("/yunqi/api/complain.php", CommunityApi::complain);
        r.on("/yunqi/api/qq_post_del.php", CommunityApi::delete);
        r.on("/ios/api/city_post_one.php", CommunityApi::postOne);
        r.on("/ios/api/user_post.php", CommunityApi::userPosts);
        r.on("/ios/api/user_reply.php", CommunityApi::userReplies);
        r.on("/ios/weekend/user_timeline_v35.php", CommunityApi::timeline);
        r.on("/ios/weekend/message_sns_list.php", CommunityApi::snsList);
        r.on("/ios/weekend/message_sns_reply.php", CommunityApi::snsReply);
    }

    // ---- the community tab (CommunityFragment) ----

    /** community.php?page&user_id → {ret 1, data:[10 posts with pictures or a video, newest first]}. */
    static Object feed(Req q, Db db) {
        String me = q.userId();
        List<JSONObject> posts = db.where("posts", p -> !deleted(p) && !cover(p).isEmpty());
        posts.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("create_time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject p : Out.page(posts, q.integer("page", 1), 10)) {
            JSONObject u = db.user(s(p, "user_id"));
            String pid = s(p, "id");
            out.add(new JSONObject(true)
                    .fluentPut("id", p.getIntValue("id"))
                    .fluentPut("content", s(p, "title").isEmpty() ? s(p, "content") : s(p, "title"))
                    .fluentPut("nickname", s(u, "nickname"))
                    .fluentPut("avatar", s(u, "head"))
                    .fluentPut("up_num", db.count("likes", l -> pid.equals(s(l, "post_id"))))
                    .fluentPut("is_up", liked(db, me, pid) ? 1 : 0)
                    .fluentPut("pic", cover(p))
                    .fluentPut("pic_w", p.getIntValue("pic_w"))
                    .fluentPut("pic_h", p.getIntValue("pic_h"))
                    .fluentPut("url", q.baseUrl() + "/weekend/view/community/post.php?id=" + pid));
        }
        return Out.ok(out);
    }

    /** love.php (POST user_id, type 1, id): likes the post, or takes the like back; the owner gets a message. */
    static Object love(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        JSONObject p = post(db, q.str("id"));
        if (u == null || p == null) {
            return Out.fail(u == null ? "请先登录" : "帖子不存在");
        }
        String uid = s(u, "id");
        String pid = s(p, "id");
        boolean up = !liked(db, uid, pid);
        if (up) {
            db.insert("likes", new JSONObject(true).fluentPut("user_id", uid).fluentPut("post_id", pid).fluentPut("time", db.now()));
            notify(db, s(p, "user_id"), uid, 2, p, null, "赞了你的帖子", "");
        } else {
            db.deleteWhere("likes", l -> uid.equals(s(l, "user_id")) && pid.equals(s(l, "post_id")));
        }
        return Out.ok().fluentPut("is_up", up ? 1 : 0).fluentPut("up_num", db.count("likes", l -> pid.equals(s(l, "post_id"))));
    }

    // ---- the editor (EditPostV2): posts and reviews ----

    /**
     * comment_info.php?store_id&order_id → {ret 1, tags (settings.comment_tags), store_info}: the store asked
     * for, else the store of the order's activity (order_id is the pay id or the id of one of the user's orders).
     */
    static Object commentInfo(Req q, Db db) {
        JSONObject store = null;
        if (q.integer("store_id", 0) > 0) {
            store = db.byId("stores", q.str("store_id"));
        } else {
            JSONObject order = order(db, q.userId(), q.str("order_id"));
            JSONObject act = order == null ? null : db.byId("activities", order.get("act_id"));
            store = act == null ? null : db.byId("stores", act.get("store_id"));
        }
        JSONArray tags = db.settings().getJSONArray("comment_tags");
        JSONObject res = Out.ok().fluentPut("tags", tags == null ? new JSONArray() : tags);
        if (store != null) {
            res.put("store_info", new JSONObject(true)
                    .fluentPut("id", store.getIntValue("id"))
                    .fluentPut("name", s(store, "name"))
                    .fluentPut("pic", s(store, "pic"))
                    .fluentPut("area", s(store, "address"))
                    .fluentPut("lon", s(store, "lng"))
                    .fluentPut("lat", s(store, "lat")));
        }
        return res;
    }

    /**
     * Keeps the request's files: the URLs of pic0.. go into pics; filevideo + fileimage (its first frame) with
     * video_width, video_height and filetime make the returned video {url, pic, width, height, time}, else null.
     */
    static JSONObject media(Req q, Db db, JSONArray pics) {
        JSONObject video = null;
        for (Req.Part f : q.files()) {
            String url = q.baseUrl() + db.storeUpload(f.filename, f.bytes);
            if (f.name.matches("pic\\d+")) {
                pics.add(url);
            } else if ("filevideo".equals(f.name)) {
                video = (video == null ? new JSONObject(true) : video).fluentPut("url", url);
            } else if ("fileimage".equals(f.name)) {
                video = (video == null ? new JSONObject(true) : video).fluentPut("pic", url);
            }
        }
        if (video != null) {
            video.put("width", q.integer("video_width", 0));
            video.put("height", q.integer("video_height", 0));
            video.put("time", q.integer("filetime", 0));
        }
        return video;
    }

    /**
     * user_comment_v33.php (multipart: user_id, city_id, crc_qq, act_id, store_id, order_id, type, content, score,
     * pic0.. or filevideo + fileimage): type 4 is a community post (→ posts), 1–3 a review of an activity, order
     * or store (→ comments; a reviewed order of the user goes from "to review" (3) to done (4) and earns
     * settings.comment_fishball). The files are kept by the server. → {ret 1, msg, fishball, qrcode}.
     */
    static Object userComment(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        if (u == null || !crcOk(u, q)) {
            return Out.fail("请先登录");
        }
        String content = q.str("content").trim();
        if (content.length() < 5) {
            return Out.fail("内容不能少于5个字！");
        }
        JSONArray pics = new JSONArray();
        JSONObject video = media(q, db, pics);
        if (pics.isEmpty() && video == null) {
            return Out.fail("至少选择1张图片或1个视频");
        }
        int type = q.integer("type", 4);
        JSONObject rec = new JSONObject(true)
                .fluentPut("user_id", u.getIntValue("id"))
                .fluentPut("city_id", q.cityId())
                .fluentPut("store_id", q.integer("store_id", 0))
                .fluentPut("content", content)
                .fluentPut("pics", pics)
                .fluentPut("create_time", db.now());
        if (video != null) {
            rec.put("video", video);
        }
        int fishball = 0;
        if (type == 4) {
            rec.put("title", "");
            rec.put("dated", db.now());
            db.insert("posts", rec);
        } else {
            rec.put("type", type);
            rec.put("act_id", q.integer("act_id", 0));
            rec.put("order_id", q.str("order_id", "0"));
            rec.put("score", Math.max(1, Math.min(5, q.integer("score", 5))));
            db.insert("comments", rec);
            JSONObject order = order(db, s(u, "id"), q.str("order_id"));
            if (order != null && order.getIntValue("state") == 3) {
                order.put("state", 4);
                fishball = db.settings().getIntValue("comment_fishball");
                u.put("fish_ball", String.valueOf(u.getIntValue("fish_ball") + fishball));
            }
        }
        String page = type == 4 ? "/weekend/view/community/post.php?id=" : "/weekend/view/comment.php?id=";
        return Out.ret(1, "发布成功").fluentPut("fishball", fishball).fluentPut("qrcode", q.baseUrl() + page + s(rec, "id"));
    }

    // ---- the city community (PostListActivity, PostDetailActivity, PostPublishActivity) ----

    /**
     * city_bbs_list_test2.php?order=lastdated&qid[&dated] → {data, top_num}: the circle's posts by last activity
     * (dated), the pinned ones (post_type 1) first on the first page; 20 a page, older than dated after that.
     */
    static Object cityList(Req q, Db db) {
        String qid = q.str("qid");
        long before = q.lng("dated", Long.MAX_VALUE);
        List<JSONObject> posts = db.where("posts", p -> !deleted(p) && qid.equals(s(p, "qid")));
        posts.sort(Comparator.comparingLong(CommunityApi::dated).reversed());
        List<JSONObject> rows = new ArrayList<>();
        int top = 0;
        if (!q.has("dated")) {
            for (JSONObject p : posts) {
                if ("1".equals(s(p, "post_type"))) {
                    rows.add(p);
                    top++;
                }
            }
        }
        for (JSONObject p : posts) {
            if (!"1".equals(s(p, "post_type")) && dated(p) < before && rows.size() < top + 20) {
                rows.add(p);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : rows) {
            out.add(listRow(db, p, dated(p)));
        }
        return Out.ok(out).fluentPut("top_num", top);
    }

    /**
     * adr_view.php?id&order&limit → {ret 1 (2 when locked), has_more, reply (first page), data}; ret 0 for a
     * post that is gone. data.content: the text (type 1), each picture (type 2), the video (type 4).
     */
    static Object view(Req q, Db db) {
        JSONObject p = post(db, q.str("id"));
        if (p == null) {
            return Out.fail("此帖已删除");
        }
        JSONObject u = db.user(s(p, "user_id"));
        JSONArray content = new JSONArray();
        if (!s(p, "content").isEmpty()) {
            content.add(new JSONObject(true).fluentPut("type", 1).fluentPut("a", 0).fluentPut("content", s(p, "content")));
        }
        for (Object pic : pics(p)) {
            content.add(new JSONObject(true).fluentPut("type", 2).fluentPut("width", 0).fluentPut("height", 0).fluentPut("big", pic));
        }
        JSONObject video = p.getJSONObject("video");
        if (video != null) {
            content.add(new JSONObject(true).fluentPut("type", 4).fluentPut("spic", s(video, "pic")).fluentPut("url", s(video, "url")));
        }
        boolean locked = p.getIntValue("is_lock") == 2;
        JSONObject city = db.by("cities", "city_id", s(p, "city_id"));
        JSONObject data = new JSONObject(true)
                .fluentPut("id", s(p, "id"))
                .fluentPut("user_id", qq(u))
                .fluentPut("o_user_id", s(p, "user_id"))
                .fluentPut("title", s(p, "title"))
                .fluentPut("nickname", s(u, "nickname"))
                .fluentPut("avatar", s(u, "head"))
                .fluentPut("level", String.valueOf(u == null ? 1 : u.getIntValue("level")))
                .fluentPut("daren", new JSONArray())
                .fluentPut("age_str", ageStr(u))
                .fluentPut("city", cityName(db, u))
                .fluentPut("show_date", showDate(p.getLongValue("create_time"), db.now()))
                .fluentPut("re_num", String.valueOf(replies(db, p).size()))
                .fluentPut("qz_name", city == null ? "" : s(city, "city_name") + "圈")
                .fluentPut("is_lock", locked ? "2" : "1")
                .fluentPut("content", content);
        List<JSONObject> list = sorted(replies(db, p), q.integer("order", 1));
        JSONArray reply = new JSONArray();
        for (JSONObject r : Out.page(list, 1, 20)) {
            reply.add(replyRow(db, p, r));
        }
        return Out.ret(locked ? 2 : 1, "ok").fluentPut("has_more", list.size() > 20 ? 1 : 0).fluentPut("reply", reply)
                .fluentPut("data", data);
    }

    /**
     * adr_reply_list.php?id&page&order (1 oldest first, 0 newest first) and adr_reply_list_v4.php (also
     * user_id: only that member's replies) → {data, has_more, re_num}; 20 a page.
     */
    static Object replyList(Req q, Db db) {
        JSONObject p = post(db, q.str("id"));
        if (p == null) {
            return Out.fail("此帖已删除");
        }
        List<JSONObject> all = replies(db, p);
        List<JSONObject> list = all;
        if (q.path.endsWith("_v4.php")) {
            JSONObject who = member(db, q.str("user_id"));
            String uid = who == null ? "\u0000" : s(who, "id");
            list = db.where("replies", r -> all.contains(r) && uid.equals(s(r, "user_id")));
        }
        list = sorted(list, q.integer("order", 1));
        int page = q.integer("page", 1);
        JSONArray out = new JSONArray();
        for (JSONObject r : Out.page(list, page, 20)) {
            out.add(replyRow(db, p, r));
        }
        return Out.ok(out).fluentPut("has_more", list.size() > page * 20 ? 1 : 0).fluentPut("re_num", all.size());
    }

    /**
     * qinzi_reply_add.php (POST user_id = qq id, crc_qq, post_id, to_reply_id, to_reply_step, content, pic0):
     * adds the next floor; quoting to_reply_id when given. The post's owner (and the quoted member) get a
     * message. Fails with msg_id 1 (who / what), 3 (locked), 4 (too short).
     */
    static Object replyAdd(Req q, Db db) {
        JSONObject u = member(db, q.str("user_id"));
        JSONObject p = post(db, q.str("post_id"));
        if (u == null || p == null || !crcOk(u, q)) {
            return Out.fail("数据异常").fluentPut("msg_id", 1);
        }
        if (p.getIntValue("is_lock") == 2) {
            return Out.fail("此帖已锁定").fluentPut("msg_id", 3);
        }
        String pic = "";
        for (Req.Part f : q.files()) {
            pic = q.baseUrl() + db.storeUpload(f.filename, f.bytes);
        }
        String content = q.str("content").trim();
        if (content.length() < 2 && pic.isEmpty()) {
            return Out.fail("回复内容不能少于2个字").fluentPut("msg_id", 4);
        }
        JSONObject quoted = db.byId("replies", q.str("to_reply_id"));
        JSONObject r = addReply(db, p, u, content, pic, quoted);
        return Out.ret(1, "回复成功").fluentPut("data", new JSONObject(true).fluentPut("id", r.getIntValue("id")));
    }

    /** reply_quick_add.php?post_id&user_id = qq id&type=2&id = the face: a floor that is only that face. */
    static Object quickReply(Req q, Db db) {
        JSONObject u = member(db, q.str("user_id"));
        JSONObject p = post(db, q.str("post_id"));
        if (u == null || p == null || p.getIntValue("is_lock") == 2 || !q.has("id")) {
            return Out.fail("数据异常");
        }
        addReply(db, p, u, "", "", null).put("face", q.integer("id", 0));
        return Out.ret(1, "回复成功");
    }

    /** user_collect_post.php?id&qq_id: collects the post, or takes it back → {ret 1, is_collect}. */
    static Object collect(Req q, Db db) {
        JSONObject u = member(db, q.str("qq_id"));
        JSONObject p = post(db, q.str("id"));
        if (u == null || p == null) {
            return Out.fail("数据异常");
        }
        String uid = s(u, "id");
        String pid = s(p, "id");
        if (db.deleteWhere("post_collects", c -> uid.equals(s(c, "user_id")) && pid.equals(s(c, "post_id"))) > 0) {
            return Out.ok().fluentPut("is_collect", 0);
        }
        db.insert("post_collects", new JSONObject(true).fluentPut("user_id", uid).fluentPut("post_id", pid).fluentPut("time", db.now()));
        return Out.ok().fluentPut("is_collect", 1);
    }

    /** complain.php (POST user_id = qq id, to_user_id, post_id, title): one report a member and post. */
    static Object complain(Req q, Db db) {
        JSONObject u = member(db, q.str("user_id"));
        JSONObject p = post(db, q.str("post_id"));
        if (u == null || p == null) {
            return Out.fail("数据异常");
        }
        String uid = s(u, "id");
        String pid = s(p, "id");
        if (db.first("complaints", c -> uid.equals(s(c, "user_id")) && pid.equals(s(c, "post_id"))) != null) {
            return Out.fail("已举报");
        }
        db.insert("complaints", new JSONObject(true).fluentPut("user_id", uid).fluentPut("post_id", pid)
                .fluentPut("to_user_id", q.str("to_user_id")).fluentPut("title", q.str("title")).fluentPut("time", db.now()));
        return Out.ret(1, "举报成功");
    }

    /** qq_post_del.php?id&user_id = qq id&crc_qq: the owner (or an admin) deletes the post. */
    static Object delete(Req q, Db db) {
        JSONObject u = member(db, q.str("user_id"));
        JSONObject p = post(db, q.str("id"));
        if (u == null || p == null || !crcOk(u, q)
                || !(s(u, "id").equals(s(p, "user_id")) || u.getIntValue("is_admin") == 1)) {
            return Out.fail("没有权限");
        }
        p.put("deleted", 1);
        return Out.ret(1, "已删除");
    }

    /**
     * city_post_one.php (multipart: user_id = qq id, crc_qq, qid, title, content, pic0..): a new post of the
     * circle → {ret 1, data:{id}}; else ret 0, data {} and msg_id 1 bad member or data, 2 the same title again.
     */
    static Object postOne(Req q, Db db) {
        JSONObject u = member(db, q.str("user_id"));
        String title = q.str("title").trim();
        String content = q.str("content").trim();
        if (u == null || !crcOk(u, q) || title.isEmpty() || content.isEmpty() || !q.has("qid")) {
            return Out.fail("数据异常").fluentPut("msg_id", 1).fluentPut("data", new JSONObject());
        }
        String uid = s(u, "id");
        if (db.first("posts", p -> !deleted(p) && uid.equals(s(p, "user_id")) && title.equals(s(p, "title"))) != null) {
            return Out.fail("重复提交").fluentPut("msg_id", 2).fluentPut("data", new JSONObject());
        }
        JSONArray pics = new JSONArray();
        for (Req.Part f : q.files()) {
            pics.add(q.baseUrl() + db.storeUpload(f.filename, f.bytes));
        }
        JSONObject p = db.insert("posts", new JSONObject(true)
                .fluentPut("user_id", u.getIntValue("id"))
                .fluentPut("city_id", s(u, "city_id"))
                .fluentPut("qid", q.str("qid"))
                .fluentPut("title", title)
                .fluentPut("content", content)
                .fluentPut("pics", pics)
                .fluentPut("create_time", db.now())
                .fluentPut("dated", db.now()));
        return Out.ok(new JSONObject(true).fluentPut("id", p.getIntValue("id")));
    }

    // ---- mine (MyPostListActivity, MyReplyListActivity) ----

    /** user_post.php?user_id = qq id[&dated] → {data}: the member's posts, newest first, 20 a page. */
    static Object userPosts(Req q, Db db) {
        JSONObject u = member(db, q.str("user_id"));
        String uid = u == null ? "\u0000" : s(u, "id");
        long before = q.lng("dated", Long.MAX_VALUE);
        List<JSONObject> posts = db.where("posts", p -> !deleted(p) && uid.equals(s(p, "user_id"))
                && p.getLongValue("create_time") < before);
        posts.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("create_time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject p : Out.page(posts, 1, 20)) {
            out.add(listRow(db, p, p.getLongValue("create_time")));
        }
        return Out.ok(out);
    }

    /**
     * user_reply.php?user_id = qq id&table_id[&dated] → {table_id, data}: the posts the member replied to, by
     * the member's last reply there (dated), 20 a page; table_id is the member's newest reply.
     */
    static Object userReplies(Req q, Db db) {
        JSONObject u = member(db, q.str("user_id"));
        String uid = u == null ? "\u0000" : s(u, "id");
        long before = q.lng("dated", Long.MAX_VALUE);
        List<JSONObject> mine = db.where("replies", r -> uid.equals(s(r, "user_id")));
        mine.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("create_time")).reversed());
        List<String> seen = new ArrayList<>();
        JSONArray out = new JSONArray();
        for (JSONObject r : mine) {
            JSONObject p = post(db, s(r, "post_id"));
            if (p == null || seen.contains(s(p, "id"))) {
                continue;
            }
            seen.add(s(p, "id"));
            if (r.getLongValue("create_time") < before && out.size() < 20) {
                out.add(listRow(db, p, r.getLongValue("create_time")));
            }
        }
        return Out.ok(out).fluentPut("table_id", mine.isEmpty() ? "0" : s(mine.get(0), "id"));
    }

    // ---- a member's page (UserTimeLineActivity) ----

    /**
     * user_timeline_v35.php?user_id&page → {ret 1, data:{nickname, avatar, c_name, sex, level, birth_info,
     * timeline}}: the user's posts and reviews, newest first, 10 a page, each {type 1, month, day, content,
     * pic [{url, big_url}], video, act_id, act_title, act_pic}.
     */
    static Object timeline(Req q, Db db) {
        JSONObject u = db.user(q.str("user_id"));
        if (u == null) {
            return Out.fail("用户不存在");
        }
        String uid = s(u, "id");
        List<JSONObject> items = new ArrayList<>(db.where("posts", p -> !deleted(p) && uid.equals(s(p, "user_id"))));
        items.addAll(db.where("comments", c -> uid.equals(s(c, "user_id"))));
        items.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("create_time")).reversed());
        JSONArray line = new JSONArray();
        Calendar c = Calendar.getInstance();
        for (JSONObject p : Out.page(items, q.integer("page", 1), 10)) {
            c.setTimeInMillis(p.getLongValue("create_time") * 1000);
            JSONArray pics = new JSONArray();
            for (Object pic : pics(p)) {
                pics.add(new JSONObject(true).fluentPut("url", pic).fluentPut("big_url", pic));
            }
            JSONObject act = db.byId("activities", p.get("act_id"));
            JSONObject video = p.getJSONObject("video");
            line.add(new JSONObject(true)
                    .fluentPut("type", 1)
                    .fluentPut("month", String.valueOf(c.get(Calendar.MONTH) + 1))
                    .fluentPut("day", String.valueOf(c.get(Calendar.DAY_OF_MONTH)))
                    .fluentPut("content", s(p, "title").isEmpty() ? s(p, "content") : s(p, "title") + " " + s(p, "content"))
                    .fluentPut("pic", pics)
                    .fluentPut("video", video == null ? new JSONObject() : video)
                    .fluentPut("act_id", s(act, "id"))
                    .fluentPut("act_title", s(act, "title"))
                    .fluentPut("act_pic", s(act, "pic")));
        }
        JSONObject data = new JSONObject(true)
                .fluentPut("nickname", s(u, "nickname"))
                .fluentPut("avatar", s(u, "head"))
                .fluentPut("c_name", cityName(db, u))
                .fluentPut("sex", u.getIntValue("baby_sex"))
                .fluentPut("level", u.getIntValue("level"))
                .fluentPut("birth_info", new JSONObject(true).fluentPut("baby_str", ageStr(u)))
                .fluentPut("timeline", line);
        return Out.ok(data);
    }

    // ---- community messages (CommunityMessageActivity) ----

    /**
     * message_sns_list.php?user_id&page → {ret 1, data}: the user's community messages ("messages" of kind
     * sns), newest first, 10 a page, each {id, msg_type, nickname, avatar, content, show_date, url,
     * quote_content, reply_pic, reply_title}; the page's messages are then read.
     */
    static Object snsList(Req q, Db db) {
        String me = q.userId();
        if (db.user(me) == null) {
            return Out.fail("请先登录");
        }
        List<JSONObject> list = db.where("messages", m -> "sns".equals(s(m, "kind")) && me.equals(s(m, "user_id")));
        list.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject m : Out.page(list, q.integer("page", 1), 10)) {
            m.put("is_read", 1);
            out.add(snsRow(db, m));
        }
        return Out.ok(out);
    }

    /** One community message as the message lists read it (SNSMessage). */
    static JSONObject snsRow(Db db, JSONObject m) {
        JSONObject from = db.user(s(m, "from_user_id"));
        JSONObject p = post(db, s(m, "post_id"));
        return new JSONObject(true)
                .fluentPut("id", s(m, "id"))
                .fluentPut("msg_type", m.getIntValue("msg_type"))
                .fluentPut("nickname", from == null ? s(m, "title") : s(from, "nickname"))
                .fluentPut("avatar", s(from, "head"))
                .fluentPut("content", s(m, "content"))
                .fluentPut("show_date", showDate(m.getLongValue("time"), db.now()))
                .fluentPut("url", s(m, "url"))
                .fluentPut("quote_content", s(m, "quote_content"))
                .fluentPut("reply_pic", cover(p))
                .fluentPut("reply_title", p == null ? "" : s(p, "title").isEmpty() ? s(p, "content") : s(p, "title"));
    }

    /**
     * message_sns_reply.php (POST id, user_id, content): answers a reply or like message of the user with a
     * reply on its post, quoting the reply it is about; the other member gets a message.
     */
    static Object snsReply(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        String uid = s(u, "id");
        JSONObject m = db.first("messages", x -> q.str("id").equals(s(x, "id")) && "sns".equals(s(x, "kind"))
                && uid.equals(s(x, "user_id")));
        JSONObject p = m == null ? null : post(db, s(m, "post_id"));
        if (u == null || p == null) {
            return Out.fail("消息不存在");
        }
        String content = q.str("content").trim();
        if (content.isEmpty()) {
            return Out.fail("回复内容不能为空");
        }
        if (p.getIntValue("is_lock") == 2) {
            return Out.fail("此帖已锁定");
        }
        addReply(db, p, u, content, "", db.byId("replies", m.get("reply_id")));
        return Out.ret(1, "回复成功");
    }

    // ---- helpers ----

    /** Adds a reply (the next floor) and tells the post's owner and the quoted member. */
    private static JSONObject addReply(Db db, JSONObject p, JSONObject u, String content, String pic, JSONObject quoted) {
        String pid = s(p, "id");
        int step = 0;
        for (JSONObject r : db.where("replies", r -> pid.equals(s(r, "post_id")))) {
            step = Math.max(step, r.getIntValue("step"));
        }
        JSONObject r = db.insert("replies", new JSONObject(true)
                .fluentPut("post_id", p.getIntValue("id"))
                .fluentPut("user_id", u.getIntValue("id"))
                .fluentPut("content", content)
                .fluentPut("pic", pic)
                .fluentPut("step", step + 1)
                .fluentPut("to_reply_id", quoted == null ? 0 : quoted.getIntValue("id"))
                .fluentPut("create_time", db.now()));
        p.put("dated", db.now());
        String uid = s(u, "id");
        notify(db, s(p, "user_id"), uid, 3, p, r, content, s(p, "content"));
        if (quoted != null && !s(quoted, "user_id").equals(s(p, "user_id"))) {
            notify(db, s(quoted, "user_id"), uid, 3, p, r, content, s(quoted, "content"));
        }
        return r;
    }

    /** A community message to a user about a post (none to oneself). */
    private static void notify(Db db, String to, String from, int type, JSONObject p, JSONObject r, String content, String quote) {
        if (to.equals(from)) {
            return;
        }
        db.insert("messages", new JSONObject(true).fluentPut("user_id", Integer.parseInt(to)).fluentPut("kind", "sns")
                .fluentPut("from_user_id", Integer.parseInt(from)).fluentPut("msg_type", type)
                .fluentPut("post_id", p.getIntValue("id")).fluentPut("reply_id", r == null ? 0 : r.getIntValue("id"))
                .fluentPut("content", content).fluentPut("quote_content", quote).fluentPut("time", db.now())
                .fluentPut("is_read", 0));
    }

    /** A row of the post lists. */
    private static JSONObject listRow(Db db, JSONObject p, long dated) {
        JSONObject u = db.user(s(p, "user_id"));
        JSONArray pics = pics(p);
        JSONArray small = new JSONArray();
        small.addAll(pics.subList(0, Math.min(3, pics.size())));
        String title = s(p, "title");
        if (title.isEmpty()) {
            String c = s(p, "content");
            title = c.length() > 20 ? c.substring(0, 20) : c;
        }
        return new JSONObject(true)
                .fluentPut("id", s(p, "id"))
                .fluentPut("title", title)
                .fluentPut("nickname", s(u, "nickname"))
                .fluentPut("avatar", s(u, "head"))
                .fluentPut("age_str", ageStr(u))
                .fluentPut("showdated", showDate(dated, db.now()))
                .fluentPut("re_num", String.valueOf(replies(db, p).size()))
                .fluentPut("pic", String.valueOf(pics.size()))
                .fluentPut("pic_small", small)
                .fluentPut("post_type", p.containsKey("post_type") ? s(p, "post_type") : "0")
                .fluentPut("gold_added", p.getIntValue("gold_added"))
                .fluentPut("dated", String.valueOf(dated));
    }

    /** A reply as the post page shows it (with the reply it quotes). */
    private static JSONObject replyRow(Db db, JSONObject p, JSONObject r) {
        JSONObject u = db.user(s(r, "user_id"));
        JSONObject quoted = db.byId("replies", r.get("to_reply_id"));
        JSONObject qu = quoted == null ? null : db.user(s(quoted, "user_id"));
        return new JSONObject(true)
                .fluentPut("id", s(r, "id"))
                .fluentPut("user_id", qq(u))
                .fluentPut("nickname", s(u, "nickname"))
                .fluentPut("avatar", s(u, "head"))
                .fluentPut("city", cityName(db, u))
                .fluentPut("age_str", ageStr(u))
                .fluentPut("daren", new JSONArray())
                .fluentPut("step", String.valueOf(r.getIntValue("step")))
                .fluentPut("host", s(r, "user_id").equals(s(p, "user_id")) ? 1 : 0)
                .fluentPut("content", s(r, "content"))
                .fluentPut("pic", s(r, "pic"))
                .fluentPut("pic_big", s(r, "pic"))
                .fluentPut("width", 1)
                .fluentPut("height", 1)
                .fluentPut("show_date", showDate(r.getLongValue("create_time"), db.now()))
                .fluentPut("quote_user_id", qu == null ? 0 : qu.getIntValue("id"))
                .fluentPut("quote_nickname", s(qu, "nickname"))
                .fluentPut("quote_step", quoted == null ? "0" : String.valueOf(quoted.getIntValue("step")))
                .fluentPut("quote_content", s(quoted, "content"))
                .fluentPut("quote_pic", s(quoted, "pic"))
                .fluentPut("quote_pic_big", s(quoted, "pic"))
                .fluentPut("quote_pic_width", 1)
                .fluentPut("quote_pic_height", 1);
    }

    private static List<JSONObject> replies(Db db, JSONObject p) {
        String pid = s(p, "id");
        return db.where("replies", r -> pid.equals(s(r, "post_id")));
    }

    /** order 0: newest first; otherwise by floor. */
    private static List<JSONObject> sorted(List<JSONObject> list, int order) {
        List<JSONObject> out = new ArrayList<>(list);
        Comparator<JSONObject> byTime = Comparator.comparingLong(r -> r.getLongValue("create_time"));
        out.sort(order == 0 ? byTime.reversed() : byTime);
        return out;
    }

    /** A post that is there (not deleted), or null. */
    private static JSONObject post(Db db, String id) {
        JSONObject p = db.byId("posts", id);
        return p == null || deleted(p) ? null : p;
    }

    private static boolean deleted(JSONObject p) {
        return p.getIntValue("deleted") == 1;
    }

    private static long dated(JSONObject p) {
        return Math.max(p.getLongValue("create_time"), p.getLongValue("dated"));
    }

    private static boolean liked(Db db, String uid, String pid) {
        return db.first("likes", l -> uid.equals(s(l, "user_id")) && pid.equals(s(l, "post_id"))) != null;
    }

    /** The post's pictures (urls). */
    private static JSONArray pics(JSONObject p) {
        JSONArray a = p == null ? null : p.getJSONArray("pics");
        return a == null ? new JSONArray() : a;
    }

    /** The first picture, else the video's cover, else "". */
    private static String cover(JSONObject p) {
        JSONArray pics = pics(p);
        if (!pics.isEmpty()) {
            return pics.getString(0);
        }
        JSONObject v = p == null ? null : p.getJSONObject("video");
        return v == null ? "" : s(v, "pic");
    }

    /** The community member: the user whose qq_id this is, else the user with this id. */
    private static JSONObject member(Db db, String qqId) {
        if (qqId == null || qqId.isEmpty() || "0".equals(qqId)) {
            return null;
        }
        JSONObject u = db.by("users", "qq_id", qqId);
        return u != null ? u : db.user(qqId);
    }

    private static String qq(JSONObject u) {
        return u == null ? "0" : s(u, "qq_id").isEmpty() ? s(u, "id") : s(u, "qq_id");
    }

    /** The user's crc_qq, when there is one, must be the one sent. */
    private static boolean crcOk(JSONObject u, Req q) {
        return s(u, "crc_qq").isEmpty() || s(u, "crc_qq").equals(q.str("crc_qq"));
    }

    /** One of the user's orders by pay id or id. */
    private static JSONObject order(Db db, String uid, String id) {
        if (id == null || id.isEmpty() || "0".equals(id)) {
            return null;
        }
        return db.first("orders", o -> uid.equals(s(o, "user_id")) && (id.equals(s(o, "pay_id")) || id.equals(s(o, "id"))));
    }

    private static String cityName(Db db, JSONObject u) {
        JSONObject c = u == null ? null : db.by("cities", "city_id", s(u, "city_id"));
        return s(c, "city_name");
    }

    /** The baby's age from baby_birth (yyyy-MM-dd): "2岁3个月", "5个月", "孕期" before birth, "" unknown. */
    static String ageStr(JSONObject u) {
        String birth = s(u, "baby_birth");
        if (!birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4))) * 12
                + now.get(Calendar.MONTH) + 1 - Integer.parseInt(birth.substring(5, 7));
        if (now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(birth.substring(8, 10))) {
            months--;
        }
        if (months < 0) {
            return "孕期";
        }
        return months >= 12 ? months / 12 + "岁" + (months % 12 > 0 ? months % 12 + "个月" : "") : months + "个月";
    }

    /** "刚刚", "N分钟前", "N小时前", else the date. */
    static String showDate(long t, long now) {
        long d = now - t;
        if (d < 60) {
            return "刚刚";
        } else if (d < 3600) {
            return d / 60 + "分钟前";
        } else if (d < 86400) {
            return d / 3600 + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
    }

}
