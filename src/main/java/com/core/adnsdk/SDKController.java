/*
 * Keeps process-wide SDK settings in one lazily created instance: device info, the video retry
 * count and app-scan flags persisted through PreferenceStore. Per-ad-unit user keys and test-mode
 * flags live in static concurrent maps, so they are shared across instances and survive release.
 * getInstance creates the instance with double-checked locking on a volatile field.
 * requireInstance only returns an existing one and throws otherwise. release clears the field so
 * the next getInstance builds a fresh instance.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.PreferenceStore;
import unnamed.Logger;

public class SDKController {
    private static final ConcurrentHashMap<String, String> userKeys = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Boolean> testModes = new ConcurrentHashMap<>();
    private static volatile SDKController instance;

    private SDKDeviceInfo deviceInfo = null;
    private String userId;
    private String userKeyOverride;
    private boolean userOverrideEnabled;
    private PreferenceStore preferenceStore;
    private int videoRetryCount;

    SDKController(Context context) {
        // Keeps the long-lived singleton holding the application context rather than the Activity
        // passed in.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        deviceInfo = new SDKDeviceInfo(context);
        preferenceStore = new PreferenceStore(context);
        videoRetryCount = -1;

        Logger.log("SDKController", "SDKController constructed!");
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static SDKController getInstance(Context context) {
        if (instance == null) {
            synchronized (SDKController.class) {
                if (instance == null) {
                    instance = new SDKController(context);
                }
            }
        }

        return instance;
    }

    public static SDKController requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("SDKController was not initialized");
        }

        return instance;
    }

    public String getUserId() {
        // When userOverrideEnabled is true, userId is returned; otherwise the package name from
        // device info is returned.
        return userOverrideEnabled ? userId : deviceInfo.getPackageName();
    }

    public void setUserKey(final String adUnitId, String userKey) {
        // ConcurrentHashMap rejects a null ad unit id or key with NullPointerException.
        userKeys.put(adUnitId, userKey);
    }

    public String getUserKey(String adUnitId) {
        // With the override enabled, the same userKeyOverride is returned for every ad unit;
        // otherwise the stored key is returned, or null when none is stored.
        return userOverrideEnabled ? userKeyOverride : userKeys.get(adUnitId) == null ? null : userKeys.get(adUnitId);
    }

    public void clearUserKey(String adUnitId) {
        // No-op.
    }

    /**
     * Only the instance reference is dropped; the static key and test-mode maps keep their
     * entries.
     */
    public void release() {
        instance = null;
    }

    public String getSdkVersion() {
        return String.valueOf(3);
    }

    public String getSdkBuild() {
        return "0.6";
    }

    public String getSdkName() {
        return "ADNSDK";
    }

    public SDKDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isTestMode(String adUnitId) {
        // A missing entry counts as false, and the null check prevents an unboxing
        // NullPointerException.
        return testModes.get(adUnitId) != null && testModes.get(adUnitId);
    }

    public void setTestMode(String adUnitId, boolean test) {
        testModes.put(adUnitId, test);
    }

    public void clearTestMode(String adUnitId) {
        // No-op.
    }

    public void setAppScanEnable(boolean scanEnable) {
        // Each write is committed straight away instead of being batched with other puts.
        preferenceStore.putBoolean("appScanEnable", scanEnable);
        preferenceStore.commit();
    }

    public boolean isAppScanEnable() {
        return preferenceStore.getBoolean("appScanEnable");
    }

    public void setAppScanConfigured(boolean scanConfigured) {
        preferenceStore.putBoolean("appScanConfigured", scanConfigured);
        preferenceStore.commit();
    }

    public boolean isAppScanConfigured() {
        return preferenceStore.getBoolean("appScanConfigured");
    }

    public void clearPreferencesCache() {
        preferenceStore.clearCache();
    }

    public void setVideoRetryCount(int videoRetryCount) {
        this.videoRetryCount = videoRetryCount;
    }

    public int getVideoRetryCount() {
        return videoRetryCount;
    }
}
