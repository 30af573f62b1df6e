package com.ci123.babyweekend.server;

/** P3 endpoints: search, venue and shop lists, shows, malls, institutions, store picker. */
final class SearchApi {
    private SearchApi() {
    }

    static void register(Routes r) {
    }
}
