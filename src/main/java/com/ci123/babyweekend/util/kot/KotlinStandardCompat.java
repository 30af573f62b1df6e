/*
 * Lets Java call a Kotlin Function1 block on a receiver and get that receiver back. apply runs the
 * block at once, and the returned Applied only carries the receiver until build returns it.
 */
package com.ci123.babyweekend.util.kot;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin's scope function apply for Java callers: runs the block on the receiver and hands the
 * same receiver back through build(), e.g.
 * {@code KotlinStandardCompat.apply(msg, m -> { m.write(""); return null; }).build()}.
 */
public final class KotlinStandardCompat {

    private KotlinStandardCompat() {
    }

    public static <T> Applied<T> apply(T receiver, Function1<? super T, ?> block) {
        // A null block is skipped, so the receiver comes back untouched. The block's return value
        // is ignored.
        if (block != null) {
            block.invoke(receiver);
        }
        // A fresh Applied is made on every call and holds the receiver without copying it.
        return new Applied<>(receiver);
    }

    /**
     * The receiver after the block ran.
     */
    public static final class Applied<T> {

        private final T receiver;

        private Applied(T receiver) {
            this.receiver = receiver;
        }

        public T build() {
            return receiver;
        }
    }
}
