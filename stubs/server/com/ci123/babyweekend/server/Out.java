package com.ci123.babyweekend.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * What handlers return: JSON in the app's {ret, msg, data} shape (ret 1 = success), a page, or raw
 * bytes; plus paging and copying helpers.
 */
public final class Out {
    private Out() {
    }

    /** A raw answer (status, content type, body). */
    public static class Raw {
        public final int status;
        public final String type;
        public final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** {ret, msg}; put the rest with fluentPut. */
    public static JSONObject ret(int ret, String msg) {
        return new JSONObject(true).fluentPut("ret", ret).fluentPut("msg", msg);
    }

    /** {ret: 1, msg: "ok", data}. */
    public static JSONObject ok(Object data) {
        return ret(1, "ok").fluentPut("data", data);
    }

    public static JSONObject ok() {
        return ret(1, "ok");
    }

    /** {ret: 0, msg}. */
    public static JSONObject fail(String msg) {
        return ret(0, msg);
    }

    /** Page number page (1-based) of size items. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= list.size()) {
            return list.subList(0, 0);
        }
        return list.subList(from, Math.min(list.size(), from + size));
    }

    public static JSONArray array(Collection<?> items) {
        JSONArray a = new JSONArray();
        a.addAll(items);
        return a;
    }

    /** A new object with the named fields of src (those present). */
    public static JSONObject pick(JSONObject src, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) {
            if (src != null && src.containsKey(f)) {
                o.put(f, src.get(f));
            }
        }
        return o;
    }

    /** A plain HTML page: the title, the request's host and path, its parameters and uploaded files. */
    public static Raw page(String title, Req q) {
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(title)).append("</title></head>\n<body>\n<h1>").append(esc(title)).append("</h1>\n<p>")
                .append(esc(q.host + q.path)).append("</p>\n<ul>\n");
        for (Map.Entry<String, String> e : q.params().entrySet()) {
            b.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>\n");
        }
        for (Req.Part f : q.files()) {
            b.append("<li>").append(esc(f.name)).append(" = file ").append(esc(f.filename)).append(" (")
                    .append(f.bytes.length).append(" bytes)</li>\n");
        }
        b.append("</ul>\n</body></html>\n");
        return new Raw(200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
