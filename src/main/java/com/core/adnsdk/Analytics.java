/*
 * Abstract base for analytics reporting through a GuruLogger, which the shown code reads but never
 * assigns, so it must be set before initialize. initialize stores the ad key, records device
 * identifiers as profile tokens, then builds a device JSON for the SDK's test mode and puts it
 * under "device" in the logger's root JSON. Events are then sent through sendEvent. If the
 * advertising id is not known yet, it is fetched asynchronously and GAIdListener updates the token
 * when the lookup completes.
 */
package com.core.adnsdk;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.vm5.GuruLogger.GuruLogger;
import com.vm5.utilities.VM5Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorUtils;
import unnamed.Logger;
import unnamed.TestConfig;

public abstract class Analytics implements Parcelable {
    protected String adKey;
    protected GuruLogger logger;

    /**
     * Cleared whenever the device JSON is rebuilt; when set, sendEvent puts the device JSON again
     * before sending.
     */
    protected boolean deviceInfoSent;

    protected JSONObject deviceJson;
    protected boolean testMode;

    Analytics() {

    }

    protected boolean isTestMode() {
        return testMode;
    }

    /**
     * Tokens are sent before the device JSON is built; the test mode is looked up for this ad key.
     */
    protected void initialize(String adKey) {
        this.adKey = adKey;
        sendDeviceTokens();
        boolean testMode = SDKController.requireInstance().isTestMode(this.adKey);
        updateDeviceField(testMode);
    }

    /**
     * Test mode replaces the app id and key with test values; the device entry in the logger is
     * replaced each time this runs.
     */
    protected void updateDeviceField(boolean testMode) {
        this.testMode = testMode;
        if (testMode)
            deviceJson = buildTestDeviceJson();
        else
            deviceJson = buildDeviceJson();
        logger.putIntoRootJSON("device", deviceJson);
        deviceInfoSent = false;
    }

    /**
     * Each identifier becomes a profile token, or a null token when it is null or empty.
     */
    private void sendDeviceTokens() {
        final SDKDeviceInfo deviceInfo = SDKController.requireInstance().getDeviceInfo();
        String androidUniqueId = deviceInfo.getUniqueId();
        String androidGaid = deviceInfo.getAdvertisingId();
        // The null token set below is replaced when the asynchronous lookup finishes.
        if (androidGaid == null)
            deviceInfo.getAdvertisingIdAsync(new GAIdListener());
        String androidId = deviceInfo.getAndroidId();
        String androidImei = deviceInfo.getIMEI();
        String androidImsi = deviceInfo.getIMSI();
        String androidMac = deviceInfo.getWifiMac();

        if (TextUtils.isEmpty(androidUniqueId)) {
            logger.setProfileTokenNull("android_unique_id");
        } else {
            logger.setProfileToken("android_unique_id", androidUniqueId);
        }
        if (TextUtils.isEmpty(androidGaid)) {
            logger.setProfileTokenNull("android_gaid");
        } else {
            logger.setProfileToken("android_gaid", androidGaid);
        }
        if (TextUtils.isEmpty(androidId)) {
            logger.setProfileTokenNull("android_id");
        } else {
            logger.setProfileToken("android_id", androidId);
        }
        if (TextUtils.isEmpty(androidImei)) {
            logger.setProfileTokenNull("android_device_id");
        } else {
            logger.setProfileToken("android_device_id", androidImei);
        }
        if (TextUtils.isEmpty(androidImsi)) {
            logger.setProfileTokenNull("android_subscribe_id");
        } else {
            logger.setProfileToken("android_subscribe_id", androidImsi);
        }
        if (TextUtils.isEmpty(androidMac)) {
            logger.setProfileTokenNull("android_mac");
        } else {
            logger.setProfileToken("android_mac", androidMac);
        }
    }

    /**
     * Optional strings become JSONObject.NULL when null or empty. Any exception is logged and the
     * object is returned with only the fields put before the failure.
     */
    private JSONObject buildDeviceJson() {
        JSONObject obj = new JSONObject();
        try {
            final SDKDeviceInfo deviceInfo = SDKController.requireInstance().getDeviceInfo();
            obj.put("sdk", SDKController.requireInstance().getSdkName());
            obj.put("sdk_v", SDKController.requireInstance().getSdkVersion());
            obj.put("sdk_b", SDKController.requireInstance().getSdkBuild());
            obj.put("app", TextUtils.isEmpty(SDKController.requireInstance().getUserId()) ? JSONObject.NULL : SDKController.requireInstance().getUserId());
            obj.put("app_v", TextUtils.isEmpty(deviceInfo.getVersionCode()) ? JSONObject.NULL : deviceInfo.getVersionCode());
            obj.put("app_n", TextUtils.isEmpty(deviceInfo.getVersionName()) ? JSONObject.NULL : deviceInfo.getVersionName());

            obj.put("os", deviceInfo.getOSName());
            obj.put("os_v", TextUtils.isEmpty(deviceInfo.getOSVersion()) ? JSONObject.NULL : deviceInfo.getOSVersion());
            obj.put("os_sn", TextUtils.isEmpty(deviceInfo.getSerial()) ? JSONObject.NULL : deviceInfo.getSerial());
            int sw = deviceInfo.getScreenWidth();
            int sh = deviceInfo.getScreenHeight();
            // Width is always the shorter side and height the longer, so rotation does not change
            // them: a 1920 by 1080 screen gives sw 1080 and sh 1920.
            obj.put("sw", Math.min(sw, sh));
            obj.put("sh", Math.max(sw, sh));
            obj.put("sd", deviceInfo.getScreenDensity());
            obj.put("ori", TextUtils.isEmpty(deviceInfo.getOrientationText()) ? JSONObject.NULL : deviceInfo.getOrientationText());

            obj.put("loc", buildLocationJson());

            obj.put("net", TextUtils.isEmpty(deviceInfo.getConnectionTypeName()) ? JSONObject.NULL : deviceInfo.getConnectionTypeName());
            obj.put("roaming", deviceInfo.isNetworkRoaming());
            obj.put("dnt", TextUtils.isEmpty(deviceInfo.getDnt()) ? JSONObject.NULL : deviceInfo.getDnt());

            obj.put("term", TextUtils.isEmpty(deviceInfo.getDeviceName()) ? JSONObject.NULL : deviceInfo.getDeviceName());
            obj.put("language", TextUtils.isEmpty(deviceInfo.getLanguage()) ? JSONObject.NULL : deviceInfo.getLanguage());
            obj.put("carr", TextUtils.isEmpty(deviceInfo.getCarrier()) ? JSONObject.NULL : deviceInfo.getCarrier());
            obj.put("mcc", TextUtils.isEmpty(deviceInfo.getCarrierMCC()) ? JSONObject.NULL : deviceInfo.getCarrierMCC());
            obj.put("mnc", TextUtils.isEmpty(deviceInfo.getCarrierMNC()) ? JSONObject.NULL : deviceInfo.getCarrierMNC());
            obj.put("app_key", TextUtils.isEmpty(SDKController.requireInstance().getUserKey(adKey)) ? JSONObject.NULL : SDKController.requireInstance().getUserKey(adKey));
        } catch (Exception e) {
            Logger.error("Analytics", "getNormalDeviceField: error = " + ErrorUtils.getStackTrace(e));
        }
        return obj;
    }

    /**
     * Copies through toString and re-parse so the normal object is not changed, then overrides app
     * and app_key with TestConfig values; if the copy fails, null is returned.
     */
    private JSONObject buildTestDeviceJson() {
        JSONObject source = buildDeviceJson();
        JSONObject obj = null;
        try {
            obj = new JSONObject(source.toString());
            obj.put("app", TextUtils.isEmpty(TestConfig.getAppId()) ? JSONObject.NULL : TestConfig.getAppId());
            obj.put("app_key", TextUtils.isEmpty(TestConfig.getAppKey()) ? JSONObject.NULL : TestConfig.getAppKey());
        } catch (Exception e) {
            Logger.error("Analytics", "getTestDeviceField: error = " + ErrorUtils.getStackTrace(e));
        }
        return obj;
    }

    /**
     * Returns an empty object when no location is known; lng comes from the pair's first value and
     * lat from its second.
     */
    private JSONObject buildLocationJson() {
        JSONObject obj = new JSONObject();
        final Pair location = SDKController.requireInstance().getDeviceInfo().getLocation();
        if (location != null) {
            try {
                obj.put("lng", location.first);
                obj.put("lat", location.second);
            } catch (Exception ignored) {
            }
        }
        return obj;
    }

    protected void sendEvent(String eventName, String tag, JSONObject content) {
        if (deviceInfoSent) {
            logger.putIntoRootJSON("device", deviceJson);
            deviceInfoSent = false;
        }
        logger.sendEvent(eventName, tag, content);
    }

    public String getSessionToken() {
        return logger.getSessionToken();
    }

    /**
     * Null or empty gives a null token.
     */
    public void setGaid(String gaid) {
        if (gaid != null && gaid.length() != 0)
            logger.setProfileToken("android_gaid", gaid);
        else
            logger.setProfileTokenNull("android_gaid");
    }

    public void setCoupleToken(String key, String token) {
        logger.setCoupleToken(key, token);
    }

    /**
     * Same null-or-empty rule as the device fields; a JSONException is printed only when error
     * logging is enabled.
     */
    protected void putStringOrNull(JSONObject obj, String key, String val) {
        try {
            obj.put(key, val == null || val.length() == 0 ? JSONObject.NULL : val);
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads the id when the lookup finishes; if it is still null or empty, the token stays
     * null.
     */
    class GAIdListener implements SDKDeviceInfo.GAIdTaskListener {
        private GAIdListener() {
        }

        @Override
        public void onFinished() {
            final SDKDeviceInfo deviceInfo = SDKController.requireInstance().getDeviceInfo();
            String gaid = deviceInfo.getAdvertisingId();
            setGaid(gaid);
        }
    }
}
