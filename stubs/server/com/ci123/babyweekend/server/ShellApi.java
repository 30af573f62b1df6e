package com.ci123.babyweekend.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints: what SplashActivity, MyApplication and HomeActivity call at start (splash ads,
 * app notices, home pop-ups, version check, message counts, user centre) and the click statistics
 * they send. Order states used here: 1 to pay, 2 to travel, 3 to review, 4 done, 5 cancelled/refunded.
 */
final class ShellApi {
    private ShellApi() {
    }

    // ---- splash ads: HomeActivity.getAdvImgs caches data[], SplashActivity shows the live one ----

    /** adv_get_v32.php?user_id&mobile&city_id&version → {ret, data:[{id, pic, act_id, url, open, start_time, end_time}]}. */
    static Object advGet(Req q, Db db) {
        String city = q.cityId();
        long now = db.now();
        JSONArray out = new JSONArray();
        for (JSONObject ad : db.all("ads")) {
            long end = ad.getLongValue("end_time");
            if ("0".equals(s(ad, "id")) || !Db.forCity(ad, city) || (end != 0 && end <= now)) {
                continue;
            }
            out.add(new JSONObject(true)
                    .fluentPut("id", s(ad, "id"))
                    .fluentPut("pic", s(ad, "pic"))
                    .fluentPut("act_id", ref(ad, "act_id"))
                    .fluentPut("url", s(ad, "url"))
                    .fluentPut("open", s(ad, "open"))
                    .fluentPut("start_time", String.valueOf(ad.getLongValue("start_time")))
                    .fluentPut("end_time", String.valueOf(end == 0 ? Long.MAX_VALUE / 1000 : end)));
        }
        return Out.ok(out);
    }

    // ---- app notices: HomeActivity → NotificationActivity ----

    /**
     * app_notify.php?common params → {ret 1, data:{id, pic, title, button, value, type}} for the first
     * live notice of the city that this user has not been shown yet (then marked shown), else ret 0.
     * A notice of type 110 (review an order) without a value is for users with an order to review:
     * value becomes that order as {pay_id, act_id, pic, name, type}.
     */
    static Object appNotify(Req q, Db db) {
        String uid = q.userId();
        String city = q.cityId();
        for (JSONObject n : db.all("notices")) {
            if (!db.live(n) || !Db.forCity(n, city)) {
                continue;
            }
            String nid = s(n, "id");
            if (db.first("notice_shown", r -> nid.equals(s(r, "notice_id")) && uid.equals(s(r, "user_id"))) != null) {
                continue;
            }
            Object value = n.get("value");
            if (n.getIntValue("type") == 110 && (value == null || "".equals(value))) {
                JSONObject order = db.first("orders", o -> uid.equals(s(o, "user_id")) && o.getIntValue("state") == 3);
                if (order == null) {
                    continue;
                }
                JSONObject act = db.byId("activities", order.get("act_id"));
                value = new JSONObject(true)
                        .fluentPut("pay_id", payId(order))
                        .fluentPut("act_id", s(order, "act_id"))
                        .fluentPut("pic", s(act, "pic"))
                        .fluentPut("name", s(act, "title"))
                        .fluentPut("type", order.getIntValue("comment_type"));
            }
            db.insert("notice_shown", new JSONObject(true).fluentPut("notice_id", nid).fluentPut("user_id", uid)
                    .fluentPut("time", db.now()));
            JSONObject data = Out.pick(n, "id", "pic", "title", "button", "type");
            data.put("value", value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value == null ? "" : value.toString());
            return Out.ok(data);
        }
        return Out.fail("没有新通知");
    }

    /**
     * app_notify_update.php?id&mobile&version&lat&lon: a tap on a notice (NotificationActivity) or on a
     * pop-up's activity (CommonUtils.actShareStatistics). Kept in "notify_clicks" (target_id); a notice's "clicks" grows.
     */
    static Object appNotifyUpdate(Req q, Db db) {
        if (!q.has("id")) {
            return Out.fail("缺少id");
        }
        db.insert("notify_clicks", new JSONObject(true)
                .fluentPut("target_id", q.str("id"))
                .fluentPut("version", q.str("version"))
                .fluentPut("lat", q.str("lat"))
                .fluentPut("lon", q.str("lon"))
                .fluentPut("time", db.now()));
        JSONObject n = db.byId("notices", q.str("id"));
        if (n != null) {
            n.put("clicks", n.getIntValue("clicks") + 1);
        }
        return Out.ok();
    }

    // ---- home pop-ups: HomeActivity.checkPopup (type 1); the pasteboard check (type 2) for GlobalPopActivity ----

    /**
     * act_share_v39.php?type=1&common params → {ret, msg, show_sign, data?, coupon_expand?}: data is
     * the first live pop-up of the city not yet shown to this user (type 1), or, when the clip
     * parameter holds a share code, that shared activity (type 2); coupon_expand is the first live
     * coupon pack this user has neither been shown nor holds a coupon of. Both are marked shown.
     * ret is 1 only when there is something to show. show_sign is 1 for a user not signed in today.
     * <p>
     * type=2&clip=TEXT (the pasteboard) → {ret 1, show_pop, open:{push_type, push_id, push_url}, pop}
     * for the share code found in the text (GlobalPopActivity's key_in_json), else ret 0.
     */
    static Object actShare(Req q, Db db) {
        String uid = q.userId();
        String city = q.cityId();
        JSONObject code = shareCode(q, db);
        if (q.integer("type", 1) == 2) {
            if (code == null) {
                return Out.fail("没有分享口令");
            }
            JSONObject open = new JSONObject(true)
                    .fluentPut("push_type", s(code, "push_type"))
                    .fluentPut("push_id", s(code, "push_id"))
                    .fluentPut("push_url", s(code, "push_url"));
            // A pop-up card exists for an activity only; other codes open their page at once (show_pop 0).
            boolean withCard = "5".equals(s(code, "push_type"));
            JSONObject res = Out.ok().fluentPut("show_pop", withCard ? code.getIntValue("show_pop") : 0).fluentPut("open", open);
            if (withCard) {
                JSONObject pop = card(q, db, new JSONObject(true).fluentPut("act_id", code.get("push_id")));
                pop.put("pic_type", code.containsKey("pic_type") ? code.getIntValue("pic_type") : 0);
                res.put("pop", pop);
            }
            return res;
        }
        JSONObject res = Out.ret(0, "没有弹框").fluentPut("show_sign", !"0".equals(uid) && !signedToday(db, uid) ? 1 : 0);
        JSONObject data = null;
        if (code != null && "5".equals(s(code, "push_type"))) {
            data = card(q, db, new JSONObject(true).fluentPut("act_id", code.get("push_id")));
            data.put("type", 2);
            data.put("pic_type", 0);
        } else {
            for (JSONObject p : db.all("popups")) {
                String pid = s(p, "id");
                if (db.live(p) && Db.forCity(p, city)
                        && db.first("popup_shown", r -> pid.equals(s(r, "popup_id")) && uid.equals(s(r, "user_id"))) == null) {
                    db.insert("popup_shown", new JSONObject(true).fluentPut("popup_id", pid).fluentPut("user_id", uid)
                            .fluentPut("time", db.now()));
                    data = card(q, db, p);
                    data.put("type", 1);
                    break;
                }
            }
        }
        if (data != null) {
            res.put("data", data);
        }
        for (JSONObject pack : db.all("coupon_packs")) {
            String packId = s(pack, "id");
            if (db.live(pack) && Db.forCity(pack, city)
                    && db.first("coupon_pack_shown", r -> packId.equals(s(r, "pack_id")) && uid.equals(s(r, "user_id"))) == null
                    && db.first("coupons", c -> packId.equals(s(c, "pack_id")) && uid.equals(s(c, "user_id"))) == null) {
                db.insert("coupon_pack_shown", new JSONObject(true).fluentPut("pack_id", packId).fluentPut("user_id", uid)
                        .fluentPut("time", db.now()));
                res.put("coupon_expand", Out.pick(pack, "id", "type", "name", "money", "limit_money", "target_money",
                        "tip", "btn_msg", "btn_url"));
                break;
            }
        }
        if (res.containsKey("data") || res.containsKey("coupon_expand")) {
            res.put("ret", 1);
            res.put("msg", "ok");
        }
        return res;
    }

    /** The share code (share_codes[].code) that the clip parameter holds, or null. */
    private static JSONObject shareCode(Req q, Db db) {
        String clip = q.str("clip");
        if (clip.trim().isEmpty()) {
            return null;
        }
        return db.first("share_codes", c -> !s(c, "code").isEmpty() && clip.contains(s(c, "code")) && db.live(c));
    }

    /**
     * A pop-up card: the pop-up's own fields, filled from its activity (act_id) and that activity's
     * store: title, pic, price, vip_price, org_price, use_num (sold, counting paid orders), store_nm,
     * juli (distance from the request's lat/lng|lon to the store).
     */
    private static JSONObject card(Req q, Db db, JSONObject p) {
        JSONObject c = new JSONObject(true);
        JSONObject act = db.byId("activities", p.get("act_id"));
        JSONObject store = act == null ? null : db.byId("stores", act.get("store_id"));
        c.put("act_id", act == null ? 0 : act.getIntValue("id"));
        c.put("url", s(p, "url"));
        c.put("pic_type", p.getIntValue("pic_type"));
        c.put("pic", p.containsKey("pic") ? s(p, "pic") : s(act, "pic"));
        c.put("width", s(p, "width"));
        c.put("height", s(p, "height"));
        c.put("title", p.containsKey("title") ? s(p, "title") : s(act, "title"));
        c.put("price", s(act, "price"));
        c.put("vip_price", s(act, "vip_price"));
        c.put("org_price", s(act, "org_price"));
        c.put("use_num", act == null ? "" : "已售" + sold(db, act));
        c.put("store_nm", s(store, "name"));
        c.put("juli", distance(q, store));
        c.put("button_name", p.containsKey("button_name") ? s(p, "button_name") : "立即抢购");
        c.put("origin", s(p, "origin"));
        c.put("origin_id", s(p, "origin_id"));
        c.put("des", s(p, "des"));
        c.put("des_id", s(p, "des_id"));
        return c;
    }

    /** An activity's sold count: its "sold" base plus its paid orders' quantities. */
    static int sold(Db db, JSONObject act) {
        String aid = s(act, "id");
        int n = act.getIntValue("sold");
        for (JSONObject o : db.where("orders", o -> aid.equals(s(o, "act_id")))) {
            int st = o.getIntValue("state");
            if (st >= 2 && st <= 4) {
                n += Math.max(1, o.getIntValue("num"));
            }
        }
        return n;
    }

    /** "800m" / "1.2km" from the request's lat and lng (or lon) to the record's lat/lng, "" without both. */
    static String distance(Req q, JSONObject place) {
        double lat = q.dbl("lat", Double.NaN);
        double lng = q.has("lng") ? q.dbl("lng", Double.NaN) : q.dbl("lon", Double.NaN);
        if (place == null || Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)
                || !place.containsKey("lat") || !place.containsKey("lng")) {
            return "";
        }
        double r = 6371000;
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(place.getDoubleValue("lat"));
        double dp = p2 - p1;
        double dl = Math.toRadians(place.getDoubleValue("lng") - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        double m = 2 * r * Math.asin(Math.sqrt(a));
        return m < 1000 ? Math.round(m) + "m" : new BigDecimal(m / 1000).setScale(1, RoundingMode.HALF_UP) + "km";
    }

    /** stat_point.php (POST user_id, city_id, mobile, origin, origin_id, des, des_id, click): kept in "stats". */
    static Object statPoint(Req q, Db db) {
        JSONObject st = new JSONObject(true);
        for (String k : new String[]{"user_id", "city_id", "mobile", "origin", "origin_id", "des", "des_id", "click"}) {
            st.put(k, q.str(k));
        }
        st.put("time", db.now());
        db.insert("stats", st);
        return Out.ok();
    }

    // ---- version check: HomeActivity.checkVersion → AutoUpdateActivity ----

    /** current_version.php?mobile=105 → {ret 1, version, tip, url} of the newest "versions" record of that platform. */
    static Object currentVersion(Req q, Db db) {
        String mobile = q.str("mobile", "105");
        JSONObject best = db.where("versions", v -> mobile.equals(s(v, "mobile")) || !v.containsKey("mobile")).stream()
                .max(Comparator.comparingInt(v -> v.getIntValue("version"))).orElse(null);
        if (best == null) {
            return Out.fail("没有版本信息");
        }
        return Out.ok().fluentPut("version", best.getIntValue("version")).fluentPut("tip", s(best, "tip"))
                .fluentPut("url", s(best, "url"));
    }

    // ---- message counts: HomeActivity.sendMessBroadcast, CheckInHelper ----

    /**
     * message_num_v41.php?common params → the user's unread "messages" counted by kind (letter,
     * service, sns; kefu = customer service → message_num), total (letter+service+sns), content (the
     * newest unread one), is_sign (signed in today), sign_remind, money_return (cash back for orders to review).
     */
    static Object messageNum(Req q, Db db) {
        String uid = q.userId();
        JSONObject user = db.user(uid);
        List<JSONObject> unread = db.where("messages", m -> user != null && uid.equals(s(m, "user_id")) && m.getIntValue("is_read") == 0);
        int letter = 0;
        int service = 0;
        int sns = 0;
        int kefu = 0;
        JSONObject newest = null;
        for (JSONObject m : unread) {
            switch (s(m, "kind")) {
                case "letter": letter++; break;
                case "service": service++; break;
                case "sns": sns++; break;
                case "kefu": kefu++; break;
                default: break;
            }
            if (newest == null || m.getLongValue("time") > newest.getLongValue("time")) {
                newest = m;
            }
        }
        boolean signed = user != null && signedToday(db, uid);
        int reward = db.settings().getJSONObject("sign") == null ? 0 : db.settings().getJSONObject("sign").getIntValue("reward");
        JSONObject remind = new JSONObject(true)
                .fluentPut("is_remind", user != null && !signed && user.getIntValue("sign_remind_off") == 0 ? 1 : 0)
                .fluentPut("content", reward > 0 ? "今天还没有签到，签到可领" + reward + "个鱼丸" : "今天还没有签到");
        BigDecimal back = BigDecimal.ZERO;
        int backOrders = 0;
        for (JSONObject o : db.where("orders", o -> user != null && uid.equals(s(o, "user_id")) && o.getIntValue("state") == 3)) {
            BigDecimal m = o.getBigDecimal("return_money");
            if (m != null && m.signum() > 0) {
                back = back.add(m);
                backOrders++;
            }
        }
        JSONObject moneyReturn = new JSONObject(true)
                .fluentPut("is_show", backOrders > 0 ? 1 : 0)
                .fluentPut("money", back.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .fluentPut("tip", backOrders > 0 ? "评价" + backOrders + "个订单可返现" : "");
        return Out.ok()
                .fluentPut("total", letter + service + sns)
                .fluentPut("message_num", kefu)
                .fluentPut("letter_count", letter)
                .fluentPut("service_count", service)
                .fluentPut("sns_count", sns)
                .fluentPut("content", newest == null ? "" : s(newest, "content"))
                .fluentPut("is_sign", signed ? 1 : 0)
                .fluentPut("sign_remind", remind)
                .fluentPut("money_return", moneyReturn);
    }

    static boolean signedToday(Db db, String uid) {
        String today = db.today();
        return db.first("signins", r -> uid.equals(s(r, "user_id")) && today.equals(s(r, "date"))) != null;
    }

    // ---- user centre: HomeActivity.MessReceiver (discovery red dots), MyFragment.getNum ----

    /**
     * user_centre_v50.php?user_id&user_id_s&mobile&version&mix_id → {ret 1, data}: the user's money,
     * fish_ball, bonus, help_money, is_admin, birthday; counts of posts, replies, collected activities,
     * valid coupons and vouchers, orders to pay / travel / review; quick_entry (next order to travel,
     * else to pay); vip (settings.vip + is_vip); drama_medal (settings.drama_medal + the user's paid
     * orders of its category); discovery (the "discovery" entries). A guest gets zeros.
     */
    static Object userCentre(Req q, Db db) {
        String uid = q.userId();
        JSONObject user = db.user(uid);
        String id = user == null ? "\u0000" : uid; // a guest owns no record
        long now = db.now();
        JSONObject set = db.settings();
        JSONObject d = new JSONObject(true);
        d.put("money", user == null ? "0.00" : s(user, "money"));
        d.put("fish_ball", user == null ? "0" : s(user, "fish_ball"));
        d.put("bonus", user == null ? 0 : user.getIntValue("bonus"));
        d.put("help_money", user == null ? "0" : s(user, "help_money"));
        d.put("is_admin", user == null ? 0 : user.getIntValue("is_admin"));
        d.put("birthday", s(user, "baby_birth"));
        d.put("post_num", String.valueOf(db.count("posts", p -> id.equals(s(p, "user_id")))));
        d.put("reply_num", String.valueOf(db.count("replies", p -> id.equals(s(p, "user_id")))));
        d.put("act_collect", String.valueOf(db.count("collects", p -> id.equals(s(p, "user_id")))));
        d.put("coupon_num", db.count("coupons", c -> id.equals(s(c, "user_id")) && !"voucher".equals(s(c, "kind")) && usable(c, now)));
        d.put("voucher_num", db.count("coupons", c -> id.equals(s(c, "user_id")) && "voucher".equals(s(c, "kind")) && usable(c, now)));
        d.put("pay_num", db.count("orders", o -> id.equals(s(o, "user_id")) && o.getIntValue("state") == 1));
        d.put("travel_num", db.count("orders", o -> id.equals(s(o, "user_id")) && o.getIntValue("state") == 2));
        d.put("comment_num", db.count("orders", o -> id.equals(s(o, "user_id")) && o.getIntValue("state") == 3));
        d.put("help_url", s(set, "help_url"));
        d.put("voucher_url", s(set, "voucher_url"));
        d.put("admin_url", s(set, "admin_url"));

        JSONObject next = db.where("orders", o -> id.equals(s(o, "user_id")) && o.getIntValue("state") == 2).stream()
                .min(Comparator.comparing(o -> s(o, "travel_date"))).orElse(null);
        if (next == null) {
            next = db.first("orders", o -> id.equals(s(o, "user_id")) && o.getIntValue("state") == 1);
        }
        JSONObject quick = new JSONObject(true).fluentPut("show", next == null ? 0 : 1);
        if (next != null) {
            JSONObject act = db.byId("activities", next.get("act_id"));
            quick.fluentPut("type", 1).fluentPut("pay_id", payId(next)).fluentPut("pic", s(act, "pic"))
                    .fluentPut("name", s(act, "title")).fluentPut("ticket_name", s(next, "ticket_name"))
                    .fluentPut("btn", next.getIntValue("state") == 2 ? "查看券码" : "去支付");
        }
        d.put("quick_entry", quick);

        JSONObject vip = new JSONObject(true).fluentPut("is_show", 0);
        if (set.getJSONObject("vip") != null) {
            vip.putAll(set.getJSONObject("vip"));
            if (vip.getJSONArray("content") == null) {
                vip.put("content", new JSONArray());
            }
            if (vip.getJSONArray("items") == null) {
                vip.put("items", new JSONArray());
            }
        }
        vip.put("is_vip", user == null ? 0 : user.getIntValue("is_vip"));
        d.put("vip", vip);

        JSONObject medalSet = set.getJSONObject("drama_medal");
        JSONObject medal = new JSONObject(true).fluentPut("is_show", 0);
        if (medalSet != null && user != null) {
            String cate = s(medalSet, "cate_id");
            int num = db.count("orders", o -> {
                int st = o.getIntValue("state");
                JSONObject act = db.byId("activities", o.get("act_id"));
                return id.equals(s(o, "user_id")) && st >= 2 && st <= 4 && act != null && cate.equals(s(act, "cate_id"));
            });
            medal.putAll(medalSet);
            medal.remove("cate_id");
            medal.put("is_show", num > 0 ? 2 : 1);
            medal.put("medal_num", num);
        }
        d.put("drama_medal", medal);

        JSONArray disc = new JSONArray();
        for (JSONObject e : db.all("discovery")) {
            disc.add(Out.pick(e, "id", "title", "subtitle", "img", "url", "red_id", "version"));
        }
        d.put("discovery", disc);
        return Out.ok(d);
    }

    private static boolean usable(JSONObject c, long now) {
        long end = c.getLongValue("end_time");
        return c.getIntValue("state") == 0 && (end == 0 || now < end);
    }

    // ---- small helpers ----

    /** The field as text, "" when the record or field is missing. */
    static String s(JSONObject o, String f) {
        if (o == null) {
            return "";
        }
        Object v = o.get(f);
        return v == null ? "" : v.toString();
    }

    /** An id reference as text, "" for none (absent, "" or 0). */
    static String ref(JSONObject o, String f) {
        String v = s(o, f);
        return "0".equals(v) ? "" : v;
    }

    /** An order's pay id: pay_id, else its id. */
    static String payId(JSONObject order) {
        String p = s(order, "pay_id");
        return p.isEmpty() ? s(order, "id") : p;
    }
}
