package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Endpoints: an activity's detail (DetailActivity), its recommendations, coupons (claimed into
 * "coupons"), comments, questions and answers, the 0-yuan booking and the share count.
 * <p>
 * Data: "activities" (detail fields: a_name, real_price, vip_price, org_price, store_ids, pics,
 * video, shop_video, services, provision, age_str, sale_start, free_reserve, group_chat, serv_chat,
 * share_*, recharge), "tickets" (the order form's fields, CheckoutApi.ticket; org_price, stock, remark),
 * "act_coupons" (act_id, name, money, limit_money, coupon_type, left), "comments" (act_id, store_id,
 * user_id, content, score, pics, video, loves), "asks" (act_id, store_id, user_id, content) and
 * "ask_replies" (ask_id, user_id, content, role: kefu / store / user). Times are Unix seconds.
 */
final class DetailApi {
    private DetailApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/act_info_v49.php", DetailApi::actInfo);
        r.on("/ios/weekend/hot_act_recommend.php", DetailApi::hotRecommend);
        r.on("/ios/weekend/coupon_add.php", DetailApi::couponAdd);
        r.on("/ios/weekend/ask_list_v30.php", DetailApi::askList);
        r.on("/ios/weekend/user_ask_v2.php", DetailApi::userAsk);
        r.on("/ios/weekend/ask_info.php", DetailApi::askInfo);
        r.on("/ios/weekend/ask_reply.php", DetailApi::askReply);
        r.on("/ios/weekend/free_reserve/make_free_order.php", DetailApi::makeFreeOrder);
        r.on("/ios/weekend/user_share_stat.php", DetailApi::shareStat);
    }

    // ---- the detail page ----

    /**
     * act_info_v49.php?user_id&act_id&store_id&city_id&lat&lon&origin → {ret 1, data}: the whole page
     * of DetailActivity.refreshView, computed from the activity, its tickets, stores, coupons,
     * comments, questions and the caller's orders.
     */
    static Object actInfo(Req q, Db db) {
        JSONObject act = db.byId("activities", q.str("act_id"));
        if (act == null) {
            return Out.fail("活动不存在或已下架");
        }
        String aid = s(act, "id");
        String uid = q.userId();
        JSONObject user = db.user(uid);
        long now = db.now();
        long saleStart = act.getLongValue("sale_start");
        long end = act.getLongValue("end_time");
        boolean ended = end != 0 && end <= now;
        boolean notStart = saleStart > now;

        JSONObject d = new JSONObject(true);
        d.put("name", s(act, "title"));
        d.put("a_name", s(act, "a_name"));
        d.put("pic", s(act, "pic"));
        d.put("cate", act.getIntValue("cate"));
        d.put("act_type", act.getIntValue("act_type"));
        d.put("min_version", act.getIntValue("min_version"));
        d.put("age_str", s(act, "age_str"));
        d.put("provision", s(act, "provision"));
        d.put("real_price", realPrice(act));
        d.put("org_price", s(act, "org_price"));
        d.put("is_admin", user == null ? 0 : user.getIntValue("is_admin"));
        d.put("show_address", 1);
        d.put("is_vip_act", act.getIntValue("is_vip_act"));
        d.put("vip_first", act.getIntValue("vip_first"));

        JSONArray pics = new JSONArray();
        for (Object p : list(act, "pics")) {
            pics.add(new JSONObject(true).fluentPut("url", p));
        }
        if (pics.isEmpty()) {
            pics.add(new JSONObject(true).fluentPut("url", s(act, "pic")));
        }
        d.put("pics", pics);
        d.put("atlas", list(act, "atlas"));
        d.put("video", act.getJSONObject("video") == null ? new JSONObject() : act.getJSONObject("video"));
        JSONArray shopVideo = new JSONArray();
        for (Object v : list(act, "shop_video")) {
            shopVideo.add(new JSONObject(true).fluentPut("url", v));
        }
        d.put("shop_video", shopVideo);
        d.put("video_info", new JSONObject(true).fluentPut("title", s(act, "title")).fluentPut("pic", s(act, "pic"))
                .fluentPut("remark", s(act, "a_name")));

        JSONArray services = new JSONArray();
        services.addAll(list(act, "services"));
        d.put("service", services);

        // stores: the activity's store_ids (else its store_id), with the distance from the caller
        List<JSONObject> stores = stores(db, act);
        JSONArray storeArr = new JSONArray();
        JSONArray allAddress = new JSONArray();
        String cur = q.str("store_id");
        for (int i = 0; i < stores.size(); i++) {
            JSONObject st = stores.get(i);
            storeArr.add(store(q, st));
            boolean current = s(st, "id").equals(cur) || (i == 0 && !has(stores, cur));
            allAddress.add(new JSONObject(true).fluentPut("lon", s(st, "lng")).fluentPut("lat", s(st, "lat"))
                    .fluentPut("name", s(st, "name")).fluentPut("address", s(st, "address"))
                    .fluentPut("is_current", current ? "1" : "0"));
        }
        d.put("business", new JSONObject(true).fluentPut("stores", storeArr));
        d.put("all_address", allAddress);
        d.put("store_num", stores.size());
        d.put("need_store", stores.size() > 1 ? 1 : 0);
        if (!stores.isEmpty()) {
            d.put("lat", stores.get(0).getDoubleValue("lat"));
            d.put("lon", stores.get(0).getDoubleValue("lng"));
        }

        // tickets and the buy button
        JSONArray tickets = new JSONArray();
        boolean anyStock = false;
        for (JSONObject t : db.where("tickets", t -> aid.equals(s(t, "act_id")))) {
            boolean stock = !t.containsKey("stock") || t.getIntValue("stock") > 0;
            anyStock |= stock;
            tickets.add(ticket(t, !ended && !notStart && stock, ended ? "已结束" : notStart ? "即将开售" : stock ? "立即购买" : "已售罄"));
        }
        JSONObject pending = user == null ? null
                : db.first("orders", o -> uid.equals(s(o, "user_id")) && aid.equals(s(o, "act_id")) && o.getIntValue("state") == 1);
        boolean canBuy = !ended && !notStart && (anyStock || pending != null);
        d.put("btn_show", "1");
        d.put("btn_click", canBuy ? "1" : "0");
        d.put("btn_msg", ended ? "已结束" : notStart ? "即将开售" : pending != null ? "去支付" : anyStock ? "立即购买" : "已售罄");
        d.put("btn_color", canBuy ? "#FF5C03" : "#D3D3D3");
        d.put("btn_direct", pending == null ? 1 : 0);
        if (pending != null) {
            d.put("pay_info", new JSONObject(true).fluentPut("pay_id", ShellApi.payId(pending))
                    .fluentPut("price", s(pending, "money")).fluentPut("name", s(act, "title"))
                    .fluentPut("ticket_name", s(pending, "ticket_name")));
        }
        d.put("not_start", notStart ? 1 : 0);
        d.put("start_dated", notStart ? time(saleStart) : "");
        d.put("timestamp", now);
        d.put("start_timestamp", saleStart > 0 ? saleStart : act.getLongValue("start_time"));
        // the sale-end countdown shows in the last 7 days
        d.put("over_dated", !ended && end != 0 && end - now <= 7 * 86400 ? time(end) : "");

        int couponNum = user == null ? 0 : db.count("coupons", c -> uid.equals(s(c, "user_id"))
                && c.getIntValue("state") == 0 && (c.getLongValue("end_time") == 0 || now < c.getLongValue("end_time")));
        JSONObject other = new JSONObject(true);
        other.put("title", s(act, "title"));
        other.put("pay", new BigDecimal(realPrice(act)).signum() > 0 ? 1 : 0);
        other.put("show_people", act.getIntValue("show_people"));
        other.put("show_remark", act.getIntValue("show_remark"));
        CheckoutApi.putRecharge(other, act);
        other.put("ticket", tickets);
        other.put("recvname", user == null ? "" : s(user, "nickname"));
        other.put("mobile", user == null ? "" : s(user, "mobile"));
        other.put("identity", "");
        other.put("traveler", act.getIntValue("traveler"));
        other.put("money", user == null ? "0.00" : s(user, "money"));
        other.put("show_money", user == null ? "0" : "1");
        other.put("id_card", act.getIntValue("id_card"));
        other.put("coupon_num", couponNum);
        other.put("show_coupon", couponNum > 0 ? 1 : 0);
        other.put("need_recvname", act.getIntValue("need_recvname"));
        other.put("check_traveler", act.getIntValue("traveler") > 0 ? "1" : "0");
        d.put("other_info", other);

        JSONObject fr = act.getJSONObject("free_reserve");
        if (fr != null) {
            JSONObject free = new JSONObject(true);
            free.putAll(fr);
            free.put("is_show", ended ? 0 : 1);
            free.put("btn_click", anyStock && !notStart ? 1 : 0);
            d.put("free_reserve", free);
        }

        // VIP price line
        String vipPrice = s(act, "vip_price").replaceAll("[^0-9.]", "");
        JSONObject vip = new JSONObject(true).fluentPut("is_show", vipPrice.isEmpty() ? 0 : 1)
                .fluentPut("is_vip", user == null ? 0 : user.getIntValue("is_vip"));
        if (!vipPrice.isEmpty()) {
            BigDecimal save = new BigDecimal(realPrice(act)).subtract(new BigDecimal(vipPrice));
            vip.put("remark", "会员价￥" + vipPrice + "，本单省￥" + save.toPlainString());
            vip.put("btn", "开通会员");
            vip.put("url", db.settings().getJSONObject("vip") == null ? "" : s(db.settings().getJSONObject("vip"), "url"));
        }
        d.put("vip_info", vip);

        d.put("coupons", coupons(db, aid, uid));
        d.put("money_return", new JSONObject(true).fluentPut("is_show", 0));
        d.put("baotuan", new JSONObject(true).fluentPut("is_show", 0));
        d.put("order_invite", new JSONObject(true).fluentPut("show", 0));
        d.put("rank_info", new JSONObject(true).fluentPut("is_show", 0));
        d.put("group_chat", act.getJSONObject("group_chat") != null ? act.getJSONObject("group_chat")
                : new JSONObject(true).fluentPut("is_show", 0));
        d.put("serv_chat", act.getJSONObject("serv_chat") != null ? act.getJSONObject("serv_chat")
                : new JSONObject(true).fluentPut("is_show", 0));

        // who signed up lately: the newest paid orders
        JSONArray recent = new JSONArray();
        db.where("orders", o -> aid.equals(s(o, "act_id")) && o.getIntValue("state") >= 2 && o.getIntValue("state") <= 4).stream()
                .sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue("create_time")).reversed()).limit(5)
                .forEach(o -> {
                    JSONObject u = db.user(s(o, "user_id"));
                    recent.add(new JSONObject(true).fluentPut("nickname", s(u, "nickname") + " 刚刚报名了")
                            .fluentPut("avatar", s(u, "head")));
                });
        d.put("recent_apply", recent);

        d.put("reply", reply(db, act, uid));
        d.put("ask", ask(db, aid));
        d.put("relative", relative(db, act));

        d.put("share_url", s(act, "share_url").isEmpty() ? q.baseUrl() + "/weekend/view_new.php" : s(act, "share_url"));
        d.put("share_title", s(act, "title"));
        d.put("share_content", s(act, "a_name"));
        d.put("share_pic", s(act, "pic"));
        d.put("share_type", s(act, "share_type"));
        d.put("share_mini", act.getIntValue("share_mini"));
        d.put("share_mini_id", s(act, "share_mini_id"));
        d.put("share_page", s(act, "share_page"));
        d.put("mini_type", s(act, "mini_type"));
        return Out.ok(d);
    }

    /** The activity's price as a plain number: real_price, else the digits of price ("￥99" → 99). */
    static String realPrice(JSONObject act) {
        String p = s(act, "real_price");
        if (p.isEmpty()) {
            p = s(act, "price").replaceAll("[^0-9.]", "");
        }
        return p.isEmpty() ? "0" : p;
    }

    private static List<JSONObject> stores(Db db, JSONObject act) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = act.getJSONArray("store_ids");
        if (ids == null) {
            ids = new JSONArray();
            if (act.get("store_id") != null) {
                ids.add(act.get("store_id"));
            }
        }
        for (Object id : ids) {
            JSONObject st = db.byId("stores", id);
            if (st != null) {
                out.add(st);
            }
        }
        return out;
    }

    private static boolean has(List<JSONObject> stores, String id) {
        return stores.stream().anyMatch(st -> s(st, "id").equals(id));
    }

    private static JSONObject store(Req q, JSONObject st) {
        return new JSONObject(true).fluentPut("id", st.getIntValue("id")).fluentPut("name", s(st, "name"))
                .fluentPut("address", s(st, "address")).fluentPut("lon", s(st, "lng")).fluentPut("lat", s(st, "lat"))
                .fluentPut("tel", s(st, "tel")).fluentPut("pic", s(st, "pic")).fluentPut("cate", st.getIntValue("cate"))
                .fluentPut("business_hours", s(st, "business_hours")).fluentPut("juli", ShellApi.distance(q, st));
    }

    /** The order form's ticket (CheckoutApi.ticket) with what the detail page and its ticket list show. */
    private static JSONObject ticket(JSONObject t, boolean click, String msg) {
        JSONObject o = CheckoutApi.ticket(t);
        o.put("org_price", s(t, "org_price").isEmpty() ? "0" : s(t, "org_price"));
        o.put("time_tips", s(t, "message"));
        o.put("remark", s(t, "remark"));
        o.put("introduce", s(t, "introduce"));
        o.put("limit_person", t.getIntValue("adult") + t.getIntValue("baby") > 0
                ? "限" + t.getIntValue("adult") + "成人" + t.getIntValue("baby") + "儿童" : "");
        o.put("btn_click", click ? 1 : 0);
        o.put("btn_msg", msg);
        o.put("atlas", new JSONArray());
        return o;
    }

    /** The activity's live coupons, each with the caller's claim state. */
    private static JSONArray coupons(Db db, String aid, String uid) {
        JSONArray out = new JSONArray();
        for (JSONObject c : db.where("act_coupons", c -> aid.equals(s(c, "act_id")) && db.live(c))) {
            String cid = s(c, "id");
            boolean got = db.first("coupons", u -> uid.equals(s(u, "user_id")) && cid.equals(s(u, "template_id"))) != null;
            boolean left = !c.containsKey("left") || c.getIntValue("left") > 0;
            out.add(new JSONObject(true).fluentPut("id", c.getIntValue("id")).fluentPut("name", s(c, "name"))
                    .fluentPut("money", s(c, "money")).fluentPut("limit_money", s(c, "limit_money"))
                    .fluentPut("coupon_type", c.getIntValue("coupon_type")).fluentPut("url", s(c, "url"))
                    .fluentPut("is_got", got ? 1 : 0).fluentPut("btn_click", !got && left ? 1 : 0)
                    .fluentPut("btn_msg", got ? "已领取" : left ? "领取" : "已领完")
                    .fluentPut("invite_desc", "").fluentPut("show_invite_num", 0));
        }
        return out;
    }

    /** The comment block: count, the newest two, and whether the caller has an order of it to review. */
    private static JSONObject reply(Db db, JSONObject act, String uid) {
        String aid = s(act, "id");
        List<JSONObject> all = newest(db.where("comments", c -> aid.equals(s(c, "act_id"))));
        JSONArray content = new JSONArray();
        for (JSONObject c : all.subList(0, Math.min(2, all.size()))) {
            content.add(comment(db, c, uid));
        }
        JSONObject order = db.user(uid) == null ? null
                : db.first("orders", o -> uid.equals(s(o, "user_id")) && aid.equals(s(o, "act_id")) && o.getIntValue("state") == 3);
        return new JSONObject(true).fluentPut("reply_num", String.valueOf(all.size())).fluentPut("reply_content", content)
                .fluentPut("ticket_name", order == null ? "" : s(order, "ticket_name"))
                .fluentPut("order_id", order == null ? "0" : ShellApi.payId(order))
                .fluentPut("reply_type", order == null ? 1 : 2);
    }

    private static JSONObject ask(Db db, String aid) {
        List<JSONObject> asks = newest(db.where("asks", a -> aid.equals(s(a, "act_id"))));
        JSONArray content = new JSONArray();
        for (JSONObject a : asks) {
            String id = s(a, "id");
            content.add(new JSONObject(true).fluentPut("id", a.getIntValue("id")).fluentPut("type", 1)
                    .fluentPut("content", s(a, "content"))
                    .fluentPut("reply_num", db.count("ask_replies", r -> id.equals(s(r, "ask_id")))));
        }
        return new JSONObject(true).fluentPut("ask_num", asks.size()).fluentPut("ask_content", content);
    }

    /** Other activities of the same category and city: the "related" list at the bottom. */
    private static JSONArray relative(Db db, JSONObject act) {
        JSONArray out = new JSONArray();
        db.where("activities", a -> a != act && s(a, "cate_id").equals(s(act, "cate_id"))
                && s(a, "city_id").equals(s(act, "city_id")) && db.live(a)).stream().limit(3)
                .forEach(a -> out.add(card(a)));
        return out;
    }

    private static JSONObject card(JSONObject a) {
        return new JSONObject(true).fluentPut("act_id", s(a, "id")).fluentPut("pic", s(a, "pic"))
                .fluentPut("name", s(a, "title")).fluentPut("real_price", realPrice(a))
                .fluentPut("org_price", s(a, "org_price").replaceAll("[^0-9.]", "").isEmpty() ? "0"
                        : s(a, "org_price").replaceAll("[^0-9.]", ""))
                .fluentPut("vip_price", s(a, "vip_price").replaceAll("[^0-9.]", ""))
                .fluentPut("is_bonus", 0);
    }

    /** hot_act_recommend.php?act_id&store_id&city_id → the best-selling other live activities of the city. */
    static Object hotRecommend(Req q, Db db) {
        JSONObject act = db.byId("activities", q.str("act_id"));
        String city = act != null ? s(act, "city_id") : q.cityId();
        JSONArray out = new JSONArray();
        db.where("activities", a -> a != act && Db.forCity(a, city) && db.live(a)).stream()
                .sorted(Comparator.comparingInt((JSONObject a) -> ShellApi.sold(db, a)).reversed()).limit(3)
                .forEach(a -> out.add(card(a)));
        return Out.ok(out);
    }

    // ---- coupons ----

    /** coupon_add.php?coupon_id&user_id: claims an activity's or a store's coupon into the user's "coupons" (once each). */
    static Object couponAdd(Req q, Db db) {
        String uid = q.userId();
        JSONObject user = db.user(uid);
        if (user == null) {
            return Out.fail("请先登录");
        }
        JSONObject c = db.byId("act_coupons", q.str("coupon_id"));
        if (c == null) {
            c = db.byId("store_coupons", q.str("coupon_id"));
        }
        if (c == null || !db.live(c)) {
            return Out.fail("优惠券不存在或已过期");
        }
        String cid = s(c, "id");
        if (db.first("coupons", u -> uid.equals(s(u, "user_id")) && cid.equals(s(u, "template_id"))) != null) {
            return Out.fail("您已领取过该优惠券");
        }
        if (c.containsKey("left")) {
            if (c.getIntValue("left") <= 0) {
                return Out.fail("优惠券已领完");
            }
            c.put("left", c.getIntValue("left") - 1);
        }
        db.insert("coupons", new JSONObject(true).fluentPut("user_id", user.get("id")).fluentPut("kind", "coupon")
                .fluentPut("name", s(c, "name")).fluentPut("money", s(c, "money")).fluentPut("limit_money", s(c, "limit_money"))
                .fluentPut("state", 0).fluentPut("end_time", c.getLongValue("end_time")).fluentPut("template_id", c.get("id"))
                .fluentPut("act_id", c.get("act_id")).fluentPut("store_id", c.get("store_id")));
        return Out.ret(1, "领取成功").fluentPut("can_repeat", 0);
    }

    // ---- comments ----

    private static JSONObject comment(Db db, JSONObject c, String uid) {
        JSONObject u = db.user(s(c, "user_id"));
        JSONObject act = db.byId("activities", c.get("act_id"));
        JSONObject store = db.byId("stores", c.get("store_id"));
        JSONArray pic = new JSONArray();
        for (Object p : list(c, "pics")) {
            pic.add(new JSONObject(true).fluentPut("url", p).fluentPut("big_url", p));
        }
        JSONArray loves = c.getJSONArray("loves");
        JSONObject o = new JSONObject(true);
        o.put("id", s(c, "id"));
        o.put("user_id", s(c, "user_id"));
        o.put("nickname", s(u, "nickname"));
        o.put("avatar", s(u, "head"));
        o.put("sex", u == null ? 0 : u.getIntValue("baby_sex"));
        o.put("baby_age", s(c, "baby_age"));
        o.put("dated", new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.getLongValue("create_time") * 1000)));
        o.put("content", s(c, "content"));
        o.put("type", act != null ? 2 : 1);
        o.put("score", c.containsKey("score") ? s(c, "score") : "5");
        o.put("superior", c.getIntValue("superior"));
        o.put("pic", pic);
        if (c.getJSONObject("video") != null) {
            o.put("video", c.getJSONObject("video"));
        }
        o.put("view_num", s(c, "view_num"));
        o.put("love_num", String.valueOf(loves == null ? 0 : loves.size()));
        o.put("is_love", loves != null && loves.contains(uid) ? 1 : 0);
        o.put("answer", s(c, "answer"));
        o.put("url", "http://www.family-outings.example/weekend/view/comment.php?id=" + s(c, "id"));
        if (act != null) {
            o.put("act_id", s(act, "id"));
            o.put("act_name", s(act, "title"));
            o.put("act_pic", s(act, "pic"));
            o.put("act_price", realPrice(act));
            o.put("act_store", s(store, "name"));
        }
        return o;
    }

    /** reply/love.php (POST user_id, type, id): likes a comment, or takes the like back → {data:{is_love}}. */
    static Object love(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        JSONObject c = db.byId("comments", q.str("id"));
        if (c == null) {
            return Out.fail("评价不存在");
        }
        JSONArray loves = c.getJSONArray("loves");
        if (loves == null) {
            loves = new JSONArray();
            c.put("loves", loves);
        }
        boolean on = !loves.remove(uid);
        if (on) {
            loves.add(uid);
        }
        return Out.ok(new JSONObject(true).fluentPut("is_love", on ? 1 : 0));
    }

    // ---- questions and answers ----

    /**
     * ask_list_v30.php?act_id&store_id&page&current → {ret 1, act_info|store_info, total_num, data}:
     * the questions about the activity (store_id "0") or the store, newest first, 10 a page;
     * current=1 keeps only the answered ones.
     */
    static Object askList(Req q, Db db) {
        String aid = q.str("act_id", "0");
        String sid = q.str("store_id", "0");
        boolean byStore = !"0".equals(sid) && !sid.isEmpty();
        List<JSONObject> asks = newest(db.where("asks", a -> byStore ? sid.equals(s(a, "store_id")) : aid.equals(s(a, "act_id"))));
        if (q.integer("current", 0) == 1) {
            asks.removeIf(a -> replies(db, a).isEmpty());
        }
        JSONArray data = new JSONArray();
        for (JSONObject a : Out.page(asks, q.integer("page", 1), 10)) {
            List<JSONObject> rs = replies(db, a);
            data.add(new JSONObject(true).fluentPut("id", a.getIntValue("id")).fluentPut("question", s(a, "content"))
                    .fluentPut("answer", rs.isEmpty() ? "" : s(rs.get(0), "content")).fluentPut("num", rs.size()));
        }
        JSONObject act = db.byId("activities", aid);
        JSONObject store = db.byId("stores", sid);
        JSONObject res = Out.ok(data).fluentPut("total_num", String.valueOf(asks.size()));
        res.put(byStore ? "store_info" : "act_info", byStore
                ? new JSONObject(true).fluentPut("pic", s(store, "pic")).fluentPut("name", s(store, "name"))
                : new JSONObject(true).fluentPut("pic", s(act, "pic")).fluentPut("name", s(act, "title")));
        return res;
    }

    /** user_ask_v2.php (POST user_id, act_id, store_id, content): a new question. */
    static Object userAsk(Req q, Db db) {
        JSONObject user = db.user(q.userId());
        if (user == null) {
            return Out.fail("请先登录");
        }
        String content = q.str("content").trim();
        if (content.length() < 5) {
            return Out.fail("提问不能少于5个字");
        }
        db.insert("asks", new JSONObject(true).fluentPut("act_id", q.str("act_id", "0")).fluentPut("store_id", q.str("store_id", "0"))
                .fluentPut("user_id", user.get("id")).fluentPut("content", content).fluentPut("create_time", db.now()));
        return Out.ret(1, "提问成功");
    }

    /**
     * ask_info.php?ask_id&user_id → {ret 1, ask_info:{act_id, store_id, name, pic, content}, data}: the
     * question and its answers, oldest first; type 1 customer service, 2 the store, 3 a user, 4 the caller.
     */
    static Object askInfo(Req q, Db db) {
        JSONObject a = db.byId("asks", q.str("ask_id"));
        if (a == null) {
            return Out.fail("问题不存在");
        }
        String uid = q.userId();
        JSONObject act = db.byId("activities", a.get("act_id"));
        JSONObject store = db.byId("stores", a.get("store_id"));
        JSONObject info = new JSONObject(true).fluentPut("act_id", s(a, "act_id")).fluentPut("store_id", s(a, "store_id"))
                .fluentPut("name", act != null ? s(act, "title") : s(store, "name"))
                .fluentPut("pic", act != null ? s(act, "pic") : s(store, "pic")).fluentPut("content", s(a, "content"));
        JSONArray data = new JSONArray();
        for (JSONObject r : replies(db, a)) {
            JSONObject u = db.user(s(r, "user_id"));
            String role = s(r, "role");
            int type = "kefu".equals(role) ? 1 : "store".equals(role) ? 2 : uid.equals(s(r, "user_id")) ? 4 : 3;
            data.add(new JSONObject(true).fluentPut("avatar", s(u, "head")).fluentPut("nickname", s(u, "nickname"))
                    .fluentPut("dated", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.getLongValue("create_time") * 1000)))
                    .fluentPut("content", s(r, "content")).fluentPut("type", type));
        }
        return Out.ok(data).fluentPut("ask_info", info);
    }

    /** ask_reply.php (POST user_id, ask_id, content): an answer to a question. */
    static Object askReply(Req q, Db db) {
        JSONObject user = db.user(q.userId());
        if (user == null) {
            return Out.fail("请先登录");
        }
        JSONObject a = db.byId("asks", q.str("ask_id"));
        if (a == null) {
            return Out.fail("问题不存在");
        }
        String content = q.str("content").trim();
        if (content.length() < 5) {
            return Out.fail("回答不能少于5个字");
        }
        db.insert("ask_replies", new JSONObject(true).fluentPut("ask_id", a.get("id")).fluentPut("user_id", user.get("id"))
                .fluentPut("content", content).fluentPut("role", "user").fluentPut("create_time", db.now()));
        return Out.ret(1, "回答成功");
    }

    private static List<JSONObject> replies(Db db, JSONObject ask) {
        String id = s(ask, "id");
        List<JSONObject> rs = db.where("ask_replies", r -> id.equals(s(r, "ask_id")));
        rs.sort(Comparator.comparingLong(r -> r.getLongValue("create_time")));
        return rs;
    }

    // ---- the 0-yuan booking, sharing ----

    /**
     * free_reserve/make_free_order.php?user_id&act_id&ticket_id: books a ticket of a 0-yuan activity
     * (one per user and activity; takes one from stock): a 0.00 order "to travel" → {data:{url}} of its result page.
     */
    static Object makeFreeOrder(Req q, Db db) {
        String uid = q.userId();
        JSONObject user = db.user(uid);
        if (user == null) {
            return Out.fail("请先登录");
        }
        JSONObject act = db.byId("activities", q.str("act_id"));
        if (act == null || act.getJSONObject("free_reserve") == null) {
            return Out.fail("该活动不支持0元预约");
        }
        String aid = s(act, "id");
        JSONObject t = db.byId("tickets", q.str("ticket_id"));
        if (t == null || !aid.equals(s(t, "act_id"))) {
            return Out.fail("请选择票种");
        }
        if (t.containsKey("stock") && t.getIntValue("stock") <= 0) {
            return Out.fail("该票种已约满");
        }
        if (db.first("orders", o -> uid.equals(s(o, "user_id")) && aid.equals(s(o, "act_id")) && o.getIntValue("is_free") == 1
                && o.getIntValue("state") != 5) != null) {
            return Out.fail("您已预约过该活动");
        }
        if (t.containsKey("stock")) {
            t.put("stock", t.getIntValue("stock") - 1);
        }
        long id = db.nextId("orders");
        db.insert("orders", new JSONObject(true).fluentPut("id", id).fluentPut("pay_id", "F" + id).fluentPut("user_id", user.get("id"))
                .fluentPut("act_id", act.get("id")).fluentPut("ticket_id", t.get("id")).fluentPut("ticket_name", s(t, "name"))
                .fluentPut("num", 1).fluentPut("money", "0.00").fluentPut("state", 2).fluentPut("is_free", 1)
                .fluentPut("travel_date", s(t, "message")).fluentPut("create_time", db.now()));
        return Out.ok(new JSONObject(true).fluentPut("url", q.baseUrl() + "/weekend/view/order/result.php?pay_id=F" + id));
    }

    /** user_share_stat.php?user_id&act_id&store_id: a share of an activity, kept in "share_stats". */
    static Object shareStat(Req q, Db db) {
        db.insert("share_stats", new JSONObject(true).fluentPut("user_id", q.userId()).fluentPut("act_id", q.str("act_id"))
                .fluentPut("store_id", q.str("store_id")).fluentPut("time", db.now()));
        return Out.ok();
    }

    // ---- helpers ----

    private static JSONArray list(JSONObject o, String f) {
        JSONArray a = o == null ? null : o.getJSONArray(f);
        return a == null ? new JSONArray() : a;
    }

    private static List<JSONObject> newest(List<JSONObject> l) {
        l.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("create_time")).reversed());
        return l;
    }

    private static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }
}
