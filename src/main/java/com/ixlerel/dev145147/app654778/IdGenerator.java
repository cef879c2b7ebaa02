/*
 * One counter is shared by all callers; incrementAndGet gives concurrent calls different values,
 * starting at 1 and wrapping to negative ones after Integer.MAX_VALUE.
 */
package com.ixlerel.dev145147.app654778;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents: each call gives a new one, so PendingIntents that differ only in their extras
 * are not reused.
 */
public final class IdGenerator {
    private static final AtomicInteger LAST = new AtomicInteger();

    private IdGenerator() {
    }

    public static int next() {
        return LAST.incrementAndGet();
    }
}
