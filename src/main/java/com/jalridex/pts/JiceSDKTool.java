package com.jalridex.pts;

import com.jalridex.olislibrary_v3.json.JsonTool;
import com.loopj.android.http.RequestParams;

/** Sends an analytics event to the Jice collector, whose address is the setting R.string.jice_url. */
public class JiceSDKTool {
    public static void sendEvent(String event, String key, String value) {
        RequestParams params = new RequestParams();
        params.put("event", event);
        // One caller-chosen parameter is sent beside event. No listener is passed to Post, so
        // nothing here reads the reply.
        params.put(key, value);
        JsonTool.Post(API.url(R.string.jice_url), params);
    }
}
