/*
 * Loads named sets of ad bitmaps for a listener. When every requested url is already in the
 * in-memory cache, the bitmaps are served synchronously; otherwise they are decoded from files on
 * a five-thread pool. The listener supplies a name-to-url map (onCache) for the cache lookup and a
 * name-to-condition map (onPrepare) for decoding, and gets a name-to-bitmap map back through
 * onFinished. The three map types are pooled per loader and cleared when recycled, so a map passed
 * to onFinished is valid only during that call. listenerTasks ties each listener to its pending
 * task so cancelDisplayAdView and release can stop delivery.
 */
package com.soldelia.management;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.core.adnsdk.BitmapUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdViewLoader {

    /**
     * Maps a caller-chosen name to the url used as the memory-cache key. As a non-static inner
     * class, each instance belongs to one loader and its pool.
     */
    public class AdViewCacheMap {
        private final HashMap<String, String> urls = new HashMap<>();

        AdViewCacheMap() {

        }

        public void init() {
            clear();
        }

        public void clear() {
            urls.clear();
        }

        public String get(String name) {
            return urls.get(name);
        }

        public String put(String name, String url) {
            return urls.put(name, url);
        }

        public String remove(String name) {
            return urls.remove(name);
        }

        public Set<String> keySet() {
            return urls.keySet();
        }
    }

    /**
     * Maps a name to its decode condition. clear recycles every condition into AdImageCondition's
     * pool, so conditions put here become owned by the map.
     */
    public class AdViewRequestMap {
        private final HashMap<String, AdImageCondition> conditions = new HashMap<>();

        AdViewRequestMap() {

        }

        public void init() {
            clear();
        }

        public void clear() {
            for (String name : conditions.keySet()) {
                AdImageCondition.recycleAdImageCondition(conditions.get(name));
            }
            conditions.clear();
        }

        public AdImageCondition get(String name) {
            return conditions.get(name);
        }

        public AdImageCondition put(String name, AdImageCondition condition) {
            return conditions.put(name, condition);
        }

        /**
         * Unlike clear, remove hands the condition back without recycling it, so the caller then
         * owns it.
         */
        public AdImageCondition remove(String name) {
            return conditions.remove(name);
        }

        public Set<String> keySet() {
            return conditions.keySet();
        }
    }

    /**
     * Maps a name to a decoded bitmap. clear only drops the references and does not recycle the
     * bitmaps, so they stay usable in the memory cache.
     */
    public class AdViewResponseMap {
        private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

        AdViewResponseMap() {

        }

        public void init() {
            clear();
        }

        public void clear() {
            bitmaps.clear();
        }

        public Bitmap get(String name) {
            return bitmaps.get(name);
        }

        public Bitmap put(String name, Bitmap bitmap) {
            return bitmaps.put(name, bitmap);
        }

        public Bitmap remove(String name) {
            return bitmaps.remove(name);
        }

        public Set<String> keySet() {
            return bitmaps.keySet();
        }

        /**
         * Copies every entry and overwrites any existing name. The task uses this to build a map
         * for the main thread that survives recycling of the original.
         */
        public void putAll(AdViewResponseMap responseMap) {
            for (String name : responseMap.keySet()) {
                bitmaps.put(name, responseMap.get(name));
            }
        }
    }

    /**
     * The task calls onCache first, then onPrepare with that same cache map, then onFinished with
     * the results, or with null on failure. displayAdView and loadAdView call onPrepare only when
     * the cache lookup misses.
     */
    public interface AdViewLoaderListener {
        void onFinished(AdViewResponseMap responseMap);
        @WorkerThread
        AdViewRequestMap onPrepare(AdViewCacheMap cacheData);
        @MainThread
        AdViewCacheMap onCache();
    }

    class AdViewLoaderTask implements Runnable {
        private final Context context;
        private final AdViewLoaderListener listener;
        /**
         * Set by cancel and read only in the runnable posted at the end of run. It suppresses
         * onFinished, but the decoding itself still runs to completion.
         */
        private boolean cancelled;

        public AdViewLoaderTask(Context context, AdViewLoaderListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @MainThread
        public void cancel() {
            cancelled = true;
        }

        /**
         * With a stored context, the runnable is posted to the main thread. Without one, it runs
         * at once on the worker thread that called dispatch.
         */
        private void dispatch(Context context, Runnable runnable) {
            if (null != this.context) {
                postToMainThread(this.context, runnable);
            } else {
                runDirectly(runnable);
            }
        }

        private void runDirectly(Runnable runnable) {
            runnable.run();
        }

        private void postToMainThread(Context context, final Runnable runnable) {
            if (null != runnable) {
                // Activities use runOnUiThread. Any other context posts through a Handler on its
                // main looper.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    });
                } else {
                    final Handler handler = new Handler(context.getMainLooper());
                    handler.post(runnable);
                }
            }
        }

        @Override
        public void run() {
            if (null != listener) {
                AdViewCacheMap cacheMap = null;
                AdViewRequestMap requestMap = null;
                AdViewResponseMap responseMap = null;

                // Any exception from onCache, onPrepare or decoding jumps to the catch block
                // below.
                try {
                    cacheMap = listener.onCache();
                    requestMap = listener.onPrepare(cacheMap);

                    responseMap = loadBitmaps(requestMap);
                    // A second pooled map is needed because the finally block recycles responseMap
                    // as soon as run returns, which can be before the posted runnable executes.
                    final AdViewResponseMap responseCopy = obtainResponseMap();
                    responseCopy.putAll(responseMap);

                    dispatch(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                listener.onFinished(responseCopy);
                            }
                            recycleResponseMap(responseCopy);
                            // The two-argument remove deletes the entry only if it still maps to
                            // this task, so a newer task registered for the same listener keeps
                            // its entry.
                            listenerTasks.remove(listener, AdViewLoaderTask.this);
                        }
                    });
                } catch (Exception ex) {
                    // The failure is logged with its stack trace, and the listener then gets
                    // onFinished(null) unless the task was cancelled.
                    final StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw));
                    Log.e("AdViewLoader", "AdViewLoadTask: error = " + sw.toString());

                    dispatch(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                listener.onFinished(null);
                            }
                            listenerTasks.remove(listener, AdViewLoaderTask.this);
                        }
                    });
                } finally {
                    // Runs on both paths. Each recycle ignores null, so maps that were never
                    // obtained because of an early exception are skipped.
                    recycleCacheMap(cacheMap);
                    recycleRequestMap(requestMap);
                    recycleResponseMap(responseMap);
                }
            }
        }
    }

    private final MemoryCache memoryCache = new MemoryCache();

    /**
     * Keyed by listener, so a second queued load for the same listener replaces the entry, and
     * cancel then reaches only the newest task.
     */
    private final ConcurrentHashMap<AdViewLoaderListener, AdViewLoaderTask> listenerTasks = new ConcurrentHashMap<>();

    private final Pools.SynchronizedPool<AdViewCacheMap> cacheMapPool = new Pools.SynchronizedPool<>(10);
    private final Pools.SynchronizedPool<AdViewRequestMap> requestMapPool = new Pools.SynchronizedPool<>(10);
    private final Pools.SynchronizedPool<AdViewResponseMap> responseMapPool = new Pools.SynchronizedPool<>(10);

    /**
     * Five worker threads run the load tasks. After release shuts it down, submit throws
     * RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Returns true only if every url in the map is in the memory cache. An empty map returns true.
     */
    public boolean findInCache(AdViewCacheMap cacheMap) {
        for (String name : cacheMap.keySet()) {
            String url = cacheMap.get(name);
            Bitmap bitmap = memoryCache.get(url);

            if (null == bitmap) {
                return false;
            }
        }

        return true;
    }

    /**
     * Missing urls are stored as null, so the result always contains every name in the cache map.
     */
    public AdViewResponseMap getCache(AdViewCacheMap cacheMap) {
        AdViewResponseMap responseMap = obtainResponseMap();

        for (String name : cacheMap.keySet()) {
            String url = cacheMap.get(name);
            Bitmap bitmap = memoryCache.get(url);

            responseMap.put(name, bitmap);
        }

        return responseMap;
    }

    /**
     * All-or-nothing lookup that stops at the first miss, returns its map to the pool and returns
     * null. For example, with {logo→a, banner→b} and only a cached, the result is null. An empty
     * cache map gives an empty, non-null result.
     */
    public AdViewResponseMap getCacheAtomically(AdViewCacheMap cacheMap) {
        AdViewResponseMap responseMap = obtainResponseMap();
        boolean successful = true;

        for (String name : cacheMap.keySet()) {
            String url = cacheMap.get(name);
            Bitmap bitmap = memoryCache.get(url);

            if (null != bitmap) {
                responseMap.put(name, bitmap);
            } else {
                successful = false;
                break;
            }
        }

        if (!successful) {
            recycleResponseMap(responseMap);
            responseMap = null;
        }

        return responseMap;
    }

    /**
     * Returns true when every bitmap was cached and onFinished has already run synchronously on
     * the calling thread. Returns false when a background load was queued or the listener is null.
     * A queued task calls onCache again on its worker thread.
     */
    public boolean displayAdView(final Context context, final AdViewLoaderListener listener) {
        if (null != listener) {
            AdViewCacheMap cacheMap = listener.onCache();

            AdViewResponseMap responseMap = getCacheAtomically(cacheMap);

            if (null != responseMap) {
                listener.onFinished(responseMap);

                recycleCacheMap(cacheMap);
                recycleResponseMap(responseMap);

                return true;
            } else {
                recycleCacheMap(cacheMap);

                AdViewLoaderTask task = new AdViewLoaderTask(context, listener);
                listenerTasks.put(listener, task);
                executor.submit(task);

                return false;
            }
        }

        return false;
    }

    public void cancelDisplayAdView(AdViewLoaderListener listener) {
        if (null != listener) {
            AdViewLoaderTask task = listenerTasks.get(listener);

            if (null != task) {
                task.cancel();
            }
        }
    }

    /**
     * Synchronous version that runs on the caller's thread. It uses the cache when everything
     * hits, otherwise it decodes every request. The result is copied into a plain HashMap that
     * stays valid after the pooled maps are recycled. Values can be null where decoding failed.
     * The method returns null only when the listener is null.
     */
    public HashMap<String, Bitmap> loadAdView(Context context, AdViewLoaderListener listener) {
        Bitmap bitmap = null;
        HashMap<String, Bitmap> result = null;

        if (null != listener) {
            AdViewCacheMap cacheMap = listener.onCache();

            AdViewResponseMap responseMap = getCacheAtomically(cacheMap);

            if (null == responseMap) {
                AdViewRequestMap requestMap = listener.onPrepare(cacheMap);

                responseMap = loadBitmaps(requestMap);

                recycleRequestMap(requestMap);
            }

            recycleCacheMap(cacheMap);

            result = new HashMap<>();

            for (String name : responseMap.keySet()) {
                bitmap = responseMap.get(name);
                result.put(name, bitmap);
            }

            recycleResponseMap(responseMap);
        }

        return result;
    }

    /**
     * A reused map is cleared here by init, and a recycled map was cleared on release, so the
     * returned map is always empty.
     */
    public AdViewCacheMap obtainCacheMap() {
        AdViewCacheMap cacheMap = cacheMapPool.acquire();

        if (null != cacheMap) {
            cacheMap.init();
        } else {
            cacheMap = new AdViewCacheMap();
        }

        return cacheMap;
    }

    public void recycleCacheMap(AdViewCacheMap cacheMap) {
        if (null != cacheMap) {
            cacheMap.clear();
            cacheMapPool.release(cacheMap);
        }
    }

    public AdViewRequestMap obtainRequestMap() {
        AdViewRequestMap requestMap = requestMapPool.acquire();

        if (null != requestMap) {
            requestMap.init();
        } else {
            requestMap = new AdViewRequestMap();
        }

        return requestMap;
    }

    /**
     * Clearing a request map also recycles every condition it holds.
     */
    public void recycleRequestMap(AdViewRequestMap requestMap) {
        if (null != requestMap) {
            requestMap.clear();
            requestMapPool.release(requestMap);
        }
    }

    public AdViewResponseMap obtainResponseMap() {
        AdViewResponseMap responseMap = responseMapPool.acquire();

        if (null != responseMap) {
            responseMap.init();
        } else {
            responseMap = new AdViewResponseMap();
        }

        return responseMap;
    }

    public void recycleResponseMap(AdViewResponseMap responseMap) {
        if (null != responseMap) {
            responseMap.clear();
            responseMapPool.release(responseMap);
        }
    }

    /**
     * For each name, checks the memory cache by url and, on a miss, decodes the file at that url
     * using the requested width and height. A name maps to null when decoding fails. requestMap
     * must be non-null, since keySet is called on it.
     */
    private AdViewResponseMap loadBitmaps(AdViewRequestMap requestMap) {
        Bitmap resultBitmap;
        AdViewResponseMap responseMap = obtainResponseMap();

        for (String name : requestMap.keySet()) {
            AdImageCondition condition = requestMap.get(name);

            // Try to get the bitmap from memory cache
            resultBitmap = memoryCache.get(condition.getUrl());

            // If not found in memory cache, decode the bitmap from the cache file
            if (null == resultBitmap) {
                resultBitmap = BitmapUtils.decodeBitmapFromFile(condition.getUrl()
                        , condition.getReqWidth(), condition.getReqHeight());

                if (null != resultBitmap) {
                    if (memoryCache.put(condition.getUrl(), resultBitmap)) {

                    } else {
                        // Memory cache full, discard the new decode bitmap
                        // and use the bitmap in the cache
                        resultBitmap.recycle();
                        // This may also be null if the cache holds nothing for the url, so the
                        // name then maps to null.
                        resultBitmap = memoryCache.get(condition.getUrl());
                    }
                }
            }

            responseMap.put(name, resultBitmap);
        }

        return responseMap;
    }

    public void clearCache() {
        memoryCache.clear();
    }

    /**
     * Clears the memory cache and marks every pending task cancelled, so none of them calls
     * onFinished. It then shuts down the executor, after which no new loads can be queued. Tasks
     * already running still finish decoding.
     */
    public void release() {
        clearCache();

        for (AdViewLoaderListener listener : listenerTasks.keySet()) {
            AdViewLoaderTask task = listenerTasks.get(listener);

            if (null != task) {
                task.cancel();
            }
        }
        listenerTasks.clear();

        executor.shutdown();
    }

    public int getCacheSize() {
        return memoryCache.getSize();
    }

}
