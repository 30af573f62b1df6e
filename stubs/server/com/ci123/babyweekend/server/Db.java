package com.ci123.babyweekend.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stub server's data: the JSON data file, kept in memory. The file is one object whose array
 * members are collections of records ("users", "activities", "orders", ...), each record an object
 * with an "id"; "settings" holds single values. Handlers read and change it through these methods
 * (the server calls every handler under this object's lock, which these methods take too, so that a test
 * reading the data while the app's requests change it sees each change whole). Files (images) beside the data file,
 * in its folder "files", are served as /files/NAME; uploads are kept in memory and served the same way.
 */
public class Db {
    private final JSONObject root;
    private final Path dir;
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();

    public Db(Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        root = JSON.parseObject(text, Feature.OrderedField);
        Path parent = dataFile.toAbsolutePath().getParent();
        dir = parent.resolve("files");
    }

    /** The whole data (for tests that want to look at or prepare anything). */
    public JSONObject root() {
        return root;
    }

    /** The records of a collection, in file order; the list is live (an empty one is created). */
    public synchronized List<JSONObject> all(String coll) {
        JSONArray arr = root.getJSONArray(coll);
        if (arr == null) {
            arr = new JSONArray();
            root.put(coll, arr);
        }
        List<JSONObject> out = new ArrayList<>(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            out.add(arr.getJSONObject(i));
        }
        return out;
    }

    public synchronized List<JSONObject> where(String coll, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all(coll)) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    public synchronized JSONObject first(String coll, Predicate<JSONObject> test) {
        for (JSONObject o : all(coll)) {
            if (test.test(o)) {
                return o;
            }
        }
        return null;
    }

    public synchronized int count(String coll, Predicate<JSONObject> test) {
        return where(coll, test).size();
    }

    /** The record whose "id" equals id (compared as text), or null. */
    public synchronized JSONObject byId(String coll, Object id) {
        return by(coll, "id", id);
    }

    /** The first record whose field equals value (compared as text), or null. */
    public synchronized JSONObject by(String coll, String field, Object value) {
        if (value == null) {
            return null;
        }
        String v = String.valueOf(value);
        return first(coll, o -> v.equals(o.getString(field)));
    }

    /** Adds a record; one without an "id" gets the next number of the collection. */
    public synchronized JSONObject insert(String coll, JSONObject rec) {
        if (rec.get("id") == null) {
            rec.put("id", nextId(coll));
        }
        all(coll);
        root.getJSONArray(coll).add(rec);
        return rec;
    }

    public synchronized long nextId(String coll) {
        long max = 0;
        for (JSONObject o : all(coll)) {
            try {
                max = Math.max(max, Long.parseLong(o.getString("id")));
            } catch (NumberFormatException | NullPointerException e) {
                // ids that are not numbers take no part
            }
        }
        return max + 1;
    }

    public synchronized boolean delete(String coll, Object id) {
        JSONObject o = byId(coll, id);
        return o != null && root.getJSONArray(coll).removeIf(x -> x == o);
    }

    public synchronized int deleteWhere(String coll, Predicate<JSONObject> test) {
        List<JSONObject> gone = where(coll, test);
        root.getJSONArray(coll).removeIf(x -> gone.stream().anyMatch(g -> g == x));
        return gone.size();
    }

    /** "settings": single values (version, vip, urls, ...). */
    public synchronized JSONObject settings() {
        JSONObject s = root.getJSONObject("settings");
        if (s == null) {
            s = new JSONObject(true);
            root.put("settings", s);
        }
        return s;
    }

    /** The user with this id, or null for a guest ("", "0") or an unknown id. */
    public synchronized JSONObject user(String id) {
        if (id == null || id.isEmpty() || "0".equals(id)) {
            return null;
        }
        return byId("users", id);
    }

    /** Now, in seconds (the data's times are Unix seconds). */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Today as yyyy-MM-dd (sign-in dates). */
    public String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** True when the record is live now: its start_time/end_time (seconds; 0 or absent = open) hold now. */
    public boolean live(JSONObject o) {
        long now = now();
        long start = o.getLongValue("start_time");
        long end = o.getLongValue("end_time");
        return (start == 0 || start <= now) && (end == 0 || now < end);
    }

    /** True when the record is for every city (no city_id, "" or "0") or for this one. */
    public static boolean forCity(JSONObject o, String cityId) {
        String c = o.getString("city_id");
        return c == null || c.isEmpty() || "0".equals(c) || c.equals(cityId);
    }

    public Path filesDir() {
        return dir;
    }

    /** Keeps an uploaded file; returns its path on the server (/files/up/N_name). */
    public synchronized String storeUpload(String name, byte[] bytes) {
        String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "up/" + (uploads.size() + 1) + "_" + safe;
        uploads.put(key, bytes);
        return "/files/" + key;
    }

    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }
}
