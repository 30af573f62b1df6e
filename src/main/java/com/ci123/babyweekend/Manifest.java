/*
 * Holds the fully qualified names of the app's custom push-messaging permissions as string
 * constants for code to reference.
 */
package com.ci123.babyweekend;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.ci123.babyweekend.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.ci123.babyweekend.push.permission.MESSAGE";
        public static final String C2D_MESSAGE = "com.ci123.babyweekend.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
