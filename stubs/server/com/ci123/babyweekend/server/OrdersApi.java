package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.payId;
import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Endpoints: my orders, order detail, tickets, check-in, refunds, snapshots, money share, evaluation.
 * <p>
 * Orders are the "orders" records (state 1 to pay, 2 to travel, 3 to review, 4 done, 5 cancelled; money,
 * num, act_id, ticket_name, travel_date, create_time; optional recvname, mobile|phone, id_card|identity,
 * remark, people = traveller ids, is_free_reserve for a 0-yuan reservation). An order is named by its
 * pay_id (or id). Ticket codes are the "codes" records {order_id, code, use_state, shop_id, use_time}; a
 * paid order without any gets its num codes when first read. An activity's branches are its store_ids
 * (else its store_id). The list's order_state is the app's: 4 to pay, 5 to use, 8 to review, 9 done,
 * 7 cancelled, 101 a 0-yuan reservation not yet used.
 */
final class OrdersApi {
    private OrdersApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/apply_list_v47.php", OrdersApi::applyList);
        r.on("/ios/weekend/order_del.php", OrdersApi::orderDel);
        r.on("/ios/weekend/recommend_v47.php", OrdersApi::recommend);
        r.on("/ios/weekend/order_recommend_v47.php", OrdersApi::orderRecommend);
        r.on("/ios/weekend/order_view_v50.php", OrdersApi::orderView);
        r.on("/ios/weekend/get_shop.php", OrdersApi::getShop);
        r.on("/ios/weekend/use_code.php", OrdersApi::useCode);
        r.on("/ios/weekend/use_result.php", OrdersApi::useResult);
        r.on("/ios/weekend/get_order_info.php", OrdersApi::orderInfo);
        r.on("/ios/weekend/use_state_v38.php", OrdersApi::useState);
        r.on("/ios/weekend/free_reserve/cancel_free_order.php", OrdersApi::cancelFree);
        r.on("/ios/weekend/act_snapshot_v47.php", OrdersApi::snapshot);
        r.on("/ios/weekend/get_fast_eval.php", OrdersApi::getFastEval);
        r.on("/ios/weekend/add_fast_eval.php", OrdersApi::addFastEval);
    }

    // ---- my orders: HomeOrderListFragment, OrderListActivity ----

    /**
     * apply_list_v47.php?user_id&type&page&limit&lat&lon → the user's orders, newest first: type 1 all,
     * 2 to travel, 3 to pay, 4 to review; plus the counts to travel / to pay / to review, money (cash
     * back waiting for reviews) and star_info.
     */
    static Object applyList(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        int type = q.integer("type", 1);
        int want = type == 2 ? 2 : type == 3 ? 1 : type == 4 ? 3 : 0;
        List<JSONObject> mine = db.where("orders", o -> uid.equals(s(o, "user_id")));
        List<JSONObject> list = new ArrayList<>();
        BigDecimal back = BigDecimal.ZERO;
        for (JSONObject o : mine) {
            int st = o.getIntValue("state");
            if (want == 0 || st == want) {
                list.add(o);
            }
            if (st == 3 && o.getBigDecimal("return_money") != null) {
                back = back.add(o.getBigDecimal("return_money"));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("create_time")).reversed());
        JSONArray data = new JSONArray();
        for (JSONObject o : Out.page(list, q.integer("page", 1), Math.max(1, q.integer("limit", 10)))) {
            data.add(listItem(q, db, o));
        }
        return Out.ok(data)
                .fluentPut("travel_num", count(mine, 2))
                .fluentPut("pay_num", count(mine, 1))
                .fluentPut("comment_num", count(mine, 3))
                .fluentPut("money", back.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .fluentPut("star_info", new JSONObject(true).fluentPut("is_show", 0));
    }

    private static int count(List<JSONObject> orders, int state) {
        int n = 0;
        for (JSONObject o : orders) {
            if (o.getIntValue("state") == state) {
                n++;
            }
        }
        return n;
    }

    /** One row of the list, in HomeOrderListAdapterV2's / OrderListAdapter's fields. */
    private static JSONObject listItem(Req q, Db db, JSONObject o) {
        JSONObject act = db.byId("activities", o.get("act_id"));
        JSONObject store = act == null ? null : db.byId("stores", act.get("store_id"));
        int st = o.getIntValue("state");
        JSONObject it = head(db, o, act);
        it.put("order_state", appState(o));
        it.put("btn_msg", stateText(o));
        it.put("btn_color", st == 1 || st == 2 || st == 3 ? "#FF6A00" : "#9E9E9E");
        it.put("travel_day", s(o, "travel_date").isEmpty() ? "" : "出行日期：" + s(o, "travel_date"));
        it.put("store_name", s(store, "name"));
        it.put("need_store", 1);
        if (store != null) {
            it.put("store_info", Out.pick(store, "id", "name", "address", "tel"));
        }
        it.put("card_id", 0);
        it.put("comment_url", "");
        it.put("is_free_reserve", free(o) ? 1 : 0);
        it.put("buy_again", buyAgain(o));
        it.put("redbag", redbag(q, db, o));
        it.put("order_invite", invite(db, o, act));
        JSONObject first = null;
        List<JSONObject> codes = codes(db, o);
        for (JSONObject c : codes) {
            if (c.getIntValue("use_state") == 0) {
                first = c;
                break;
            }
        }
        if (st == 2 && first != null) {
            it.put("code_id", s(first, "id"));
            it.put("code", s(first, "code"));
            it.put("qr_code", qr(q, first));
            it.put("use_state", "0");
            it.put("code_num", codes.size());
            double m = meters(q, store);
            it.put("nearby", m >= 0 && m <= 3000 ? 1 : 0);
        }
        return it;
    }

    /** The fields the list and the detail share. */
    private static JSONObject head(Db db, JSONObject o, JSONObject act) {
        JSONObject it = new JSONObject(true);
        it.put("id", s(o, "id"));
        it.put("pay_id", payId(o));
        it.put("act_id", s(o, "act_id"));
        it.put("type", act != null && act.containsKey("type") ? s(act, "type") : "1");
        it.put("name", s(act, "title"));
        it.put("pic", s(act, "pic"));
        it.put("price", s(o, "money"));
        it.put("ticket_name", s(o, "ticket_name"));
        it.put("num", Math.max(1, o.getIntValue("num")));
        it.put("add_dated", date(o.getLongValue("create_time"), "yyyy-MM-dd HH:mm"));
        it.put("is_over", act != null && act.getLongValue("end_time") != 0 && act.getLongValue("end_time") <= db.now() ? 1 : 0);
        return it;
    }

    static boolean free(JSONObject o) {
        return o.getIntValue("is_free_reserve") == 1;
    }

    /** The app's order_state for the server's state. */
    static int appState(JSONObject o) {
        switch (o.getIntValue("state")) {
            case 1: return free(o) ? 101 : 4;
            case 2: return 5;
            case 3: return 8;
            case 4: return 9;
            default: return 7;
        }
    }

    static String stateText(JSONObject o) {
        switch (o.getIntValue("state")) {
            case 1: return free(o) ? "待使用" : "待支付";
            case 2: return "待出行";
            case 3: return "待评价";
            case 4: return "已完成";
            default: return "已取消";
        }
    }

    private static JSONObject buyAgain(JSONObject o) {
        int st = o.getIntValue("state");
        return new JSONObject(true).fluentPut("is_show", st >= 3 ? 1 : 0).fluentPut("btn", "再来一单");
    }

    /** The order's red packet (settings.order_redbag) for a paid order, else show_redbag 0. */
    private static JSONObject redbag(Req q, Db db, JSONObject o) {
        JSONObject set = db.settings().getJSONObject("order_redbag");
        int st = o.getIntValue("state");
        JSONObject r = new JSONObject(true).fluentPut("show_redbag", set != null && st >= 2 && st <= 4 ? 1 : 0);
        if (set != null) {
            r.putAll(set);
            r.put("redbag_id", s(o, "id"));
            r.put("url", s(set, "url") + (s(set, "url").contains("?") ? "&" : "?") + "order_id=" + payId(o)
                    + "&user_id=" + s(o, "user_id"));
        }
        return r;
    }

    /** Inviting friends (settings.order_invite, its act filled from the order's activity) after using a ticket. */
    private static JSONObject invite(Db db, JSONObject o, JSONObject act) {
        JSONObject set = db.settings().getJSONObject("order_invite");
        int st = o.getIntValue("state");
        JSONObject r = new JSONObject(true).fluentPut("show", set != null && (st == 3 || st == 4) ? 1 : 0);
        if (set != null) {
            r.put("name", s(set, "name"));
            r.put("a_name", s(set, "a_name"));
            r.put("act", new JSONObject(true)
                    .fluentPut("url", s(set, "url") + (s(set, "url").contains("?") ? "&" : "?") + "act_id=" + s(o, "act_id")
                            + "&from_user=" + s(o, "user_id"))
                    .fluentPut("name", s(act, "title"))
                    .fluentPut("content", s(set, "content"))
                    .fluentPut("pic", s(act, "pic")));
        }
        return r;
    }

    /** order_del.php (POST user_id, pay_id): deletes the user's order with its codes; an order to travel stays. */
    static Object orderDel(Req q, Db db) {
        JSONObject o = order(db, q.userId(), q.str("pay_id"));
        if (o == null) {
            return Out.fail("订单不存在");
        }
        if (o.getIntValue("state") == 2) {
            return Out.fail("待出行订单不可以删除哦~");
        }
        String oid = s(o, "id");
        db.deleteWhere("codes", c -> oid.equals(s(c, "order_id")));
        db.delete("orders", oid);
        return Out.ret(1, "删除成功");
    }

    /** The user's order named by its pay_id (or id), or null. */
    static JSONObject order(Db db, String uid, String payId) {
        if (payId == null || payId.isEmpty()) {
            return null;
        }
        JSONObject o = db.first("orders", x -> payId.equals(payId(x)) || payId.equals(s(x, "id")));
        return o != null && uid.equals(s(o, "user_id")) ? o : null;
    }

    // ---- recommendations: stores of the city, nearest first ----

    /** recommend_v47.php?city_id&user_id&lon&lat → {ret, data: stores of the city}. */
    static Object recommend(Req q, Db db) {
        return Out.ok(stores(q, db, q.cityId(), ""));
    }

    /** order_recommend_v47.php?order_id&common params → stores of the order's city other than its own. */
    static Object orderRecommend(Req q, Db db) {
        JSONObject o = order(db, q.userId(), q.str("order_id"));
        if (o == null) {
            return Out.fail("订单不存在");
        }
        JSONObject act = db.byId("activities", o.get("act_id"));
        return Out.ok(stores(q, db, s(act, "city_id"), s(act, "store_id"))).fluentPut("type", 1);
    }

    private static JSONArray stores(Req q, Db db, String city, String except) {
        List<JSONObject> list = db.where("stores", st -> Db.forCity(st, city) && !except.equals(s(st, "id")));
        nearestFirst(q, list);
        JSONArray out = new JSONArray();
        for (JSONObject st : list) {
            out.add(new JSONObject(true).fluentPut("id", s(st, "id")).fluentPut("name", s(st, "name"))
                    .fluentPut("intro", s(st, "address")).fluentPut("pic", s(st, "pic"))
                    .fluentPut("cate", s(st, "cate_id")).fluentPut("juli", ShellApi.distance(q, st)));
        }
        return out;
    }

    // ---- order detail: OrderDetailActivity ----

    /** order_view_v50.php?user_id&pay_id → {ret, data} in the fields OrderDetailActivity renders. */
    static Object orderView(Req q, Db db) {
        JSONObject o = order(db, q.userId(), q.str("pay_id"));
        if (o == null) {
            return Out.fail("订单不存在");
        }
        JSONObject act = db.byId("activities", o.get("act_id"));
        JSONObject store = act == null ? null : db.byId("stores", act.get("store_id"));
        int st = o.getIntValue("state");
        JSONObject d = head(db, o, act);
        d.put("pay_price", s(o, "money"));
        d.put("account", o.containsKey("account") ? s(o, "account") : "0");
        d.put("coupon", o.containsKey("coupon") ? s(o, "coupon") : "0");
        d.put("vip_discount", o.containsKey("vip_discount") ? s(o, "vip_discount") : "0");
        d.put("date", s(o, "travel_date"));
        d.put("date_str", "出行日期");
        d.put("start_dated", date(act == null ? 0 : act.getLongValue("start_time"), "yyyy-MM-dd"));
        d.put("end_dated", date(act == null ? 0 : act.getLongValue("end_time"), "yyyy-MM-dd"));
        d.put("recvname", s(o, "recvname"));
        d.put("mobile", o.containsKey("mobile") ? s(o, "mobile") : s(o, "phone"));
        d.put("id_card", o.containsKey("id_card") ? s(o, "id_card") : s(o, "identity"));
        d.put("remark", s(o, "remark"));
        d.put("store_id", store == null ? 0 : store.getIntValue("id"));
        d.put("store_nm", s(store, "name"));
        d.put("store_cate", s(store, "cate_id"));
        d.put("store_tel", s(store, "tel"));
        d.put("is_call_store", s(store, "tel").isEmpty() ? 0 : 1);
        d.put("tips", s(act, "tips"));
        d.put("people", people(db, o));

        List<JSONObject> codes = codes(db, o);
        boolean branches = !shops(db, o).isEmpty();
        JSONArray arr = new JSONArray();
        JSONObject big = null;
        for (JSONObject c : codes) {
            JSONObject shop = db.byId("stores", c.get("shop_id"));
            int used = c.getIntValue("use_state");
            JSONObject x = new JSONObject(true)
                    .fluentPut("code_id", s(c, "id"))
                    .fluentPut("code", s(c, "code"))
                    .fluentPut("code_name", s(c, "code_name"))
                    .fluentPut("qr_code", qr(q, c))
                    .fluentPut("use_state", used)
                    .fluentPut("msg", used == 0 ? "未使用" : shop == null ? "已使用" : "已在" + s(shop, "name") + "使用")
                    .fluentPut("show_shop", used == 0 && st == 2 && branches ? 1 : used == 1 && shop != null ? 2 : 0);
            arr.add(x);
            if (big == null && used == 0 && st == 2) {
                big = x;
            }
        }
        d.put("codes", arr);
        d.put("show_code", st == 2 ? 1 : 0);
        if (big != null) {
            d.put("big_qr", big);
        }

        boolean unusedPaid = st == 2 && big != null;
        d.put("apply_refund", new JSONObject(true).fluentPut("is_show", unusedPaid ? 1 : 0).fluentPut("btn", "申请退款")
                .fluentPut("url", q.baseUrl() + "/ios/weekend/view/refund.php?order_id=" + payId(o) + "&user_id=" + s(o, "user_id")));
        d.put("apply_invoice", new JSONObject(true).fluentPut("is_show", 0));

        BigDecimal back = o.getBigDecimal("return_money");
        boolean showBack = st == 3 && back != null && back.signum() > 0;
        d.put("money_return", new JSONObject(true).fluentPut("is_show", showBack ? 1 : 0)
                .fluentPut("title1", "评价返现").fluentPut("title2", showBack ? back.toPlainString() + "元" : "")
                .fluentPut("title3", "评价后返到钱包").fluentPut("btn_msg", "去评价")
                .fluentPut("url", q.baseUrl() + "/weekend/view/money_return.php?order_id=" + payId(o)));
        // the page reads these without a null check (and redbag, order_invite, money_return, apply_invoice, codes)
        d.put("order_help", new JSONObject(true).fluentPut("is_show", 0));
        d.put("recharge_info", new JSONObject(true).fluentPut("is_show", 0));
        d.put("buy_again", buyAgain(o));
        d.put("redbag", redbag(q, db, o));
        d.put("order_invite", invite(db, o, act));
        if (free(o)) {
            d.put("free_reserve", new JSONObject(true)
                    .fluentPut("is_show", 1).fluentPut("is_pay", st == 1 ? 0 : 1)
                    .fluentPut("title", "0元预约").fluentPut("price", "¥" + s(o, "money"))
                    .fluentPut("tips", "出行日期：" + s(o, "travel_date")).fluentPut("remark", s(act, "title"))
                    .fluentPut("btn_msg", "去使用").fluentPut("cancel_btn", "取消订单"));
        }
        return Out.ok(d);
    }

    /** The order's travellers (people: traveller ids or objects) as {name, is_baby, id_card}. */
    private static JSONArray people(Db db, JSONObject o) {
        Object p = o.get("people");
        JSONArray ids = p instanceof JSONArray ? (JSONArray) p
                : p instanceof String && ((String) p).startsWith("[") ? JSON.parseArray((String) p) : new JSONArray();
        JSONArray out = new JSONArray();
        for (Object id : ids) {
            JSONObject t = id instanceof JSONObject ? (JSONObject) id : db.byId("travellers", id);
            if (t != null) {
                out.add(new JSONObject(true).fluentPut("name", s(t, "name"))
                        .fluentPut("is_baby", t.getIntValue("type") == 2 ? 1 : 0)
                        .fluentPut("id_card", s(t, "id_card")));
            }
        }
        return out;
    }

    /** The order's ticket codes; a paid order (to travel, to review, done) without any is given its num codes now. */
    static List<JSONObject> codes(Db db, JSONObject o) {
        String oid = s(o, "id");
        List<JSONObject> list = db.where("codes", c -> oid.equals(s(c, "order_id")));
        int st = o.getIntValue("state");
        if (list.isEmpty() && st >= 2 && st <= 4) {
            for (int i = 1; i <= Math.max(1, o.getIntValue("num")); i++) {
                JSONObject c = new JSONObject(true)
                        .fluentPut("order_id", o.get("id"))
                        .fluentPut("code", String.format("%06d%04d", o.getLongValue("id"), i))
                        .fluentPut("code_name", s(o, "ticket_name") + " " + i)
                        .fluentPut("use_state", st == 2 ? 0 : 1)
                        .fluentPut("reported", st == 2 ? 0 : 1);
                list.add(db.insert("codes", c));
            }
        }
        return list;
    }

    /** What a ticket's QR code carries: the page that checks the code. */
    private static String qr(Req q, JSONObject code) {
        return q.baseUrl() + "/weekend/view/check_code.php?code=" + s(code, "code");
    }

    /** The branches where the order's tickets can be used: its activity's store_ids, else its store. */
    private static List<JSONObject> shops(Db db, JSONObject o) {
        JSONObject act = db.byId("activities", o.get("act_id"));
        List<JSONObject> out = new ArrayList<>();
        if (act == null) {
            return out;
        }
        JSONArray ids = act.getJSONArray("store_ids");
        if (ids == null) {
            ids = new JSONArray();
            ids.add(act.get("store_id"));
        }
        for (Object id : ids) {
            JSONObject st = db.byId("stores", id);
            if (st != null) {
                out.add(st);
            }
        }
        return out;
    }

    // ---- using a ticket at a branch: SelectShopSortActivity, ConsumeResultActivity ----

    /** get_shop.php?user_id&pay_id&lat&lon → {ret, data:[{shop_id, shop_name, address, juli}]}, nearest first. */
    static Object getShop(Req q, Db db) {
        JSONObject o = order(db, q.userId(), q.str("pay_id"));
        if (o == null) {
            return Out.fail("订单不存在");
        }
        List<JSONObject> list = shops(db, o);
        nearestFirst(q, list);
        JSONArray out = new JSONArray();
        for (JSONObject st : list) {
            out.add(new JSONObject(true).fluentPut("shop_id", s(st, "id")).fluentPut("shop_name", s(st, "name"))
                    .fluentPut("address", s(st, "address")).fluentPut("juli", ShellApi.distance(q, st)));
        }
        return Out.ok(out);
    }

    /** The user's code with this id (and its order), or null. */
    private static JSONObject[] code(Db db, String uid, String codeId) {
        JSONObject c = db.byId("codes", codeId);
        JSONObject o = c == null ? null : db.byId("orders", c.get("order_id"));
        return o == null || !uid.equals(s(o, "user_id")) ? null : new JSONObject[]{c, o};
    }

    /**
     * use_code.php (POST code_id, shop_id, user_id): uses an unused code of an order to travel at one of
     * its branches; when no code is left the order goes to review.
     */
    static Object useCode(Req q, Db db) {
        JSONObject[] co = code(db, q.userId(), q.str("code_id"));
        if (co == null) {
            return Out.fail("券码不存在");
        }
        JSONObject c = co[0];
        JSONObject o = co[1];
        if (c.getIntValue("use_state") != 0 || o.getIntValue("state") != 2) {
            return Out.fail("该券码已使用");
        }
        String shopId = q.str("shop_id");
        if (shops(db, o).stream().noneMatch(st -> shopId.equals(s(st, "id")))) {
            return Out.fail("该门店不能使用此券码");
        }
        c.put("use_state", 1);
        c.put("shop_id", shopId);
        c.put("use_time", db.now());
        c.put("reported", 1);
        if (codes(db, o).stream().allMatch(x -> x.getIntValue("use_state") == 1)) {
            o.put("state", 3);
        }
        return Out.ret(1, "使用成功");
    }

    /** use_result.php?user_id&code_id → {ret, data}: the code's use (state, time, branch) and its order. */
    static Object useResult(Req q, Db db) {
        JSONObject[] co = code(db, q.userId(), q.str("code_id"));
        if (co == null) {
            return Out.fail("券码不存在");
        }
        JSONObject c = co[0];
        JSONObject o = co[1];
        JSONObject act = db.byId("activities", o.get("act_id"));
        JSONObject shop = db.byId("stores", c.get("shop_id"));
        JSONObject user = db.user(s(o, "user_id"));
        boolean used = c.getIntValue("use_state") == 1;
        return Out.ok(new JSONObject(true)
                .fluentPut("use_state", used ? 1 : 0)
                .fluentPut("use_msg", !used ? "未使用" : shop == null ? "消费成功" : "已在" + s(shop, "name") + "消费成功")
                .fluentPut("use_dated", used ? date(c.getLongValue("use_time"), "yyyy-MM-dd HH:mm") : "")
                .fluentPut("recvname", o.containsKey("recvname") ? s(o, "recvname") : s(user, "nickname"))
                .fluentPut("mobile", o.containsKey("mobile") ? s(o, "mobile") : s(user, "mobile"))
                .fluentPut("price", s(o, "money"))
                .fluentPut("code", s(c, "code"))
                .fluentPut("name", s(act, "title"))
                .fluentPut("ticket_name", s(o, "ticket_name")));
    }

    // ---- showing a ticket to be checked: TicketVerificationActivity, CheckQuanListener ----

    /** get_order_info.php?user_id&code_id → {ret, data:{code, order_id, act_id, ticket_name, act_name, qr_code}}. */
    static Object orderInfo(Req q, Db db) {
        JSONObject[] co = code(db, q.userId(), q.str("code_id"));
        if (co == null) {
            return Out.fail("券码不存在");
        }
        JSONObject act = db.byId("activities", co[1].get("act_id"));
        return Out.ok(new JSONObject(true)
                .fluentPut("code", s(co[0], "code"))
                .fluentPut("order_id", payId(co[1]))
                .fluentPut("act_id", s(co[1], "act_id"))
                .fluentPut("ticket_name", s(co[1], "ticket_name"))
                .fluentPut("act_name", s(act, "title"))
                .fluentPut("qr_code", qr(q, co[0])));
    }

    /**
     * use_state_v38.php (POST order_id, user_id), polled while a code is shown: ret 1 once a code of the
     * order has been checked (used, not yet reported to the app; then reported), else ret 0.
     */
    static Object useState(Req q, Db db) {
        JSONObject o = order(db, q.userId(), q.str("order_id"));
        if (o == null) {
            return Out.fail("订单不存在");
        }
        for (JSONObject c : codes(db, o)) {
            if (c.getIntValue("use_state") == 1 && c.getIntValue("reported") == 0) {
                c.put("reported", 1);
                return Out.ret(1, "验票成功").fluentPut("code", s(c, "code"));
            }
        }
        return Out.fail("未验票");
    }

    // ---- 0-yuan reservation ----

    /** cancel_free_order.php?user_id&order_id: cancels the user's 0-yuan reservation that is not used yet. */
    static Object cancelFree(Req q, Db db) {
        JSONObject o = order(db, q.userId(), q.str("order_id"));
        if (o == null || !free(o)) {
            return Out.fail("订单不存在");
        }
        if (o.getIntValue("state") != 1) {
            return Out.fail("该订单不能取消");
        }
        o.put("state", 5);
        o.put("cancel_time", db.now());
        return Out.ret(1, "订单已取消");
    }

    // ---- snapshot: ActivitySnapshotActivity ----

    /**
     * act_snapshot_v47.php?order_id&common params → {ret, tip, store:{id, name, pic, cate, act_info: the
     * store's live activities}, data: other stores of the city} for the user's order.
     */
    static Object snapshot(Req q, Db db) {
        JSONObject o = order(db, q.userId(), q.str("order_id"));
        if (o == null) {
            return Out.fail("订单不存在");
        }
        JSONObject act = db.byId("activities", o.get("act_id"));
        JSONObject store = act == null ? null : db.byId("stores", act.get("store_id"));
        JSONObject res = Out.ok(stores(q, db, s(act, "city_id"), s(store, "id")));
        boolean over = act != null && act.getLongValue("end_time") != 0 && act.getLongValue("end_time") <= db.now();
        res.put("tip", over ? "“" + s(act, "title") + "”已结束，看看商家的其他活动吧" : "");
        if (store != null) {
            JSONArray acts = new JSONArray();
            String sid = s(store, "id");
            for (JSONObject a : db.where("activities", a -> sid.equals(s(a, "store_id")) && db.live(a))) {
                acts.add(new JSONObject(true).fluentPut("act_id", s(a, "id")).fluentPut("name", s(a, "title"))
                        .fluentPut("pic", s(a, "pic")).fluentPut("real_price", s(a, "price"))
                        .fluentPut("use_num", "已售" + ShellApi.sold(db, a)));
            }
            res.put("store", new JSONObject(true).fluentPut("id", sid).fluentPut("name", s(store, "name"))
                    .fluentPut("pic", s(store, "pic")).fluentPut("cate", store.getIntValue("cate_id"))
                    .fluentPut("act_info", acts));
        }
        return res;
    }

    // ---- quick evaluation: MyFragment.personalCenter → EvaluationActivity ----

    /**
     * get_fast_eval.php?user_id → {ret 1, msg "success", data}: data.show 1 with the user's oldest order
     * to review (act_pic, act_nm, ticket_nm, dated, act_id, order_id) and settings.fast_eval's tags,
     * fishball and award; show 0 when there is none.
     */
    static Object getFastEval(Req q, Db db) {
        String uid = q.userId();
        JSONObject o = db.where("orders", x -> uid.equals(s(x, "user_id")) && x.getIntValue("state") == 3).stream()
                .min(Comparator.comparingLong(x -> x.getLongValue("create_time"))).orElse(null);
        JSONObject set = db.settings().getJSONObject("fast_eval");
        JSONObject d = new JSONObject(true).fluentPut("show", o != null && set != null ? 1 : 0);
        if (o != null && set != null) {
            JSONObject act = db.byId("activities", o.get("act_id"));
            d.put("act_id", s(o, "act_id"));
            d.put("order_id", payId(o));
            d.put("act_pic", s(act, "pic"));
            d.put("act_nm", s(act, "title"));
            d.put("ticket_nm", s(o, "ticket_name"));
            d.put("dated", "出行日期：" + s(o, "travel_date"));
            d.put("tags", set.getJSONArray("tags"));
            d.put("fishball", s(set, "fishball"));
            d.put("award", "评价即得<font color='#FF6A00'>" + s(set, "fishball") + "</font>个鱼丸");
        }
        return Out.ret(1, "success").fluentPut("data", d);
    }

    /**
     * add_fast_eval.php (POST user_id, act_id, type, order_id, fishball, score, content): keeps the
     * evaluation in "evaluations", the order is done and the user gets the fish balls of settings.fast_eval.
     */
    static Object addFastEval(Req q, Db db) {
        String uid = q.userId();
        JSONObject o = order(db, uid, q.str("order_id"));
        if (o == null) {
            return Out.fail("订单不存在");
        }
        if (o.getIntValue("state") != 3) {
            return Out.fail("该订单已评价");
        }
        int score = q.integer("score", 0);
        if (q.str("content").trim().isEmpty() || score < 1 || score > 5) {
            return Out.fail("请选择评分和评价内容");
        }
        db.insert("evaluations", new JSONObject(true)
                .fluentPut("user_id", o.get("user_id")).fluentPut("order_id", o.get("id"))
                .fluentPut("act_id", o.get("act_id")).fluentPut("type", q.str("type"))
                .fluentPut("score", score).fluentPut("content", q.str("content")).fluentPut("time", db.now()));
        o.put("state", 4);
        JSONObject set = db.settings().getJSONObject("fast_eval");
        int balls = set == null ? 0 : set.getIntValue("fishball");
        JSONObject user = db.user(uid);
        if (user != null && balls > 0) {
            user.put("fish_ball", String.valueOf(user.getIntValue("fish_ball") + balls));
        }
        return Out.ret(1, "success");
    }

    // ---- small helpers ----

    private static String date(long seconds, String pattern) {
        return seconds <= 0 ? "" : new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** Sorts places by their distance from the caller, those of no known distance last. */
    private static void nearestFirst(Req q, List<JSONObject> list) {
        list.sort(Comparator.comparingDouble(st -> {
            double m = meters(q, st);
            return m < 0 ? Double.MAX_VALUE : m;
        }));
    }

    /** Metres from the request's lat and lng|lon to the record's lat/lng, -1 when either is unknown. */
    private static double meters(Req q, JSONObject place) {
        double lat = q.dbl("lat", Double.NaN);
        double lng = q.has("lng") ? q.dbl("lng", Double.NaN) : q.dbl("lon", Double.NaN);
        if (place == null || Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)
                || !place.containsKey("lat") || !place.containsKey("lng")) {
            return -1;
        }
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(place.getDoubleValue("lat"));
        double dl = Math.toRadians(place.getDoubleValue("lng") - lng);
        double a = Math.sin((p2 - p1) / 2) * Math.sin((p2 - p1) / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
