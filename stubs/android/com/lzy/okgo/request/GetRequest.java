/* Stand-in for OkGo 2.x (com.lzy.okgo, not served by any registry): a GET request; the parameters are
   appended to the URL's query, URL-encoded in UTF-8, as OkGo 2.x does. */
package com.lzy.okgo.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        return builder.get().url(createUrlFromParams(url, urlParamsMap)).build();
    }

    static String createUrlFromParams(String url, Map<String, List<String>> params) {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
            if (!url.endsWith("?") && !url.endsWith("&")) {
                sb.append('&');
            }
        } else {
            sb.append('?');
        }
        try {
            boolean first = true;
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    if (!first) {
                        sb.append('&');
                    }
                    first = false;
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
