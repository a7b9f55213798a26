/*
 * Counters wrap modulo 2^32 by keeping only the low 32 bits of each result.
 */
package org.jivesoftware.smack.tcp.sm;

import java.math.BigInteger;

public class SMUtils {
    private static long MASK_32_BITS = BigInteger.ONE.shiftLeft(32).subtract(BigInteger.ONE).longValue();

    public static long incrementHeight(long height) {
        return MASK_32_BITS & (height + 1);
    }

    public static long calculateDelta(long h, long oldH) {
        // Example: h=1, oldH=4294967295 gives 2.
        return MASK_32_BITS & (h - oldH);
    }
}
