/*
 * Acts as the single process-wide hub of an ad SDK. It turns a placement request into a fetch of
 * ad info, then loads resources, then delivers ready AdObjects to a per-placement
 * CentralManagerListener on the main thread. Register, unregister, pause and resume work on the
 * registeredViews and pausedViews maps is queued on one single-thread executor, so those steps run
 * in the order they were submitted. Fetches wait until the ad-server configuration has finished;
 * until then they are held as PendingRequest entries. Failed fetches and failed resource loads are
 * retried a few times before an error is reported. The class also owns audio focus for the video
 * players it tracks, and the click wiring that launches an ad.
 */
package com.core.adnsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.soldelia.management.AdViewLoader;
import com.quabetra.reflection.ResFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AdEnvironment;
import unnamed.AdEvent;
import unnamed.AdEventType;
import unnamed.AdInfo;
import unnamed.AdInfoManager;
import unnamed.AdLayoutType;
import unnamed.AdResource;
import unnamed.ErrorUtils;
import unnamed.ImpressionTracker;
import unnamed.ListenerHolder;
import unnamed.Logger;
import unnamed.NetworkMonitor;
import unnamed.PlacementManager;
import unnamed.ResourceManager;
import unnamed.TrackingManager;

public class CentralManager
        implements VideoPlayer.PlaybackListener,
                   ResourceManager.ResourceListener,
                   AdInfoManager.AdInfoListener {
    // static
    private static volatile CentralManager instance = null;

    /**
     * Double-checked lazy creation: the context only matters on the first call, and later calls
     * return the same instance whatever context they pass.
     */
    public static CentralManager getInstance(Context context) {
        if (CentralManager.instance == null) {
            synchronized (CentralManager.class) {
                if (CentralManager.instance == null) {
                    CentralManager.instance = new CentralManager(context);
                }
            }
        }
        return CentralManager.instance;
    }

    /**
     * For callers that run after some earlier getInstance(Context) call; it throws
     * IllegalStateException instead of creating an instance without a context.
     */
    public static CentralManager getInstance() {
        ensureInitialized();
        return CentralManager.instance;
    }

    /**
     * Every public entry point that touches the maps calls this first, so use before
     * initialization fails fast with a clear message instead of a NullPointerException later.
     */
    private static void ensureInitialized() {
        if (CentralManager.instance == null) {
            throw new IllegalStateException("CentralManager hasn't been initialized");
        }
    }

    private Context appContext;

    private final ListenerHolder eventListeners = new ListenerHolder();

    /**
     * Maps a placement id to the callback that receives that placement's events; a notify method
     * reaches an ad only if its placement id is a key here when the posted runnable runs.
     */
    private ConcurrentHashMap<String, CentralManagerListener> listeners;

    private SDKController sdkController = null;
    private NetworkMonitor networkMonitor = null;
    private ResourceManager resourceManager = null;
    private AdInfoManager adInfoManager = null;
    private ImpressionTracker impressionManager = null;
    private TrackingManager trackingManager = null;
    private AdServerManager adServerManager = null;
    private PlacementManager placementManager = null;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    private LocationManager locationManager = null;

    /**
     * Maps each registered ad to its container and its clickable views. This map, like
     * pausedViews, is a plain HashMap, so it is read and changed from the single taskExecutor
     * thread.
     */
    private HashMap<AdObject, Pair<ViewGroup, List<View>>> registeredViews;
    /**
     * Holds the container and view list of each ad whose impression was paused, so
     * resumeImpression can register the same views again; releaseResources clears the entries for
     * a placement.
     */
    private HashMap<AdObject, Pair<ViewGroup, List<View>>> pausedViews;

    /**
     * Counts consecutive failed fetches per placement; the entry is created at 0 in
     * requestAdWithPriority, reset to 0 when ads become ready, and removed in releaseResources.
     * retryFetch only retries placements that have an entry.
     */
    private ConcurrentHashMap<String, Integer> retryCounts; // placement id -> retry counts

    /**
     * This map and idsByAd form a two-way map between ads and integer ids; getAdId fills both and
     * removeAdId clears both, so they stay in step.
     */
    private HashMap<Integer, AdObject> adsById;
    private HashMap<AdObject, Integer> idsByAd;

    /**
     * Fetch runnables that arrived while the ad-server configuration was still running; the
     * configure onFinished callback runs them and then empties the list.
     */
    private List<PendingRequest> pendingRequests;

    /**
     * Latest version reported by the device-info query, cached after the first successful answer
     * so checkSdkVersion asks the remote side only until a non-null answer arrives.
     */
    private String latestSdkVersion;

    private Handler mainHandler;
    private ExecutorService taskExecutor;
    private ExecutorService poolExecutor;

    private AdViewLoader adViewLoader;
    private HashMap<String, ArrayList<VideoPlayer>> playersByPlacement;
    /**
     * The ad whose trigger last ran successfully; resumeImpression uses it to tell that the user
     * has come back from that ad and reports the ad as finished.
     */
    private AdObject currentAd;
    /**
     * True only while this manager holds audio focus; the request and abandon methods check it, so
     * neither runs twice in a row.
     */
    private boolean audioFocusGranted;

    private CentralManager(Context context) {
        init(context);
    }

    /**
     * With a null context nothing is assigned, so every collaborator and collection stays null.
     * The order here matters: the managers are created before this object registers itself as
     * their listener.
     */
    @SuppressWarnings("deprecation")
    private void init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // that was passed in.
        if (context != null) {
            appContext = context.getApplicationContext();

            Logger.debug("CentralManager", "init SDKController");
            sdkController = SDKController.getInstance(context.getApplicationContext());

            Logger.debug("CentralManager", "init ConnectivityManager");
            networkMonitor = NetworkMonitor.getInstance(context.getApplicationContext());

            Logger.debug("CentralManager", "init AdServerManager");
            adServerManager = AdServerManager.getInstance(context.getApplicationContext());

            Logger.debug("CentralManager", "init ResourceManager");
            resourceManager = ResourceManager.getInstance(context.getApplicationContext());

            Logger.debug("CentralManager", "init AdInfoManager");
            adInfoManager = AdInfoManager.getInstance(context.getApplicationContext());

            Logger.debug("CentralManager", "init ImpressionManager");
            impressionManager = ImpressionTracker.getInstance();

            Logger.debug("CentralManager", "init TrackingManager");
            trackingManager = TrackingManager.getInstance(context.getApplicationContext());

            Logger.debug("CentralManager", "init PlacementManager");
            placementManager = PlacementManager.getInstance(context.getApplicationContext());

            // Registers an accelerometer listener at the normal sampling rate for as long as the
            // process lives; there is no matching unregister in this class.
            sensorManager = (SensorManager) context.getApplicationContext()
                    .getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            locationManager = (LocationManager) context.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            // Below Android M, location permissions are granted at install time; from M on, either
            // fine or coarse location must have been granted at runtime before updates are
            // requested.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                boolean enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean enabledWiFi = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                locationManager.getBestProvider(new Criteria(), true);
                if (enabledWiFi) {
                    // A minimum time of 0 ms and a minimum distance of 0 m ask the network
                    // provider for every update it produces; the GPS provider below is set up the
                    // same way.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (enabledGPS) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            // Makes this object the receiver of resource-load and ad-info results, which drives
            // onResourcesReady, onResourcesFailed, onAdInfoLoaded and onAdInfoFailed.
            resourceManager.setListener(this);

            adInfoManager.setListener(this);

            listeners = new ConcurrentHashMap<String, CentralManagerListener>();
            registeredViews = new HashMap<AdObject, Pair<ViewGroup, List<View>>>();
            pausedViews = new HashMap<AdObject, Pair<ViewGroup, List<View>>>();
            retryCounts = new ConcurrentHashMap<String, Integer>();
            adsById = new HashMap<Integer, AdObject>();
            idsByAd = new HashMap<AdObject, Integer>();

            pendingRequests = new ArrayList<PendingRequest>();

            // Bound to the main looper so runOnMainThread can post listener callbacks and
            // configuration work from any thread.
            mainHandler = new Handler(appContext.getMainLooper());

            AdEnvironment.getInstance().init(appContext.getApplicationContext());

            // The one-thread pool serializes all view registration and pause work; the two-thread
            // pool backs runInBackground for blocking calls started on the main thread.
            taskExecutor = Executors.newFixedThreadPool(1);
            poolExecutor = Executors.newFixedThreadPool(2);

            adViewLoader = new AdViewLoader();
            playersByPlacement = new HashMap<String, ArrayList<VideoPlayer>>();

            audioFocusGranted = false;

            networkMonitor.addListener(networkListener);
        }
    }

    /**
     * Same as requestAdWithPriority with index 1.
     */
    public String requestAd(Context context,
                            String placeId,
                            String userKey,
                            AdLayoutType adLayoutType) {
        return requestAdWithPriority(context, placeId, userKey,
                adLayoutType, 1);
    }

    /**
     * Creates a new request and returns its random UUID string, which then serves as the placement
     * id for every other call (fetch, listeners, release). The index is passed on to adInfoManager
     * and is not used here in any other way.
     */
    public String requestAdWithPriority(Context context,
                                        String placeId,
                                        String userKey,
                                        AdLayoutType adLayoutType,
                                        int index) {
        ensureInitialized();

        String requestId = UUID.randomUUID().toString();

        adInfoManager.addRequest(requestId, userKey, adLayoutType, index);

        // Starting at 0 makes this request eligible for retryFetch; requests without an entry are
        // never retried.
        retryCounts.put(requestId, 0);
        placementManager.addPlacement(context, requestId);
        // Stores the caller's placeId under the generated id; requestPlacementAd later rejects the
        // request with CONFIGURATION_ERROR if this value is null or empty.
        sdkController.setUserKey(requestId, placeId);

        return requestId;
    }

    protected void initPlacement(String placementId, Context context) {
        placementManager.initPlacement(placementId, context);
    }

    protected void cancelPlacement(String placementId) {
        placementManager.cancelPlacement(placementId);
    }

    protected void resumePlacement(String placementId) {
        placementManager.resumePlacement(placementId);
    }

    protected boolean isPlacementActive(String placementId) {
        return placementManager.isPlacementActive(placementId);
    }

    /**
     * Releases the given ad object.
     *
     * @param adObject the ad object
     */
    public void destroyAd(AdObject adObject) {
        // The unregister step is queued on the task executor, while the id removal and the posted
        // release callback happen now, so the listener can see onAdReleased before the views are
        // detached.
        if (adObject != null) {
            adObject.cancelAllLoads();
            adObject.cancelAllDownloads();
            unregisterView(adObject);
            removeAdId(adObject);
            notifyAdReleased(adObject);
        }
    }

    /**
     * Clears the data related to the given placement.
     *
     * @param placementId the place id
     *
     */
    public void releaseResources(final String placementId) {
        if (placementId == null) {
            return;
        }

        taskExecutor.submit(new Runnable() {

            public void run() {
                try {
                    // Matching keys are collected first and removed afterwards, because removing
                    // from a HashMap while iterating its keySet would throw
                    // ConcurrentModificationException.
                    ArrayList<AdObject> removedPausedViews = new ArrayList<AdObject>();

                    for (AdObject adObject : pausedViews.keySet()) {
                        if (adObject.getPlaceId().equals(placementId)) {
                            removedPausedViews.add(adObject);
                        }
                    }
                    for (AdObject adObject : removedPausedViews) {
                        pausedViews.remove(adObject);
                    }
                    impressionManager.releasePlacement(placementId);
                } catch (Exception e) {
                    Logger.error("CentralManager", "releaseResources: error = " + ErrorUtils.getStackTraceString(e));
                }
            }

        });

        runInBackground(new Runnable() {

            public void run() {
                try {
                    adInfoManager.removeRequest(placementId);
                    retryCounts.remove(placementId);
                    placementManager.removePlacement(placementId);
                } catch (Exception e) {
                    Logger.error("CentralManager", "releaseResources: error = " + ErrorUtils.getStackTraceString(e));
                }
            }

        });

        listeners.remove(placementId);

        // Audio focus is held for the whole manager, not per placement, so releasing any placement
        // gives focus up.
        abandonAudioFocus();

        sdkController.clearTestMode(placementId);

        removeRenderer(placementId);
        removeRewardListener(placementId);

        // Both caches are cleared for the whole process, not only for this placement.
        adViewLoader.clearCache();
        ResFinder.clearCache();

        playersByPlacement.remove(placementId);
    }

    /**
     * Enable or disable test mode.
     *
     * @param placementId the place id
     * @param testMode    the test mode
     */
    public void setTestMode(String placementId, boolean testMode) {
        // A null placement id is ignored; version checking only runs when test mode is turned on.
        if (placementId != null) {
            ensureInitialized();

            sdkController.setTestMode(placementId, testMode);

            if (testMode) {
                checkSdkVersion();
            }
        }
    }

    /**
     * The local version code is the SDK version and the build joined by a dot, for example "3.1"
     * and build "7" give "3.1.7". When a latest version is cached, the comparison runs at once;
     * otherwise the version is queried in the background, the answer is cached and then compared.
     */
    public void checkSdkVersion() {
        final String sdkVersionCode = SDKController.getInstance().getSdkVersion() + "."
                + SDKController.getInstance().getSdkBuild();

        Logger.debug("CentralManager", "CentralManager constructed!");
        Logger.debug("CentralManager", "SDK version name: " + SDKController.getInstance().getSdkName());
        Logger.debug("CentralManager", "SDK version Code: " + sdkVersionCode);

        if (latestSdkVersion != null) {
            warnIfOutdated(sdkVersionCode, latestSdkVersion);
        } else {
            runInBackground(new Runnable() {

                public void run() {
                    SDKController.getInstance().getDeviceInfo().getLatestVersion(
                            appContext, new SDKDeviceInfo.VersionListener() {

                                @Override
                                public void onFailed(String message) {
                                    Logger.debug("CentralManager", "Cannot query the most updated SDK version!");
                                }

                                @Override
                                public void onFinished(String latestVersion) {
                                    // A null answer is neither cached nor compared, so the next
                                    // call queries again.
                                    if (latestVersion != null) {
                                        latestSdkVersion = latestVersion;
                                        warnIfOutdated(sdkVersionCode, latestVersion);
                                    }
                                }

                            });
                }

            });
        }
    }

    /**
     * Logs an error only when the versions differ and the current one sorts lower; a newer local
     * build leaves only the debug line.
     */
    private void warnIfOutdated(String sdkVersionCode, String latestVersionCode) {
        Logger.debug("CentralManager", "Latest SDK version code = " + latestVersionCode);
        if (!latestVersionCode.equals(sdkVersionCode) && compareVersions(
                sdkVersionCode, latestVersionCode) < 0) {
            Log.e("CentralManager", "Please update ADN SDK to the most updated version!");
            Log.e("CentralManager", "Current SDK version: " + sdkVersionCode);
            Log.e("CentralManager", "The most updated SDK version: " + latestVersionCode);
        }
    }

    /**
     * Compares dot-separated numeric versions part by part and treats missing parts as 0, so "1.2"
     * equals "1.2.0". For "1.2.10" against "1.2.9" the first difference is at the third part and
     * the result is 10 - 9 = 1, so the first is newer. A null sorts below any non-null value. A
     * part that is not a number makes Integer.parseInt throw NumberFormatException, which reaches
     * the caller.
     */
    public int compareVersions(String version1, String version2) {
        int result = 0;

        if (version1 == null && version2 == null) {
            result = 0;
        } else if (version1 == null) {
            result = -1;
        } else if (version2 == null) {
            result = 1;
        } else {
            String[] parts1 = version1.split("\\.");
            String[] parts2 = version2.split("\\.");

            int length = Math.max(parts1.length, parts2.length);
            for (int i = 0; i < length; i++) {
                int v1 = 0;
                int v2 = 0;
                if (i < parts1.length) {
                    v1 = Integer.parseInt(parts1[i]);
                }
                if (i < parts2.length) {
                    v2 = Integer.parseInt(parts2[i]);
                }

                if (v1 != v2) {
                    // The sign holds the ordering and the size is the raw gap between the first
                    // pair of parts that differ; callers only test the sign.
                    result = v1 - v2;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Set listener.
     *
     * @param placementId      the place id
     * @param centralListener the listener
     */
    public void setListener(String placementId, CentralManagerListener centralListener) {
        // Replaces any earlier listener for the same placement; the notify methods look the
        // listener up when their runnable runs, so they pick up the newest one.
        if (placementId != null) {
            ensureInitialized();

            listeners.put(placementId, centralListener);
        }
    }

    /**
     * currentAd is cleared first, so it only names this ad if execute reports success; a failed
     * trigger leaves no ad for resumeImpression to finish.
     */
    private void triggerAd(AdObject adObject, boolean inAppLaunch) {
        if (adObject != null) {
            currentAd = null;

            TriggerManager triggerManager = placementManager.getTriggerManager(
                    adObject.getPlaceId());
            if (triggerManager != null) {
                // In-app launch needs API 11 (Honeycomb); on older devices the trigger still runs
                // but opens the ad outside the app.
                if (!VersionUtils.hasHoneycomb() && inAppLaunch) {
                    Logger.error("CentralManager", "Cannot use inAppLaunch, because version("
                            + android.os.Build.VERSION.SDK_INT
                            + ") is too old! Minimum requirement is 11.");
                    inAppLaunch = false;
                }

                boolean executed = triggerManager.execute(adObject, inAppLaunch);

                // The impression tracker is told an in-app launch is running until the trigger
                // reports it is finished, and the finish listener clears that flag again.
                if (executed && inAppLaunch) {
                    impressionManager.setInAppLaunching(true);
                    triggerManager.setFinishListener(new TriggerManager.TriggerFinishListener() {

                        @Override
                        public void finished() {
                            impressionManager.setInAppLaunching(false);
                        }

                    });
                }

                if (executed) {
                    currentAd = adObject;
                }
            } else {
                Logger.error("CentralManager", "No trigger manager");
            }
        }
    }

    /**
     * Returns false for a null ad or when startActivity throws. FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from the application context, not from an Activity. The
     * config travels as a Parcelable inside a nested Bundle under "bundle_config".
     */
    public boolean playVideoInFullScreen(AdObject adObject,
                                         int orientation,
                                         boolean mute) {

        boolean res = true;

        if (adObject != null) {

            Intent intent = new Intent(appContext,
                    FullScreenVideoActivity.class);
            FullScreenVideoConfig config = new FullScreenVideoConfig.Builder(adObject)
                    .setOrientation(orientation).setMuted(mute).build();
            Bundle bundle = new Bundle();
            bundle.putParcelable("full_screen_video_config",
                    config);
            intent.putExtra("bundle_config", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                appContext.startActivity(intent);
            } catch (Exception e) {
                Logger.error("CentralManager", "playVideoInFullScreen: error = " + ErrorUtils.getStackTraceString(e));
                res = false;
            }
        } else {
            res = false;
        }

        return res;
    }

    /**
     * Same flow as playVideoInFullScreen but starts ExpandScreenVideoActivity, with the config
     * stored under its own key inside the nested bundle.
     */
    public boolean playVideoInExpandScreen(AdObject adObject,
                                           int orientation,
                                           boolean mute) {

        boolean res = true;

        if (adObject != null) {

            Intent intent = new Intent(appContext,
                    ExpandScreenVideoActivity.class);
            ExpandScreenVideoConfig config = new ExpandScreenVideoConfig.
                    Builder(adObject).setOrientation(orientation).setMuted(mute).build();
            Bundle bundle = new Bundle();
            bundle.putParcelable("expand_screen_video_config", config);
            intent.putExtra("bundle_config", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                appContext.startActivity(intent);
            } catch (Exception e) {
                Logger.error("CentralManager", "playVideoInExpandScreen: error = " + ErrorUtils.getStackTraceString(e));
                res = false;
            }
        } else {
            res = false;
        }

        return res;
    }

    /**
     * Returns the same id for the same ad until removeAdId runs; the first call generates an id
     * and records it in both directions. A null ad gets -1.
     */
    public int getAdId(AdObject adObject) {
        int adId = -1;
        if (adObject == null) {
            adId = -1;
        } else if (idsByAd.get(adObject) != null) {
            adId = idsByAd.get(adObject);
        } else {
            adId = ErrorUtils.generateId();
            adsById.put(adId, adObject);
            idsByAd.put(adObject, adId);
        }
        return adId;
    }

    /**
     * Clears both directions of the mapping; after this, getAdId gives the ad a newly generated
     * id.
     */
    private void removeAdId(AdObject adObject) {
        if (adObject != null && idsByAd.get(adObject) != null) {
            int adId = idsByAd.get(adObject);
            adsById.remove(adId);
            idsByAd.remove(adObject);
        }
    }

    /**
     * Returns null for an id that was never issued or was already removed.
     */
    public AdObject getAd(int adId) {
        return adsById.get(adId);
    }

    public void setRenderer(String placementId, AdRenderer adRenderer) {
        placementManager.setRenderer(placementId, adRenderer);
    }

    public void removeRenderer(String placementId) {
        placementManager.removeRenderer(placementId);
    }

    public AdRenderer getRenderer(String placementId) {
        return placementManager.getRenderer(placementId);
    }

    public void setRewardListener(String placementId,
                                  AdRewardListener adRewardListener) {
        placementManager.setRewardListener(placementId, adRewardListener);
    }

    public void removeRewardListener(String placementId) {
        placementManager.removeRewardListener(placementId);
    }

    public AdRewardListener getRewardListener(String placementId) {
        return placementManager.getRewardListener(placementId);
    }

    protected ResourceManager getResourceManager() {
        return resourceManager;
    }

    protected String getResourceKey() {
        ensureInitialized();
        return resourceManager.getResourceKey();
    }

    // ///////////////////////////////////////////////////////
    // Click functions
    // ///////////////////////////////////////////////////////

    protected void setClickListener(final AdObject adObject,
                                    View view,
                                    final boolean inAppLaunch) {
        // The click is recorded on the ad only the first time, but every click runs the trigger
        // again.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!adObject.isClicked()) {
                    adObject.recordClick();
                }

                triggerAd(adObject, inAppLaunch);
            }

        });
    }

    /**
     * Wires the same ad and launch mode to each view; called with inAppLaunch false from
     * doRegister.
     */
    private void setClickListeners(final AdObject adObject,
                                   List<View> viewList,
                                   final boolean inAppLaunch) {

        for (View view : viewList) {
            setClickListener(adObject, view, inAppLaunch);
        }
    }

    // ///////////////////////////////////////////////////////
    // View Registration Functions
    // ///////////////////////////////////////////////////////

    public void registerView(AdObject adObject, ViewGroup viewGroup) {
        if (adObject != null) {
            registerViews(adObject, viewGroup, null);
        }
    }

    public void registerViews(final AdObject adObject,
                              final ViewGroup viewGroup,
                              List<View> viewList) {
        if (adObject != null) {
            ensureInitialized();

            // With no list given, the container itself is the one view that gets the click
            // listener.
            if (viewList == null) {
                viewList = new ArrayList<View>();
                viewList.add(viewGroup);
            }

            final List<View> finalViewList = viewList;

            taskExecutor.submit(new Runnable() {

                public void run() {
                    try {
                        if (adObject != null && finalViewList != null) {
                            // A fresh registration overrides an earlier pause, so a later
                            // resumeImpression will not register the old views again.
                            if (pausedViews.containsKey(adObject)) {
                                pausedViews.remove(adObject);
                            }
                            doRegister(adObject, viewGroup, finalViewList);
                        }
                    } catch (Exception e) {
                        Logger.error("CentralManager", "registerViewForInterAction: error = " + ErrorUtils.getStackTraceString(e));
                    }
                }

            });
        }
    }

    /**
     * Runs on the task executor. An ad that is already registered is first unregistered, so its
     * old views lose their click listeners before the new pair is stored. The first VideoPlayer
     * found under the container goes to the impression tracker with the view, and the tracker's
     * result decides which analytics outcome is recorded.
     */
    private void doRegister(AdObject adObject,
                            ViewGroup adView,
                            List<View> interactViews) {

        if (adObject != null) {
            adObject.getSession().getRegisterAnalytics().record(FundamentalAnalytics.Event.REGISTER);

            if (registeredViews.containsKey(adObject)) {
                Logger.verbose("CentralManager", "[CentralManger] Ad is registered! ad: " + adObject + ", adView: " + adView);
                doUnregister(adObject);
            }

            registeredViews.put(adObject,
                    new Pair<ViewGroup, List<View>>(adView, interactViews));

            Logger.verbose("CentralManager", "[CentralManger] (" + registeredViews.size() + ") Register adObject : "
                    + adObject + ", adView: " + adView);

            setClickListeners(adObject, interactViews, false);

            VideoPlayer videoPlayer = findVideoPlayer(adView);

            if (impressionManager.register(adObject, adView, videoPlayer)) {
                adObject.getSession().getRegisterAnalytics().record(FundamentalAnalytics.Event.REGISTER_SUCCESS);
            } else {
                adObject.getSession().getRegisterAnalytics().record(FundamentalAnalytics.Event.REGISTER_FAIL, "AD is invalid.");
            }
        }
    }

    /**
     * Queued, so it takes effect after any registration submitted earlier. It also drops any
     * paused entry, which means a later resume will not bring the views back.
     */
    public void unregisterView(final AdObject adObject) {
        if (adObject != null) {
            ensureInitialized();

            taskExecutor.submit(new Runnable() {

                public void run() {
                    try {
                        if (pausedViews.containsKey(adObject)) {
                            pausedViews.remove(adObject);
                        }
                        doUnregister(adObject);
                    } catch (Exception e) {
                        Logger.error("CentralManager", "unregisterView: error = " + ErrorUtils.getStackTraceString(e));
                    }
                }

            });
        }
    }

    /**
     * Proceeds when either this manager or the impression tracker still knows the ad, so an ad
     * known only to the tracker is still unregistered there. Click listeners are set to null on
     * each stored view before the entry is removed.
     */
    private void doUnregister(AdObject adObject) {
        if (adObject != null &&
                (registeredViews.containsKey(adObject) || impressionManager.isRegistered(adObject))) {
            adObject.getSession().getUnregisterAnalytics().record(FundamentalAnalytics.Event.UNREGISTER);

            if (registeredViews.containsKey(adObject)) {
                Logger.verbose("CentralManager", "[CentralManger] Ad is unregister! ad: " + adObject);

                Pair<ViewGroup, List<View>> pair = registeredViews.get(adObject);
                for (View inView : pair.second) {
                    inView.setOnClickListener(null);
                }

                registeredViews.remove(adObject);
            }

            Logger.debug("CentralManager", "[CentralManger] (" + registeredViews.size() + ") Unregister adObject : " + adObject);

            if (impressionManager.unregister(adObject)) {
                adObject.getSession().getUnregisterAnalytics().record(FundamentalAnalytics.Event.UNREGISTER_SUCCESS);
            } else {
                adObject.getSession().getUnregisterAnalytics().record(FundamentalAnalytics.Event.UNREGISTER_FAIL, "AD is invalid.");
            }
        }
    }

    /**
     * Saves the current container and views into pausedViews before unregistering, because
     * doUnregister removes the entry from registeredViews and resumeImpression needs it later.
     */
    public void pauseImpression(final AdObject adObject) {

        if (adObject != null) {
            ensureInitialized();

            taskExecutor.submit(new Runnable() {

                public void run() {
                    try {
                        if (adObject != null) {
                            if (registeredViews.containsKey(adObject)) {
                                pausedViews.put(adObject, registeredViews.get(adObject));
                            }
                            doUnregister(adObject);
                        }
                    } catch (Exception e) {
                        Logger.error("CentralManager", "pauseImpression: error = " + ErrorUtils.getStackTraceString(e));
                    }
                }

            });
        }
    }

    /**
     * Only an ad paused earlier can resume. Its saved views are registered again, and if it is the
     * ad whose trigger last ran, coming back counts as the end of that ad: onAdFinished is sent
     * and currentAd is cleared.
     */
    public void resumeImpression(final AdObject adObject) {

        if (adObject != null) {
            ensureInitialized();

            taskExecutor.submit(new Runnable() {

                public void run() {
                    try {
                        if (adObject != null) {
                            if (pausedViews.containsKey(adObject)) {
                                Pair<ViewGroup, List<View>> pair = pausedViews.get(adObject);
                                pausedViews.remove(adObject);

                                doRegister(adObject, pair.first, pair.second);

                                if (currentAd == adObject) {
                                    notifyAdFinished(adObject);
                                    currentAd = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("CentralManager", "resumeImpression: error = " + ErrorUtils.getStackTraceString(e));
                    }
                }

            });
        }
    }

    /**
     * Hands the whole placement to the impression tracker on the task executor, so it keeps its
     * order with the per-ad register and unregister steps.
     */
    public void pausePlacementImpression(final String placementId) {
        if (placementId != null) {
            ensureInitialized();

            taskExecutor.submit(new Runnable() {

                public void run() {
                    try {
                        impressionManager.pausePlacement(placementId);
                    } catch (Exception e) {
                        Logger.error("CentralManager", "pauseImpression: error = " + ErrorUtils.getStackTraceString(e));
                    }
                }

            });
        }
    }

    public void resumePlacementImpression(final String placementId) {
        if (placementId != null) {
            ensureInitialized();

            taskExecutor.submit(new Runnable() {

                public void run() {
                    try {
                        impressionManager.resumePlacement(placementId);
                    } catch (Exception e) {
                        Logger.error("CentralManager", "resumeImpression: error = " + ErrorUtils.getStackTraceString(e));
                    }
                }

            });
        }
    }

    /**
     * Depth-first search over the descendants in child order that returns the first VideoPlayer
     * found; the container itself is not checked, and a null container or one without a player
     * gives null.
     */
    private VideoPlayer findVideoPlayer(ViewGroup viewGroup) {
        VideoPlayer videoPlayer = null;

        if (viewGroup != null) {
            int size = viewGroup.getChildCount();

            for (int i = 0; i < size; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof VideoPlayer) {
                    videoPlayer = (VideoPlayer) view;
                    break;
                } else if (view instanceof ViewGroup) {
                    videoPlayer = findVideoPlayer((ViewGroup) view);
                    if (videoPlayer != null) {
                        break;
                    }
                }
            }
        }

        return videoPlayer;
    }

    /**
     * Runs the task at once when already on the main thread, otherwise posts it to the main
     * looper, so the caller may be on any thread.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The reverse of runOnMainThread: the task only goes to the two-thread pool when called from
     * the main thread; on any other thread it runs at once on that thread.
     */
    private void runInBackground(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            poolExecutor.submit(runnable);
        } else {
            runnable.run();
        }
    }

    public void setPlacementFlag(String placementId, boolean flag) {
        placementManager.setPlacementFlag(placementId, flag);
    }

    /**
     * Video layouts are the four listed types; null counts as not video, so the
     * hardware-acceleration check in requestPlacementAd does not apply to it.
     */
    private boolean isVideoType(AdLayoutType adLayoutType) {
        return adLayoutType != null && (adLayoutType == AdLayoutType.BANNER_VIDEO ||
                adLayoutType == AdLayoutType.CARD_VIDEO ||
                adLayoutType == AdLayoutType.INTERSTITIAL_VIDEO ||
                adLayoutType == AdLayoutType.REWARD_VIDEO);
    }

    // ///////////////////////////////////////////////////////
    // Local Functions
    // ///////////////////////////////////////////////////////

    public void fetchAd(String placementId) {
        requestPlacementAd(placementId, 1);
    }

    /**
     * Checks in order the API level (Gingerbread or newer, otherwise it returns silently), the
     * stored key, the placement key, request validity and, for video layouts only, hardware
     * acceleration. Each failed check reports one placement error and stops. The fetch then runs
     * through the placement manager's task runner, either at once or after the ad-server
     * configuration finishes.
     */
    public void requestPlacementAd(final String placementId, final int index) {
        if (placementId != null) {
            ensureInitialized();

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                return;
            }

            if (sdkController.getUserKey(placementId) == null ||
                    sdkController.getUserKey(placementId).equals("")) {
                Logger.error("CentralManager", "api key should not be null or empty");
                notifyPlacementError(placementId, ErrorMessage.CONFIGURATION_ERROR);
                return;
            }

            if (adInfoManager.getPlacementKey(placementId) == null ||
                    adInfoManager.getPlacementKey(placementId).equals("")) {
                Logger.error("CentralManager", "placement key should not be null or empty");
                notifyPlacementError(placementId, ErrorMessage.CONFIGURATION_ERROR);
                return;
            }

            if (!placementManager.isRequestValid(placementId)) {
                notifyPlacementError(placementId, ErrorMessage.BAD_REQUEST);
                return;
            }

            if (!placementManager.isHardwareAccelerated(placementId)) {
                if (isVideoType(adInfoManager.getLayoutType(placementId))) {
                    Logger.error("CentralManager", "activity should enable hardware " +
                            "accelerated flag! to request video ads");
                    notifyPlacementError(placementId, ErrorMessage.BAD_REQUEST);
                    return;
                }
            }

            final Runnable runnable = new Runnable() {

                public void run() {
                    // A false return from fetchAds is reported as GENERIC; asynchronous results
                    // come back later through onAdInfoLoaded or onAdInfoFailed.
                    if (!adInfoManager.fetchAds(
                            placementId, index)) {
                        notifyPlacementError(placementId, ErrorMessage.GENERIC);
                    }
                }

            };

            if (adServerManager.getStatus() == AdServerManager.ConfigStatus.FINISHED) {
                placementManager.runTask(placementId, runnable);
            } else {
                // Configuration is started on the main thread. A true result from configure means
                // the fetch can run now; otherwise the fetch is queued until onFinished replays
                // the queue.
                runOnMainThread(new Runnable() {

                    public void run() {
                        if (adServerManager.configure(
                                AdServerManager.ConfigServerMode.PRODUCTION,
                                new AdServerManager.AdServerManagerListener() {

                                    @Override
                                    public void onFinished() {
                                        // Runs every fetch queued by any placement, not only the
                                        // one whose call started this configuration, and then
                                        // empties the list so none runs twice.
                                        for (PendingRequest request : pendingRequests) {
                                            placementManager.runTask(
                                                    request.getPlacementId(),
                                                    request.getCallback());
                                        }
                                        pendingRequests.clear();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        // The error goes only to the placement whose call created
                                        // this listener; other queued requests stay in the list.
                                        Logger.error("CentralManager", "config server is dead.");
                                        notifyPlacementError(placementId, ErrorMessage.ADS_REQUEST_FAIL);
                                    }

                                })) {
                            placementManager.runTask(placementId, runnable);
                        } else {
                            pendingRequests.add(new PendingRequest(
                                    placementId, runnable));
                        }
                    }

                });
            }
        }
    }

    /**
     * False for a null id or for API levels below Gingerbread; otherwise the answer comes from the
     * ad-info manager.
     */
    public boolean isAdReady(String placementId) {
        boolean ready = false;

        if (placementId != null) {
            ensureInitialized();

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                ready = false;
            } else {
                ready = adInfoManager.isAdReady(placementId);
            }
        }

        return ready;
    }

    // ///////////////////////////////////////////////////////
    // AdInfoListener Interface
    // ///////////////////////////////////////////////////////

    @Override
    public void onAdInfoLoaded(String placementId,
                               String userKey,
                               List<AdInfo> adInfoList) {
        // Callbacks without a placement id are dropped with no error reported.
        if (placementId == null) {
            return;
        }

        try {
            // A null or empty list is reported as NOADS. A non-empty list only turns into
            // AdObjects when a listener is registered for the placement, so results for a
            // placement without a listener are dropped without any callback.
            if (adInfoList != null && adInfoList.size() != 0) {
                if (adInfoList.size() != 0 && listeners.containsKey(placementId)) {
                    List<AdObject> adObjectList =
                            new ArrayList<AdObject>();
                    for (AdInfo adInfo : adInfoList) {
                        // Null entries are skipped, so the list passed on can be shorter than the
                        // list received.
                        if (adInfo != null) {
                            AdObject adObject = new AdObject(
                                    placementId, userKey, adInfo);
                            adObjectList.add(adObject);
                        }
                    }

                    resourceManager.loadResources(adObjectList, true);
                }
            } else {
                notifyPlacementError(placementId, ErrorMessage.NOADS);
            }
        } catch (Exception e) {
            Logger.error("CentralManager", "onAdInfoLoaded: error = " + ErrorUtils.getStackTraceString(e));
        }
    }

    @Override
    public void onAdInfoFailed(String placementId, String userKey) {

        // The error is reported only after retryFetch declines, so a failed fetch shows up as
        // ADS_REQUEST_FAIL only once the retries are used up.
        if (placementId != null) {
            boolean retry = retryFetch(placementId);

            if (!retry) {
                notifyPlacementError(placementId, ErrorMessage.ADS_REQUEST_FAIL);
            }
        }
    }

    // ///////////////////////////////////////////////////////
    // ResourceListener Interface
    // ///////////////////////////////////////////////////////

    private boolean retryFetch(final String placementId) {
        boolean retry = false;

        if (placementId != null) {
            if (retryCounts.containsKey(placementId)) {
                if (placementManager.hasPendingTask(placementId)) {
                    retry = true;
                } else {
                    int count = retryCounts.get(placementId);
                    count++;
                    retryCounts.put(placementId, count);

                    if (count > 3) {
                        retry = false;
                    } else {
                        // 0.05 seconds, which becomes a 50 ms sleep inside the queued task before
                        // fetchAd runs again.
                        final float wait = 0.05f;

                        Logger.error("CentralManager", "retry fetching: placeId = "
                                + placementId + ", wait time = " + wait);
                        placementManager.runTask(placementId, new Runnable() {

                            public void run() {
                                try {
                                    // The sleep happens inside the placement task, so it holds up
                                    // that task runner for the wait instead of using a timer.
                                    Thread.sleep((int) (wait * 1000));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                fetchAd(placementId);
                            }

                        });

                        retry = true;
                    }
                }
            }
        }

        return retry;
    }

    /**
     * Groups the loaded ads by placement so each placement resets its retry count once and then
     * gets one callback per ad; ads keep their order within a placement, but HashMap iteration
     * gives no fixed order across placements.
     */
    @Override
    public void onResourcesReady(List<AdObject> adObjectList) {

        HashMap<String, ArrayList<AdObject>> map =
                new HashMap<String, ArrayList<AdObject>>();

        for (AdObject adObject: adObjectList) {
            if (map.get(adObject.getPlaceId()) == null) {
                map.put(adObject.getPlaceId(), new ArrayList<AdObject>());
            }

            map.get(adObject.getPlaceId()).add(adObject);
        }

        for (String placementId: map.keySet()) {
            onAdsReady(placementId, map.get(placementId));
        }
    }

    /**
     * Resetting the count to 0 gives the placement a full set of three retries for its next
     * failure.
     */
    private void onAdsReady(String placementId, ArrayList<AdObject> adObjectList) {
        if (placementId != null) {
            if (retryCounts.containsKey(placementId)) {
                retryCounts.put(placementId, 0);
            }

            for (AdObject adObject : adObjectList) {
                Logger.debug("CentralManager", "onAdReady(" + adObject + "), id:"
                        + adObject.getPlaceId());

                adObject.getSession().getLoadAnalytics().record(FundamentalAnalytics.Event.LOAD_SUCCESS);

                notifyAdReady(adObject);
            }
        }
    }

    /**
     * Groups failed ads by placement, the same way as onResourcesReady, so each placement makes
     * only one retry decision however many of its ads failed.
     */
    @Override
    public void onResourcesFailed(List<AdObject> adObjectList) {

        HashMap<String, ArrayList<AdObject>> map =
                new HashMap<String, ArrayList<AdObject>>();

        for (AdObject adObject: adObjectList) {
            Logger.debug("CentralManager", "onAdResourceFailed(" + adObject + ")");

            if (map.get(adObject.getPlaceId()) == null) {
                map.put(adObject.getPlaceId(), new ArrayList<AdObject>());
            }

            map.get(adObject.getPlaceId()).add(adObject);
        }

        for (String placementId: map.keySet()) {
            onAdsFailed(placementId, map.get(placementId));
        }
    }

    /**
     * While a retry is scheduled or pending the failed ads are not reported; once retries are used
     * up, each ad in the batch gets RESOURCES_DOWNLOAD_FAIL.
     */
    private void onAdsFailed(String placementId, ArrayList<AdObject> adObjectList) {
        if (placementId != null) {
            boolean retry = retryFetch(placementId);

            if (!retry) {
                for (AdObject adObject : adObjectList) {
                    notifyAdError(adObject, ErrorMessage.RESOURCES_DOWNLOAD_FAIL);
                }
            }
        }
    }

    // ///////////////////////////////////////////////////////
    // Other Functions
    // ///////////////////////////////////////////////////////

    protected void addVideoPlayer(String placementId, VideoPlayer videoPlayer) {
        if (placementId != null) {
            videoPlayer.addListener(this);

            if (!playersByPlacement.containsKey(placementId) ||
                    playersByPlacement.get(placementId) == null) {
                playersByPlacement.put(placementId, new ArrayList<VideoPlayer>());
            }

            ArrayList<VideoPlayer> players = playersByPlacement.get(placementId);
            if (players.indexOf(videoPlayer) < 0) {
                players.add(videoPlayer);
            }
        }
    }

    /**
     * Unsubscribes from the player's events and drops it from the placement's list, if the list
     * exists.
     */
    protected void removeVideoPlayer(String placementId, VideoPlayer videoPlayer) {
        if (placementId != null) {
            videoPlayer.removeListener(this);

            if (playersByPlacement.containsKey(placementId)) {
                ArrayList<VideoPlayer> players = playersByPlacement.get(placementId);
                if (players != null) {
                    players.remove(videoPlayer);
                }
            }
        }
    }

    @Override
    public void onAdStarted(VideoPlayer videoPlayer, AdObject adObject) {
        Logger.debug("CentralManager", "onMediaPlayerStarted(" + videoPlayer + ")");
        notifyVideoStarted(adObject);
    }

    @Override
    public void onAdPaused(VideoPlayer videoPlayer, AdObject adObject) {
        Logger.debug("CentralManager", "onMediaPlayerPaused(" + videoPlayer + ")");
        notifyVideoPaused(adObject);
    }

    /**
     * The finished callback is queued before the watched callback, and since both post to the main
     * thread through the same handler, they arrive in that order when called off the main thread.
     */
    @Override
    public void onAdCompleted(VideoPlayer videoPlayer, AdObject adObject) {
        Logger.debug("CentralManager", "onMediaPlayerFinished(" + videoPlayer + ")");
        notifyVideoFinished(adObject);
        notifyAdWatched(adObject);
    }

    @Override
    public void onAdError(VideoPlayer videoPlayer, AdObject adObject, String errorString) {
        Logger.debug("CentralManager", "onMediaPlayerError(" + videoPlayer + ")");
        notifyVideoError(adObject);
    }

    @Override
    public void onPlaybackResumed(VideoPlayer videoPlayer) {
        Logger.debug("CentralManager", "onMediaPlayerMuted(" + videoPlayer + ")");
    }

    /**
     * Audio focus is requested on this playback event; requestAudioFocus does nothing while focus
     * is already held.
     */
    @Override
    public void onPlaybackPaused(VideoPlayer videoPlayer) {
        Logger.debug("CentralManager", "onMediaPlayerUnMuted(" + videoPlayer + ")");
        requestAudioFocus();
    }

    public AdResource getResourceState(String placementId) {
        return adInfoManager.getResourceState(placementId);
    }

    public AdResource getServerState() {
        return adServerManager.getState();
    }

    // ///////////////////////////////////////////////////////
    // Notify Functions
    // ///////////////////////////////////////////////////////

    protected void onAdEvent(AdObject adObject, AdEvent adEvent) {
        if (adObject != null) {
            trackingManager.track(adObject, adEvent);

            if (adEvent.getType() == AdEventType.EVENT_IMPRESSION) {
                notifyAdImpressed(adObject);
            } else if (adEvent.getType() == AdEventType.EVENT_CLICK) {
                notifyAdClicked(adObject);
            }
        }
    }

    /**
     * This and the other notify methods post to the main thread and look the listener up when the
     * runnable runs, so a listener removed in between gets nothing, and an ad whose placement has
     * no listener is skipped.
     */
    protected void notifyAdReady(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdReady: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdReady(adObject);
                    }
                }

            });
        }
    }

    public void notifyAdShown(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdShown: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdShown(adObject);
                    }
                }

            });
        }
    }

    /**
     * Errors that are not tied to one ad reach the listener with a null AdObject, so listener code
     * must handle a null ad in onAdError.
     */
    protected void notifyPlacementError(final String placementId, final ErrorMessage error) {
        if (placementId != null) {
            Logger.debug("CentralManager", "notifyAdError: error = " + error);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(placementId)) {
                        listeners.get(placementId).onAdError(null, error);
                    }
                }

            });
        }
    }

    public void notifyAdError(final AdObject adObject, final ErrorMessage error) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdError: adObject = " + adObject + ", error = " + error);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdError(adObject, error);
                    }
                }

            });
        }
    }

    protected void notifyAdClicked(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdClicked: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdClicked(adObject);
                    }
                }

            });
        }
    }

    protected void notifyAdFinished(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdFinished: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdFinished(adObject);
                    }
                }

            });
        }
    }

    protected void notifyAdReleased(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdReleased: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdReleased(adObject);
                    }
                }

            });
        }
    }

    public void notifyAdWatched(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdWatched: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdWatched(adObject);
                    }
                }

            });
        }
    }

    protected void notifyAdImpressed(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyAdImpressed: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onAdImpressed(adObject);
                    }
                }

            });
        }
    }

    protected void notifyVideoPaused(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyVideoPaused: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onVideoPaused(adObject);
                    }
                }

            });
        }
    }

    protected void notifyVideoStarted(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyVideoStarted: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onVideoStarted(adObject);
                    }
                }

            });
        }
    }

    protected void notifyVideoFinished(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyVideoFinished: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onVideoFinished(adObject);
                    }
                }

            });
        }
    }

    protected void notifyVideoError(final AdObject adObject) {
        if (adObject != null) {
            Logger.debug("CentralManager", "notifyVideoError: adObject = " + adObject);

            runOnMainThread(new Runnable() {

                public void run() {
                    if (listeners.containsKey(adObject.getPlaceId())) {
                        listeners.get(adObject.getPlaceId()).onVideoError(adObject);
                    }
                }

            });
        }
    }

    // ///////////////////////////////////////////////////////
    // Internal Call-backs
    // ///////////////////////////////////////////////////////

    public float getVolume() {
        return placementManager.getVolume();
    }

    public AdViewLoader getAdViewLoader() {
        return adViewLoader;
    }

    /**
     * The flag is set only when the system returns AUDIOFOCUS_REQUEST_GRANTED, so a refused
     * request is asked for again on the next pause event.
     */
    private void requestAudioFocus() {
        if (!audioFocusGranted) {
            AudioManager am = (AudioManager) appContext.getSystemService(
                    Context.AUDIO_SERVICE);

            int result = am.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
            }
        }
    }

    /**
     * The flag is cleared only on a granted result; if abandoning fails, the manager still counts
     * itself as the holder.
     */
    private void abandonAudioFocus() {
        if (audioFocusGranted) {
            AudioManager am = (AudioManager) appContext.getSystemService(
                    Context.AUDIO_SERVICE);

            int result = am.abandonAudioFocus(audioFocusListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = false;
            }
        }
    }

    public final AdResourceSpec getResourceSpec() {
        return placementManager.getResourceSpec();
    }

    public AdResourceSpec getPlacementSpec(String placementId) {
        return placementManager.getPlacementSpec(placementId);
    }

    public void setPlacementSpec(String placementId, AdResourceSpec.Spec spec) {
        placementManager.setPlacementSpec(placementId, spec);
    }

    public void refreshResources() {
        resourceManager.refreshResources();
    }

    /**
     * When the server manager already has per-placement resources, each one is updated in place;
     * an empty or null map triggers a full configuration refresh instead.
     */
    public void updateConfig() {
        Map<String, AdResource> resources = adServerManager.getResources();

        if (resources != null && resources.size() != 0) {
            for (String placementId: resources.keySet()) {
                AdResource resource = resources.get(placementId);
                resource.update();
            }
        } else {
            adServerManager.refreshConfig();
        }
    }

    // ///////////////////////////////////////////////////////
    // Listener Members
    // ///////////////////////////////////////////////////////

    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {

        @Override
        public void onNetworkStateChanged(boolean isConnected, int type) {
            if (isConnected) {
                Logger.verbose("CentralManager", "network is connected, type = " + type);
            } else {
                Logger.verbose("CentralManager", "network is disconnected");
            }
        }

        @Override
        public void onWifiStateChanged(boolean isConnected) {
            if (isConnected) {
                Logger.verbose("CentralManager", "wifi is connected");
            } else {
                Logger.verbose("CentralManager", "wifi is disconnected");
            }
        }

    };

    // ///////////////////////////////////////////////////////
    // Listener Interface
    // ///////////////////////////////////////////////////////

    public interface CentralManagerListener {

        void onAdReady(final AdObject adObject);

        void onAdShown(final AdObject adObject);

        void onAdError(final AdObject adObject, final ErrorMessage errorMessage);

        void onAdClicked(final AdObject adObject);

        void onAdFinished(final AdObject adObject);

        void onAdReleased(final AdObject adObject);

        /**
         * The boolean result is ignored by notifyAdWatched.
         */
        boolean onAdWatched(final AdObject adObject);

        void onAdImpressed(final AdObject adObject);

        void onVideoPaused(final AdObject adObject);

        void onVideoStarted(final AdObject adObject);

        void onVideoFinished(final AdObject adObject);

        void onVideoError(final AdObject adObject);

    }

    // ///////////////////////////////////////////////////////
    // Accelerometer Sensor Members
    // ///////////////////////////////////////////////////////

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };

    // ///////////////////////////////////////////////////////
    // Location Sensor Members
    // ///////////////////////////////////////////////////////

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }

    };

    // ///////////////////////////////////////////////////////
    // Audio Focus Members
    // ///////////////////////////////////////////////////////

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    for (String placeId: playersByPlacement.keySet()) {
                        if (playersByPlacement.get(placeId) != null) {
                            for (VideoPlayer videoPlayer: playersByPlacement.get(placeId)) {
                                videoPlayer.setVolume(1.0f, 1.0f);
                                videoPlayer.resume();
                            }
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    for (String placeId: playersByPlacement.keySet()) {
                        if (playersByPlacement.get(placeId) != null) {
                            for (VideoPlayer videoPlayer: playersByPlacement.get(placeId)) {
                                videoPlayer.pause();
                            }
                        }
                    }
                    // After a permanent loss no AUDIOFOCUS_GAIN arrives on its own, so the flag is
                    // cleared and the next pause event can request focus again.
                    abandonAudioFocus();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    for (String placeId: playersByPlacement.keySet()) {
                        if (playersByPlacement.get(placeId) != null) {
                            for (VideoPlayer videoPlayer : playersByPlacement.get(placeId)) {
                                videoPlayer.pause();
                            }
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    for (String placeId: playersByPlacement.keySet()) {
                        if (playersByPlacement.get(placeId) != null) {
                            for (VideoPlayer videoPlayer : playersByPlacement.get(placeId)) {
                                videoPlayer.setVolume(0.2f, 0.2f);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Pairs a placement id with its fetch task while the ad-server configuration is still running;
     * the configure onFinished callback replays it through the placement manager.
     */
    class PendingRequest {

        private String placementId;
        private Runnable callback;

        PendingRequest(String placementId, Runnable callback) {
            this.placementId = placementId;
            this.callback = callback;
        }

        String getPlacementId() {
            return placementId;
        }

        Runnable getCallback() {
            return callback;
        }

    }

}
