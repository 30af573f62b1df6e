package com.ci123.babyweekend.server;

/** P6 endpoints: the order form, travellers, addresses, coupons, payment. */
final class CheckoutApi {
    private CheckoutApi() {
    }

    static void register(Routes r) {
    }
}
