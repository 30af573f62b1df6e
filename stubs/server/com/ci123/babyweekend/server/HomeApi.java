package com.ci123.babyweekend.server;

/** P2 endpoints: the home feed (NewHomeFragmentV2), city choice, home categories, coupon/VIP/mall cells, profile tip. */
final class HomeApi {
    private HomeApi() {
    }

    static void register(Routes r) {
    }
}
