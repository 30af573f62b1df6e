package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.distance;
import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints: the home feed (NewHomeFragmentV2), city choice, home categories, coupon/VIP/mall cells, profile tip.
 * <p>
 * Data: "cities" (city_id, city_name, area, city_code), "home_cates" (title, cate_id, web, sort), "banners" (type 1
 * activity / 2 page / 4 tenant / 5 store, pic, act_id, url, store_id), "home_specials" (name, a_name, color, url),
 * "malls" (name, pic, url, lat, lng; stores name their mall_id), "home_cells" (feed cells placed at pos: recommend_type
 * 4 coupon, 5 VIP strip), "park_coupons" (title, pic, url, mall_id); activities may list "ages" (the age tabs' types
 * 2, 3, 4 they suit). Each may carry a city_id (none = every city) and start_time/end_time. settings: city_list_version,
 * home_screens (the category screens that are on), home_hot (icon, tips, url, remark), default_keyword, park_coupon
 * (the 4th tab's name), page_size (10).
 */
final class HomeApi {
    private HomeApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/city_list_v35.php", HomeApi::cityList);
        r.on("/ios/weekend/city_change_v17.php", HomeApi::cityChange);
        r.on("/ios/weekend/user_info.php", HomeApi::userInfo);
        r.on("/ios/weekend/category_v46.php", HomeApi::category);
        r.on("/ios/weekend/discovery_v48.php", HomeApi::discovery);
        r.on("/ios/weekend/banner.php", HomeApi::banner);
        r.on("/ios/weekend/theme_v37.php", HomeApi::theme);
        r.on("/ios/weekend/home_page_v47.php", HomeApi::homePage);
        r.on("/ios/weekend/business_list_v37.php", HomeApi::businessList);
        r.on("/ios/weekend/parkcoupon_list.php", HomeApi::parkCouponList);
        r.on("/ios/weekend/home_page_v38.php", HomeApi::homeCatePage);
    }

    // ---- cities: NewHomeFragmentV2 (strip, location match), CityChangeActivity ----

    /** city_list_v35.php → {ret 1, version, data:[{area, data:[{city_id, city_name, city_code}]}]}: "cities" by area. */
    static Object cityList(Req q, Db db) {
        Map<String, JSONArray> areas = new LinkedHashMap<>();
        for (JSONObject c : db.all("cities")) {
            areas.computeIfAbsent(s(c, "area"), a -> new JSONArray()).add(Out.pick(c, "city_id", "city_name", "city_code"));
        }
        JSONArray data = new JSONArray();
        areas.forEach((area, list) -> data.add(new JSONObject(true).fluentPut("area", area).fluentPut("data", list)));
        return Out.ok(data).fluentPut("version", Math.max(1, db.settings().getIntValue("city_list_version")));
    }

    /** city_change_v17.php (POST user_id, c_name): the user's city becomes the city of that name. */
    static Object cityChange(Req q, Db db) {
        JSONObject user = db.user(q.userId());
        JSONObject city = db.by("cities", "city_name", q.str("c_name"));
        if (user == null || city == null) {
            return Out.fail(user == null ? "请先登录" : "没有这个城市");
        }
        user.put("city_id", s(city, "city_id"));
        return Out.ret(1, "修改成功");
    }

    // ---- the user: header, age tab, profile tip ----

    /**
     * user_info.php?user_id → {ret 1, mobile_state, data:{id, nickname, avatar, city_id, c_name, birthday, sex, mobile,
     * mix_id, bind_type, qq_id, crc_qq, new_user, is_vip, is_fun, user_level, is_change, birth_info:{year, num, str},
     * lon, lat}}; a birthday not yet known reads "0000-00-00" (also so kept: the app cuts its month, "0000-00");
     * is_change is 1 once the birthday is known; birth_info is the baby's age (num in days).
     */
    static Object userInfo(Req q, Db db) {
        JSONObject u = db.user(q.userId());
        if (u == null) {
            return Out.fail("请先登录");
        }
        JSONObject city = db.by("cities", "city_id", s(u, "city_id"));
        JSONObject d = Out.pick(u, "id", "nickname", "mobile", "mix_id", "bind_type", "qq_id", "crc_qq");
        d.put("avatar", s(u, "head"));
        d.put("city_id", s(u, "city_id"));
        d.put("c_name", city == null ? "全国" : s(city, "city_name"));
        String birthday = knownBirthday(u) ? s(u, "baby_birth") : "0000-00-00";
        d.put("birthday", birthday);
        d.put("sex", s(u, "baby_sex"));
        d.put("new_user", 0);
        d.put("is_vip", u.getIntValue("is_vip"));
        d.put("is_fun", u.getIntValue("is_fun"));
        d.put("user_level", u.getIntValue("user_level"));
        d.put("is_change", knownBirthday(u) ? 1 : 0);
        d.put("birth_info", birthInfo(birthday, db.now()));
        d.put("lon", u.containsKey("lng") ? s(u, "lng") : "0");
        d.put("lat", u.containsKey("lat") ? s(u, "lat") : "0");
        return Out.ok(d).fluentPut("mobile_state", s(u, "mobile").isEmpty() ? "0" : "1");
    }

    static boolean knownBirthday(JSONObject u) {
        return s(u, "baby_birth").matches("\\d{4}-\\d{2}-\\d{2}") && !s(u, "baby_birth").startsWith("0000");
    }

    /** {year, num (days), str ("2岁3个月")} of a yyyy-MM-dd birthday; zeros and "" without one. */
    static JSONObject birthInfo(String birthday, long now) {
        JSONObject b = new JSONObject(true).fluentPut("year", 0).fluentPut("num", 0).fluentPut("str", "");
        if (birthday.startsWith("0000")) {
            return b;
        }
        try {
            long born = new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime() / 1000;
            long days = Math.max(0, (now - born) / 86400);
            long months = days * 12 / 365;
            b.put("year", months / 12);
            b.put("num", days);
            b.put("str", months < 12 ? months + "个月" : months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月"));
        } catch (ParseException | NullPointerException e) {
            // no birthday yet
        }
        return b;
    }

    // ---- the header: categories, discovery dots, banner, themes (specials, hot sellers, near mall, 4th tab) ----

    /** category_v46.php?city_id → {ret 1, start_time 0, end_time 0, data:[{title, cate_id, web}]}: the city's live home_cates by sort. */
    static Object category(Req q, Db db) {
        JSONArray data = new JSONArray();
        for (JSONObject c : sorted(cityRecords(q, db, "home_cates"))) {
            data.add(Out.pick(c, "title", "cate_id", "web"));
        }
        return Out.ok(data).fluentPut("start_time", 0).fluentPut("end_time", 0);
    }

    /** discovery_v48.php → {ret 1, data:[{id, title, img, url, version}]}: the discovery entries (red dots by version). */
    static Object discovery(Req q, Db db) {
        JSONArray data = new JSONArray();
        for (JSONObject e : db.all("discovery")) {
            data.add(Out.pick(e, "id", "title", "subtitle", "img", "url", "version"));
        }
        return Out.ok(data);
    }

    /**
     * banner.php → {ret "1", data:[{id, type, pic, act_id, url, store_id}]}: the city's live home banners by sort
     * (a banner with a page is that screen's: SearchApi.banners).
     */
    static Object banner(Req q, Db db) {
        JSONArray data = new JSONArray();
        for (JSONObject b : sorted(cityRecords(q, db, "banners"))) {
            if (!s(b, "page").isEmpty()) {
                continue;
            }
            data.add(Out.pick(b, "id", "type", "pic", "act_id", "url", "store_id"));
        }
        return Out.ok(data).fluentPut("ret", "1");
    }

    /**
     * theme_v37.php?city_id&lat&lon → {ret 1, is_show, default_keyword, data (specials), hot_data, near_mall,
     * park_coupon}: the specials are the city's home_specials (shown from two on); hot_data its six
     * best-selling activities; near_mall the mall nearest the caller (within 10 km) with its stores; park_coupon
     * names the 4th list tab, shown when the city has park coupons (with a red dot while one is under a week old).
     */
    static Object theme(Req q, Db db) {
        JSONObject set = db.settings();
        JSONArray specials = new JSONArray();
        for (JSONObject sp : sorted(cityRecords(q, db, "home_specials"))) {
            specials.add(Out.pick(sp, "id", "name", "a_name", "color", "url"));
        }
        JSONObject res = Out.ok(specials).fluentPut("is_show", specials.size() > 1 ? 1 : 0)
                .fluentPut("default_keyword", s(set, "default_keyword"));

        List<JSONObject> acts = cityRecords(q, db, "activities");
        acts.sort(Comparator.comparingInt((JSONObject a) -> ShellApi.sold(db, a)).reversed());
        JSONArray hot = new JSONArray();
        for (JSONObject a : acts.subList(0, Math.min(6, acts.size()))) {
            hot.add(actCell(q, db, a));
        }
        JSONObject hotData = set.getJSONObject("home_hot") == null ? new JSONObject(true) : set.getJSONObject("home_hot").clone();
        res.put("hot_data", hotData.fluentPut("is_show", hot.isEmpty() ? 0 : 1).fluentPut("data", hot));

        JSONObject mall = null;
        double best = 10_000;
        for (JSONObject m : cityRecords(q, db, "malls")) {
            double d = meters(q, m);
            if (d < best) {
                best = d;
                mall = m;
            }
        }
        JSONObject near = new JSONObject(true).fluentPut("is_show", mall == null ? 0 : 1);
        if (mall != null) {
            String mid = s(mall, "id");
            near.put("mall_info", new JSONObject(true).fluentPut("mall_name", s(mall, "name")).fluentPut("pic", s(mall, "pic"))
                    .fluentPut("url", s(mall, "url")));
            JSONArray stores = new JSONArray();
            for (JSONObject st : db.where("stores", st -> mid.equals(s(st, "mall_id")))) {
                String lowest = "";
                for (JSONObject a : db.where("activities", a -> s(st, "id").equals(s(a, "store_id")) && db.live(a))) {
                    if (lowest.isEmpty() || Double.parseDouble(price(a)) < Double.parseDouble(lowest)) {
                        lowest = price(a);
                    }
                }
                stores.add(new JSONObject(true).fluentPut("store_nm", s(st, "name")).fluentPut("store_pic", s(st, "pic"))
                        .fluentPut("price", lowest.isEmpty() ? "0" : lowest).fluentPut("use_coupon", s(st, "use_coupon"))
                        .fluentPut("url", s(st, "url")));
            }
            near.put("mall_store", stores);
        }
        res.put("near_mall", near);

        List<JSONObject> parks = cityRecords(q, db, "park_coupons");
        boolean fresh = parks.stream().anyMatch(pc -> db.now() - pc.getLongValue("start_time") < 7 * 86400);
        JSONObject park = set.getJSONObject("park_coupon");
        res.put("park_coupon", new JSONObject(true).fluentPut("is_show", parks.isEmpty() ? 0 : 1)
                .fluentPut("name", park == null ? "好物" : s(park, "name")).fluentPut("is_red", fresh ? 1 : 0));
        return res;
    }

    // ---- the list tabs ----

    /**
     * home_page_v47.php?type&page&city_id&lat&lon → {ret 1, cate:{performance, amusement_park, handwork,
     * early_education}, lists}: tab 1, the city's live activities by sales, with the city's home_cells (coupon,
     * VIP strip) put in at their pos; page_size a page. cate says which category screens are on (settings.home_screens).
     */
    static Object homePage(Req q, Db db) {
        List<JSONObject> acts = cityRecords(q, db, "activities");
        acts.sort(Comparator.comparingInt((JSONObject a) -> ShellApi.sold(db, a)).reversed());
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject a : acts) {
            all.add(actCell(q, db, a));
        }
        for (JSONObject c : sorted(cityRecords(q, db, "home_cells"))) {
            JSONObject cell = c.clone();
            cell.remove("city_id");
            cell.remove("pos");
            all.add(Math.min(all.size(), Math.max(0, c.getIntValue("pos"))), cell);
        }
        JSONObject screens = db.settings().getJSONObject("home_screens");
        JSONObject cate = new JSONObject(true);
        for (String k : new String[]{"performance", "amusement_park", "handwork", "early_education"}) {
            cate.put(k, screens == null ? 0 : screens.getIntValue(k));
        }
        return Out.ok().fluentPut("cate", cate).fluentPut("lists", Out.array(Out.page(all, q.integer("page", 1), pageSize(db))));
    }

    /**
     * business_list_v37.php?type&page&city_id&lat&lon → {ret 1, data}: type 1 (附近) the city's stores nearest first,
     * each with its tickets, after one business-area row of the city's malls (page 1); types 2, 3, 4 (age tabs
     * 0-3, 3-6, 6+) the city's activities whose "ages" hold the type.
     */
    static Object businessList(Req q, Db db) {
        int type = q.integer("type", 1);
        List<JSONObject> all = new ArrayList<>();
        if (type == 1) {
            List<JSONObject> malls = cityRecords(q, db, "malls");
            malls.sort(Comparator.comparingDouble(m -> meters(q, m)));
            if (!malls.isEmpty()) {
                JSONArray tags = new JSONArray();
                for (JSONObject m : malls) {
                    tags.add(Out.pick(m, "id", "name"));
                }
                all.add(new JSONObject(true).fluentPut("recommend_type", 3).fluentPut("title", "附近商圈").fluentPut("mall", tags));
            }
            List<JSONObject> stores = cityRecords(q, db, "stores");
            stores.sort(Comparator.comparingDouble(st -> meters(q, st)));
            for (JSONObject st : stores) {
                all.add(storeCell(q, db, st));
            }
        } else {
            for (JSONObject a : cityRecords(q, db, "activities")) {
                JSONArray ages = a.getJSONArray("ages");
                if (ages != null && ages.contains(type)) {
                    all.add(actCell(q, db, a));
                }
            }
        }
        return Out.ok(Out.array(Out.page(all, q.integer("page", 1), pageSize(db))));
    }

    /**
     * parkcoupon_list.php?user_id&city_id&lat&lon&page → {ret 1, data:[{id, mall_nm, pic, title, juli, url}]}: the
     * city's live park coupons, nearest mall first.
     */
    static Object parkCouponList(Req q, Db db) {
        List<JSONObject> parks = cityRecords(q, db, "park_coupons");
        parks.sort(Comparator.comparingDouble(pc -> meters(q, db.byId("malls", pc.get("mall_id")))));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject pc : parks) {
            JSONObject mall = db.byId("malls", pc.get("mall_id"));
            all.add(new JSONObject(true).fluentPut("id", pc.get("id")).fluentPut("mall_nm", s(mall, "name"))
                    .fluentPut("pic", pc.containsKey("pic") ? s(pc, "pic") : s(mall, "pic")).fluentPut("title", s(pc, "title"))
                    .fluentPut("juli", distance(q, mall)).fluentPut("url", s(pc, "url")));
        }
        return Out.ok(Out.array(Out.page(all, q.integer("page", 1), pageSize(db))));
    }

    /** home_page_v38.php?cate&city_id&page&limit&lat&lon → {ret 1, lists}: HomeCateActivity, the city's live activities of the category. */
    static Object homeCatePage(Req q, Db db) {
        String cate = q.str("cate");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject a : cityRecords(q, db, "activities")) {
            if (cate.equals(s(a, "cate_id"))) {
                all.add(actCell(q, db, a));
            }
        }
        return Out.ok().fluentPut("lists", Out.array(Out.page(all, q.integer("page", 1), q.integer("limit", pageSize(db)))));
    }

    // ---- cells ----

    /** An activity as the lists show it: act_id, name, a_name, pic, img, real_price, org_price, use_num, address, lon/lat, juli, is_full. */
    static JSONObject actCell(Req q, Db db, JSONObject a) {
        JSONObject store = db.byId("stores", a.get("store_id"));
        return new JSONObject(true)
                .fluentPut("act_id", s(a, "id"))
                .fluentPut("recommend_type", 1)
                .fluentPut("name", s(a, "title"))
                .fluentPut("a_name", s(a, "a_name"))
                .fluentPut("pic", s(a, "pic"))
                .fluentPut("img", s(a, "pic"))
                .fluentPut("real_price", price(a))
                .fluentPut("org_price", s(a, "org_price").replaceAll("[^0-9.]", ""))
                .fluentPut("use_num", "已售" + ShellApi.sold(db, a))
                .fluentPut("address", s(store, "name"))
                .fluentPut("lon", store == null ? "0" : s(store, "lng"))
                .fluentPut("lat", store == null ? "0" : s(store, "lat"))
                .fluentPut("juli", distance(q, store))
                .fluentPut("is_full", a.containsKey("left") && a.getIntValue("left") <= 0 ? 1 : 0)
                .fluentPut("type", s(a, "type"))
                .fluentPut("url", s(a, "url"));
    }

    /** A store row of the 附近 tab: id, title (its name), pic, cate, mall (its mall's name), lon/lat, score, reply_num, ticket:[{name, money}]. */
    static JSONObject storeCell(Req q, Db db, JSONObject st) {
        JSONObject mall = db.byId("malls", st.get("mall_id"));
        JSONArray tickets = new JSONArray();
        for (JSONObject a : db.where("activities", a -> s(st, "id").equals(s(a, "store_id")) && db.live(a))) {
            tickets.add(new JSONObject(true).fluentPut("name", s(a, "title")).fluentPut("money", price(a)));
        }
        return new JSONObject(true).fluentPut("id", st.get("id")).fluentPut("title", s(st, "name")).fluentPut("pic", s(st, "pic"))
                .fluentPut("small_pic", s(st, "pic")).fluentPut("cate", s(st, "cate_id")).fluentPut("mall", s(mall, "name"))
                .fluentPut("lon", s(st, "lng")).fluentPut("lat", s(st, "lat")).fluentPut("juli", distance(q, st))
                .fluentPut("score", s(st, "score")).fluentPut("reply_num", s(st, "reply_num")).fluentPut("tag", new JSONArray())
                .fluentPut("ticket", tickets);
    }

    // ---- helpers ----

    /** The collection's live records for the request's city. */
    static List<JSONObject> cityRecords(Req q, Db db, String coll) {
        String city = q.cityId();
        return db.where(coll, o -> Db.forCity(o, city) && db.live(o));
    }

    static List<JSONObject> sorted(List<JSONObject> list) {
        list.sort(Comparator.comparingInt(o -> o.getIntValue("sort")));
        return list;
    }

    /** An activity's price as a number text ("￥99" → "99", free → "0"). */
    static String price(JSONObject a) {
        String p = s(a, "price").replaceAll("[^0-9.]", "");
        return p.isEmpty() ? "0" : p;
    }

    /** Metres from the caller (lat, lon|lng) to the place, or a very large number when either is unknown. */
    static double meters(Req q, JSONObject place) {
        String d = distance(q, place);
        if (d.endsWith("km")) {
            return Double.parseDouble(d.substring(0, d.length() - 2)) * 1000;
        }
        return d.endsWith("m") ? Double.parseDouble(d.substring(0, d.length() - 1)) : Double.MAX_VALUE;
    }

    static int pageSize(Db db) {
        int n = db.settings().getIntValue("page_size");
        return n > 0 ? n : 10;
    }
}
