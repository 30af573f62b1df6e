package com.ci123.babyweekend.server;

/** P4 endpoints: an activity's detail, its coupons, tickets, stores, comments, questions and answers. */
final class DetailApi {
    private DetailApi() {
    }

    static void register(Routes r) {
    }
}
