package com.soldelia.management;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import com.core.adnsdk.VersionUtils;

/**
 * A MemoryCache is used to store decoded images in the memory, minimizing the need for re-decoding 
 * encoded image data.  Holds up to the number of kilobytes specified.
 */
public class MemoryCache {

	private LruCache<String, Bitmap> cache;
	private int maxSize;
	
	/**
	 * Constructs a new MemoryCache with a default maximum size of 20mb.
	 */
	public MemoryCache() {
		// 20 * 1024 kilobytes is 20480 KB, the 20mb the javadoc promises.
		this(20 * 1024);
	}
	
	/**
	 * Constructs a new MemoryCache with the specified maximum size.
	 * 
	 * @param maxSize the maximum size (in kilobytes) of the MemoryCache
	 */
	public MemoryCache(int maxSize) {
		init(maxSize);
	}
	
	/**
	 * Constructs a new MemoryCache with a maximum size set to the specified percentage of the 
	 * application's memory, from 0.01 (inclusive) to 0.8 (inclusive).
	 * 
	 * @param percent the percent of the application's memory to use for the MemoryCache's maximum 
	 * size, from 0.01 (inclusive) to 0.8 (inclusive) 
	 */
	public MemoryCache(float percent) {
		if (percent < 0.01f || percent > 0.8f) {
			throw new IllegalArgumentException("percent must be between 0.01 and 0.8 (inclusive)");
		}
		long maxMemory = Runtime.getRuntime().maxMemory();
		// Bytes are turned into kilobytes to match sizeOf; e.g. a 64 MB heap at 0.25 gives 16384
		// KB.
		init(Math.round(maxMemory * percent / 1024.0f));
	}
	
	/**
	 * Initializes the MemoryCache with the new maximum size.
	 * 
	 * @param maxSize the maximum size (in kilobytes) of the MemoryCache
	 */
	public void init(int maxSize) {
		this.maxSize = maxSize;
		// The LruCache limit and every entry size are counted in kilobytes, so evictions keep the
		// total under maxSize KB.
		cache = new LruCache<String, Bitmap>(this.maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeInKb(key, value);
			}
			protected int sizeInKb(String key, Bitmap value) {
				int sizeKb = getBitmapSize(value) / 1024;
				// A bitmap under 1024 bytes would round down to 0 KB; counting it as 1 keeps every
				// entry weighing something against the limit.
				if (sizeKb == 0) {
					sizeKb = 1;
				}
				return sizeKb;
			}
		};
	}
	
	/**
	 * Retrieves the cached Bitmap for the specified key.
	 * 
	 * @param key the key the Bitmap is cached under
	 * @return the Bitmap stored for the specified key, null if not cached
	 */
	public Bitmap get(String key) {
		// A miss returns null either way; a hit looks the key up twice.
		return cache.get(key) != null ? cache.get(key) : null;
	}
	
	/**
	 * Stores a new Bitmap under the specified key within the MemoryCache.
	 * 
	 * @param key the key for the Bitmap to be cached under
	 * @param bitmap the Bitmap to be cached
	 * @return true if the Bitmap was stored under the new key, false if the key is already in use
	 */
	public boolean put(String key, Bitmap bitmap) {
		// The check and the insert happen under one lock on the cache, so two callers with the
		// same key cannot both succeed.
		synchronized (cache) {
			// Ensure the key doesn't already exist so it can't be duplicated
			if (cache.get(key) != null) {
				return false;
			} else {
				cache.put(key, bitmap);
				return true;
			}
		}
	}
	
	/**
	 * Removes all entries from the cache.
	 */
	public void clear() {
		// Calling init again replaces the whole cache, so earlier entries are dropped then too.
		cache.evictAll();
	}
	
	/**
	 * Gets the current size of the MemoryCache.
	 * 
	 * @return the current size of the MemoryCache, in kilobytes
	 */
	public int getSize() {
		return cache.size();
	}
	
	/**
	 * Gets a bitmap's size in bytes. In Kitkat (19) and above, bitmaps can be reused to save memory, 
	 * so getAllocationByteCount() is used to return the total amount of memory which can be used by 
	 * the Bitmap instead of the number of bytes within the Bitmap.
	 * 
	 * @param bitmap the Bitmap whose size is being determined
	 * @return the bitmap's size in bytes
	 */
	@TargetApi(19)
	public static int getBitmapSize(Bitmap bitmap) {
		// Newer APIs are checked first; the fallback of row bytes times height covers releases
		// before getByteCount existed.
		if (VersionUtils.hasKitKat()) {
			return bitmap.getAllocationByteCount();
		} else if (VersionUtils.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
}
