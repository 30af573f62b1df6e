/* Stand-in for OkGo 2.x (com.lzy.okgo, not served by any registry): a POST request; the parameters are
   sent as a form body (application/x-www-form-urlencoded), as OkGo 2.x does without files. */
package com.lzy.okgo.request;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                form.add(entry.getKey(), value);
            }
        }
        return builder.post(form.build()).url(url).build();
    }
}
