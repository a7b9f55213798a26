/*
 * Looks up values in an app's generated R classes by reflection, and loads Base64-encoded
 * resources from EncodedResources as streams, strings or bitmaps. getBitmapFromResPool and
 * getStringFromResPool both go through getByteStreamFromResPool. Bitmaps are kept in one static
 * MemoryCache shared by all callers, and getCacheSize and clearCache expose it. The reflective
 * lookups print the exceptions they catch and return null or 0 instead.
 */
package com.quabetra.reflection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.soldelia.management.MemoryCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import unnamed.EncodedResources;

public class ResFinder {
	private static final String SDK_PACKAGE_NAME = "com.core.adnsdk";

	public static String getSdkPackageName() {
		return SDK_PACKAGE_NAME;
	}


	/**
	 * R.java의 declare-style의 별로 들어가있는 int[]의 값을 읽어온다.
	 */
	public static int[] getResourceDeclareStyleableIntArray(String pkgName, String className, String propName){
		try {
			// Resource groups are nested classes of R, so the binary name uses '$'; for example,
			// pkg "a.b" with className "styleable" loads a.b.R$styleable.
			Class<?> classType = Class.forName(pkgName + ".R$" + className);
			if(classType != null){
				Field[] declaredFields = classType.getFields();
				// Only public fields are scanned, and null is returned if none has the given name.
				for (Field field : declaredFields) {
					if(field.getName().equals(propName))
						return (int[])field.get(null);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getResourceIdByName(String pkgName, String className, String propName) {
		int resId = 0;
		try {
			Class<?> classType = Class.forName(pkgName + ".R$" + className);
			if (classType != null) {
				// The fields are static, so the object passed to getInt is ignored; resId stays 0
				// if the class or field is missing.
				resId = classType.getField(propName).getInt(classType);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return resId;
	}
	public static InputStream getByteStreamFromDisk(Class<?> cls, String resName){
	  // The name is resolved under the adn/ folder of the class loader, and the result is null if
	  // no such resource exists.
	  return cls.getClassLoader().getResourceAsStream("adn/" + resName);
	}

	public static InputStream getByteStreamFromResPool(String resKey){
		// An unknown key gives null; otherwise the whole Base64 text is decoded into memory at
		// once.
		final String value = EncodedResources.getEncodedResource(resKey);
		if (value == null) {
			return null;
		}
		final byte[] decodedBytes = Base64.decode(value, Base64.DEFAULT);
		return new ByteArrayInputStream(decodedBytes);
	}
	
	private static final MemoryCache bitmapCache = new MemoryCache(1024*4);
	public static Bitmap getBitmapFromResPool(String resKey) {
		Bitmap result = null;
		// A hit returns the cached bitmap without decoding; on a miss the stream is decoded,
		// closed and the result stored under the same key.
		if (bitmapCache.get(resKey) != null) {
			result = bitmapCache.get(resKey);
		}
		else {
			InputStream strm = getByteStreamFromResPool(resKey);
			if (strm == null) 
				return null;
			result = BitmapFactory.decodeStream(strm);
			try {
				strm.close();
			} catch (IOException e) {
			}
			bitmapCache.put(resKey, result);
		}
		return result;
	}
	
	public static String getStringFromResPool(String resKey) {
		final InputStream is = getByteStreamFromResPool(resKey);
		if(is == null){
			return null;
		}
		// Convert the buffer into a string.
		final int bufferSize = 1024;
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final byte[] buffer = new byte[bufferSize];
		try {
			int readed;
			// Bytes are copied 1024 at a time until read returns -1. On an IOException the stream
			// is closed and whatever was copied so far is returned.
			while ((readed = is.read(buffer)) != -1) {
			    bos.write(buffer, 0, readed);    
			}
		} catch (IOException ex) {
			try {
				is.close();
			} catch (IOException ignored) {}
		}
		// toString() decodes with the platform default charset, unlike getFingerPrint, which names
		// UTF-8.
		return bos.toString();		
	}

    public static String getFingerPrint() {
        final String value = EncodedResources.getEncodedFingerprint();
        if (value == null) return null;
        final byte[] decodedBytes = Base64.decode(value, Base64.DEFAULT);
        String encoding = "UTF-8";
        try {
            return new String(decodedBytes, encoding);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

	public static int getCacheSize() {
		return bitmapCache.getSize();
	}
	public static void clearCache() {
		bitmapCache.clear();
	}
	
}
