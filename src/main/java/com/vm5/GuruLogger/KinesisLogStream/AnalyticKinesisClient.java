package com.vm5.GuruLogger.KinesisLogStream;

import android.content.Context;
import android.os.Looper;

import com.ext.loopj.android.http.AsyncHttpClient;
import com.ext.loopj.android.http.AsyncHttpResponseHandler;
import com.ext.loopj.android.http.SyncHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class AnalyticKinesisClient {
    private static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443); // used on threads with a Looper
    private static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443); // used on threads without a Looper
    /**
     * The timeout and retries are set on a static client shared by all posts. A connect timeout is
     * 3000 ms, with up to 3 retries 1000 ms apart.
     */
    public static void post(Context context, InputStreamEntity body, Map<String, String> headerMap, AsyncHttpResponseHandler responseHandler){
        Header[] headers = addHeaders(headerMap);
        selectClient().setConnectTimeout(3000);
        selectClient().setMaxRetriesAndTimeout(3, 1000);

        body.setContentType(new BasicHeader("Content-Type", "application/x-amz-json-1.1"));
        selectClient().post(context, "https://kinesis.ap-northeast-1.amazonaws.com", headers, body, "application/x-amz-json-1.1", responseHandler);
    }

    // The signed headers go on each request, not on the shared client, so concurrent posts keep
    // their own. Content-Length is left to the entity, which has the same length.
    private static Header[] addHeaders(Map<String, String> headerMap){
        List<Header> headers = new ArrayList<>();
        for(Map.Entry<String,String> header: headerMap.entrySet()){
            if (!header.getKey().equalsIgnoreCase("Content-Length")) headers.add(new BasicHeader(header.getKey(), header.getValue()));
        }
        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * A thread without a Looper cannot receive async callbacks, so such a thread uses the sync
     * client, which runs the request on the calling thread.
     */
    private static AsyncHttpClient selectClient(){
        return (Looper.myLooper() == null) ? syncClient : asyncClient;
    }
}
