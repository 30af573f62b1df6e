package com.ci123.babyweekend.server;

/** P7 endpoints: my orders, order detail, tickets, check-in, refunds, snapshots, money share, evaluation. */
final class OrdersApi {
    private OrdersApi() {
    }

    static void register(Routes r) {
    }
}
