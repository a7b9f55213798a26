/*
 * Collects device, app, carrier, screen, network and identifier details in the constructor and
 * caches them in fields, which most getters return unchanged. Some getters re-read the system on
 * each call and overwrite the cached fields: location, orientation, current screen size and
 * resource size. The constructor runs most of its steps inside one try block, so an exception
 * part-way leaves every later field at its default. Two pieces of work run in the background: a
 * thread fills checksum, and an AdvertisingIdTask fills advertisingId and limitAdTracking and then
 * sets advertisingIdReady on the main thread. Callers that need the advertising ID should check
 * isAdvertisingIdReady or go through getAdvertisingIdAsync.
 */
package com.core.adnsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ext.loopj.android.http.JsonHttpResponseHandler;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ErrorUtils;
import unnamed.Logger;

/**
 * Data class for monetization related device info
 * All device info was explored from device/user Android API
 */
public class SDKDeviceInfo {
    /**
     * Kept for the object's lifetime, because several getters query system services again on each
     * call.
     */
    private Context context;
    private WebView webView;

    private String appPackageName = null;
    private String appLabel = null;
    private String versionName = null;
    private String versionCode = null;
    private String carrierName = null;
    private String carrierMnc = null;
    private String carrierMcc = null;
    /**
     * Holds the most recent non-null fix; a later lookup that finds nothing leaves the older fix
     * in place.
     */
    private Location lastLocation = null;
    private String language = null;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private int resourceWidth;
    private int resourceHeight;
    private int orientation;
    private float dpToPxRatio;
    /**
     * Written from the AdvertisingIdTask background thread, together with advertisingId.
     */
    private boolean limitAdTracking = false;
    /**
     * Becomes true after the advertising task finishes, even when no ID was obtained, and is never
     * reset.
     */
    private boolean advertisingIdReady = false;
    private String advertisingId = null;
    private ConnectivityManager connectivityManager = null;
    private String imei = null; // IMEI (International Mobile Station Equipment Identity), 需要 android.permission.READ_PHONE_STATE
    private String imsi = null; // 需要 android.permission.READ_PHONE_STATE
    private String wifiMac = null; // 需要 android.permission.ACCESS_WIFI_STATE
    /**
     * Filled by the thread started in the constructor, so it can still be null just after
     * construction.
     */
    private String checksum = null;
    private boolean tablet = false;
    private String androidId = null;
    private String uniqueId = null;
    private String ipAddress = null;
    private boolean fingerPrintReady = false;
    private String fingerPrint = null;

    public interface VersionListener {
        public void onFinished(String latestVersion);
        public void onFailed(String message);
    }

    /**
     * Called once the advertising task has finished, whether or not it obtained an ID.
     */
    public interface GAIdTaskListener {
        public void onFinished();
    }

    public SDKDeviceInfo(Context context) {
        super();
        this.context = context;
        // The location lookup has its own try, so a missing permission or location service leaves
        // lastLocation null without skipping the rest of the setup.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // With enabledOnly set to true, a null provider means no enabled provider matches, and
            // then no location is read.
            String bestProvider = locationManager.getBestProvider(new Criteria(), true);
            Location location = bestProvider != null ? locationManager.getLastKnownLocation(bestProvider) : null;
            if (location != null)  lastLocation = location;
        } catch(Exception e) { lastLocation = null; }
        // Each step from here shares one try, so an exception at any step skips all the steps
        // after it, including the IP address, the checksum thread and the fingerprint step.
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            this.appPackageName = context.getPackageName(); // 当前app包名
            this.versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            this.versionCode = String.valueOf(context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            this.appLabel = getAppLabel(context);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyManager.getNetworkOperatorName();
            String operator = telephonyManager.getNetworkOperator();
            // The operator code is the MCC followed by the MNC; for example "310260" gives MCC
            // "310" and MNC "260". An empty code leaves both null.
            if (!operator.isEmpty()){
                carrierMcc = operator.substring(0,3);
                carrierMnc = operator.substring(3);
            }
            language = context.getResources().getConfiguration().locale.getLanguage();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
            this.screenDensity = displayMetrics.density;
            this.orientation = getOrientation();
            // 160 dpi is Android's baseline density, so for example a 480 dpi screen gives a ratio
            // of 3.0.
            this.dpToPxRatio = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
            // The fields are still null at this point, so each getter queries the system. Each
            // returns "" rather than null when the permission is missing or the value is empty.
            imei = getIMEI();
            imsi = getIMSI();
            wifiMac = getWifiMac();
            tablet = isTabletScreen(context);
            androidId = readAndroidId(context);
            // The high 64 bits of the UUID are androidId's hash, sign-extended. The low 64 bits
            // put the IMEI hash in the upper half and the MAC hash in the lower half. The mask
            // keeps a negative MAC hash from sign-extending over the IMEI half: a hash of -1
            // becomes 0x00000000ffffffff instead of all ones.
            uniqueId = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | (wifiMac.hashCode() & 0xffffffffL)).toString();
            ipAddress = getIPAddress();

            // The checksum is computed off the calling thread; calling getChecksum directly
            // computes it again on the caller's thread.
            new Thread(new Runnable() {
                public void run() {
                    checksum = getChecksum();
                }
            }).start();

            webView = new WebView(context);
            fingerPrint(context);
        } catch(Exception e) {
            Logger.d("SDKDeviceInfo", "Constructor: error = " + ErrorUtils.describe(e));
        }
        // Runs outside the try, so the advertising lookup starts even when setup failed.
        // AsyncTask.execute has to be called on the main thread.
        if (advertisingId == null) {
            (new AdvertisingIdTask(this.context, null)).execute();
        }
    }

    /**
     * Builds a semicolon-separated string of Build fields, such as
     * "android;MANUFACTURER/x;MODEL/y;…".
     */
    public String getUA() {
        String ua = "android";
        ua += ";MANUFACTURER/" + Build.MANUFACTURER;
        ua += ";MODEL/" + Build.MODEL;
        ua += ";BOARD/" + Build.BOARD;
        ua += ";BRAND/" + Build.BRAND;
        ua += ";DEVICE/" + Build.DEVICE;
        ua += ";HARDWARE/" + Build.HARDWARE;
        ua += ";PRODUCT/" + Build.PRODUCT;
        return ua;
    }

    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Refreshes lastLocation, then returns the pair as (longitude, latitude), in that order.
     * Returns null if no fix has ever been found.
     */
    public Pair<Double, Double> getLocation() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String bestProvider = locationManager.getBestProvider(new Criteria(), true);
            Location location = bestProvider != null ? locationManager.getLastKnownLocation(bestProvider) : null;
            if (location != null) lastLocation = location;
        } catch(Exception e) { Logger.d("SDKDeviceInfo", "getLocationJSON: error = " + ErrorUtils.describe(e)); }
        Pair<Double, Double> result = null;
        try {
            if (lastLocation != null) {
                result = new Pair<Double, Double>(lastLocation.getLongitude(), lastLocation.getLatitude());
            }
        } catch(Exception e) { }
        return result;
    }

    /**
     * Recomputes the checksum on each call and overwrites the cached field.
     */
    public String getChecksum() {
        checksum = ErrorUtils.hash(ErrorUtils.collectInfo(context).toString());
        return this.checksum;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getAndroidId() {
        return this.androidId;
    }
    
    public String getOSName() {
        return "android";
    }

    public String getOSVersion() {
        String res = Build.VERSION.RELEASE;
        // A release string that starts with a non-digit, such as a codename, is reported as
        // "99.9". An empty release string is returned as is.
        if (res.length() >= 1 && !Character.isDigit(res.charAt(0))) {
            res = "99.9";
        }
        return res;
    }

    public String getCarrier() {
        return carrierName;
    }

    public String getCarrierMNC() {
        return this.carrierMnc;
    }

    public String getCarrierMCC() {
        return this.carrierMcc;
    }

    /**
     * "true" once the advertising task has found limited tracking, which also clears the ID;
     * "false" otherwise.
     */
    public String getDnt() {
        return String.valueOf(this.limitAdTracking);
    }

    public boolean isAdvertisingIdReady() {
        return advertisingIdReady;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Starts a new task only while there is no ID and no earlier task has finished. Otherwise the
     * listener is called at once, on the calling thread. A task still running from the constructor
     * does not prevent a second one.
     */
    public void getAdvertisingIdAsync(GAIdTaskListener listener) {
        if (advertisingId == null && !advertisingIdReady) {
            (new AdvertisingIdTask(this.context, listener)).execute();
        } else if (listener != null) {
            listener.onFinished();
        }
    }

    public String getLanguage() {
        return this.language;
    }

    public String getAppName() {
        return this.appLabel;
    }

    public String getPackageName() {
        return this.appPackageName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    /**
     * @return 專屬格式的网路类型，如： "WIFI", "2G", "3G", "4G", "ethernet", "Unknown", "Unavailable"
     */
    public String getConnectionTypeName() {
        // Returns "Unavailable" when there is no active network or it is not connected. Other
        // network types and unlisted mobile subtypes give "Unknown".
        String connName = "Unavailable";
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Android constants: {1: "WIFI", 9: "ethernet"}
                connName = "WIFI";
            } else if(networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                connName = "ethernet";
            } else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int netType = networkInfo.getSubtype();
                Logger.log("SDKDeviceInfo", "network subtype = " + netType);
                switch (netType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
                    case TelephonyManager.NETWORK_TYPE_CDMA:  // 4
                    case TelephonyManager.NETWORK_TYPE_EDGE:  // 2
                    case TelephonyManager.NETWORK_TYPE_GPRS:  // 1
                    case TelephonyManager.NETWORK_TYPE_IDEN:  // 11
                        connName = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
                    case TelephonyManager.NETWORK_TYPE_HSDPA: //  8
                    case TelephonyManager.NETWORK_TYPE_HSPA:  // 10
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
                    case TelephonyManager.NETWORK_TYPE_UMTS:  // 3
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
                        connName = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 13
                        connName = "4G";
                        break;
                    // Mobile subtypes not listed above, including newer ones, fall through to
                    // "Unknown".
                    default:
                        connName = "Unknown";
                        break;
                }
            } else {
                connName = "Unknown";
            }
        }
        return connName;
    }

    /**
     * 專屬格式的顯示畫面方向
     * @return  如："portrait", "landscape"
     */
    public String getOrientationText() {
        // Any orientation value other than landscape or portrait gives an empty string.
        String direction = "";
        int orientation =  this.getOrientation();
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: direction = "landscape"; break;
            case Configuration.ORIENTATION_PORTRAIT: direction = "portrait"; break;
            default: direction = ""; break;
        }
        return direction;
    }

    public int getOrientation() {
        if (this.context == null) return Configuration.ORIENTATION_UNDEFINED;
        // Re-reads the configuration so that the cached field follows rotation.
        this.orientation = context.getResources().getConfiguration().orientation;
        return this.orientation;
    }

    public float getScreenDensity() {
        return this.screenDensity;
    }

    /**
     * Overwrites both the cached width and the cached height, so getScreenWidth and
     * getScreenHeight return these display sizes from then on, instead of the DisplayMetrics
     * values from the constructor.
     */
    public int getCurrentScreenWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
        return this.screenWidth;
    }

    public int getCurrentScreenHeight() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
        return this.screenHeight;
    }

    /**
     * Stores its values in resourceWidth and resourceHeight, separate from the screen fields that
     * the display-size getters update.
     */
    public int getResourceDisplayWidth() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.resourceWidth = displayMetrics.widthPixels;
        this.resourceHeight = displayMetrics.heightPixels;
        return this.resourceWidth;
    }

    public int getResourceDisplayHeight() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.resourceWidth = displayMetrics.widthPixels;
        this.resourceHeight = displayMetrics.heightPixels;
        return this.resourceHeight;
    }

    /**
     * Returns whichever value was stored last: the constructor's DisplayMetrics width, or the
     * width from the latest getCurrentScreenWidth or getCurrentScreenHeight call.
     */
    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public float getDpToPxRatio() {
        return this.dpToPxRatio;
    }

    /**
     * @return 如： Asus, Samsung, LG,...
     */
    public String getDeviceManufacturer() {
        return toTitleCase(Build.MANUFACTURER);
    }

    /**
     * @return 如： ASUS Zenfone Max, Samsung SM-G9250,...
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. For example, manufacturer "samsung" with model "SM-G9250"
        // fails this test and gives "Samsung SM-G9250".
        if (model.startsWith(manufacturer)) {
            return toTitleCase(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            // make sure "HTC" is fully capitalized.
            return "HTC " + model;
        } else {
            return toTitleCase(manufacturer) + " " + model;
        }
    }

    /**
     * Capitalize the first letter of strings get from Build.MANUFACTURER & Build.MODEL
     */
    private String toTitleCase(String s) {
        // A null or empty string is returned unchanged.
        if (TextUtils.isEmpty(s)) return s;
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            // Only the first letter after the start or after whitespace is upper-cased, and other
            // letters keep their case. A non-letter keeps the flag set, so "4k tv" becomes "4K Tv"
            // and "ASUS" stays "ASUS".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    /**
     * A cached non-empty IMSI is returned directly. An empty one is looked up again on each call.
     * The field is set to "" before the query, so a failed query leaves "" rather than null.
     */
    public String getIMSI() {
        String result = "";
        if (this.imsi != null && !TextUtils.isEmpty(this.imsi)) {
            return this.imsi;
        }
        if (context == null) return result;
        this.imsi = "";
        try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                this.imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                if (TextUtils.isEmpty(this.imsi)) this.imsi = "";
            }
        } catch(Exception e) { Logger.d("SDKDeviceInfo", "getIMSI: error = " + ErrorUtils.describe(e)); }
        return this.imsi;
    }

    /**
     * Follows the same caching and permission pattern as getIMSI.
     */
    public String getIMEI() {
        String result = "";
        if (this.imei != null && !TextUtils.isEmpty(this.imei)) {
            return this.imei;
        }
        if (context == null) return result;
        this.imei = "";
        try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                this.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (TextUtils.isEmpty(this.imei)) this.imei = "";
            }
        } catch (Exception e) { Logger.d("SDKDeviceInfo", "getIMEI: error = " + ErrorUtils.describe(e)); }
        return this.imei;
    }

    /**
     * Follows the same caching and permission pattern as getIMSI, but checks the Wi-Fi state
     * permission instead.
     */
    public String getWifiMac() {
        String result = "";
        if (this.wifiMac != null && !TextUtils.isEmpty(this.wifiMac)) {
            return this.wifiMac;
        }
        if (context == null) return result;
        this.wifiMac = "";
        try {
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
                this.wifiMac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                if (TextUtils.isEmpty(this.wifiMac)) this.wifiMac = "";
            }
        } catch (Exception e) { Logger.d("SDKDeviceInfo", "getWifiMac: error = " + ErrorUtils.describe(e)); }
        return this.wifiMac;
    }

    public String getIPAddress() {
        // A non-empty cached address is returned directly; the constructor stores the first result
        // in this field.
        if (!TextUtils.isEmpty(ipAddress)) {
            return ipAddress;
        }
        if (context == null) return "0.0.0.0";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            long ipAddress = wifiInfo.getIpAddress();
            if (ipAddress != 0) {
                return String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            }
            // When there is no Wi-Fi address, this returns the first non-loopback address of any
            // interface, which may be an IPv6 address.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) { Logger.d("SDKDeviceInfo", "getIPAddress: error = " + ErrorUtils.describe(e)); }
        // Also reached after an exception, or when only loopback addresses exist.
        return "0.0.0.0";
    }

    private String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isTablet() {
        return tablet;
    }

    public String getDeviceType() {
        return tablet ? "tablet" : "phone";
    }

    /**
     * Works out the physical diagonal in inches from pixels per axis divided by dpi. For example,
     * 1200×1920 at 216 dpi gives about 5.56 by 8.89 inches, a diagonal of about 10.5, so it counts
     * as a tablet. Screens under 7 inches fall back to the large or xlarge screenLayout size.
     */
    private boolean isTabletScreen(Context context) {
        boolean bConfigTablet = false;
        try {
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double width = dm.widthPixels / dm.xdpi;
            double height = dm.heightPixels / dm.ydpi;
            bConfigTablet = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) >= 7.0d;
            if (!bConfigTablet) {
                boolean bLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
                boolean bXLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
                bConfigTablet = (bLarge || bXLarge);
            }
        } catch (Exception e) { Logger.d("SDKDeviceInfo", "isTablet: error = " + ErrorUtils.describe(e)); }
        return bConfigTablet;
    }

    /**
     * Returns false when the telephony service cannot be read.
     */
    public boolean isNetworkRoaming() {
        boolean isRoaming = false;
        try {
            TelephonyManager telManager = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            isRoaming = telManager.isNetworkRoaming();
        } catch (Exception e) { Logger.d("SDKDeviceInfo", "isNetworkRoaming: error = " + ErrorUtils.describe(e)); }
        return isRoaming;
    }

    /**
     * Parses the short display name, such as "GMT+08:00" into 8.0 or "GMT+05:30" into 5.3; the
     * colon becomes a decimal point, not a fraction of an hour. Names shorter than 4 characters,
     * such as "GMT", and names not in GMT form, such as "AEST", give 0.
     */
    public double getTimeZone() {
        TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());
        String info = tz.getDisplayName(false, TimeZone.SHORT);
        if (info.length() < 4 || !info.startsWith("GMT")) { // 如 GMT
            return 0;
        }
        // A negative offset keeps its sign, so "GMT-03:00" becomes "-03.00", which parses to -3.0.
        return Double.parseDouble(info.substring(3).replaceAll(":","."));
    }

    /**
     * The raw offset leaves out daylight saving. It is converted to whole hours by truncation, so
     * +5:30 (19,800,000 ms) gives 5.
     */
    public long getTimeZoneLong() {
        final GregorianCalendar mCalendar = new GregorianCalendar();
        final TimeZone mTimeZone = mCalendar.getTimeZone();
        int mGMTOffset = mTimeZone.getRawOffset(); // 這會取得當前的 GMT 時區
        mGMTOffset = (int) java.util.concurrent.TimeUnit.HOURS.convert(mGMTOffset, java.util.concurrent.TimeUnit.MILLISECONDS);
        return mGMTOffset;
    }

    /**
     * Returns application label of an installed app.
     */
    public String getAppLabel(Context context) {
        // Returns "Unknown" when the package manager cannot find this package.
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo =
                    packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Fetches the latest release record and passes its "tag_name" field to the listener; a missing
     * field gives "". Both failure paths call onFailed with a null message.
     */
    public void getLatestVersion(final Context context, final VersionListener listener) {
        HttpUtils.get(context, "https://api.github.com/repos/sample-vendor/android-sdk-3.0/releases/latest", "SampleSdk", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String latestVersion = response.optString("tag_name");
                if (listener != null) listener.onFinished(latestVersion);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (listener != null) listener.onFailed(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                if (listener != null) listener.onFailed(null);
            }
        });
    }

    /**
     * Becomes true once the constructor reaches the fingerprint step, which is skipped if an
     * earlier step threw.
     */
    public boolean isFingerPrintReady() {
        return this.fingerPrintReady;
    }

    public String getFingerPrint() {
        return this.fingerPrint;
    }

    @JavascriptInterface
    private void fingerPrint(Context context) {
        this.fingerPrintReady = true;
    }

    /**
     * An inner class, so it writes the enclosing instance's advertising fields directly.
     */
    class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
        Context context;
        final GAIdTaskListener listener;

        AdvertisingIdTask(Context context, GAIdTaskListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // This call blocks, and it throws IllegalStateException on the main thread, which
                // is why it runs in doInBackground.
                AdvertisingIdClient.Info ai = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (ai != null) {
                    String advertisingId = ai.getId();
                    boolean limitAdTracking = ai.isLimitAdTrackingEnabled();
                    // With limited tracking, the ID is cleared rather than stored.
                    if (!limitAdTracking) {
                        SDKDeviceInfo.this.advertisingId = advertisingId;
                        SDKDeviceInfo.this.limitAdTracking = limitAdTracking;
                    } else {
                        SDKDeviceInfo.this.advertisingId = null;
                        SDKDeviceInfo.this.limitAdTracking = true;
                    }
                }
            } catch (IOException e) {
                Logger.d("SDKDeviceInfo", "Failed to get the advertising Info: " + e.toString());
            } catch (GooglePlayServicesRepairableException e) {
                Logger.d("SDKDeviceInfo", "Failed to initialize Google play Services: " + e.toString());
            } catch (GooglePlayServicesNotAvailableException e) {
                Logger.d("SDKDeviceInfo", "Failed to initialize Google play Services: " + e.toString());
            } catch (IllegalStateException e) {
                Logger.d("SDKDeviceInfo", "Failed to get the GAID: " + e.toString());
            }
            // Exceptions are only logged; onPostExecute still marks the ID as ready.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFetchComplete(aVoid);
        }

        protected void onFetchComplete(Void aVoid) {
            // Drops the context reference. Readiness is set even after a failure, so
            // getAdvertisingIdAsync does not retry while the ID stays null.
            this.context = null;
            SDKDeviceInfo.this.advertisingIdReady = true;
            if (this.listener != null) this.listener.onFinished();
        }
    }
}
