/*
 * Search and listing handlers, registered on their paths by register. Each handler reads filters
 * from Req (city, cate, keyword, page, limit, lat/lon) and selects records from Db collections
 * with where, all or byId. Store lists are sorted nearest first by km, which parses
 * ShellApi.distance text: a "km" suffix is read as kilometres, and any other text has its last
 * character dropped and is divided by 1000. Lists are then cut with Out.page and turned into JSON
 * rows. Activities reach a response only through storeActs or db.live checks, so only live ones
 * are listed. price keeps just the digits and dots of the stored price. search builds up to three
 * groups: malls on page 1 only, stores, and activities grouped by store. When nothing matches, it
 * returns the first page of nearby stores with has_result "0". performances pages the sorted shows
 * first and then merges consecutive nearby shows with the same date into blocks.
 */
package com.ci123.babyweekend.server;

import static com.ci123.babyweekend.server.ShellApi.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints: search (SearchListActivity), venue and shop lists (AmusementParkActivity,
 * StoreListActivity), shows (PerformanceActivity), a mall and its stores (MallDetailActivity),
 * early-education institutions (TenantHomeActivity, TenantStoreActivity) and the store picker
 * (StoreSearchList).
 * <p>
 * Data: "stores" (cate_id: 1 theatre, 2 handcraft, 3 amusement park, 7 institution; cate2/cate3 the
 * institution's sub-categories; mall_id; area; tag[]; score; reply_num; atlas[]), "malls" (name, cate
 * as HTML, info), "activities" (store_id, cate_id, price, sold, show_date for shows, is_hot, limit_time
 * for time-limited deals), "hot_words" (name, type 0 keyword / 1 nearby / 2 mall, act_id, mall_id,
 * tag, cate: 0 for the general list, else the store category it is for), "banners" (page, type, pic,
 * act_id, store_id, url), "store_cates" (page, title, icon, url), "tenant_cates" (name, icon, cate2,
 * cate3, url, big), "teachers" (store_id, name, avatar, subhead, url) and settings.tutors,
 * settings.performance (service, nearby_km).
 */
final class SearchApi {
    private SearchApi() {
    }

    static void register(Routes r) {
        r.on("/ios/weekend/hot_keyword_v39.php", SearchApi::hotKeywords);
        r.on("/ios/weekend/store_search_keyword_v20.php", SearchApi::storeKeywords);
        r.on("/ios/weekend/search_guess.php", SearchApi::guess);
        r.on("/ios/weekend/search_v40.php", SearchApi::search);
        r.on("/ios/weekend/amusement_park.php", SearchApi::amusementPark);
        r.on("/ios/weekend/amusement_park_search.php", SearchApi::amusementPark);
        r.on("/ios/weekend/carnie_store_main.php", SearchApi::carnieMain);
        r.on("/ios/weekend/performance_v42.php", SearchApi::performances);
        r.on("/ios/weekend/shopping_mall_v2.php", SearchApi::mall);
        r.on("/ios/weekend/store_v48.php", SearchApi::tenantHome);
        r.on("/ios/weekend/get_tutors.php", SearchApi::tutors);
        r.on("/ios/weekend/store_list_v47.php", SearchApi::tenantStores);
        r.on("/ios/weekend/store_filter_v38.php", SearchApi::storeFilter);
    }

    // ---- search: hot words, guesses, results ----

    /** hot_keyword_v39.php?city_id → {ret, data:[{id, name, type, url, act_id, tag}]}: the city's general hot words. */
    static Object hotKeywords(Req q, Db db) {
        JSONArray out = new JSONArray();
        for (JSONObject w : db.where("hot_words", w -> "0".equals(cate(w)) && Db.forCity(w, q.cityId()))) {
            String type = s(w, "type").isEmpty() ? "0" : s(w, "type");
            out.add(new JSONObject(true)
                    .fluentPut("id", "2".equals(type) ? s(w, "mall_id") : s(w, "id"))
                    .fluentPut("name", s(w, "name"))
                    .fluentPut("type", type)
                    .fluentPut("url", s(w, "url"))
                    .fluentPut("act_id", ShellApi.ref(w, "act_id"))
                    .fluentPut("tag", s(w, "tag")));
        }
        return Out.ok(out);
    }

    /** store_search_keyword_v20.php?cate&city_id → {ret, data:[name, ...]}: hot words for one store category. */
    static Object storeKeywords(Req q, Db db) {
        String c = q.str("cate", "0");
        JSONArray out = new JSONArray();
        for (JSONObject w : db.where("hot_words", w -> c.equals(cate(w)) && Db.forCity(w, q.cityId()))) {
            out.add(s(w, "name"));
        }
        return Out.ok(out);
    }

    /** search_guess.php?keyword&city_id → {ret, lists:[name, ...]}: up to 10 names of malls, stores and activities holding the keyword. */
    static Object guess(Req q, Db db) {
        String key = q.str("keyword").trim();
        Set<String> names = new LinkedHashSet<>();
        if (!key.isEmpty()) {
            for (JSONObject m : db.all("malls")) {
                if (Db.forCity(m, q.cityId()) && s(m, "name").contains(key)) {
                    names.add(s(m, "name"));
                }
            }
            for (JSONObject st : db.all("stores")) {
                if (Db.forCity(st, q.cityId()) && s(st, "name").contains(key)) {
                    names.add(s(st, "name"));
                }
            }
            for (JSONObject a : db.all("activities")) {
                if (db.live(a) && Db.forCity(a, q.cityId()) && s(a, "title").contains(key)) {
                    names.add(s(a, "title"));
                }
            }
        }
        JSONArray out = new JSONArray();
        for (String n : names) {
            if (out.size() < 10) {
                out.add(n);
            }
        }
        return Out.ret(1, "ok").fluentPut("lists", out);
    }

    /**
     * search_v40.php?keyword&cate&city_id&lat&lon&limit&page → {ret, has_result, data:[groups]}. Groups:
     * {type "2", data: malls}, {type "3", data: stores, show_count}, {type "10", data: the matching
     * activities by store}. An empty keyword lists the city's stores nearest first. Without a hit,
     * has_result is 0 and data holds one {type "3"} group of the nearest stores to recommend.
     */
    static Object search(Req q, Db db) {
        String key = q.str("keyword").trim();
        String c = q.str("cate", "0");
        int limit = Math.max(1, q.integer("limit", 10));
        int page = q.integer("page", 1);
        List<JSONObject> stores = db.where("stores", st -> Db.forCity(st, q.cityId())
                && ("0".equals(c) || c.equals(s(st, "cate_id"))));
        stores.sort(byDistance(q));
        JSONArray data = new JSONArray();

        List<JSONObject> malls = new ArrayList<>();
        if (!key.isEmpty() && "0".equals(c)) {
            malls = db.where("malls", m -> Db.forCity(m, q.cityId()) && s(m, "name").contains(key));
        }
        List<JSONObject> hitStores = new ArrayList<>();
        for (JSONObject st : stores) {
            if (key.isEmpty() || s(st, "name").contains(key)) {
                hitStores.add(st);
            }
        }
        Map<String, List<JSONObject>> actsByStore = new LinkedHashMap<>();
        if (!key.isEmpty()) {
            for (JSONObject st : stores) {
                for (JSONObject a : storeActs(db, st)) {
                    if (s(a, "title").contains(key)) {
                        actsByStore.computeIfAbsent(s(st, "id"), k -> new ArrayList<>()).add(a);
                    }
                }
            }
        }
        boolean hit = !malls.isEmpty() || !hitStores.isEmpty() || !actsByStore.isEmpty();
        if (!hit) {
            JSONArray rec = new JSONArray();
            for (JSONObject st : Out.page(stores, 1, limit)) {
                rec.add(recommendRow(q, db, st));
            }
            data.add(new JSONObject(true).fluentPut("type", "3").fluentPut("data", rec));
            return Out.ok(data).fluentPut("has_result", "0");
        }
        if (page <= 1 && !malls.isEmpty()) {
            JSONArray rows = new JSONArray();
            for (JSONObject m : malls) {
                rows.add(mallRow(q, db, m));
            }
            data.add(new JSONObject(true).fluentPut("type", "2").fluentPut("data", rows));
        }
        List<JSONObject> storePage = Out.page(hitStores, page, limit);
        if (!storePage.isEmpty()) {
            JSONArray rows = new JSONArray();
            for (JSONObject st : storePage) {
                rows.add(storeRow(q, db, st));
            }
            data.add(new JSONObject(true).fluentPut("type", "3").fluentPut("data", rows)
                    .fluentPut("show_count", hitStores.size()));
        }
        List<String> ids = Out.page(new ArrayList<>(actsByStore.keySet()), page, limit);
        if (!ids.isEmpty()) {
            JSONArray rows = new JSONArray();
            for (String id : ids) {
                JSONObject st = db.byId("stores", id);
                JSONArray acts = new JSONArray();
                for (JSONObject a : actsByStore.get(id)) {
                    acts.add(new JSONObject(true)
                            .fluentPut("id", s(a, "id"))
                            .fluentPut("name", s(a, "title"))
                            .fluentPut("a_name", s(a, "subtitle"))
                            .fluentPut("pic", s(a, "pic"))
                            .fluentPut("price", price(a))
                            .fluentPut("use_num", "已售" + ShellApi.sold(db, a))
                            .fluentPut("hot", a.getIntValue("is_hot"))
                            .fluentPut("will_over", willOver(db, a) ? 1 : 0));
                }
                rows.add(new JSONObject(true)
                        .fluentPut("store_id", s(st, "id"))
                        .fluentPut("show_store", hitStores.contains(st) ? 0 : 1)
                        .fluentPut("store_nm", s(st, "name"))
                        .fluentPut("store_pic", s(st, "pic"))
                        .fluentPut("juli", ShellApi.distance(q, st))
                        .fluentPut("sale_num", "已售" + storeSold(db, st))
                        .fluentPut("score", s(st, "score"))
                        .fluentPut("cate", s(st, "cate_id"))
                        .fluentPut("url", s(st, "url"))
                        .fluentPut("acts", acts));
            }
            data.add(new JSONObject(true).fluentPut("type", "10").fluentPut("data", rows));
        }
        return Out.ok(data).fluentPut("has_result", "1");
    }

    private static JSONObject mallRow(Req q, Db db, JSONObject m) {
        JSONArray acts = new JSONArray();
        for (JSONObject st : mallStores(db, m)) {
            for (JSONObject a : storeActs(db, st)) {
                acts.add(new JSONObject(true)
                        .fluentPut("id", s(a, "id"))
                        .fluentPut("pic", s(a, "pic"))
                        .fluentPut("name", s(a, "title"))
                        .fluentPut("use_num", "已售" + ShellApi.sold(db, a))
                        .fluentPut("real_price", price(a))
                        .fluentPut("use_coupon", ""));
            }
        }
        return new JSONObject(true)
                .fluentPut("id", s(m, "id"))
                .fluentPut("name", s(m, "name"))
                .fluentPut("pic", s(m, "pic"))
                .fluentPut("info", s(m, "info"))
                .fluentPut("juli", ShellApi.distance(q, m))
                .fluentPut("act_data", acts);
    }

    /** A store as the result cell (cell_search_result_store_313) reads it. */
    private static JSONObject storeRow(Req q, Db db, JSONObject st) {
        return new JSONObject(true)
                .fluentPut("id", s(st, "id"))
                .fluentPut("name", s(st, "name"))
                .fluentPut("pic", s(st, "pic"))
                .fluentPut("cate", s(st, "cate_id"))
                .fluentPut("url", s(st, "url"))
                .fluentPut("tag", tags(st))
                .fluentPut("vip", st.getIntValue("vip"))
                .fluentPut("sub_num", subNum(db, st))
                .fluentPut("juli", ShellApi.distance(q, st))
                .fluentPut("is_chain", st.getIntValue("is_chain"))
                .fluentPut("prize", s(st, "prize_title").isEmpty() ? 0 : 1)
                .fluentPut("prize_title", s(st, "prize_title"));
    }

    /** A store as the no-result recommendation (SearchResultRecommendAdapter276) reads it. */
    private static JSONObject recommendRow(Req q, Db db, JSONObject st) {
        JSONObject row = storeRow(q, db, st);
        List<JSONObject> acts = storeActs(db, st);
        row.put("ticket", acts.isEmpty() ? (Object) false : new JSONObject(true)
                .fluentPut("name", s(acts.get(0), "title")).fluentPut("price", price(acts.get(0))));
        row.put("recent", s(st, "recent"));
        row.put("diary", false);
        return row;
    }

    // ---- venue lists: AmusementParkActivity, StoreListActivity ----

    /**
     * amusement_park.php / amusement_park_search.php?cate&keyword&city_id&lat&lon&limit&page → {ret, data:[stores
     * of that category, nearest first, as HomeListAdapterV4's store rows]}.
     */
    static Object amusementPark(Req q, Db db) {
        String c = q.str("cate", "3");
        String key = q.path.endsWith("_search.php") ? q.str("keyword").trim() : "";
        List<JSONObject> stores = db.where("stores", st -> Db.forCity(st, q.cityId()) && c.equals(s(st, "cate_id"))
                && s(st, "name").contains(key));
        stores.sort(byDistance(q));
        JSONArray out = new JSONArray();
        for (JSONObject st : Out.page(stores, q.integer("page", 1), Math.max(1, q.integer("limit", 10)))) {
            JSONArray tickets = new JSONArray();
            for (JSONObject a : storeActs(db, st)) {
                tickets.add(new JSONObject(true).fluentPut("name", s(a, "title")).fluentPut("money", "￥" + price(a)));
            }
            JSONObject mall = db.byId("malls", ShellApi.ref(st, "mall_id"));
            out.add(new JSONObject(true)
                    .fluentPut("id", s(st, "id"))
                    .fluentPut("title", s(st, "name"))
                    .fluentPut("pic", s(st, "pic"))
                    .fluentPut("cate", s(st, "cate_id"))
                    .fluentPut("lon", s(st, "lng"))
                    .fluentPut("lat", s(st, "lat"))
                    .fluentPut("mall", s(mall, "name"))
                    .fluentPut("tag", tags(st))
                    .fluentPut("score", s(st, "score"))
                    .fluentPut("reply_num", s(st, "reply_num"))
                    .fluentPut("recent", s(st, "recent"))
                    .fluentPut("type", 0)
                    .fluentPut("ticket", tickets));
        }
        return Out.ok(out);
    }

    /**
     * carnie_store_main.php?page&city_id&lat&lon (cate: 3 when not given) → {ret, data:[one card a store: its
     * first live activity], banner, cates, share_coupon, recom_act (time-limited activities with over_dated)}.
     */
    static Object carnieMain(Req q, Db db) {
        String c = q.str("cate", "3");
        List<JSONObject> stores = db.where("stores", st -> Db.forCity(st, q.cityId()) && c.equals(s(st, "cate_id")));
        stores.sort(byDistance(q));
        JSONArray data = new JSONArray();
        for (JSONObject st : Out.page(stores, q.integer("page", 1), 10)) {
            List<JSONObject> acts = storeActs(db, st);
            JSONObject a = acts.isEmpty() ? null : acts.get(0);
            data.add(new JSONObject(true)
                    .fluentPut("id", s(st, "id"))
                    .fluentPut("store_id", st.getIntValue("id"))
                    .fluentPut("store_nm", s(st, "name"))
                    .fluentPut("juli", ShellApi.distance(q, st))
                    .fluentPut("name", a == null ? "" : s(a, "title"))
                    .fluentPut("a_name", a == null ? "" : s(a, "subtitle"))
                    .fluentPut("real_price", a == null ? "0" : price(a))
                    .fluentPut("use_num", a == null ? "" : "已售" + ShellApi.sold(db, a))
                    .fluentPut("score", s(st, "score"))
                    .fluentPut("pic", s(st, "pic"))
                    .fluentPut("atlas", st.getJSONArray("atlas") == null ? new JSONArray() : st.getJSONArray("atlas")));
        }
        JSONObject out = Out.ok(data);
        out.put("banner", banners(db, "carnie", q.cityId()));
        JSONArray cates = new JSONArray();
        for (JSONObject sc : db.where("store_cates", x -> "carnie".equals(s(x, "page")) && Db.forCity(x, q.cityId()))) {
            cates.add(Out.pick(sc, "title", "icon", "url"));
        }
        out.put("cates", cates);
        out.put("share_coupon", new JSONObject(true).fluentPut("is_show", 0));
        JSONArray recom = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JSONObject st : stores) {
            for (JSONObject a : storeActs(db, st)) {
                if (a.getIntValue("limit_time") == 1) {
                    recom.add(new JSONObject(true)
                            .fluentPut("id", s(a, "id"))
                            .fluentPut("pic", s(a, "pic"))
                            .fluentPut("juli", ShellApi.distance(q, st))
                            .fluentPut("name", s(a, "title"))
                            .fluentPut("real_price", price(a))
                            .fluentPut("use_coupon", "")
                            .fluentPut("over_dated", f.format(new Date(a.getLongValue("end_time") * 1000))));
                }
            }
        }
        out.put("recom_act", recom);
        return out;
    }

    // ---- shows: PerformanceActivity ----

    /**
     * performance_v42.php?cate&city_id&lat&lon&user_id&limit&page → {ret, lists, service, coupon_remind}. The
     * city's shows (activities of the category with a show_date), by date; on each date the shows within
     * settings.performance.nearby_km (5) of the user come first as one {nearby 1, data:[...]} block; ended
     * shows (is_over 1) last. coupon_remind shows when the user has unused coupons.
     */
    static Object performances(Req q, Db db) {
        String c = q.str("cate", "1");
        JSONObject conf = db.settings().getJSONObject("performance");
        double nearKm = conf == null || !conf.containsKey("nearby_km") ? 5 : conf.getDoubleValue("nearby_km");
        long now = db.now();
        List<JSONObject> shows = db.where("activities", a -> c.equals(s(a, "cate_id")) && Db.forCity(a, q.cityId())
                && !s(a, "show_date").isEmpty() && (a.getLongValue("start_time") == 0 || a.getLongValue("start_time") <= now));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject a : shows) {
            JSONObject st = db.byId("stores", ShellApi.ref(a, "store_id"));
            long end = a.getLongValue("end_time");
            double km = km(q, st);
            boolean over = end != 0 && end <= now;
            items.add(new JSONObject(true)
                    .fluentPut("act_id", s(a, "id"))
                    .fluentPut("name", s(a, "title"))
                    .fluentPut("pic", s(a, "pic"))
                    .fluentPut("date_str", s(a, "show_date"))
                    .fluentPut("road", s(st, "address"))
                    .fluentPut("lat", s(st, "lat"))
                    .fluentPut("lon", s(st, "lng"))
                    .fluentPut("real_price", price(a))
                    .fluentPut("use_num", ShellApi.sold(db, a))
                    .fluentPut("tag", tags(a))
                    .fluentPut("is_hot", a.getIntValue("is_hot"))
                    .fluentPut("is_over", over ? 1 : 0)
                    .fluentPut("nearby", !over && km <= nearKm ? 1 : 0));
        }
        items.sort(Comparator.<JSONObject>comparingInt(o -> o.getIntValue("is_over"))
                .thenComparing(o -> o.getString("date_str"))
                .thenComparingInt(o -> -o.getIntValue("nearby")));
        JSONArray lists = new JSONArray();
        JSONObject block = null;
        for (JSONObject it : Out.page(items, q.integer("page", 1), Math.max(1, q.integer("limit", 10)))) {
            if (it.getIntValue("nearby") == 1) {
                JSONArray data = block == null ? null : block.getJSONArray("data");
                if (data == null || !it.getString("date_str").equals(data.getJSONObject(0).getString("date_str"))) {
                    block = new JSONObject(true).fluentPut("nearby", 1).fluentPut("data", new JSONArray());
                    lists.add(block);
                }
                block.getJSONArray("data").add(it);
            } else {
                block = null;
                lists.add(it);
            }
        }
        String uid = q.userId();
        int coupons = db.count("coupons", x -> uid.equals(s(x, "user_id")) && x.getIntValue("state") == 0
                && (x.getLongValue("end_time") == 0 || now < x.getLongValue("end_time")));
        return Out.ok().fluentPut("lists", lists)
                .fluentPut("service", conf == null ? "" : s(conf, "service"))
                .fluentPut("coupon_remind", new JSONObject(true).fluentPut("is_show", coupons > 0 ? 1 : 0)
                        .fluentPut("remark", "你有" + coupons + "张优惠券可用"));
    }

    // ---- a mall: MallDetailActivity ----

    /** shopping_mall_v2.php?mall_id&limit&page → {ret, mall:{name, cate}, data:[its stores as StoreAdapter rows]}, ret 0 for no such mall. */
    static Object mall(Req q, Db db) {
        JSONObject m = db.byId("malls", q.str("mall_id"));
        if (m == null) {
            return Out.fail("商场不存在");
        }
        JSONArray data = new JSONArray();
        for (JSONObject st : Out.page(mallStores(db, m), q.integer("page", 1), Math.max(1, q.integer("limit", 10)))) {
            JSONArray tickets = new JSONArray();
            for (JSONObject a : storeActs(db, st)) {
                tickets.add(new JSONObject(true).fluentPut("name", s(a, "title")).fluentPut("money", "￥" + price(a)));
            }
            data.add(new JSONObject(true)
                    .fluentPut("id", s(st, "id"))
                    .fluentPut("title", s(st, "name"))
                    .fluentPut("pic", s(st, "pic"))
                    .fluentPut("cate", s(st, "cate_id"))
                    .fluentPut("score", s(st, "score").isEmpty() ? "0" : s(st, "score"))
                    .fluentPut("reply_num", s(st, "reply_num"))
                    .fluentPut("lon", s(st, "lng"))
                    .fluentPut("lat", s(st, "lat"))
                    .fluentPut("tag", tags(st))
                    .fluentPut("mall", s(m, "name"))
                    .fluentPut("type", 0)
                    .fluentPut("recent", s(st, "recent"))
                    .fluentPut("ticket", tickets));
        }
        return Out.ok(data).fluentPut("mall", Out.pick(m, "id", "name", "cate"));
    }

    // ---- institutions: TenantHomeActivity, TenantStoreActivity ----

    /** store_v48.php?city_id → {ret, banner, cates (the big categories), child_cates, free_act, try_url}. */
    static Object tenantHome(Req q, Db db) {
        JSONArray cates = new JSONArray();
        JSONArray children = new JSONArray();
        for (JSONObject tc : db.where("tenant_cates", x -> Db.forCity(x, q.cityId()))) {
            JSONObject row = Out.pick(tc, "name", "icon", "cate2", "cate3", "url");
            (tc.getIntValue("big") == 1 ? cates : children).add(row);
        }
        return Out.ok().fluentPut("banner", banners(db, "tenant", q.cityId()))
                .fluentPut("cates", cates)
                .fluentPut("child_cates", children)
                .fluentPut("free_act", new JSONObject(true).fluentPut("is_show", 0))
                .fluentPut("try_url", "");
    }

    /** get_tutors.php?cate&cate2&cate3&city_id → {ret, data:{is_show, title, desc, remark, url, teacher:[...]}}: teachers of the matching institutions. */
    static Object tutors(Req q, Db db) {
        JSONArray list = new JSONArray();
        for (JSONObject t : db.all("teachers")) {
            JSONObject st = db.byId("stores", ShellApi.ref(t, "store_id"));
            if (st != null && tenantMatch(q, st)) {
                list.add(Out.pick(t, "id", "name", "avatar", "subhead", "url"));
            }
        }
        JSONObject conf = db.settings().getJSONObject("tutors");
        JSONObject data = new JSONObject(true).fluentPut("is_show", list.isEmpty() ? 0 : 1)
                .fluentPut("title", s(conf, "title"))
                .fluentPut("desc", s(conf, "desc"))
                .fluentPut("remark", s(conf, "remark"))
                .fluentPut("url", s(conf, "url"))
                .fluentPut("teacher", list);
        return Out.ok(data);
    }

    /** store_list_v47.php?cate&cate2&cate3&mall_id&city_id&lat&lon&limit&page → {ret, data:[institutions, nearest first]}. */
    static Object tenantStores(Req q, Db db) {
        List<JSONObject> stores = db.where("stores", st -> tenantMatch(q, st)
                && (q.integer("mall_id", 0) == 0 || q.str("mall_id").equals(s(st, "mall_id"))));
        stores.sort(byDistance(q));
        JSONArray data = new JSONArray();
        for (JSONObject st : Out.page(stores, q.integer("page", 1), Math.max(1, q.integer("limit", 5)))) {
            data.add(new JSONObject(true)
                    .fluentPut("id", s(st, "id"))
                    .fluentPut("title", s(st, "name"))
                    .fluentPut("pic", s(st, "pic"))
                    .fluentPut("show_level", st.getIntValue("level") > 0 ? 1 : 0)
                    .fluentPut("level", st.getIntValue("level"))
                    .fluentPut("recent", s(st, "recent"))
                    .fluentPut("vip", st.getIntValue("vip"))
                    .fluentPut("tag", tags(st))
                    .fluentPut("lon", s(st, "lng"))
                    .fluentPut("lat", s(st, "lat"))
                    .fluentPut("prize", s(st, "prize_title").isEmpty() ? 0 : 1)
                    .fluentPut("prize_title", s(st, "prize_title")));
        }
        return Out.ok(data);
    }

    private static boolean tenantMatch(Req q, JSONObject st) {
        return Db.forCity(st, q.cityId()) && q.str("cate", "7").equals(s(st, "cate_id"))
                && (q.integer("cate2", 0) == 0 || q.str("cate2").equals(s(st, "cate2")))
                && (q.integer("cate3", 0) == 0 || q.str("cate3").equals(s(st, "cate3")));
    }

    // ---- store picker: StoreSearchList ----

    /**
     * store_filter_v38.php?act_id&cate&keyword&city_id → {ret, data:[{id, name, pic, area, lon, lat}]}: the
     * stores of the activity (else of the city), of the category, whose name holds the keyword.
     */
    static Object storeFilter(Req q, Db db) {
        JSONObject act = db.byId("activities", q.str("act_id"));
        String c = q.str("cate", "0");
        String key = q.str("keyword").trim();
        JSONArray data = new JSONArray();
        for (JSONObject st : db.all("stores")) {
            boolean ofAct = act != null ? s(act, "store_id").equals(s(st, "id")) : Db.forCity(st, q.cityId());
            if (ofAct && ("0".equals(c) || c.isEmpty() || c.equals(s(st, "cate_id"))) && s(st, "name").contains(key)) {
                data.add(new JSONObject(true)
                        .fluentPut("id", st.getIntValue("id"))
                        .fluentPut("name", s(st, "name"))
                        .fluentPut("pic", s(st, "pic"))
                        .fluentPut("area", s(st, "area"))
                        .fluentPut("lon", s(st, "lng"))
                        .fluentPut("lat", s(st, "lat")));
            }
        }
        return Out.ok(data);
    }

    // ---- helpers ----


    private static String cate(JSONObject w) {
        String c = s(w, "cate");
        return c.isEmpty() ? "0" : c;
    }

    /** The store's live activities. */
    private static List<JSONObject> storeActs(Db db, JSONObject st) {
        String id = s(st, "id");
        return db.where("activities", a -> id.equals(s(a, "store_id")) && db.live(a));
    }

    private static List<JSONObject> mallStores(Db db, JSONObject m) {
        String id = s(m, "id");
        return db.where("stores", st -> id.equals(s(st, "mall_id")));
    }

    /** The price as a plain number ("99"), "0" for free. */
    private static String price(JSONObject a) {
        String p = s(a, "price").replaceAll("[^0-9.]", "");
        return p.isEmpty() ? "0" : p;
    }

    /** Ends within three days. */
    private static boolean willOver(Db db, JSONObject a) {
        long end = a.getLongValue("end_time");
        return end != 0 && end - db.now() < 3 * 86400;
    }

    private static int storeSold(Db db, JSONObject st) {
        int n = 0;
        for (JSONObject a : storeActs(db, st)) {
            n += ShellApi.sold(db, a);
        }
        return n;
    }

    private static String subNum(Db db, JSONObject st) {
        int n = storeSold(db, st);
        return n == 0 ? "" : n + "人去过";
    }

    private static JSONArray tags(JSONObject o) {
        JSONArray t = o == null ? null : o.getJSONArray("tag");
        return t == null ? new JSONArray() : t;
    }

    private static JSONArray banners(Db db, String page, String city) {
        JSONArray out = new JSONArray();
        for (JSONObject b : db.where("banners", b -> page.equals(s(b, "page")) && Db.forCity(b, city) && db.live(b))) {
            out.add(Out.pick(b, "id", "type", "pic", "act_id", "store_id", "url"));
        }
        return out;
    }

    /** Kilometres from the request's lat/lon to the record, MAX_VALUE when either is unknown. */
    private static double km(Req q, JSONObject place) {
        String d = ShellApi.distance(q, place);
        if (d.isEmpty()) {
            return Double.MAX_VALUE;
        }
        return d.endsWith("km") ? Double.parseDouble(d.substring(0, d.length() - 2)) : Double.parseDouble(d.substring(0, d.length() - 1)) / 1000;
    }

    private static Comparator<JSONObject> byDistance(Req q) {
        return Comparator.comparingDouble(st -> km(q, st));
    }
}
