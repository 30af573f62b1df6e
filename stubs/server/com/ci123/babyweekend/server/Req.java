/*
 * Builds one request view from an HttpExchange, reading the whole body once in the constructor.
 * The Content-Type picks the body parser. A multipart body is cut at its boundary; parts with a
 * filename go to files(), and other named parts become parameters. A body whose type mentions
 * json, or that starts with "{" without an urlencoded type, is parsed as a JSON object, and its
 * non-null values are stringified into params. If that parse fails, or neither case applies, the
 * body is read as urlencoded pairs. The query string is parsed last, so its keys overwrite body
 * keys. The typed getters give the default when a key is missing or does not parse.
 */
package com.ci123.babyweekend.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the handlers see it: the path, and the parameters of the query, of a form body
 * (urlencoded or multipart; a multipart file part goes to files()) and of a JSON object body, all in
 * one map (the query wins on a clash). Getters give "" / the default for a missing parameter.
 */
public class Req {
    public final String method;
    public final String path;
    public final String host;
    public final boolean https;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Part> files = new ArrayList<>();
    private final HttpExchange exchange;
    private JSONObject json;

    /** A file part of a multipart body. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    Req(HttpExchange ex, boolean https) throws IOException {
        this.exchange = ex;
        this.https = https;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath());
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "localhost" : h;
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            parseMultipart(body, boundary(type));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (lower.contains("json") || (text.startsWith("{") && !lower.contains("urlencoded"))) {
                try {
                    json = JSON.parseObject(text);
                    for (Map.Entry<String, Object> e : json.entrySet()) {
                        if (e.getValue() != null) {
                            params.put(e.getKey(), String.valueOf(e.getValue()));
                        }
                    }
                } catch (RuntimeException e) {
                    parseForm(text);
                }
            } else {
                parseForm(text);
            }
        }
        parseForm(ex.getRequestURI().getRawQuery());
    }

    public String str(String key) {
        return str(key, "");
    }

    public String str(String key, String def) {
        String v = params.get(key);
        return v == null ? def : v;
    }

    public boolean has(String key) {
        String v = params.get(key);
        return v != null && !v.isEmpty();
    }

    public int integer(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public long lng(String key, long def) {
        try {
            return Long.parseLong(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public double dbl(String key, double def) {
        try {
            return Double.parseDouble(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The caller's user: the user_id parameter ("0" for none: a guest). */
    public String userId() {
        String u = str("user_id").trim();
        return u.isEmpty() ? "0" : u;
    }

    /** The city the app asks for (city_id, else city). */
    public String cityId() {
        return has("city_id") ? str("city_id") : str("city");
    }

    public Map<String, String> params() {
        return params;
    }

    public List<Part> files() {
        return files;
    }

    /** The body when it was a JSON object, else null. */
    public JSONObject json() {
        return json;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** scheme://host[:port] of this request, for absolute URLs in answers. */
    public String baseUrl() {
        return (https ? "https://" : "http://") + host;
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundary(String type) {
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            part(body, start, end);
            pos = next;
        }
    }

    private void part(byte[] body, int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headEnd = indexOf(body, sep, start);
        int dataStart;
        if (headEnd < 0 || headEnd > end) {
            headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                return;
            }
            dataStart = headEnd + 2;
        } else {
            dataStart = headEnd + 4;
        }
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String contentType = "application/octet-stream";
        for (String line : head.split("\r?\n")) {
            String l = line.toLowerCase(Locale.ROOT);
            if (l.startsWith("content-disposition:")) {
                name = attr(line, "name");
                filename = attr(line, "filename");
            } else if (l.startsWith("content-type:")) {
                contentType = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null) {
            files.add(new Part(name, filename, contentType, data));
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
