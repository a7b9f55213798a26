/*
 * Static helpers that post requests to the backend through JsonTool, each address built from a
 * string resource followed by an endpoint name. Basic_data and CreateDevice set a shared
 * application context, which url and Program_push read. One of those two calls must therefore come
 * before the rest. CreateDevice saves the device id that the backend returns, and Program_push
 * later sends it.
 */
package com.jalridex.pts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The app's backend calls. The addresses are settings: R.string.api_url (the backend) and
 * R.string.video_api_url (the video service's playlist items).
 */
public class API {
    /**
     * Holds the application context, not the activity, so keeping it static does not hold on to an
     * activity.
     */
    static Context context;

    static String url(int id) {
        return context.getString(id);
    }

    /**
     * Sets the shared context before url reads it, which is why this call can come first.
     */
    public static void Basic_data(Activity activity, JsonTool.OnJsonSuccessListener listener) {
        context = activity.getApplicationContext();
        JsonTool.Post(url(R.string.api_url) + "basic_data", new RequestParams(), listener);
    }

    public static void CreateDevice(final Activity activity) {
        context = activity.getApplicationContext();
        RequestParams params = new RequestParams();
        params.put("os", "android");
        params.put("token", JAVATool.getFirebasePush(activity));
        JsonTool.Post(url(R.string.api_url) + "create_device", params, new JsonTool.OnJsonSuccessListener() {
            @Override public void onSuccess(JSONObject jsonObject) {
                // Saves data.did as the device id only when JAVATool.isJsonCode500 accepts the
                // reply.
                if (JAVATool.isJsonCode500(jsonObject))
                    JAVATool.setDid(context, jsonObject.optJSONObject("data").optString("did"));
            }
        });
    }

    public static String md5(String text) {
        return JAVATool.MD5(text);
    }

    /**
     * Depends on the context that an earlier Basic_data or CreateDevice call set; with a null
     * context, url throws a NullPointerException.
     */
    public static void Program_data(JsonTool.OnJsonSuccessListener listener) {
        JsonTool.Post(url(R.string.api_url) + "program_data", new RequestParams(), listener);
    }

    /** Asks the backend to push a reminder minutes before the programme starts; 0 clears it. */
    public static void Program_push(String piidx, int minutes, JsonTool.OnJsonSuccessListener listener) {
        RequestParams params = new RequestParams();
        // Sends the id saved from CreateDevice's reply, so the reminder is tied to this device
        // only after that reply has been handled.
        params.put("did", JAVATool.getDid(context));
        params.put("piidx", piidx);
        params.put("minutes", minutes);
        JsonTool.Post(url(R.string.api_url) + "program_push", params, listener);
    }

    public static void Video_data(JsonTool.OnJsonSuccessListener listener) {
        JsonTool.Post(url(R.string.api_url) + "video_data", new RequestParams(), listener);
    }

    /**
     * Asks the video service for one page of up to 20 playlist items with their snippet part. A
     * null pageToken leaves the parameter out, and a token passed in asks for that page.
     */
    public static void getVideoList(String playlistId, String pageToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("part", "snippet");
        params.put("maxResults", 20);
        params.put("playlistId", playlistId);
        if (pageToken != null) params.put("pageToken", pageToken);
        JsonTool.Get(url(R.string.video_api_url), params, handler);
    }

    public static void Module_data(JsonTool.OnJsonSuccessListener listener) {
        JsonTool.Post(url(R.string.api_url) + "module_data", new RequestParams(), listener);
    }

    public static void Module_detail(String module, JsonTool.OnJsonSuccessListener listener) {
        RequestParams params = new RequestParams();
        params.put("module", module);
        JsonTool.Post(url(R.string.api_url) + "module_detail", params, listener);
    }

    public static void showVideo(FragmentActivity activity, String videoId) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("videoid", videoId));
    }
}
