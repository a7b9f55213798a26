/*
 * Holds an image url and its requested width and height, with a shared pool sized 10 so callers
 * can reuse instances. obtainAdImageCondition reinitializes a pooled instance, or builds a new one
 * when the pool gives back null. recycleAdImageCondition returns the instance to the pool.
 */
package com.soldelia.management;

public class AdImageCondition {

    private static final Pools.SynchronizedPool<AdImageCondition> POOL = new Pools.SynchronizedPool<>(10);

    public static AdImageCondition obtainAdImageCondition(String url, int reqWidth, int reqHeight) {
        AdImageCondition condition = POOL.acquire();

        if (null != condition) {
            condition.init(url, reqWidth, reqHeight);
        } else {
            condition = new AdImageCondition(url, reqWidth, reqHeight);
        }

        return condition;
    }

    /**
     * A null condition is ignored. After recycling, callers must drop their reference, because a
     * later obtain may hand the same object out with new values.
     */
    public static void recycleAdImageCondition(AdImageCondition condition) {
        if (null != condition) {
            POOL.release(condition);
        }
    }

    private int reqWidth;
    private int reqHeight;
    private String url;

    public AdImageCondition(String url, int reqWidth, int reqHeight) {
        init(url, reqWidth, reqHeight);
    }

    public void init(String url, int reqWidth, int reqHeight) {
        this.url = url;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    public String getUrl() {
        return url;
    }

    public int getReqWidth() {
        return reqWidth;
    }

    public int getReqHeight() {
        return reqHeight;
    }
}
