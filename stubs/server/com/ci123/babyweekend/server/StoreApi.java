/*
 * Serves the store and institution endpoints from the shared Db tables, turning each request into
 * the JSON shape the app screens read. register maps each path to a handler. The handlers read
 * stores, activities, tickets, coupons, media, diaries and comments through Db.where, byId and
 * count, and build ordered JSONObjects wrapped by Out.ok or Out.fail. Only receiveVoucher,
 * subscribe and storeMobile write anything: a claimed "coupons" record, a "store_subscribes"
 * booking and a "store_calls" row. The private helpers such as ticket, comment, storeComments,
 * storeDiaryList and intval are shared between the handlers.
 */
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
import java.util.Locale;
import java.util.TreeMap;

/**
 * Endpoints: store and institution pages, bookings, galleries, reviews, error reports.
 * <p>
 * Data: "stores" (a business page when its cate_id is not 7/16, else an institution page; brand_id joins
 * branches), "activities" (store_id) with their "tickets" (act_id, date for a dated store), "store_coupons"
 * (store_id, kind coupon/voucher; a user's claimed one is a "coupons" record with template_id),
 * "store_albums" (store_id, type 1 pictures / 2 videos) and "store_media" (store_id, album_id, kind pic/video),
 * "comments" (store_id or act_id, user_id, score, pics, video), "teachers", "courses", "works" and
 * "store_diaries" (store_id). Stored here: "store_subscribes" (bookings), "store_calls" (phone taps).
 */
final class StoreApi {
    private static final int DIARY_PAGE = 10;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private StoreApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/business_info_v47.php", StoreApi::businessInfo);
        r.on("/weekend/view/store/sub/receive_voucher.php", StoreApi::receiveVoucher);
        r.on("/ios/weekend/store_info_v44.php", StoreApi::storeInfo);
        r.on("/ios/weekend/store_pic.php", StoreApi::storePic);
        r.on("/ios/weekend/store_pic_v2.php", StoreApi::storePicV2);
        r.on("/ios/weekend/store_diaries.php", StoreApi::storeDiaries);
        r.on("/ios/weekend/store_diary_list.php", StoreApi::diaryList);
        r.on("/ios/weekend/comment_list_v44.php", StoreApi::commentList);
        r.on("/ios/weekend/store_subscribe_v46.php", StoreApi::subscribe);
        r.on("/ios/weekend/store_mobile.php", StoreApi::storeMobile);
    }

    // ---- a business's page: StoreDetailActivity ----

    /**
     * business_info_v47.php?store_id&city_id&origin&common params → {ret, data}: the store's head, media
     * strip, activities (grouped by ticket date for store_cate 1/2, else with their tickets as the order
     * form reads them), coupons and vouchers (with this user's claims), comments, vip row, error report and
     * other stores of the city.
     */
    static Object businessInfo(Req q, Db db) {
        JSONObject store = db.byId("stores", intval(q.str("store_id")));
        if (store == null) {
            return Out.fail("商家不存在");
        }
        String sid = s(store, "id");
        String uid = q.userId();
        int cate = store.getIntValue("cate_id");
        JSONObject d = new JSONObject(true);
        d.put("title", s(store, "name"));
        d.put("mall", s(store, "mall"));
        d.put("small_pic", s(store, "pic"));
        d.put("store_cate", cate);
        d.put("score", store.containsKey("score") ? s(store, "score") : "5");
        d.put("address", s(store, "address"));
        d.put("lon", s(store, "lng"));
        d.put("lat", s(store, "lat"));
        d.put("tel", s(store, "tel"));
        d.put("business_hours", s(store, "business_hours"));
        d.put("license", s(store, "license"));
        d.put("share_info", new JSONObject(true).fluentPut("share_title", s(store, "name"))
                .fluentPut("share_content", s(store, "intro")).fluentPut("share_pic", s(store, "pic"))
                .fluentPut("share_url", "").fluentPut("share_type", 0));

        // media strip: all pictures in one atlas entry, then one entry a video
        List<JSONObject> pics = db.where("store_media", m -> sid.equals(s(m, "store_id")) && "pic".equals(s(m, "kind")));
        List<JSONObject> videos = db.where("store_media", m -> sid.equals(s(m, "store_id")) && "video".equals(s(m, "kind")));
        JSONArray media = new JSONArray();
        if (!pics.isEmpty()) {
            JSONArray atlas = new JSONArray();
            pics.forEach(p -> atlas.add(s(p, "url")));
            media.add(new JSONObject(true).fluentPut("type", 1).fluentPut("num", pics.size()).fluentPut("atlas", atlas));
        }
        for (JSONObject v : videos) {
            media.add(new JSONObject(true).fluentPut("type", 2).fluentPut("num", 1).fluentPut("video", new JSONObject(true)
                    .fluentPut("pic", s(v, "pic")).fluentPut("url", s(v, "url"))
                    .fluentPut("v_width", s(v, "width")).fluentPut("v_height", s(v, "height"))));
        }
        d.put("media", media);
        JSONArray shopVideo = new JSONArray();
        videos.forEach(v -> shopVideo.add(new JSONObject(true).fluentPut("url", s(v, "url")).fluentPut("pic", s(v, "pic"))));
        d.put("shop_video", shopVideo);
        d.put("video_info", new JSONObject(true).fluentPut("store_id", sid).fluentPut("title", s(store, "name")));

        // comments: the newest five, their count, and the ones with a video
        List<JSONObject> comments = storeComments(db, sid);
        d.put("reply_count", comments.size());
        d.put("reply_num", comments.isEmpty() ? "" : comments.size() + "条点评");
        JSONArray reply = new JSONArray();
        comments.stream().limit(5).forEach(c -> reply.add(comment(q, db, c)));
        d.put("reply", reply);
        JSONArray parentVideos = new JSONArray();
        comments.stream().filter(c -> c.get("video") != null).forEach(c -> parentVideos.add(new JSONObject(true)
                .fluentPut("pic", s(c.getJSONObject("video"), "pic")).fluentPut("src", commentUrl(q, c))));
        d.put("parent_video", new JSONObject(true).fluentPut("video_num", parentVideos.size()).fluentPut("video", parentVideos));

        List<JSONObject> acts = db.where("activities", a -> sid.equals(s(a, "store_id")) && db.live(a));
        d.put("act", cate == 1 || cate == 2 ? actsByDate(db, acts) : actsWithTickets(db, uid, acts));

        JSONArray coupons = new JSONArray();
        JSONArray vouchers = new JSONArray();
        for (JSONObject c : db.where("store_coupons", c -> sid.equals(s(c, "store_id")) && db.live(c))) {
            String cid = s(c, "id");
            boolean got = uid.length() > 0 && !"0".equals(uid) && db.first("coupons",
                    u -> uid.equals(s(u, "user_id")) && cid.equals(s(u, "template_id"))) != null;
            int claimed = db.count("coupons", u -> cid.equals(s(u, "template_id")));
            if ("voucher".equals(s(c, "kind"))) {
                vouchers.add(new JSONObject(true).fluentPut("id", cid).fluentPut("money", s(c, "money"))
                        .fluentPut("limit_money", s(c, "limit_money")).fluentPut("name", s(c, "name"))
                        .fluentPut("intro", s(c, "intro")).fluentPut("use_num", "已领" + claimed + "张")
                        .fluentPut("btn", got ? "已领取" : "免费领").fluentPut("click", got ? 0 : 1)
                        .fluentPut("url", voucherUrl(db, cid)).fluentPut("btn_url", voucherUrl(db, cid)));
            } else {
                coupons.add(new JSONObject(true).fluentPut("id", cid).fluentPut("url", "")
                        .fluentPut("money", s(c, "money")).fluentPut("name", s(c, "name"))
                        .fluentPut("limit_money", s(c, "limit_money")).fluentPut("is_got", got ? 1 : 0)
                        .fluentPut("btn_click", got ? 0 : 1).fluentPut("btn_msg", got ? "已领取" : "领取")
                        .fluentPut("show_invite_num", 0));
            }
        }
        d.put("coupons", coupons);
        d.put("voucher", vouchers);

        JSONObject vip = db.settings().getJSONObject("vip");
        if (vip != null && vip.getIntValue("is_show") == 1) {
            JSONObject user = db.user(uid);
            JSONArray content = vip.getJSONArray("content");
            d.put("vip_info", new JSONObject(true).fluentPut("is_show", 1)
                    .fluentPut("is_vip", user == null ? 0 : user.getIntValue("is_vip"))
                    .fluentPut("remark", content == null || content.isEmpty() ? "" : content.getString(0))
                    .fluentPut("btn", s(vip, "price")).fluentPut("url", s(vip, "url")));
        }
        d.put("store_error", errorReport(q, sid));
        d.put("recommend", recommend(q, db, store));
        return Out.ok(d);
    }

    /** Activities with their tickets as the order form reads them (other_info), the first ticket list of each. */
    private static JSONArray actsWithTickets(Db db, String uid, List<JSONObject> acts) {
        JSONObject user = db.user(uid);
        int usable = user == null ? 0 : db.count("coupons", c -> uid.equals(s(c, "user_id"))
                && c.getIntValue("state") == 0 && "coupon".equals(s(c, "kind")));
        JSONArray out = new JSONArray();
        for (JSONObject a : acts) {
            String aid = s(a, "id");
            JSONArray tickets = new JSONArray();
            for (JSONObject t : db.where("tickets", t -> aid.equals(s(t, "act_id")))) {
                tickets.add(ticket(db, t));
            }
            JSONObject ret = a.getJSONObject("money_return");
            out.add(new JSONObject(true)
                    .fluentPut("id", aid).fluentPut("name", s(a, "title")).fluentPut("pic", s(a, "pic"))
                    .fluentPut("type", a.getIntValue("type")).fluentPut("act_type", a.getIntValue("act_type"))
                    .fluentPut("min_version", a.getIntValue("min_version"))
                    .fluentPut("money_return", ret != null ? ret : new JSONObject(true).fluentPut("is_show", 0))
                    .fluentPut("service", a.containsKey("services") ? a.getJSONArray("services") : new JSONArray())
                    .fluentPut("other_info", CheckoutApi.putRecharge(new JSONObject(true)
                            .fluentPut("title", s(a, "title")).fluentPut("pay", 1)
                            .fluentPut("ticket", tickets)
                            .fluentPut("show_people", a.getIntValue("need_traveler"))
                            .fluentPut("traveler", a.getIntValue("need_traveler"))
                            .fluentPut("check_traveler", a.getIntValue("need_traveler") == 1 ? "1" : "0")
                            .fluentPut("id_card", a.getIntValue("need_id_card"))
                            .fluentPut("need_recvname", a.getIntValue("need_address"))
                            .fluentPut("show_remark", 1)
                            .fluentPut("recvname", user == null ? "" : s(user, "nickname"))
                            .fluentPut("mobile", user == null ? "" : s(user, "mobile"))
                            .fluentPut("identity", "")
                            .fluentPut("money", user == null ? "0" : s(user, "money"))
                            .fluentPut("show_money", user == null ? "0" : "1")
                            .fluentPut("coupon_num", usable).fluentPut("show_coupon", 1), a)));
        }
        return out;
    }

    /** One ticket: the order form's (CheckoutApi.ticket), with what the store page shows and its buy button by stock. */
    private static JSONObject ticket(Db db, JSONObject t) {
        String tid = s(t, "id");
        int stock = t.containsKey("stock") ? t.getIntValue("stock") : Integer.MAX_VALUE;
        int sold = 0;
        for (JSONObject o : db.where("orders", o -> tid.equals(s(o, "ticket_id")))) {
            int st = o.getIntValue("state");
            if (st >= 1 && st <= 4) {
                sold += Math.max(1, o.getIntValue("num"));
            }
        }
        boolean left = sold < stock;
        return CheckoutApi.ticket(t)
                .fluentPut("org_price", t.containsKey("org_price") ? s(t, "org_price") : "0")
                .fluentPut("vip_price_desc", "会员价")
                .fluentPut("remark", s(t, "remark")).fluentPut("introduce", s(t, "introduce"))
                .fluentPut("btn_msg", left ? "购买" : "已售罄").fluentPut("btn_click", left ? 1 : 0);
    }

    /** Dated stores: one group a ticket date (today on), each with its activities and their tickets of that day. */
    private static JSONArray actsByDate(Db db, List<JSONObject> acts) {
        String today = db.today();
        TreeMap<String, List<JSONObject>> byDate = new TreeMap<>();
        for (JSONObject a : acts) {
            String aid = s(a, "id");
            for (JSONObject t : db.where("tickets", t -> aid.equals(s(t, "act_id")))) {
                String date = s(t, "date");
                if (date.compareTo(today) >= 0) {
                    byDate.computeIfAbsent(date, k -> new ArrayList<>()).add(t);
                }
            }
        }
        JSONArray out = new JSONArray();
        byDate.forEach((date, tickets) -> {
            JSONArray data = new JSONArray();
            for (JSONObject a : acts) {
                String aid = s(a, "id");
                JSONArray ts = new JSONArray();
                tickets.stream().filter(t -> aid.equals(s(t, "act_id"))).forEach(t -> {
                    JSONObject one = ticket(db, t);
                    one.put("price", "¥" + s(t, "price"));
                    one.put("use_coupon", s(t, "use_coupon"));
                    ts.add(one);
                });
                if (!ts.isEmpty()) {
                    int show = Math.min(2, ts.size());
                    data.add(new JSONObject(true).fluentPut("act_id", aid).fluentPut("name", s(a, "title"))
                            .fluentPut("pic", s(a, "pic")).fluentPut("ticket", ts)
                            .fluentPut("show_ticket_num", show).fluentPut("more_ticket_num", ts.size() - show));
                }
            }
            int show = Math.min(2, data.size());
            out.add(new JSONObject(true).fluentPut("date_str", dateStr(date)).fluentPut("data", data)
                    .fluentPut("show_act_num", show).fluentPut("more_act_num", data.size() - show));
        });
        return out;
    }

    /** "2030-05-01" → "05月01日 周三". */
    static String dateStr(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(day);
            return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(day) + " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    /** receive_voucher.php (POST id, user_id, origin, store_id): a claimed voucher becomes this user's "coupons" record. */
    static Object receiveVoucher(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        JSONObject v = db.byId("store_coupons", q.str("id"));
        if (v == null || !"voucher".equals(s(v, "kind")) || !db.live(v)) {
            return Out.fail("代金券不存在或已过期");
        }
        String vid = s(v, "id");
        if (db.first("coupons", c -> uid.equals(s(c, "user_id")) && vid.equals(s(c, "template_id"))) != null) {
            return Out.fail("您已领取过该代金券");
        }
        JSONObject mine = db.insert("coupons", new JSONObject(true).fluentPut("user_id", intval(uid))
                .fluentPut("kind", "voucher").fluentPut("name", s(v, "name")).fluentPut("money", s(v, "money"))
                .fluentPut("limit_money", s(v, "limit_money")).fluentPut("state", 0)
                .fluentPut("end_time", v.getLongValue("end_time")).fluentPut("template_id", v.get("id"))
                .fluentPut("store_id", s(v, "store_id")).fluentPut("time", db.now()));
        return Out.ret(1, "领取成功").fluentPut("url", voucherUrl(db, s(mine, "id")));
    }

    private static String voucherUrl(Db db, String id) {
        return s(db.settings(), "voucher_url") + "?id=" + id;
    }

    // ---- an institution's page: tenant/TenantDetailActivity ----

    /**
     * store_info_v44.php?user_id&city_id&origin&store_id → {ret, data}: head (pictures, level, tags,
     * address, phone), albums, gifts, group buys (its activities), courses, teachers, works, site
     * discoveries, services, comments, other branches of the brand, the booking button (greyed once this
     * user has booked), error report and recommendations.
     */
    static Object storeInfo(Req q, Db db) {
        JSONObject store = db.byId("stores", intval(q.str("store_id")));
        if (store == null) {
            return Out.fail("机构不存在");
        }
        String sid = s(store, "id");
        String uid = q.userId();
        JSONObject user = db.user(uid);
        JSONObject d = new JSONObject(true);
        d.put("cate", store.getIntValue("cate_id"));
        d.put("title", s(store, "name"));
        d.put("small_pic", s(store, "pic"));
        d.put("pic", new JSONArray().fluentAdd(s(store, "pic")));
        d.put("intro", s(store, "intro"));
        d.put("tags", store.containsKey("tags") ? store.getJSONArray("tags") : new JSONArray());
        d.put("score", store.containsKey("score") ? s(store, "score") : "5");
        d.put("show_level", store.getIntValue("level") > 0 ? 1 : 0);
        d.put("level", store.getIntValue("level"));
        d.put("mall", s(store, "mall"));
        d.put("address", s(store, "address"));
        d.put("tel", s(store, "tel"));
        d.put("lon", s(store, "lng"));
        d.put("lat", s(store, "lat"));
        d.put("mobile", user == null ? "" : s(user, "mobile"));

        List<JSONObject> others = s(store, "brand_id").isEmpty() ? new ArrayList<>() : db.where("stores",
                o -> s(store, "brand_id").equals(s(o, "brand_id")) && !sid.equals(s(o, "id")));
        d.put("is_chain", others.isEmpty() ? 0 : 1);
        JSONArray otherStores = new JSONArray();
        others.forEach(o -> otherStores.add(new JSONObject(true).fluentPut("id", s(o, "id"))
                .fluentPut("title", s(o, "name")).fluentPut("address", s(o, "address"))));
        d.put("other_store", otherStores);

        JSONArray media = new JSONArray();
        for (JSONObject al : db.where("store_albums", a -> sid.equals(s(a, "store_id")))) {
            String alid = s(al, "id");
            int num = db.count("store_media", m -> alid.equals(s(m, "album_id")));
            media.add(new JSONObject(true).fluentPut("type", al.getIntValue("type")).fluentPut("id", alid)
                    .fluentPut("title", s(al, "title")).fluentPut("pic", s(al, "pic")).fluentPut("num", String.valueOf(num)));
        }
        d.put("media", media);

        JSONArray prize = new JSONArray();
        if (store.containsKey("gifts")) {
            for (Object g : store.getJSONArray("gifts")) {
                JSONObject gift = (JSONObject) g;
                prize.add(new JSONObject(true).fluentPut("title", s(gift, "title")).fluentPut("type", gift.getIntValue("type"))
                        .fluentPut("url", s(gift, "url")).fluentPut("btn_click", 1));
            }
        }
        d.put("prize", prize);

        JSONArray groupBuys = new JSONArray();
        for (JSONObject a : db.where("activities", a -> sid.equals(s(a, "store_id")) && db.live(a))) {
            groupBuys.add(new JSONObject(true).fluentPut("act_id", s(a, "id")).fluentPut("name", s(a, "title"))
                    .fluentPut("pic", s(a, "pic")).fluentPut("real_price", s(a, "price"))
                    .fluentPut("use_num", ShellApi.sold(db, a)).fluentPut("lon", s(store, "lng")).fluentPut("lat", s(store, "lat")));
        }
        d.put("act", groupBuys);
        d.put("tuan_url", q.baseUrl() + "/weekend/view/store/tuan.php?store_id=" + sid + "&");

        JSONArray courses = new JSONArray();
        db.where("courses", c -> sid.equals(s(c, "store_id"))).forEach(c -> courses.add(Out.pick(c,
                "id", "pic", "title", "real_price", "is_hot", "tag", "info")));
        d.put("course", courses);

        JSONArray teachers = new JSONArray();
        db.where("teachers", t -> sid.equals(s(t, "store_id"))).forEach(t -> teachers.add(new JSONObject(true)
                .fluentPut("avatar", s(t, "avatar")).fluentPut("name", s(t, "name"))
                .fluentPut("working_year", s(t, "working_year")).fluentPut("intro", s(t, "intro"))
                .fluentPut("video", s(t, "video")).fluentPut("video_pic", s(t, "video_pic")).fluentPut("url", s(t, "url"))));
        d.put("teachers", teachers);

        List<JSONObject> works = db.where("works", w -> sid.equals(s(w, "store_id")));
        JSONArray workData = new JSONArray();
        works.forEach(w -> workData.add(new JSONObject(true).fluentPut("pic", s(w, "pic"))
                .fluentPut("author", s(w, "author")).fluentPut("year", s(w, "year"))
                .fluentPut("author_type", w.getIntValue("author_type")).fluentPut("pic_type", w.getIntValue("pic_type"))
                .fluentPut("url", q.baseUrl() + "/weekend/view/store/work.php?id=" + s(w, "id"))));
        d.put("works", new JSONObject(true).fluentPut("is_show", works.isEmpty() ? 0 : 1).fluentPut("num", works.size())
                .fluentPut("url", q.baseUrl() + "/weekend/view/store/works.php?store_id=" + sid).fluentPut("data", workData));

        List<JSONObject> diaries = storeDiaryList(db, sid);
        JSONArray firstDiaries = new JSONArray();
        diaries.stream().limit(2).forEach(x -> firstDiaries.add(siteDiscovery(q, x)));
        d.put("diaries", firstDiaries);
        d.put("diary_count", String.valueOf(diaries.size()));

        d.put("service", store.containsKey("services") ? store.getJSONArray("services") : new JSONArray());
        JSONArray intros = new JSONArray();
        if (store.containsKey("hours")) {
            intros.add("营业时间：" + s(store, "hours"));
        }
        if (store.containsKey("founded")) {
            intros.add("创办时间：" + s(store, "founded"));
        }
        if (!others.isEmpty()) {
            intros.add("分店数量：" + (others.size() + 1));
        }
        d.put("store_info", new JSONObject(true).fluentPut("url", q.baseUrl() + "/weekend/view/store/brand.php?store_id=" + sid)
                .fluentPut("pic", s(store, "pic")).fluentPut("content", s(store, "intro")).fluentPut("intros", intros));

        List<JSONObject> comments = storeComments(db, sid);
        JSONArray reply = new JSONArray();
        comments.stream().limit(2).forEach(c -> reply.add(comment(q, db, c)));
        d.put("reply", reply);
        d.put("reply_count", comments.size());
        d.put("reply_num", String.valueOf(comments.size()));

        boolean booked = user != null && db.first("store_subscribes",
                b -> uid.equals(s(b, "user_id")) && sid.equals(s(b, "store_id"))) != null;
        d.put("btn_msg", booked ? "已预约" : "预约试听");
        d.put("btn_click", booked ? 0 : 1);
        d.put("btn_url", "");
        d.put("store_error", errorReport(q, sid));
        d.put("share_info", new JSONObject(true).fluentPut("share_title", s(store, "name"))
                .fluentPut("share_content", s(store, "intro")).fluentPut("share_pic", s(store, "pic"))
                .fluentPut("share_url", q.baseUrl() + "/weekend/view/store/tenant.php").fluentPut("share_type", 0));
        d.put("recommend", recommend(q, db, store));
        return Out.ok(d);
    }

    // ---- albums and galleries ----

    /** store_pic.php?album_id (an album's media) or ?id (all the store's) → {ret, data:[{pic:{…}} | {video:{…}}]}. */
    static Object storePic(Req q, Db db) {
        List<JSONObject> items;
        if (q.has("album_id")) {
            String al = String.valueOf(intval(q.str("album_id")));
            items = db.where("store_media", m -> al.equals(s(m, "album_id")));
        } else {
            String sid = String.valueOf(intval(q.str("id")));
            items = db.where("store_media", m -> sid.equals(s(m, "store_id")));
        }
        return Out.ok(mediaItems(items));
    }

    /**
     * store_pic_v2.php?album_id&store_id&type: album_id 0 is the store's whole gallery (type 1 pictures,
     * 2 videos, as the store page asks); otherwise that album of the store.
     */
    static Object storePicV2(Req q, Db db) {
        int album = intval(q.str("album_id"));
        String sid = String.valueOf(intval(q.str("store_id")));
        List<JSONObject> items;
        if (album == 0) {
            String kind = q.integer("type", 1) == 2 ? "video" : "pic";
            items = db.where("store_media", m -> sid.equals(s(m, "store_id")) && kind.equals(s(m, "kind")));
        } else {
            String al = String.valueOf(album);
            items = db.where("store_media", m -> sid.equals(s(m, "store_id")) && al.equals(s(m, "album_id")));
        }
        return Out.ok(mediaItems(items));
    }

    private static JSONArray mediaItems(List<JSONObject> items) {
        JSONArray out = new JSONArray();
        for (JSONObject m : items) {
            if ("video".equals(s(m, "kind"))) {
                out.add(new JSONObject(true).fluentPut("video", new JSONObject(true).fluentPut("pic", s(m, "pic"))
                        .fluentPut("url", s(m, "url")).fluentPut("time", String.valueOf(m.getLongValue("time")))
                        .fluentPut("width", String.valueOf(m.getIntValue("width")))
                        .fluentPut("height", String.valueOf(m.getIntValue("height")))));
            } else {
                out.add(new JSONObject(true).fluentPut("pic", new JSONObject(true).fluentPut("url", s(m, "url"))
                        .fluentPut("big_url", s(m, "url")).fluentPut("width", m.getIntValue("width"))
                        .fluentPut("height", m.getIntValue("height"))));
            }
        }
        return out;
    }

    /** store_diaries.php?store_id&page → {ret, data:[{pic, title, url, pic_type}]}: site discoveries, 10 a page. */
    static Object storeDiaries(Req q, Db db) {
        String sid = String.valueOf(intval(q.str("store_id")));
        JSONArray out = new JSONArray();
        Out.page(storeDiaryList(db, sid), Math.max(1, intval(q.str("page"))), DIARY_PAGE)
                .forEach(x -> out.add(siteDiscovery(q, x)));
        return Out.ok(out);
    }

    /** store_diary_list.php?store_id → {ret, data:[{tag1, tag2, avatar, nickname, content, pic:[{url}], url}]}: all diaries. */
    static Object diaryList(Req q, Db db) {
        String sid = String.valueOf(intval(q.str("store_id")));
        JSONArray out = new JSONArray();
        for (JSONObject x : storeDiaryList(db, sid)) {
            JSONObject u = db.byId("users", x.get("user_id"));
            JSONArray pics = new JSONArray();
            if (x.containsKey("pics")) {
                x.getJSONArray("pics").forEach(p -> pics.add(new JSONObject(true).fluentPut("url", p)));
            }
            out.add(new JSONObject(true).fluentPut("id", s(x, "id")).fluentPut("tag1", s(x, "title"))
                    .fluentPut("tag2", babyAge(u)).fluentPut("avatar", s(u, "head")).fluentPut("nickname", s(u, "nickname"))
                    .fluentPut("content", s(x, "content")).fluentPut("pic", pics).fluentPut("url", diaryUrl(q, x)));
        }
        return Out.ok(out);
    }

    private static List<JSONObject> storeDiaryList(Db db, String sid) {
        List<JSONObject> list = db.where("store_diaries", x -> sid.equals(s(x, "store_id")));
        list.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("create_time")).reversed());
        return list;
    }

    private static JSONObject siteDiscovery(Req q, JSONObject x) {
        JSONArray pics = x.getJSONArray("pics");
        return new JSONObject(true).fluentPut("id", s(x, "id")).fluentPut("title", s(x, "title"))
                .fluentPut("pic", pics == null || pics.isEmpty() ? "" : pics.getString(0))
                .fluentPut("pic_type", x.get("video") == null ? 1 : 2).fluentPut("url", diaryUrl(q, x));
    }

    private static String diaryUrl(Req q, JSONObject x) {
        return q.baseUrl() + "/weekend/view/store/diary.php?id=" + s(x, "id");
    }

    // ---- reviews ----

    /**
     * comment_list_v44.php?act_id|store_id&type&page&limit → {ret, all_num, video_num, pic_num, data}: the
     * reviews of an activity (act_id given) or of a store, newest first; type 1 only those with a video,
     * 2 only those with pictures.
     */
    static Object commentList(Req q, Db db) {
        String aid = q.str("act_id");
        boolean byAct = intval(aid) > 0;
        String key = byAct ? String.valueOf(intval(aid)) : String.valueOf(intval(q.str("store_id")));
        List<JSONObject> all = db.where("comments", c -> key.equals(s(c, byAct ? "act_id" : "store_id")));
        all.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("create_time")).reversed());
        int type = q.integer("type", 0);
        List<JSONObject> shown = new ArrayList<>();
        int videos = 0;
        int pics = 0;
        for (JSONObject c : all) {
            boolean v = c.get("video") != null;
            boolean p = c.getJSONArray("pics") != null && !c.getJSONArray("pics").isEmpty();
            videos += v ? 1 : 0;
            pics += p ? 1 : 0;
            if (type == 0 || (type == 1 && v) || (type == 2 && p)) {
                shown.add(c);
            }
        }
        JSONArray data = new JSONArray();
        Out.page(shown, q.integer("page", 1), Math.max(1, q.integer("limit", 10))).forEach(c -> data.add(comment(q, db, c)));
        return Out.ok(data).fluentPut("all_num", all.size()).fluentPut("video_num", videos).fluentPut("pic_num", pics);
    }

    private static List<JSONObject> storeComments(Db db, String sid) {
        List<JSONObject> list = db.where("comments", c -> sid.equals(s(c, "store_id")));
        list.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("create_time")).reversed());
        return list;
    }

    /** One review as the lists read it: the writer, score, text, pictures, video, the reply and the activity. */
    private static JSONObject comment(Req q, Db db, JSONObject c) {
        JSONObject u = db.byId("users", c.get("user_id"));
        JSONArray pics = new JSONArray();
        if (c.getJSONArray("pics") != null) {
            c.getJSONArray("pics").forEach(p -> pics.add(new JSONObject(true).fluentPut("url", p).fluentPut("big_url", p)));
        }
        boolean scored = c.getDoubleValue("score") > 0;
        JSONObject o = new JSONObject(true).fluentPut("id", s(c, "id")).fluentPut("user_id", s(c, "user_id"))
                .fluentPut("nickname", s(u, "nickname")).fluentPut("avatar", s(u, "head"))
                .fluentPut("level", u == null ? 0 : u.getIntValue("user_level"))
                .fluentPut("sex", u == null ? 0 : u.getIntValue("baby_sex")).fluentPut("baby_age", babyAge(u))
                .fluentPut("dated", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(c.getLongValue("create_time") * 1000)))
                .fluentPut("content", s(c, "content")).fluentPut("score", scored ? s(c, "score") : "0")
                .fluentPut("type", scored ? 2 : 1).fluentPut("pic", pics)
                .fluentPut("answer", s(c, "answer")).fluentPut("superior", c.getIntValue("superior"))
                .fluentPut("view_num", String.valueOf(c.getIntValue("view_num")))
                .fluentPut("love_num", String.valueOf(c.getIntValue("love_num")))
                .fluentPut("url", commentUrl(q, c));
        if (c.get("video") != null) {
            o.put("video", c.getJSONObject("video"));
        }
        JSONObject act = db.byId("activities", c.get("act_id"));
        if (act != null) {
            JSONObject st = db.byId("stores", act.get("store_id"));
            o.fluentPut("act_id", s(act, "id")).fluentPut("act_name", s(act, "title")).fluentPut("act_pic", s(act, "pic"))
                    .fluentPut("act_store", s(st, "name")).fluentPut("act_price", s(act, "price").replace("￥", ""));
        }
        return o;
    }

    private static String commentUrl(Req q, JSONObject c) {
        return q.baseUrl() + "/weekend/view/comment.php?id=" + s(c, "id");
    }

    /** "3岁2个月" from the user's baby_birth (yyyy-MM-dd), "" without one. */
    static String babyAge(JSONObject u) {
        String birth = s(u, "baby_birth");
        if (birth.length() < 10) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4))) * 12
                + now.get(Calendar.MONTH) + 1 - Integer.parseInt(birth.substring(5, 7));
        if (months < 0) {
            return "";
        }
        return months < 12 ? months + "个月" : months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月");
    }

    // ---- booking, phone, error report, recommendations ----

    /**
     * store_subscribe_v46.php (POST user_id, store_id, tel, type, [course_id]): a booking kept in
     * "store_subscribes"; data.url is the gift page when the store gives gifts for a booking.
     */
    static Object subscribe(Req q, Db db) {
        String tel = q.str("tel").trim();
        if (!tel.matches("1\\d{10}")) {
            return Out.fail("手机号格式错误，请重新填写");
        }
        JSONObject store = db.byId("stores", intval(q.str("store_id")));
        if (store == null) {
            return Out.fail("机构不存在");
        }
        JSONObject b = db.insert("store_subscribes", new JSONObject(true).fluentPut("user_id", q.userId())
                .fluentPut("store_id", s(store, "id")).fluentPut("tel", tel).fluentPut("type", q.str("type"))
                .fluentPut("course_id", q.str("course_id")).fluentPut("time", db.now()));
        boolean gifts = store.containsKey("gifts") && store.getJSONArray("gifts").stream()
                .anyMatch(g -> ((JSONObject) g).getIntValue("type") == 1);
        String url = gifts ? q.baseUrl() + "/weekend/view/store/subscribe_gift.php?id=" + s(b, "id") : "";
        return Out.ret(1, "预约成功，商家会尽快与您联系").fluentPut("data", new JSONObject(true)
                .fluentPut("id", s(b, "id")).fluentPut("url", url));
    }

    /** store_mobile.php?user_id&store_id: a tap on the store's phone, kept in "store_calls". */
    static Object storeMobile(Req q, Db db) {
        JSONObject store = db.byId("stores", intval(q.str("store_id")));
        if (store == null) {
            return Out.fail("机构不存在");
        }
        db.insert("store_calls", new JSONObject(true).fluentPut("user_id", q.userId())
                .fluentPut("store_id", s(store, "id")).fluentPut("time", db.now()));
        return Out.ok();
    }

    private static JSONObject errorReport(Req q, String sid) {
        return new JSONObject(true).fluentPut("is_show", 1)
                .fluentPut("url", q.baseUrl() + "/weekend/view/store/error_report.php?store_id=" + sid);
    }

    /** Up to four other stores of the same city, with the distance from the asker. */
    private static JSONArray recommend(Req q, Db db, JSONObject store) {
        JSONArray out = new JSONArray();
        db.where("stores", o -> !s(o, "id").equals(s(store, "id")) && s(o, "city_id").equals(s(store, "city_id")))
                .stream().limit(4).forEach(o -> out.add(new JSONObject(true).fluentPut("id", s(o, "id"))
                        .fluentPut("name", s(o, "name")).fluentPut("intro", s(o, "intro")).fluentPut("pic", s(o, "pic"))
                        .fluentPut("juli", ShellApi.distance(q, o)).fluentPut("cate", s(o, "cate_id"))));
        return out;
    }

    // ---- helpers ----


    /** The leading digits as a number (as PHP's intval reads "12&x" or "12mobile=105"), 0 for none. */
    static int intval(String v) {
        int i = 0;
        v = v == null ? "" : v.trim();
        // The loop stops after nine digits, so "1234567890" gives 123456789, unlike PHP's intval,
        // which reads the whole number. A leading minus ends the scan at once, so "-12" gives 0
        // here, where PHP's intval gives -12.
        while (i < v.length() && Character.isDigit(v.charAt(i)) && i < 9) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(v.substring(0, i));
    }
}
