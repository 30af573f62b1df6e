package com.ci123.babyweekend.server;

/** P8 endpoints: the community feed, posts, replies, uploads, timelines, community messages. */
final class CommunityApi {
    private CommunityApi() {
    }

    static void register(Routes r) {
    }
}
