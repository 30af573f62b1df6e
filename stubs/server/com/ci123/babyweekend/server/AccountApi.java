package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Endpoints: SMS codes and login by phone (LoginActivity, LoginByPhoneActivityV253), the account
 * and "Me" pages. The server keeps each code it "sends" in sms_codes, as the SMS would carry it.
 */
final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/sms/authcode_v27.php", AccountApi::authCode);
        r.on("/ios/weekend/sms/code_login.php", AccountApi::codeLogin);
        r.on("/ios/weekend/sms/modif_mobile.php", AccountApi::modifyMobile);
        r.on("/ios/weekend/sms/modif_pwd.php", AccountApi::modifyPassword);
        r.on("/ios/weekend/user_change_v18.php", AccountApi::userChange);
        r.on("/ios/weekend/user_center_recommend.php", AccountApi::userCenterRecommend);
        r.on("/ios/weekend/ask_recommend.php", AccountApi::askRecommend);
        r.on("/ios/weekend/user_track.php", AccountApi::userTrack);
        r.on("/ios/weekend/message_get_v2.php", AccountApi::messageGet);
        r.on("/ios/weekend/adr_msg_up_more.php", AccountApi::messageRead);
        r.on("/ios/weekend/message_center_v2.php", AccountApi::messageCenter);
    }

    /** authcode_v27.php?type&phone → a new 6-digit code for the phone, kept in sms_codes. */
    static Object authCode(Req q, Db db) {
        String phone = q.str("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return Out.fail("手机号码格式不正确！");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        db.insert("sms_codes", new JSONObject(true).fluentPut("phone", phone).fluentPut("code", code)
                .fluentPut("type", q.str("type", "0")).fluentPut("time", db.now()));
        return Out.ret(1, "验证码已发送");
    }

    /** The newest code sent to the phone, or null. */
    static String lastCode(Db db, String phone) {
        String code = null;
        for (JSONObject c : db.where("sms_codes", c -> phone.equals(c.getString("phone")))) {
            code = c.getString("code");
        }
        return code;
    }

    /** code_login.php (POST phone, code, c_name) → the user of that phone, made on first login. */
    static Object codeLogin(Req q, Db db) {
        String phone = q.str("phone", "");
        String code = q.str("code", "");
        if (code.isEmpty() || !code.equals(lastCode(db, phone))) {
            return Out.fail("验证码错误");
        }
        db.deleteWhere("sms_codes", c -> phone.equals(c.getString("phone")));
        JSONObject user = db.by("users", "mobile", phone);
        JSONObject me = db.user(q.userId());
        if (user == null && me != null && s(me, "mobile").isEmpty()) {
            me.put("mobile", phone); // a signed-in user without a phone binds this one
            user = me;
        }
        if (user == null) {
            user = db.insert("users", new JSONObject(true).fluentPut("mobile", phone)
                    .fluentPut("nickname", "用户" + phone.substring(7)).fluentPut("head", "")
                    .fluentPut("city_id", q.cityId()).fluentPut("baby_birth", "").fluentPut("baby_sex", 0)
                    .fluentPut("money", "0.00").fluentPut("is_vip", 0).fluentPut("is_fun", 0));
        }
        return Out.ok(loginData(user, q));
    }

    /** What LoginHandler stores after a login. */
    static JSONObject loginData(JSONObject u, Req q) {
        return new JSONObject(true)
                .fluentPut("id", u.getString("id"))
                .fluentPut("nickname", u.getString("nickname"))
                .fluentPut("mobile", s(u, "mobile"))
                .fluentPut("avatar", u.getString("head"))
                .fluentPut("city_id", u.getString("city_id"))
                .fluentPut("c_name", q.str("c_name", ""))
                .fluentPut("birthday", HomeApi.knownBirthday(u) ? u.getString("baby_birth") : "0000-00-00")
                .fluentPut("sex", u.getString("baby_sex"))
                .fluentPut("mix_id", u.getString("mix_id"))
                .fluentPut("is_vip", u.getIntValue("is_vip"))
                .fluentPut("is_fun", u.getIntValue("is_fun"))
                .fluentPut("user_level", u.getIntValue("user_level"))
                .fluentPut("is_change", 0)
                .fluentPut("bind_type", u.getString("bind_type") == null ? "" : u.getString("bind_type"))
                .fluentPut("qq_id", u.getString("qq_id") == null ? "" : u.getString("qq_id"))
                .fluentPut("crc_qq", u.getString("crc_qq") == null ? "" : u.getString("crc_qq"));
    }

    /** modif_mobile.php (POST phone, code, user_id): the code sent to the new phone moves the user to it → {ret, data:{mobile}}. */
    static Object modifyMobile(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        String phone = q.str("phone");
        if (u == null) {
            return Out.fail("请先登录");
        }
        String code = q.str("code");
        if (code.isEmpty() || !code.equals(lastCode(db, phone))) {
            return Out.fail("验证码错误");
        }
        JSONObject other = db.by("users", "mobile", phone);
        if (other != null && other != u) {
            return Out.fail("该号码已注册！");
        }
        db.deleteWhere("sms_codes", c -> phone.equals(c.getString("phone")));
        u.put("mobile", phone);
        return Out.ok(new JSONObject(true).fluentPut("mobile", phone));
    }

    /** modif_pwd.php (POST user_id, old_pwd, password): the old password must match. */
    static Object modifyPassword(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        if (u == null) {
            return Out.fail("请先登录");
        }
        if (!q.str("old_pwd").equals(s(u, "password"))) {
            return Out.fail("原密码错误");
        }
        String pwd = q.str("password");
        if (pwd.length() < 6 || pwd.length() > 12) {
            return Out.fail("新密码6-12位");
        }
        u.put("password", pwd);
        return Out.ret(1, "修改成功");
    }

    /**
     * user_change_v18.php (POST user_id and any of nickname, birthday, sex; a file part = the new avatar)
     * → {ret, msg, data:{nickname, birthday, sex, avatar, mobile, birth_info:{str, year}}}.
     */
    static Object userChange(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        if (u == null) {
            return Out.fail("请先登录");
        }
        if (q.has("nickname")) {
            u.put("nickname", q.str("nickname"));
        }
        if (q.has("birthday")) {
            u.put("baby_birth", q.str("birthday"));
        }
        if (q.has("sex")) {
            u.put("baby_sex", q.integer("sex", 0));
        }
        for (Req.Part f : q.files()) {
            u.put("head", q.baseUrl() + db.storeUpload(f.filename, f.bytes));
        }
        JSONObject d = new JSONObject(true)
                .fluentPut("nickname", s(u, "nickname"))
                .fluentPut("birthday", s(u, "baby_birth"))
                .fluentPut("sex", s(u, "baby_sex"))
                .fluentPut("avatar", s(u, "head"))
                .fluentPut("mobile", s(u, "mobile"))
                .fluentPut("birth_info", birthInfo(s(u, "baby_birth"), db.now()));
        return Out.ok(d).fluentPut("msg", "修改成功");
    }

    /** {str ("2岁3个月"), year} of a yyyy-MM-dd birthday; "" and 0 without one. */
    static JSONObject birthInfo(String birthday, long now) {
        JSONObject b = new JSONObject(true).fluentPut("str", "").fluentPut("year", 0);
        try {
            long born = new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime() / 1000;
            long months = Math.max(0, (now - born) / 86400) * 12 / 365;
            b.put("str", months / 12 + "岁" + months % 12 + "个月");
            b.put("year", months / 12);
        } catch (java.text.ParseException e) {
            // no birthday
        }
        return b;
    }

    /**
     * user_center_recommend.php?user_id&city_id → {ret, data:[{act_id, name, pic, store, store_pic, real_price,
     * use_num, is_buy, pay_time}]}: the live activities of the city; those the user has paid for say when.
     */
    static Object userCenterRecommend(Req q, Db db) {
        String uid = q.userId();
        JSONArray out = new JSONArray();
        for (JSONObject a : db.where("activities", a -> db.live(a) && Db.forCity(a, q.cityId()))) {
            JSONObject store = db.byId("stores", a.get("store_id"));
            JSONObject paid = db.first("orders", o -> uid.equals(s(o, "user_id")) && s(a, "id").equals(s(o, "act_id"))
                    && o.getIntValue("state") >= 2 && o.getIntValue("state") <= 4);
            out.add(new JSONObject(true)
                    .fluentPut("act_id", s(a, "id"))
                    .fluentPut("name", s(a, "title"))
                    .fluentPut("a_name", s(a, "title"))
                    .fluentPut("pic", s(a, "pic"))
                    .fluentPut("store", s(store, "name"))
                    .fluentPut("store_pic", s(store, "pic"))
                    .fluentPut("real_price", s(a, "price").replace("￥", ""))
                    .fluentPut("use_num", "已售" + ShellApi.sold(db, a))
                    .fluentPut("is_buy", paid == null ? 0 : 1)
                    .fluentPut("pay_time", paid == null ? "" : day(paid.getLongValue("create_time"))));
        }
        return Out.ok(out);
    }

    /**
     * ask_recommend.php?user_id&type&page → {ret, data:[{id, act_name, content, reply_num, dated, pic}]}, 10 a page,
     * newest first: type 2 (or none) the questions the user asked; any other type (3, or MyFragment_bf's 1) the others'
     * questions on activities the user has paid for.
     */
    static Object askRecommend(Req q, Db db) {
        String uid = q.userId();
        boolean mine = q.integer("type", 2) == 2;
        List<JSONObject> asks = db.where("asks", a -> mine ? uid.equals(s(a, "user_id"))
                : !uid.equals(s(a, "user_id")) && db.first("orders", o -> uid.equals(s(o, "user_id"))
                        && s(a, "act_id").equals(s(o, "act_id")) && o.getIntValue("state") >= 2) != null);
        asks.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject a : Out.page(asks, q.integer("page", 1), 10)) {
            JSONObject act = db.byId("activities", a.get("act_id"));
            String id = s(a, "id");
            out.add(new JSONObject(true)
                    .fluentPut("id", a.getIntValue("id"))
                    .fluentPut("act_name", s(act, "title"))
                    .fluentPut("content", s(a, "content"))
                    .fluentPut("reply_num", db.count("ask_replies", r -> id.equals(s(r, "ask_id"))))
                    .fluentPut("dated", day(a.getLongValue("time")))
                    .fluentPut("pic", s(act, "pic")));
        }
        return Out.ok(out);
    }

    /** user_track.php?user_id&page → {ret, data:[{act_id, name, pic, day}]}: the user's footprints ("tracks"), newest first, 10 a page. */
    static Object userTrack(Req q, Db db) {
        String uid = q.userId();
        if (db.user(uid) == null) {
            return Out.fail("请先登录");
        }
        List<JSONObject> tracks = db.where("tracks", t -> uid.equals(s(t, "user_id")));
        tracks.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject t : Out.page(tracks, q.integer("page", 1), 10)) {
            JSONObject act = db.byId("activities", t.get("act_id"));
            out.add(new JSONObject(true)
                    .fluentPut("act_id", s(t, "act_id"))
                    .fluentPut("name", s(act, "title"))
                    .fluentPut("pic", s(act, "pic"))
                    .fluentPut("day", day(t.getLongValue("time"))));
        }
        return Out.ok(out);
    }

    /** The user a message request is for: user_id, else the uid (qq_id) parameter. */
    private static JSONObject messageUser(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        return u != null || !q.has("uid") ? u : db.by("users", "qq_id", q.str("uid"));
    }

    /**
     * message_get_v2.php?uid&mtypes=letter|msg&page&limit → {ret, msg:{mess_num, mess_data:[{msg_id, title, content,
     * show_date, states, direct, value, msg_type}]}}: the user's letters, newest first; mess_num counts the unread ones.
     */
    static Object messageGet(Req q, Db db) {
        JSONObject u = messageUser(q, db);
        if (u == null) {
            return Out.fail("请先登录");
        }
        String uid = s(u, "id");
        List<JSONObject> letters = db.where("messages", m -> uid.equals(s(m, "user_id")) && "letter".equals(s(m, "kind")));
        letters.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("time")).reversed());
        JSONArray data = new JSONArray();
        for (JSONObject m : Out.page(letters, q.integer("page", 1), q.integer("limit", 10))) {
            data.add(new JSONObject(true)
                    .fluentPut("msg_id", s(m, "id"))
                    .fluentPut("title", s(m, "title"))
                    .fluentPut("content", s(m, "content"))
                    .fluentPut("show_date", day(m.getLongValue("time")))
                    .fluentPut("states", m.getIntValue("is_read"))
                    .fluentPut("direct", m.getIntValue("direct"))
                    .fluentPut("value", s(m, "value"))
                    .fluentPut("msg_type", m.getIntValue("msg_type")));
        }
        int unread = (int) letters.stream().filter(m -> m.getIntValue("is_read") == 0).count();
        return Out.ok().fluentPut("msg", new JSONObject(true).fluentPut("mess_num", unread).fluentPut("mess_data", data));
    }

    /** adr_msg_up_more.php?msg_id=id1,id2&common params: the user has read those letters → their is_read becomes 1. */
    static Object messageRead(Req q, Db db) {
        JSONObject u = messageUser(q, db);
        if (u == null) {
            return Out.fail("请先登录");
        }
        String uid = s(u, "id");
        List<String> ids = Arrays.asList(q.str("msg_id", "").split(","));
        for (JSONObject m : db.where("messages", m -> uid.equals(s(m, "user_id")) && "letter".equals(s(m, "kind"))
                && ids.contains(s(m, "id")))) {
            m.put("is_read", 1);
        }
        return Out.ok();
    }

    /**
     * message_center_v2.php?common params&page → {ret, data:[the user's community (sns) messages, 10 a page, as
     * CommunityApi.snsRow], service_data:{is_show, title, icon, num, cates}, letter_data:{is_show, num,
     * data:[{show_date, content}] (3 newest)}, serv_chat:{is_show, ...settings.serv_chat}}: num = unread messages of
     * that kind. A guest has no messages.
     */
    static Object messageCenter(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        String uid = u == null ? null : s(u, "id");
        List<JSONObject> mine = db.where("messages", m -> s(m, "user_id").equals(uid));
        mine.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("time")).reversed());
        JSONArray sns = new JSONArray();
        List<JSONObject> snsList = mine.stream().filter(m -> "sns".equals(s(m, "kind"))).collect(Collectors.toList());
        for (JSONObject m : Out.page(snsList, q.integer("page", 1), 10)) {
            sns.add(CommunityApi.snsRow(db, m));
        }
        JSONArray letters = new JSONArray();
        mine.stream().filter(m -> "letter".equals(s(m, "kind"))).limit(3).forEach(m -> letters.add(new JSONObject(true)
                .fluentPut("show_date", day(m.getLongValue("time"))).fluentPut("content", s(m, "content"))));
        JSONObject set = db.settings().getJSONObject("message_center");
        JSONObject service = new JSONObject(true).fluentPut("is_show", 1).fluentPut("title", "服务通知")
                .fluentPut("num", unread(mine, "service"));
        if (set != null && set.getJSONObject("service") != null) {
            service.putAll(set.getJSONObject("service"));
        }
        JSONObject chat = new JSONObject(true).fluentPut("is_show", 0);
        if (set != null && set.getJSONObject("serv_chat") != null) {
            chat.putAll(set.getJSONObject("serv_chat"));
            chat.put("is_show", 1);
        }
        return Out.ok(sns)
                .fluentPut("service_data", service)
                .fluentPut("letter_data", new JSONObject(true).fluentPut("is_show", 1)
                        .fluentPut("num", unread(mine, "letter")).fluentPut("data", letters))
                .fluentPut("serv_chat", chat);
    }

    private static int unread(List<JSONObject> messages, String kind) {
        return (int) messages.stream().filter(m -> kind.equals(s(m, "kind")) && m.getIntValue("is_read") == 0).count();
    }

    /** yyyy-MM-dd of Unix seconds. */
    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

}
