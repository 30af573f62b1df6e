package com.ci123.babyweekend.server;

/** P5 endpoints: store and institution pages, bookings, galleries, reviews, error reports. */
final class StoreApi {
    private StoreApi() {
    }

    static void register(Routes r) {
    }
}
