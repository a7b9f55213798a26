/*
 * A LinkedHashMap in insertion order that drops its eldest entry whenever a put pushes the size
 * past maxSize, so it never holds more than maxSize entries.
 */
package com.jalridex.olislibrary_v3.bluetoothlelib.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitedLinkHashMap<K, V> extends LinkedHashMap<K, V>{
	private static final long serialVersionUID = -5375660288461724925L;
	
	private final int maxSize;
	public LimitedLinkHashMap(int maxSize){
		super(maxSize+1, 1, false);
		this.maxSize = maxSize;
	}
	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
