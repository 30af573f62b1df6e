/*
 * Answers the weekend app's checkout endpoints from the data that Db holds: the order form's
 * coupons and order placing, travellers, postal addresses, the coupon list and redeem codes, and
 * payment. Each handler reads a Req and returns a JSON reply built by Out. apply prices an order,
 * lowers the stock, marks the coupon used and takes the wallet money in one pass. orderPay then
 * keeps a payment record under the order's pay id, and for Alipay checkPay marks that record and
 * the order paid.
 */
package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints: the order form (OrderSubmitActivityV253: default coupon, default address, placing
 * the order), travellers (TravelListActivity, TravelAddActivity), postal addresses
 * (UserAddressListActivity, UserAddressActivity), coupons (CouponFragment, BindCouponActivity) and
 * payment (OrderPayActivity: order check, payment data, Alipay result check).
 * <p>
 * Data: "tickets" (an activity's ticket types: price, vip_price, limits, travellers per ticket and,
 * for dated tickets, "dates" with their time slots and places left), "coupons" (per user: money,
 * money_floor, act_ids, state 0 unused / 1 used, end_time), "coupon_codes" (codes to redeem),
 * "travellers" (type 1 adult, 2 child), "addresses" (name, mobile, province, city, county, town,
 * address, is_default), "regions" (id, name, parent: the picker's province/city/county/street ids),
 * "payments" and the "orders" this class creates (state 1 to pay, 2 to travel; fields as
 * sample.json's orders, plus what the form sent and how the amount due was made up).
 * The amount due is computed here from the data: the ticket's (or the chosen date's / time
 * slot's) price, the VIP price for a VIP user, times the quantity, less the coupon, less the
 * wallet money used.
 */
public final class CheckoutApi {
    private static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);
    private static final long DAY = 86400;

    private CheckoutApi() {
    }

    static void register(Routes r) {
        // the order form
        r.on("/ios/weekend/get_coupon_by_act_v3.php", CheckoutApi::couponsForAct);
        r.on("/ios/weekend/apply_v21.php", CheckoutApi::apply);
        // travellers
        r.on("/ios/weekend/people_list_v13.php", CheckoutApi::peopleList);
        r.on("/ios/weekend/add_people.php", CheckoutApi::addPeople);
        r.on("/ios/weekend/del_people.php", CheckoutApi::delPeople);
        // postal addresses
        r.on("/ios/weekend/user_address.php", CheckoutApi::addressList);
        r.on("/ios/weekend/add_address.php", CheckoutApi::addAddress);
        r.on("/ios/weekend/del_address.php", CheckoutApi::delAddress);
        r.on("/ios/weekend/preferred_address.php", CheckoutApi::preferredAddress);
        // payment
        r.on("/ios/weekend/pay_info_v29.php", CheckoutApi::payInfo);
        r.on("/ios/weekend/pay/order_pay_v28.php", CheckoutApi::orderPay);
        r.on("/ios/weekend/alipay_v2/check_pay.php", CheckoutApi::checkPay);
        // coupons
        r.on("/ios/weekend/coupon_v3.php", CheckoutApi::couponList);
        r.on("/ios/weekend/coupon.php", CheckoutApi::couponList);
        r.on("/ios/weekend/add_coupon.php", CheckoutApi::addCoupon);
    }

    // ---- tickets, as the activity and store pages hand them to the order form ----

    /**
     * What the order form reads as "no limit": it caps the quantity at the smaller of the intent's and the
     * ticket's limit_num and names no figure above 10 (数量 instead of 数量（限购N份）). The data's limit_num 0
     * (no limit, as apply reads it) goes out as this.
     */
    static final int NO_LIMIT = 99;

    /**
     * One ticket as the order form reads it, the one shape of act_info's other_info.ticket and of the store
     * page's activities (what DetailActivity, TicketListActivity and StoreDetailActivity put in the form's
     * "ticket" extra): id, act_id, name, price, vip_price ("-1" for none), limit_num, start_num, add_num,
     * adult, baby (travellers per ticket), select_date, message, is_first, is_vip_ticket, btn_url and service
     * (the data's services: {name, type 1 a promise / 2 a limit}); a dated ticket's "date" holds its months
     * for ChooseDateActivity: {month "2030年05月", y, m, data: every day from the 1st, a day on sale with id,
     * select 1, price, vip_price, remain and its time slots}.
     */
    static JSONObject ticket(JSONObject t) {
        JSONObject o = Out.pick(t, "id", "act_id", "name", "price", "vip_price", "start_num", "add_num",
                "adult", "baby", "select_date", "message", "is_first", "is_vip_ticket");
        if (s(o, "vip_price").isEmpty()) {
            o.put("vip_price", "-1");
        }
        o.put("limit_num", t.getIntValue("limit_num") > 0 ? t.getIntValue("limit_num") : NO_LIMIT);
        o.put("service", t.getJSONArray("services") == null ? new JSONArray() : t.getJSONArray("services"));
        o.put("btn_url", "");
        if (t.getIntValue("select_date") == 1) {
            o.put("date", months(t));
        }
        return o;
    }

    /**
     * other_info's recharge_rule and recharge_data ({is_show, rule:{limit_low, money_min, money_max}}), as
     * the order form reads them, from the activity's "recharge" (limit_low, money_min, money_max, url);
     * without one, is_show 0 and a rule of zeros.
     */
    static JSONObject putRecharge(JSONObject otherInfo, JSONObject act) {
        JSONObject r = act.getJSONObject("recharge");
        JSONObject rule = new JSONObject(true);
        for (String f : new String[]{"limit_low", "money_min", "money_max"}) {
            rule.put(f, r == null ? 0 : r.getIntValue(f));
        }
        otherInfo.put("recharge_rule", r == null ? "" : s(r, "url"));
        otherInfo.put("recharge_data", new JSONObject(true).fluentPut("is_show", r == null ? 0 : 1).fluentPut("rule", rule));
        return otherInfo;
    }

    private static JSONArray months(JSONObject ticket) {
        Map<String, List<JSONObject>> byMonth = new LinkedHashMap<>();
        List<JSONObject> dates = list(ticket.getJSONArray("dates"));
        dates.sort(Comparator.comparing(d -> s(d, "date")));
        for (JSONObject d : dates) {
            byMonth.computeIfAbsent(s(d, "date").substring(0, 7), k -> new ArrayList<>()).add(d);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : byMonth.entrySet()) {
            int y = Integer.parseInt(e.getKey().substring(0, 4));
            int m = Integer.parseInt(e.getKey().substring(5, 7));
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(y, m - 1, 1);
            JSONArray days = new JSONArray();
            for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                String date = String.format("%04d-%02d-%02d", y, m, day);
                JSONObject rec = e.getValue().stream().filter(d -> date.equals(s(d, "date"))).findFirst().orElse(null);
                JSONObject cell = new JSONObject(true).fluentPut("year", y).fluentPut("month", m).fluentPut("day", day);
                if (rec == null) {
                    cell.put("select", 0);
                } else {
                    JSONArray times = new JSONArray();
                    int remain = 0;
                    for (JSONObject slot : list(rec.getJSONArray("times"))) {
                        times.add(new JSONObject(true).fluentPut("id", slot.get("id")).fluentPut("time", s(slot, "time"))
                                .fluentPut("price", first(slot, rec, ticket, "price"))
                                .fluentPut("vip_price", first(slot, rec, ticket, "vip_price"))
                                .fluentPut("remain", slot.getIntValue("remain")));
                        remain += slot.getIntValue("remain");
                    }
                    cell.fluentPut("id", rec.get("id")).fluentPut("select", 1)
                            .fluentPut("remain", times.isEmpty() ? rec.getIntValue("remain") : remain)
                            .fluentPut("price", first(rec, ticket, ticket, "price"))
                            .fluentPut("vip_price", first(rec, ticket, ticket, "vip_price"))
                            .fluentPut("time", times).fluentPut("can_recharge", 0);
                }
                days.add(cell);
            }
            out.add(new JSONObject(true).fluentPut("month", String.format("%04d年%02d月", y, m)).fluentPut("y", y)
                    .fluentPut("m", m).fluentPut("data", days));
        }
        return out;
    }

    /** The field from the first record that has it (a slot, then its day, then its ticket); vip_price "-1" when none. */
    private static String first(JSONObject a, JSONObject b, JSONObject c, String f) {
        for (JSONObject o : new JSONObject[]{a, b, c}) {
            if (o != null && o.containsKey(f) && !s(o, f).isEmpty()) {
                return s(o, f);
            }
        }
        return "vip_price".equals(f) ? "-1" : "0";
    }

    // ---- the order form ----

    /**
     * get_coupon_by_act_v3.php?user_id&act_id&ticket_id&buy_discount&buy_vip → {ret 1, data, coupon_num}:
     * the user's unused coupons that this activity can take, largest first (the form picks the first
     * whose money_floor the price reaches).
     */
    static Object couponsForAct(Req q, Db db) {
        JSONObject user = db.user(q.userId());
        JSONArray data = new JSONArray();
        if (user != null) {
            long now = db.now();
            List<JSONObject> usable = db.where("coupons", c -> own(c, q.userId()) && isCoupon(c)
                    && couponType(c, now) == 1 && appliesTo(c, q.str("act_id")));
            usable.sort(Comparator.comparing((JSONObject c) -> money(c, "money")).reversed()
                    .thenComparing(c -> c.getLongValue("end_time")));
            for (JSONObject c : usable) {
                data.add(couponJson(c, 1, q.str("act_id"), now));
            }
        }
        return Out.ok(data).fluentPut("coupon_num", data.size());
    }

    /**
     * apply_v21.php (POST user_id, act_id, ticket_id, ticket_num, date_id, time_id, people, recvname,
     * phone, identity, remark, store_id, address_id, code_id, use_account, origin) → a new order
     * and {ret 1, msg, data:{turn_type, pay_id, price, name, ticket_name}}: turn_type 2 (to the
     * cashier) while money is due, 3 (the result page) when coupon and wallet paid it all.
     */
    static Object apply(Req q, Db db) {
        String uid = q.userId();
        JSONObject user = db.user(uid);
        if (user == null) {
            return Out.fail("请先登录");
        }
        JSONObject ticket = db.byId("tickets", q.str("ticket_id"));
        if (ticket == null || !s(ticket, "act_id").equals(q.str("act_id"))) {
            return Out.fail("票种不存在");
        }
        JSONObject act = db.byId("activities", ticket.get("act_id"));
        int num = q.integer("ticket_num", 0);
        int startNum = Math.max(1, ticket.getIntValue("start_num"));
        int limit = ticket.getIntValue("limit_num");
        if (num < startNum) {
            return Out.fail("购买数量不能少于" + startNum + "份");
        }
        if (limit > 0) {
            int bought = 0;
            for (JSONObject o : db.where("orders", o -> own(o, uid) && s(ticket, "id").equals(s(o, "ticket_id")))) {
                int st = o.getIntValue("state");
                bought += st >= 1 && st <= 4 ? o.getIntValue("num") : 0;
            }
            if (bought + num > limit) {
                return Out.fail("每人限购" + limit + "份" + (bought > 0 ? "，您已购买" + bought + "份" : ""));
            }
        }
        // the price: the time slot's, else the day's, else the ticket's; VIP price for a VIP user
        JSONObject day = null;
        JSONObject slot = null;
        if (ticket.getIntValue("select_date") == 1) {
            day = byId(ticket.getJSONArray("dates"), q.str("date_id"));
            if (day == null) {
                return Out.fail("请选择出行日期");
            }
            JSONArray times = day.getJSONArray("times");
            if (times != null && !times.isEmpty()) {
                slot = byId(times, q.str("time_id"));
                if (slot == null) {
                    return Out.fail("请选择出行场次");
                }
            }
            int remain = (slot != null ? slot : day).getIntValue("remain");
            if (remain < num) {
                return Out.fail(remain <= 0 ? "该场次已售罄" : "余票不足，仅剩" + remain + "份");
            }
        }
        BigDecimal unit = new BigDecimal(first(slot, day, ticket, "price"));
        BigDecimal vip = new BigDecimal(first(slot, day, ticket, "vip_price"));
        if (user.getIntValue("is_vip") == 1 && vip.signum() >= 0) {
            unit = vip;
        }
        BigDecimal total = unit.multiply(BigDecimal.valueOf(num)).setScale(2, RoundingMode.HALF_UP);

        String identity = q.str("identity").trim();
        if (!identity.isEmpty() && !idCardValid(identity)) {
            return Out.fail("身份证号码格式不正确");
        }
        String phone = q.str("phone").trim();
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) {
            return Out.fail("请填写11位的联系人号码");
        }
        JSONArray people = new JSONArray();
        for (String pid : q.str("people").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (pid.isEmpty()) {
                continue;
            }
            JSONObject p = db.byId("travellers", pid);
            if (p == null || !own(p, uid)) {
                return Out.fail("出行人不存在");
            }
            people.add(p.get("id"));
        }
        JSONObject address = null;
        if (q.has("address_id") && !"0".equals(q.str("address_id"))) {
            JSONObject a = db.byId("addresses", q.str("address_id"));
            if (a == null || !own(a, uid)) {
                return Out.fail("请选择邮寄地址");
            }
            address = addressJson(db, a);
        }

        // the coupon, then the wallet
        JSONObject coupon = null;
        BigDecimal couponMoney = ZERO;
        String codeId = q.str("code_id");
        if (!codeId.isEmpty() && !"0".equals(codeId)) {
            coupon = db.byId("coupons", codeId);
            if (coupon == null || !own(coupon, uid) || !isCoupon(coupon) || couponType(coupon, db.now()) != 1
                    || !appliesTo(coupon, s(ticket, "act_id"))) {
                return Out.fail("该优惠券不可用");
            }
            if (total.compareTo(money(coupon, "money_floor")) < 0) {
                return Out.fail("还需" + plain(money(coupon, "money_floor").subtract(total)) + "元才能使用此优惠券");
            }
            couponMoney = money(coupon, "money").min(total);
        }
        BigDecimal afterCoupon = total.subtract(couponMoney);
        BigDecimal wallet = ZERO;
        if (q.integer("use_account", 0) == 1) {
            wallet = money(user, "money").min(afterCoupon).max(ZERO);
        }
        BigDecimal due = afterCoupon.subtract(wallet);

        JSONObject order = new JSONObject(true);
        long id = db.nextId("orders");
        order.put("id", id);
        order.put("pay_id", "P" + id);
        order.put("user_id", number(uid));
        order.put("act_id", ticket.get("act_id"));
        order.put("ticket_id", ticket.get("id"));
        order.put("ticket_name", s(ticket, "name"));
        order.put("num", num);
        order.put("price", str(unit.setScale(2, RoundingMode.HALF_UP)));
        order.put("total_money", str(total));
        order.put("coupon_id", coupon == null ? 0 : coupon.get("id"));
        order.put("coupon_money", str(couponMoney));
        order.put("money", str(afterCoupon));
        order.put("account_money", str(wallet));
        order.put("pay_money", str(due));
        order.put("state", due.signum() > 0 ? 1 : 2);
        order.put("travel_date", day == null ? "" : s(day, "date"));
        order.put("travel_time", slot == null ? "" : s(slot, "time"));
        order.put("date_id", day == null ? 0 : day.get("id"));
        order.put("time_id", slot == null ? 0 : slot.get("id"));
        order.put("recvname", q.str("recvname"));
        order.put("phone", phone);
        order.put("identity", identity);
        order.put("people", people);
        order.put("address", address);
        order.put("store_id", q.str("store_id", "0"));
        order.put("remark", q.str("remark"));
        order.put("origin", q.str("origin", "0"));
        order.put("create_time", db.now());
        if (due.signum() == 0) {
            order.put("pay_time", db.now());
        }
        db.insert("orders", order);

        if (slot != null || day != null) {
            JSONObject stock = slot != null ? slot : day;
            stock.put("remain", stock.getIntValue("remain") - num);
        }
        if (coupon != null) {
            coupon.put("state", 1);
            coupon.put("use_time", db.now());
            coupon.put("order_id", id);
        }
        if (wallet.signum() > 0) {
            user.put("money", str(money(user, "money").subtract(wallet)));
        }
        JSONObject data = new JSONObject(true)
                .fluentPut("turn_type", due.signum() > 0 ? 2 : 3)
                .fluentPut("pay_id", order.getString("pay_id"))
                .fluentPut("price", str(due))
                .fluentPut("name", act == null ? s(ticket, "name") : s(act, "title"))
                .fluentPut("ticket_name", s(ticket, "name"));
        return Out.ret(1, "下单成功").fluentPut("warning", "").fluentPut("data", data);
    }

    // ---- travellers ----

    /** people_list_v13.php?user_id → {ret 1, data:[{people_id, name, is_baby, sex, birthday, id_card}]}. */
    static Object peopleList(Req q, Db db) {
        if (db.user(q.userId()) == null) {
            return Out.fail("请先登录");
        }
        return Out.ok(people(db, q.userId()));
    }

    private static JSONArray people(Db db, String uid) {
        JSONArray out = new JSONArray();
        for (JSONObject p : db.where("travellers", p -> own(p, uid))) {
            String idCard = s(p, "id_card");
            String birthday = s(p, "birthday");
            String sex = s(p, "sex");
            if (idCard.length() == 18) { // birthday and sex are written in the ID number
                birthday = birthday.isEmpty() ? idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14) : birthday;
                sex = sex.isEmpty() ? String.valueOf((idCard.charAt(16) - '0') % 2) : sex;
            }
            out.add(new JSONObject(true)
                    .fluentPut("people_id", s(p, "id"))
                    .fluentPut("name", s(p, "name"))
                    .fluentPut("is_baby", p.getIntValue("type") == 2 ? 1 : 0)
                    .fluentPut("sex", sex.isEmpty() ? "0" : sex)
                    .fluentPut("birthday", birthday)
                    .fluentPut("id_card", idCard));
        }
        return out;
    }

    /**
     * add_people.php (POST user_id, people_id ("0" adds), name, is_baby, sex, birthday, id_card) →
     * {ret 1, msg, people_id, data: the whole list}.
     */
    static Object addPeople(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        String name = q.str("name").trim();
        String birthday = q.str("birthday").trim();
        String idCard = q.str("id_card").trim().toUpperCase();
        if (name.isEmpty()) {
            return Out.fail("姓名不能为空");
        }
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || "0000-00-00".equals(birthday)) {
            return Out.fail("生日不能为空");
        }
        if (!idCard.isEmpty() && !idCardValid(idCard)) {
            return Out.fail("身份证号码格式不正确");
        }
        String pid = q.str("people_id", "0");
        JSONObject p;
        if ("0".equals(pid) || pid.isEmpty()) {
            p = db.insert("travellers", new JSONObject(true).fluentPut("id", db.nextId("travellers")).fluentPut("user_id", number(uid)));
        } else {
            p = db.byId("travellers", pid);
            if (p == null || !own(p, uid)) {
                return Out.fail("出行人不存在");
            }
        }
        p.put("name", name);
        p.put("id_card", idCard);
        p.put("type", "1".equals(q.str("is_baby")) ? 2 : 1);
        p.put("sex", "1".equals(q.str("sex")) ? 1 : 0);
        p.put("birthday", birthday);
        return Out.ret(1, "0".equals(pid) || pid.isEmpty() ? "添加成功" : "修改成功")
                .fluentPut("people_id", s(p, "id")).fluentPut("data", people(db, uid));
    }

    /** del_people.php (POST user_id, people_id). */
    static Object delPeople(Req q, Db db) {
        JSONObject p = db.byId("travellers", q.str("people_id"));
        if (p == null || !own(p, q.userId())) {
            return Out.fail("出行人不存在");
        }
        db.delete("travellers", p.get("id"));
        return Out.ret(1, "删除成功");
    }

    // ---- postal addresses ----

    /**
     * user_address.php?preferred=0|1&user_id → {ret 1, data:[{id, recvname, mobile, p_id, c_id,
     * a_id, s_id, p_name, c_name, a_name, s_name, street, preferred}]}, the default first;
     * preferred=1 gives the default one only.
     */
    static Object addressList(Req q, Db db) {
        if (db.user(q.userId()) == null) {
            return Out.fail("请先登录");
        }
        List<JSONObject> list = db.where("addresses", a -> own(a, q.userId())
                && (q.integer("preferred", 0) != 1 || a.getIntValue("is_default") == 1));
        list.sort(Comparator.comparing((JSONObject a) -> -a.getIntValue("is_default")).thenComparing(a -> -a.getLongValue("id")));
        JSONArray out = new JSONArray();
        for (JSONObject a : list) {
            out.add(addressJson(db, a));
        }
        return Out.ok(out);
    }

    private static JSONObject addressJson(Db db, JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.put("id", a.getIntValue("id"));
        o.put("recvname", s(a, "name"));
        o.put("mobile", s(a, "mobile"));
        String parent = "0";
        String[][] levels = {{"p", "province"}, {"c", "city"}, {"a", "county"}, {"s", "town"}};
        for (String[] l : levels) {
            String id = s(a, l[0] + "_id");
            if (id.isEmpty() || "0".equals(id)) { // records kept by name only: find the region
                String name = s(a, l[1]);
                String par = parent;
                JSONObject reg = name.isEmpty() ? null : db.first("regions", r -> name.equals(s(r, "name")) && par.equals(s(r, "parent")));
                id = reg == null ? "0" : s(reg, "id");
            }
            o.put(l[0] + "_id", id);
            o.put(l[0] + "_name", s(a, l[1]));
            parent = id;
        }
        o.put("street", s(a, "address"));
        o.put("preferred", a.getIntValue("is_default"));
        return o;
    }

    /**
     * add_address.php (POST id ("0" adds), user_id, recvname, phone, p_id, c_id, a_id, s_id, street)
     * → {ret 1, data: the address}. The region names come from "regions"; each must lie in the one
     * before. A user's first address becomes the default.
     */
    static Object addAddress(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        String name = q.str("recvname").trim();
        String phone = q.str("phone").trim();
        String street = q.str("street").trim();
        if (name.isEmpty()) {
            return Out.fail("请填写收货人");
        }
        if (!phone.matches("1\\d{10}")) {
            return Out.fail("请填写正确的手机号");
        }
        if (street.isEmpty()) {
            return Out.fail("请填写详细地址");
        }
        String[] keys = {"p_id", "c_id", "a_id", "s_id"};
        String[] names = new String[4];
        String parent = "0";
        for (int i = 0; i < 4; i++) {
            String rid = q.str(keys[i], "0");
            if ("0".equals(rid) && i == 3) { // no street level
                names[i] = "";
                continue;
            }
            JSONObject reg = db.byId("regions", rid);
            if (reg == null || !parent.equals(s(reg, "parent"))) {
                return Out.fail("请选择正确的地区");
            }
            names[i] = s(reg, "name");
            parent = rid;
        }
        String id = q.str("id", "0");
        JSONObject a;
        if ("0".equals(id) || id.isEmpty()) {
            boolean first = db.first("addresses", x -> own(x, uid)) == null;
            a = db.insert("addresses", new JSONObject(true).fluentPut("id", db.nextId("addresses"))
                    .fluentPut("user_id", number(uid)).fluentPut("is_default", first ? 1 : 0));
        } else {
            a = db.byId("addresses", id);
            if (a == null || !own(a, uid)) {
                return Out.fail("地址不存在");
            }
        }
        a.put("name", name);
        a.put("mobile", phone);
        a.put("province", names[0]);
        a.put("city", names[1]);
        a.put("county", names[2]);
        a.put("town", names[3]);
        a.put("address", street);
        for (int i = 0; i < 4; i++) {
            a.put(keys[i], q.str(keys[i], "0"));
        }
        return Out.ok(addressJson(db, a));
    }

    /** del_address.php?id&user_id: the default goes to the newest address left. */
    static Object delAddress(Req q, Db db) {
        JSONObject a = db.byId("addresses", q.str("id"));
        if (a == null || !own(a, q.userId())) {
            return Out.fail("地址不存在");
        }
        db.delete("addresses", a.get("id"));
        if (a.getIntValue("is_default") == 1) {
            db.where("addresses", x -> own(x, q.userId())).stream().max(Comparator.comparingLong(x -> x.getLongValue("id")))
                    .ifPresent(x -> x.put("is_default", 1));
        }
        return Out.ret(1, "删除成功");
    }

    /** preferred_address.php?id&user_id: this address becomes the user's default. */
    static Object preferredAddress(Req q, Db db) {
        JSONObject a = db.byId("addresses", q.str("id"));
        if (a == null || !own(a, q.userId())) {
            return Out.fail("地址不存在");
        }
        for (JSONObject x : db.where("addresses", x -> own(x, q.userId()))) {
            x.put("is_default", x == a ? 1 : 0);
        }
        return Out.ret(1, "设置成功");
    }

    // ---- payment ----

    /**
     * pay_info_v29.php?user_id&pay_id → {ret 1, data:{price_desc, pay_price, coupon_money,
     * coupon_msg, account, account_desc, num, source, wx_tip, ali_tip, over_dated}} for the user's
     * order still to pay; source is the method the user paid with last (1 WeChat, 2 Alipay).
     */
    static Object payInfo(Req q, Db db) {
        JSONObject order = order(db, q);
        if (order == null) {
            return Out.fail("订单不存在");
        }
        if (order.getIntValue("state") != 1) {
            return Out.fail(order.getIntValue("state") == 5 ? "订单已取消" : "订单已支付");
        }
        BigDecimal coupon = money(order, "coupon_money");
        BigDecimal account = money(order, "account_money");
        JSONObject last = db.where("payments", p -> own(p, q.userId()) && p.getIntValue("state") == 1).stream()
                .max(Comparator.comparingLong(p -> p.getLongValue("time"))).orElse(null);
        JSONObject set = db.settings();
        long minutes = set.getLongValue("pay_minutes");
        long deadline = order.getLongValue("create_time") + minutes * 60;
        JSONObject data = new JSONObject(true)
                .fluentPut("price_desc", "¥" + plain(money(order, "money")))
                .fluentPut("pay_price", str(due(order)))
                .fluentPut("coupon_money", str(coupon))
                .fluentPut("coupon_msg", coupon.signum() > 0 ? "优惠券抵扣¥" + plain(coupon) : "")
                .fluentPut("account", str(account))
                .fluentPut("account_desc", account.signum() > 0 ? "钱包抵扣¥" + plain(account) : "")
                .fluentPut("num", order.getIntValue("num"))
                .fluentPut("source", last == null ? "1" : s(last, "source"))
                .fluentPut("wx_tip", s(set, "wx_tip"))
                .fluentPut("ali_tip", s(set, "ali_tip"))
                .fluentPut("over_dated", minutes > 0 && deadline > db.now()
                        ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(deadline * 1000)) : "");
        return Out.ok(data);
    }

    /**
     * order_pay_v28.php?source=1|2&user_id&pay_id → the payment the app hands to WeChat Pay
     * (source 1: {wx_pay_id, prepay_id, nonce_str, timestamp, sign}) or Alipay (source 2:
     * {ali_pay_id, str}); kept in "payments" (unpaid until the provider's result is checked). The
     * merchant trade number is the order's pay_id.
     */
    static Object orderPay(Req q, Db db) {
        int source = q.integer("source", 0);
        if (source != 1 && source != 2) {
            return Out.fail("请选择支付方式");
        }
        JSONObject order = order(db, q);
        if (order == null) {
            return Out.fail("订单不存在");
        }
        if (order.getIntValue("state") != 1) {
            return Out.fail("订单已支付");
        }
        String tradeNo = ShellApi.payId(order);
        BigDecimal amount = due(order);
        JSONObject pay = db.first("payments", p -> tradeNo.equals(s(p, "trade_no")) && p.getIntValue("source") == source);
        if (pay == null) {
            pay = db.insert("payments", new JSONObject(true).fluentPut("trade_no", tradeNo).fluentPut("pay_id", tradeNo)
                    .fluentPut("user_id", number(q.userId())).fluentPut("source", source));
        }
        pay.put("amount", str(amount));
        pay.put("state", 0);
        pay.put("time", db.now());
        JSONObject data = new JSONObject(true);
        if (source == 1) {
            String nonce = hash(tradeNo + ":" + pay.get("id") + ":" + db.now()).substring(0, 16);
            // In WeChat Pay the prepay_id is issued by WeChat's unified order call, not made by
            // the merchant. This stub makes one from a hash of the trade number and amount
            // instead.
            String prepay = "wx" + hash("prepay:" + tradeNo + ":" + amount).substring(0, 26);
            data.put("wx_pay_id", tradeNo);
            data.put("prepay_id", prepay);
            data.put("nonce_str", nonce);
            data.put("timestamp", String.valueOf(db.now()));
            // This sign is a SHA-256 hash of the prepay id, nonce and time, with no merchant key.
            // WeChat Pay's app sign is computed with the merchant key over appid, partnerid,
            // prepayid, package, noncestr and timestamp.
            data.put("sign", hash(prepay + nonce + db.now()).toUpperCase());
        } else {
            JSONObject biz = new JSONObject(true).fluentPut("out_trade_no", tradeNo).fluentPut("total_amount", str(amount))
                    .fluentPut("subject", s(order, "ticket_name")).fluentPut("product_code", "QUICK_MSECURITY_PAY");
            data.put("ali_pay_id", tradeNo);
            // This string has a fixed app_id and no sign or sign_type. The order string that
            // Alipay's app payment takes is signed with the merchant's private key and carries
            // both fields.
            data.put("str", "app_id=weekend&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + enc(biz.toJSONString()) + "&timestamp=" + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        return Out.ok(data);
    }

    /**
     * check_pay.php (POST user_id, ali_pay_id, result: Alipay's signed result) → the order is paid
     * (state 2) when the result's alipay_trade_app_pay_response has code 10000, this trade number
     * and the amount due; {ret 1, msg, pay_id, act_id}, else ret 0.
     */
    static Object checkPay(Req q, Db db) {
        String tradeNo = q.str("ali_pay_id");
        JSONObject pay = db.first("payments", p -> tradeNo.equals(s(p, "trade_no")) && p.getIntValue("source") == 2
                && own(p, q.userId()));
        JSONObject order = pay == null ? null : db.first("orders", o -> tradeNo.equals(ShellApi.payId(o)));
        if (pay == null || order == null) {
            return Out.fail("支付记录不存在");
        }
        if (pay.getIntValue("state") == 1) {
            return Out.ret(1, "订单已支付").fluentPut("pay_id", tradeNo).fluentPut("act_id", order.getIntValue("act_id"));
        }
        JSONObject resp = null;
        try {
            JSONObject result = JSON.parseObject(q.str("result"));
            resp = result == null ? null : result.getJSONObject("alipay_trade_app_pay_response");
        } catch (RuntimeException e) {
            // not Alipay's result
        }
        // Alipay's result also carries a sign and sign_type, which the merchant checks with
        // Alipay's public key. This stub reads neither and compares only the code, the trade
        // number and the amount.
        if (resp == null || !"10000".equals(s(resp, "code")) || !tradeNo.equals(s(resp, "out_trade_no"))
                || money(resp, "total_amount").compareTo(money(pay, "amount")) != 0) {
            return Out.fail("支付结果校验失败");
        }
        pay.put("state", 1);
        pay.put("provider_trade_no", s(resp, "trade_no"));
        pay.put("time", db.now());
        order.put("state", 2);
        order.put("pay_time", db.now());
        order.put("pay_source", "alipay");
        return Out.ret(1, "支付成功").fluentPut("pay_id", tradeNo).fluentPut("act_id", order.getIntValue("act_id"));
    }

    private static JSONObject order(Db db, Req q) {
        JSONObject order = db.first("orders", o -> q.str("pay_id").equals(ShellApi.payId(o)));
        return order != null && own(order, q.userId()) ? order : null;
    }

    /** What is left to pay: pay_money, or (orders kept without it) money less the wallet part. */
    private static BigDecimal due(JSONObject order) {
        return order.containsKey("pay_money") ? money(order, "pay_money") : money(order, "money").subtract(money(order, "account_money"));
    }

    // ---- coupons ----

    /**
     * coupon_v3.php / coupon.php?user_id&type=1|2|3&act_id&page → {ret 1, num, data}: the user's
     * unused, used or expired coupons, 10 a page; with an act_id, can_use says whether the activity
     * takes the coupon.
     */
    static Object couponList(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        int type = q.integer("type", 1);
        long now = db.now();
        String actId = q.str("act_id");
        List<JSONObject> list = db.where("coupons", c -> own(c, uid) && isCoupon(c) && couponType(c, now) == type);
        if (type == 1) {
            list.sort(Comparator.comparing((JSONObject c) -> appliesTo(c, actId) ? 0 : 1)
                    .thenComparing(Comparator.comparing((JSONObject c) -> money(c, "money")).reversed())
                    .thenComparing(c -> c.getLongValue("end_time")));
        } else {
            list.sort(Comparator.comparing((JSONObject c) -> -c.getLongValue(type == 2 ? "use_time" : "end_time")));
        }
        JSONArray data = new JSONArray();
        for (JSONObject c : Out.page(list, q.integer("page", 1), 10)) {
            data.add(couponJson(c, type, actId, now));
        }
        return Out.ok(data).fluentPut("num", list.size());
    }

    private static JSONObject couponJson(JSONObject c, int type, String actId, long now) {
        long end = c.getLongValue("end_time");
        JSONObject o = new JSONObject(true);
        o.put("id", s(c, "id"));
        o.put("name", s(c, "name"));
        o.put("money", plain(money(c, "money")));
        o.put("money_floor", plain(money(c, "money_floor")));
        o.put("limit_money", s(c, "limit_money"));
        o.put("limit_act", s(c, "limit_act"));
        o.put("dated", end == 0 ? "长期有效" : "有效期至" + new SimpleDateFormat("yyyy.MM.dd").format(new Date(end * 1000)));
        o.put("is_will_over", type == 1 && end != 0 && end - now < 3 * DAY ? "即将过期" : "");
        o.put("can_use", type == 1 && appliesTo(c, actId) ? 1 : 0);
        o.put("click", 0);
        return o;
    }

    /**
     * add_coupon.php?user_id&code → the coupon of a redeem code ("coupon_codes": name, money,
     * money_floor, limit_money, act_ids, days valid or end_time, total) joins the user's coupons.
     */
    static Object addCoupon(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        String code = q.str("code").trim();
        JSONObject cc = db.first("coupon_codes", x -> s(x, "code").equalsIgnoreCase(code));
        if (code.isEmpty() || cc == null) {
            return Out.fail("兑换码不存在");
        }
        long now = db.now();
        if (cc.getLongValue("end_time") != 0 && cc.getLongValue("end_time") <= now) {
            return Out.fail("兑换码已过期");
        }
        if (db.first("coupons", c -> own(c, uid) && s(cc, "id").equals(s(c, "code_id"))) != null) {
            return Out.fail("您已兑换过该优惠券");
        }
        if (cc.getIntValue("total") > 0 && cc.getIntValue("used") >= cc.getIntValue("total")) {
            return Out.fail("兑换码已被领完");
        }
        JSONObject c = Out.pick(cc, "name", "money", "money_floor", "limit_money", "limit_act", "act_ids");
        c.put("id", db.nextId("coupons"));
        c.put("user_id", number(uid));
        c.put("kind", "coupon");
        c.put("state", 0);
        c.put("end_time", cc.getIntValue("days") > 0 ? now + cc.getIntValue("days") * DAY : cc.getLongValue("end_time"));
        c.put("code_id", cc.get("id"));
        db.insert("coupons", c);
        cc.put("used", cc.getIntValue("used") + 1);
        return Out.ret(1, "兑换成功，优惠券已放入您的账户");
    }

    /** 1 unused, 2 used, 3 expired. */
    private static int couponType(JSONObject c, long now) {
        if (c.getIntValue("state") == 1) {
            return 2;
        }
        long end = c.getLongValue("end_time");
        return c.getIntValue("state") == 0 && (end == 0 || now < end) ? 1 : 3;
    }

    /** Vouchers (kind "voucher") are listed elsewhere (the voucher page). */
    private static boolean isCoupon(JSONObject c) {
        return !"voucher".equals(s(c, "kind"));
    }

    /** A coupon with act_ids takes those activities only; any activity when no act_id is asked. */
    private static boolean appliesTo(JSONObject c, String actId) {
        JSONArray acts = c.getJSONArray("act_ids");
        if (acts == null || acts.isEmpty() || actId == null || actId.isEmpty() || "0".equals(actId)) {
            return true;
        }
        for (Object a : acts) {
            if (String.valueOf(a).equals(actId)) {
                return true;
            }
        }
        return false;
    }

    // ---- small helpers ----

    private static boolean own(JSONObject o, String uid) {
        return uid.equals(s(o, "user_id"));
    }

    /**
     * A money field as a number (2 places): a plain number, or for a coupon's money_floor written
     * only in its text, the N of limit_money "满N可用"; 0 when absent.
     */
    static BigDecimal money(JSONObject o, String f) {
        String v = s(o, f).replace("￥", "").replace("¥", "").trim();
        if (v.isEmpty() && "money_floor".equals(f)) {
            Matcher m = Pattern.compile("满(\\d+(\\.\\d+)?)").matcher(s(o, "limit_money"));
            v = m.find() ? m.group(1) : "";
        }
        try {
            return v.isEmpty() ? ZERO : new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return ZERO;
        }
    }

    private static String str(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 10.00 → "10", 32.50 → "32.5". */
    private static String plain(BigDecimal d) {
        BigDecimal p = d.stripTrailingZeros();
        return p.scale() < 0 ? p.setScale(0).toPlainString() : p.toPlainString();
    }

    private static JSONObject byId(JSONArray arr, String id) {
        for (JSONObject o : list(arr)) {
            if (s(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray arr) {
        List<JSONObject> out = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                out.add(arr.getJSONObject(i));
            }
        }
        return out;
    }

    /** A user id as the data keeps it (a number, as in sample.json). */
    private static Object number(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }

    /** An 18-character ID number with the right ISO 7064 MOD 11-2 check character. */
    static boolean idCardValid(String id) {
        String v = id.toUpperCase();
        if (!v.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (v.charAt(i) - '0') * w[i];
        }
        return v.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    private static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
