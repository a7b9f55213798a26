/*
 * Sends HTTP POST and GET requests through the loopj client and hands the results to small
 * callback interfaces. Every Post overload ends in the five-argument Post. Its handler logs the
 * reply, feeds JSON or text to the per-call listeners and to a global success hook, and on failure
 * notifies one failure listener and may resend. The retry switch, the timeout and the global
 * listeners are static, so they apply to every request made here.
 */
package com.jalridex.olislibrary_v3.json;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.jalridex.olislibrary_v3.tool.JJLog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {
    /**
     * Global retry switch, read at each failure callback; when false, no request is resent.
     */
    private static boolean reTry;

    public static void setReTry(boolean ReTry) {
        reTry = ReTry;
    }

    private static final AsyncHttpClient syncClient = new SyncHttpClient();
    private static final AsyncHttpClient asyncClient = new AsyncHttpClient();
    /**
     * Global hooks: the success hook sees every JSONObject reply from Post, and the failure hook
     * fires for Post calls without their own failure listener and for Get failures.
     */
    private static JsonTool.OnJsonSuccessListener staticSuccessListener = null;
    private static JsonTool.OnFailureListener staticFailureListener = null;


    /**
     * SyncHttpClient runs the request on the calling thread and calls the handler before post or
     * get returns, so callers on plain worker threads still get their callbacks.
     */
    private static AsyncHttpClient getClient() {
        // Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncClient;
        return asyncClient;
    }

    /**
     * Overloads only fill in nulls, and a null listener is skipped later, so a bare Post sends the
     * request and reports only to the global hooks.
     */
    public static void Post(String url, RequestParams params) {
        Post(url, params, null, null, null);
    }

    public static void Post(String url, RequestParams params, OnJsonSuccessListener successListener) {
        Post(url, params, null, successListener, null);
    }

    public static void Post(String url, RequestParams params, OnJsonSuccessListener successListener, OnFailureListener failureListener) {
        Post(url, params, null, successListener, failureListener);
    }

    public static void Post(String url, RequestParams params, OnSuccessListener successListener) {
        Post(url, params, successListener, null);
    }

    public static void Post(String url, RequestParams params, OnSuccessListener successListener, OnFailureListener failureListener) {
        Post(url, params, successListener, null, failureListener);
    }


    /**
     * The 10 second timeout is set on whichever shared client is chosen, so it stays in force for
     * later requests on it. One handler object serves the first attempt and every retry, which
     * lets its reTries counter span them.
     */
    public static void Post(String url, final RequestParams params, final OnSuccessListener stringListener, final JsonTool.OnJsonSuccessListener jsonListener, final OnFailureListener failureListener) {
        getClient().setTimeout(10000);
        getClient().post(url, params, new JsonHttpResponseHandler() {
            // Failures are retried at most this many times per request when reTry is on.
            private int reTries = 3;

            // Text replies reach only stringListener; the global success hook is not told, and a
            // JSONException thrown by the listener is printed and dropped.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                if(res != null) {
                    JJLog.e("String : "+res);
                    if(stringListener!=null) {
                        try {
                            stringListener.onSuccess(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // For a JSONObject reply the per-call JSON listener runs first, then the global hook,
            // then stringListener with the object's text.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

                super.onSuccess(statusCode, headers, json);
                if(json != null) {
                    JJLog.e(url + "\n" + (params != null ? params.toString() : "") + "\nJSONObject : "+json.toString());
                    try {

                        if(jsonListener!=null)jsonListener.onSuccess(json);
                        if(staticSuccessListener!=null)staticSuccessListener.onSuccess(json);
                        if(stringListener!=null)stringListener.onSuccess(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Each failure notifies a failure listener before any retry. With reTry on, reTries
            // goes 3, 2, 1 on the first three failures and each one resends; at 0 the fourth
            // failure stops, so at most four attempts are made. A JSON parse failure is never
            // resent.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                JJLog.e("onFailureS : "+url + "\n" + (params != null ? params.toString() : "") + "\n"+ responseString);
                handleFailure(failureListener);
                if(reTry && reTries-- > 0 && (throwable==null || !throwable.toString().equals("org.json.JSONException: Response cannot be parsed as JSON data"))){
                    getClient().post(url, params, this);
                }
            }

            // JSON error bodies take the same path and share this handler's reTries counter.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                JJLog.e("onFailureJ : "+url + "\n" + (params != null ? params.toString() : ""));
                handleFailure(failureListener);

                if(reTry && reTries-- > 0 && (throwable==null || !throwable.toString().equals("org.json.JSONException: Response cannot be parsed as JSON data"))){
                    getClient().post(url, params, this);
                }
            }
        });
    }

    /**
     * At most one failure listener fires: the per-call one if given, else the global one.
     */
    private static void handleFailure(OnFailureListener listener) {
        if (listener != null) {
            listener.onFailure();
        } else if (staticFailureListener != null) {
            staticFailureListener.onFailure();
        }
    }


    /**
     * Forwards raw bytes to handler, which must not be null because both callbacks call it; the
     * global failure hook fires before handler on every failure.
     */
    public static void Get(String url,RequestParams params, final AsyncHttpResponseHandler handler) {
        JJLog.e("Get "+url);
        JJLog.e("Get "+params);
        getClient().setTimeout(10000);
        getClient().get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, byte[] binaryData) {
                handler.onSuccess(statusCode, headers, binaryData);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if(staticFailureListener!=null)staticFailureListener.onFailure();
                handler.onFailure(statusCode, headers, binaryData, error);
            }
        });
    }

    /**
     * Like the Get above, but without parameters, and a 404 failure does not fire the global hook;
     * handler still receives it.
     */
    public static void Get(String url, final AsyncHttpResponseHandler handler) {
        JJLog.e("Get "+url);
        getClient().setTimeout(10000);
        getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, byte[] binaryData) {
                handler.onSuccess(statusCode, headers, binaryData);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if(staticFailureListener!=null && statusCode!=404)staticFailureListener.onFailure();
                handler.onFailure(statusCode, headers, binaryData, error);
            }
        });
    }

    public static void setStaticSuccessListener(OnJsonSuccessListener listener) {
        staticSuccessListener = listener;
    }

    public static void setStaticFailureListener(OnFailureListener listener) {
        staticFailureListener = listener;
    }

    public interface OnJsonSuccessListener{
        void onSuccess(JSONObject jsonObject);
    }

    /**
     * Unlike the JSON listener, this one may throw JSONException, which Post catches and prints.
     */
    public interface OnSuccessListener{
        void onSuccess(String res) throws JSONException;
    }

    public interface OnFailureListener{
        void onFailure();
    }
}
