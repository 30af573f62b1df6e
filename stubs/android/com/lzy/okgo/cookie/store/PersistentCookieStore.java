/* Stand-in for OkGo 2.x (com.lzy.okgo, not served by any registry): a cookie store for OkGo's HTTP
   client that keeps the cookies servers set, sends each back to the URLs it matches, drops expired
   ones, and persists them in SharedPreferences ("okgo_cookie") so they outlive the process, as OkGo's
   own PersistentCookieStore does. Build it after OkGo.init. */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {

    private static final String COOKIE_PREFS = "okgo_cookie";
    private static final String HOST_PREFIX = "cookie_";

    private final SharedPreferences prefs;
    /** host that set the cookies -> (name@domain path -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();

    public PersistentCookieStore() {
        prefs = OkGo.getContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof Set)) {
                continue;
            }
            String host = entry.getKey().substring(HOST_PREFIX.length());
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            for (Object value : (Set<?>) entry.getValue()) {
                Cookie cookie = decode(host, String.valueOf(value));
                if (cookie != null && cookie.expiresAt() > now) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            cookies.put(host, hostCookies);
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        String host = url.host();
        Map<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(host, hostCookies);
        }
        long now = System.currentTimeMillis();
        for (Cookie cookie : list) {
            if (cookie.expiresAt() <= now) {
                hostCookies.remove(key(cookie));
            } else {
                hostCookies.put(key(cookie), cookie);
            }
        }
        persist(host, hostCookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Map<String, Cookie>> entry : cookies.entrySet()) {
            boolean changed = false;
            Iterator<Cookie> it = entry.getValue().values().iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() <= now) {
                    it.remove();
                    changed = true;
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            if (changed) {
                persist(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    private void persist(String host, Map<String, Cookie> hostCookies) {
        Set<String> values = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            values.add(cookie.toString());
        }
        if (values.isEmpty()) {
            prefs.edit().remove(HOST_PREFIX + host).apply();
        } else {
            prefs.edit().putStringSet(HOST_PREFIX + host, values).apply();
        }
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    /** Reads back a cookie stored in its Set-Cookie form; a host-only one belongs to the host that set it. */
    private static Cookie decode(String host, String setCookie) {
        try {
            return Cookie.parse(new HttpUrl.Builder().scheme("http").host(host).build(), setCookie);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
