package com.ci123.babyweekend.server;

import java.util.HashMap;
import java.util.Map;

/**
 * The one table of endpoints: path (any host, http or https) → handler method. A handler returns a
 * fastjson JSONObject/JSONArray (sent as JSON), an Out.Raw, or null (404). Each area adds its lines
 * here and its handler methods in its own class. A .php/.html path that is not in the table gets a
 * plain HTML page (web pages the app opens).
 */
public final class Routes {

    /** One endpoint: computes the answer from the request and the data. */
    public interface Handler {
        Object handle(Req q, Db db) throws Exception;
    }

    private final Map<String, Handler> table = new HashMap<>();

    public void on(String path, Handler h) {
        table.put(path, h);
    }

    public Handler find(String path) {
        return table.get(path);
    }

    public boolean has(String path) {
        return table.containsKey(path);
    }

    static Routes table() {
        Routes r = new Routes();
        // start-up (splash ads), home shell (notices, pop-ups, version, message counts), user centre
        r.on("/ios/weekend/adv_get_v32.php", ShellApi::advGet);
        r.on("/ios/weekend/app_notify.php", ShellApi::appNotify);
        r.on("/ios/weekend/app_notify_update.php", ShellApi::appNotifyUpdate);
        r.on("/ios/weekend/act_share_v39.php", ShellApi::actShare);
        r.on("/weekend/cashier/stat_point.php", ShellApi::statPoint);
        r.on("/ios/weekend/current_version.php", ShellApi::currentVersion);
        r.on("/ios/weekend/message_num_v41.php", ShellApi::messageNum);
        r.on("/ios/weekend/user_centre_v50.php", ShellApi::userCentre);
        HomeApi.register(r);
        SearchApi.register(r);
        DetailApi.register(r);
        StoreApi.register(r);
        CheckoutApi.register(r);
        OrdersApi.register(r);
        CommunityApi.register(r);
        AccountApi.register(r);
        WebApi.register(r);
        return r;
    }
}
