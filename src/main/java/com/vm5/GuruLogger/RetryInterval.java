/*
 * Computes exponential back-off delays: base raised to one less than the retry count, capped at
 * maxDelayTime, switching to a fixed 60 once the count passes maxRetryIndex.
 */
package com.vm5.GuruLogger;

public class RetryInterval {
    private final int fallbackInterval = 60;
    private final int defaultRetryBase = 2;

    private int maxDelayTime = 60;
    private int retryBase = defaultRetryBase;

    private int maxRetryIndex;

    public RetryInterval() {
        recalculateLimit();
    }

    public RetryInterval(int maxDelayTime, int retryBase) {
        this.maxDelayTime = maxDelayTime;
        this.retryBase = retryBase;
        recalculateLimit();
    }

    public void setMaxDelayTime(int maxDelayTime) {
        this.maxDelayTime = maxDelayTime;
        recalculateLimit();
    }

    public void setRetryBase(int retryBase) {
        this.retryBase = retryBase;
        recalculateLimit();
    }

    private void recalculateLimit() {
        // With the defaults, log 60 / log 2 + 1 is about 6.9, which truncates to 6.
        maxRetryIndex = (int)(Math.log(maxDelayTime)/Math.log(retryBase)+1);
    }

    public int getNextInterval(int retryCount) {
        // A count of 0 or less gives base^0 = 1.
        return retryCount <= maxRetryIndex ? Math.min((int) (Math.pow(retryBase, Math.max(retryCount - 1, 0)) + 0.5), maxDelayTime) : fallbackInterval;
    }
}
