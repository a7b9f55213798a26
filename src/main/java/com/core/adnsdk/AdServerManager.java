/*
 * Process-wide singleton that fetches server configuration once through a JSON POST and turns the
 * reply into a ServerConfig. It also creates and caches TrackerFactory adapters chosen by the
 * configured server name. status moves from INIT to CONFIGURING when a request starts. It becomes
 * FINISHED on success or returns to INIT on any failure, so configure can be retried. Listener
 * callbacks and status changes run on the main thread, whichever thread the HTTP reply arrives on.
 * Adapters are created lazily by getAdapter and kept in a concurrent map keyed by the lowercased
 * factory name.
 */
package com.core.adnsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ext.okhttp3.Call;
import com.ext.okhttp3.Callback;
import com.ext.okhttp3.MediaType;
import com.ext.okhttp3.OkHttpClient;
import com.ext.okhttp3.Request;
import com.ext.okhttp3.RequestBody;
import com.ext.okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorUtils;
import unnamed.GMobiTrackerFactory;
import unnamed.Logger;
import unnamed.ServerConfig;
import unnamed.StringCipher;
import unnamed.TrackerFactory;
import unnamed.VideoAdTrackerFactory;

public class AdServerManager {

	private static volatile AdServerManager instance;
	/**
	 * Shared base client; post derives per-request clients from it with newBuilder.
	 */
	private static final OkHttpClient httpClient = new OkHttpClient();

	private ServerConfig serverConfig;
	private Context context;
	private ConcurrentHashMap<String, TrackerFactory> adapters;
	private Handler mainHandler;
	/**
	 * Volatile because it is written from main-thread runnables and read by configure callers.
	 */
	private volatile ConfigStatus status;

	public interface AdServerManagerConfigListener {
		void onConfigured(boolean success);
	}

	public enum ConfigStatus { INIT, CONFIGURING, FINISHED }

	/**
	 * Double-checked locking. Only the first caller's context is kept; later contexts are ignored.
	 */
	public static AdServerManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AdServerManager.class) {
				if (instance == null) {
					instance = new AdServerManager(context);
				}
			}
		}
		return instance;
	}

	private AdServerManager(Context context) {
		this.context = context;
		adapters = new ConcurrentHashMap<>();
		mainHandler = new Handler(Looper.getMainLooper());
		status = ConfigStatus.INIT;
		instance = this;
	}

	/**
	 * Runs inline when already on the main thread, otherwise posts to the main looper.
	 */
	private void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	ConfigStatus getStatus() {
		return status;
	}

	/**
	 * Returns true only when configuration has already finished. It returns false both while a
	 * request is in flight and when this call starts one; the outcome then arrives through
	 * listener.
	 */
	boolean configure(final ConfigServerMode mode, final AdServerManagerListener listener) {
		if (status == ConfigStatus.FINISHED) {
			return true;
		}
		if (status == ConfigStatus.CONFIGURING) {
			return false;
		}
		final String connectUrl = "https://config.example/v1/connect";
		final JSONObject json = new JSONObject();
		// Any exception while filling the payload is ignored, so the request may carry only the
		// fields added before it.
		try {
			json.put("os", SDKController.requireInstance().getDeviceInfo().getOSName());
			json.put("osVersion", SDKController.requireInstance().getDeviceInfo().getOSVersion());
			json.put("uniqueID", SDKController.requireInstance().getDeviceInfo().getUniqueId());
			json.put("sdkVersion", SDKController.requireInstance().getSdkVersion());
			json.put("sdkBuild", SDKController.requireInstance().getSdkBuild());
			json.put("appID", SDKController.requireInstance().getUserId());
			json.put("appVersion", SDKController.requireInstance().getDeviceInfo().getVersionCode());
			json.put("mode", mode.getName());
		} catch (Exception ignored) {
		}

		// Set before posting, so a concurrent configure call returns false instead of sending a
		// second request.
		status = ConfigStatus.CONFIGURING;

		this.post(context, connectUrl, json, new Callback() {
			@Override
			public void onFailure(Call call, IOException throwable) {
				try {
					if (throwable != null) {
						Logger.d("AdServerManager", "Configure failure, throwable: " + throwable.getMessage());
					}
					// Logs the request payload in encrypted form after a transport failure.
					String encryptedString = StringCipher.encrypt("SECRET_PLACEHOLDER_1",
						"SECRET_PLACEHOLDER_2", json.toString());
					Logger.d("AdServerManager", "Configure request: " + encryptedString);
				} catch (Exception e) {
					Logger.d("AdServerManager", "onFailure: error = " + ErrorUtils.describe(e));
				}
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onError(null);
						// Status is reset after the listener runs, so a configure call from inside
						// onError still sees CONFIGURING.
						status = ConfigStatus.INIT;
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseString = response.body().string();

				JSONObject obj;
				try {
					// An unparseable body becomes an empty object. Under a successful HTTP status,
					// an empty object has no "error" key and so takes the defaults branch below.
					obj = new JSONObject(responseString);
				} catch (JSONException ex) {
					Logger.d("AdServerManager", "configure failure: " + ErrorUtils.describe(ex));
					obj = new JSONObject();
				}
				if (!response.isSuccessful()) {
					try {
						Logger.d("AdServerManager", "error code = " + obj.getJSONObject("error").getInt("code"));
					} catch (Exception e) {
						Logger.d("AdServerManager", "onResponse: error = " + ErrorUtils.describe(e));
					}
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							listener.onError(null);
							status = ConfigStatus.INIT;
						}
					});
				} else {
					// Example: HTTP 200 with a non-JSON body gives no server or parameters
					// objects. The config then gets empty names, viewTime -1, guru on and app scan
					// off, with intervals of 86,400,000 ms and 604,800,000 ms.
					if (!obj.has("error")) {
						JSONObject serverObj = obj.optJSONObject("server");
						JSONObject parameters = obj.optJSONObject("parameters");

						String serverName = "";
						String serverDomain = "";
						String serverVersion = "";
						long viewTime = -1;
						boolean guruEnable = true;
						boolean appScanEnable = false;
						long appScanQueryInterval = 24*60*60*1000;  // 1 day
						long appScanSendInterval = 24*60*60*7*1000;  // 1 week
						if (serverObj != null) {
							serverName = serverObj.optString("serverName", "");
							serverDomain = serverObj.optString("serverDomain", "");
							serverVersion = serverObj.optString("serverVersion", "");
						}

						if (parameters != null) {
							// If parameters exists but lacks viewTime, optLong yields 0, not the
							// -1 used when parameters is absent.
							viewTime = parameters.optLong("viewTime");
							guruEnable = parameters.optBoolean("guruEnable", true);
							appScanEnable = parameters.optBoolean("appScanEnable", false);
							appScanQueryInterval = parameters.optLong("appScanQueryInterval", 24*60*60*1000);
							appScanSendInterval = parameters.optLong("appScanSendInterval", 24*60*60*7*1000);
						}

						serverConfig = new ServerConfig(mode, serverName, serverDomain, serverVersion);
						serverConfig.setViewTime(viewTime);
						serverConfig.setGuruEnabled(guruEnable);
						serverConfig.setAppScanEnabled(appScanEnable);
						serverConfig.setAppScanQueryInterval(appScanQueryInterval);
						serverConfig.setAppScanSendInterval(appScanSendInterval);

						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								listener.onFinished();
								// FINISHED is set after onFinished returns, so getStatus called
								// inside the listener still reports CONFIGURING.
								status = ConfigStatus.FINISHED;
							}
						});
					} else {
						try {
							Logger.d("AdServerManager", "error code = " + obj.getJSONObject("error").getInt("code"));
						} catch (Exception e) {
							Logger.d("AdServerManager", "onResponse: error = " + ErrorUtils.describe(e));
						}
						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								listener.onError(null);
								status = ConfigStatus.INIT;
							}
						});
					}
				}
			}
		});
		return false;
	}

	/**
	 * Sends the JSON object as a POST request to the given URL.
	 *
	 * @see Callback#onFailure is called when the synchronous request throws an IOException
	 * @see Callback#onResponse
	 */
	private void post(Context context, String postUrl, JSONObject jsonObject, Callback callback) {
		try {
			MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
			// Connect timeout of 10,000 ms, with retry on connection failure.
			OkHttpClient client = httpClient.newBuilder()
					.connectTimeout(10_000, TimeUnit.MILLISECONDS)
					.retryOnConnectionFailure(true)
					.build();
			RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
			Request request = new Request.Builder()
					.url(postUrl)
					.post(body)
					.build();
			// On a thread with a Looper, the call is enqueued and OkHttp runs the callback on its
			// own thread. Without one, the request runs synchronously on the caller's thread and
			// the callback is invoked directly.
			if (Looper.myLooper() != null) {
				//for posting in a thread with a Looper
				client.newCall(request).enqueue(callback);
			} else {
				//fallback for posting in a thread without a Looper
				Call call = client.newCall(request);
				try {
					Response response = client.newCall(request).execute();
					callback.onResponse(call, response);
				} catch (IOException e) {
					callback.onFailure(call, e);
				}
			}
		} catch (Exception e) {
		}
	}

	public TrackerFactory getCurrentAdapter() {
		// Null until a configuration has been received.
		return serverConfig != null ? getAdapter(serverConfig) : null;
	}

	/**
	 * gmobi and go2reach share the cache key "gmobi"; vmfive and applause share "applause". On a
	 * miss, the new factory is stored under its own getName lowercased, so later hits depend on
	 * that name matching the key. Any other server name returns null.
	 */
	public TrackerFactory getAdapter(ServerConfig serverConfig) {
		TrackerFactory trackerFactory = null;
		String name = serverConfig.getServerName().toLowerCase();
		if (name.equals("gmobi") || name.equals("go2reach")) {
			trackerFactory = adapters.get("GMobi".toLowerCase());

		} else if (name.equals("vmfive") || name.equals("applause")) {
			trackerFactory = adapters.get("Applause".toLowerCase());
		}

		if (trackerFactory == null) {
			trackerFactory = createAdapter(serverConfig);
			if (trackerFactory != null) {
				adapters.put(trackerFactory.getName().toLowerCase(), trackerFactory);
			}
		}
		return trackerFactory;
	}

	/**
	 * A factory is started only after setup succeeds. A failed setup returns null, nothing is
	 * cached, and the next getAdapter call tries again.
	 */
	private TrackerFactory createAdapter(ServerConfig serverConfig) {
		TrackerFactory trackerFactory = null;
		String name = serverConfig.getServerName().toLowerCase();
		if (name.equals("gmobi") || name.equals("go2reach")) {
			trackerFactory = new GMobiTrackerFactory(context);
		} else if (name.equals("vmfive") || name.equals("applause")) {
			trackerFactory = new VideoAdTrackerFactory(context);
		}
		if (trackerFactory != null) {
			if (trackerFactory.setup(serverConfig)) {
				trackerFactory.start();
			} else {
				// a factory that fails its setup is not handed out
				trackerFactory = null;
			}
		}

		return trackerFactory;
	}

	public Map<String, TrackerFactory> getAdapters() {
		return adapters;
	}

	/**
	 * Runs the static init of both factory classes with the stored context.
	 */
	public void initAdapters() {
		VideoAdTrackerFactory.init(context);
		GMobiTrackerFactory.init(context);
	}

	public interface AdServerManagerListener {
		void onFinished();
		void onError(String messageList);
	}

	/**
	 * getName gives the value sent as "mode" in the configure request; DEVELOPMENT sends
	 * "develop".
	 */
	public enum ConfigServerMode {
		PRODUCTION("production"),
		BETA("beta"),
		DEVELOPMENT("develop");

		private final String name;

		ConfigServerMode(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
