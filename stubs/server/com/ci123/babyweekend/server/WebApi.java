package com.ci123.babyweekend.server;

/** P10 endpoints: pages and bridge calls of the web container, sign-in and fishball rewards. */
final class WebApi {
    private WebApi() {
    }

    static void register(Routes r) {
    }
}
