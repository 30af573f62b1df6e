package com.ci123.babyweekend.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

/**
 * P9 endpoints: SMS codes and login by phone (LoginActivity, LoginByPhoneActivityV253), the account
 * and "Me" pages. The server keeps each code it "sends" in sms_codes, as the SMS would carry it.
 */
final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/sms/authcode_v27.php", AccountApi::authCode);
        r.on("/ios/weekend/sms/code_login.php", AccountApi::codeLogin);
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
                .fluentPut("avatar", u.getString("head"))
                .fluentPut("city_id", u.getString("city_id"))
                .fluentPut("c_name", q.str("c_name", ""))
                .fluentPut("birthday", u.getString("baby_birth"))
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
}
