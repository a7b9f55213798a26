/*
 * Queues log records for one stream and tag, and a background thread sends them one at a time to
 * Kinesis as gzip-compressed, signed HTTP posts. submit turns a record into its JSON string, adds
 * it to the RecordQueue shared with TrackThread, and wakes that thread. The thread counts pending
 * records for this stream and tag and waits when there are none. Otherwise it sends the record
 * that peek returns through SendTask and then removes it. SendTask builds the body with
 * buildRequest, signs it with the stored credentials, posts it, and reports the outcome through
 * the optional ResponseHandler. release closes the queue and stops the thread.
 */
package com.vm5.GuruLogger.KinesisLogStream;

import android.content.Context;
import android.util.Log;

import com.ext.loopj.android.http.JsonHttpResponseHandler;
import com.vm5.utilities.Utils;
import com.vm5.utilities.VM5Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.QueuedRecord;
import unnamed.RecordQueue;

public class KinesisLogStream {

    private final String streamName;
    private final String tagName;
    private final BasicAWSCredentials credentials;
    /**
     * When false, submit and enqueueJson drop records without logging; records already queued are
     * still sent by the thread.
     */
    private boolean enabled;
    /**
     * The thread keeps its own reference to this queue, so release nulling this field does not
     * change what the thread sees.
     */
    private RecordQueue recordQueue;

    private Context context;
    /**
     * Besides running the send loop, this object is the monitor that enqueueJson notifies and run
     * waits on.
     */
    private TrackThread trackThread;

    private ResponseHandler responseHandler;

    /**
     * Each of the four strings must be non-null and non-empty or IllegalArgumentException is
     * thrown before anything starts; ctx is not checked. The thread starts here, so it exists
     * before the first submit.
     */
    public KinesisLogStream(Context ctx, String streamName, String tagName, String accessKey, String secretKey) {
        if (streamName == null || streamName.length() == 0) throw new IllegalArgumentException("Stream name cannot be null or empty.");
        if (tagName == null || tagName.length() == 0)       throw new IllegalArgumentException("Tag name cannot be null or empty.");
        if (accessKey == null || accessKey.length() == 0)   throw new IllegalArgumentException("Access key cannot be null or empty.");
        if (secretKey == null || secretKey.length() == 0)   throw new IllegalArgumentException("Secret key cannot be null or empty.");

        context = ctx;
        this.streamName = streamName;
        this.tagName = tagName;
        credentials = new BasicAWSCredentials(accessKey, secretKey);
        this.recordQueue = new RecordQueue(ctx);
        trackThread = new TrackThread(recordQueue);
        // If the queue already holds pending records for this stream and tag, the first
        // countPending finds them and sending begins without any submit.
        trackThread.start();

        enabled = true;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * A null record, or any record while disabled, is ignored. A record for another stream is
     * logged and dropped. A record whose getStreamName() returns null makes the equals call throw
     * NullPointerException.
     */
    public void submit(KinesisRecord kinesisRecord) {
        if(
                kinesisRecord != null &&
                enabled
        ) {
            if (kinesisRecord.getStreamName().equals(streamName)) {
                // The queued payload is the record's whole JSON (Base64 data, stream name,
                // partition key), and that string becomes the HTTP body.
                enqueueJson(kinesisRecord.toJSONString());
            } else {
                VM5Log.e("KinesisLogStream", "The kinesisRecord is not belong this stream.");
                VM5Log.e("KinesisLogStream", "kinesisRecord: " + kinesisRecord);
                VM5Log.e("KinesisLogStream", "stream: " + streamName);
            }
        }
    }

    private void enqueueJson(String json) {
        if(enabled) {
            QueuedRecord record = new QueuedRecord(streamName, tagName, json);
            recordQueue.add(record);
            // notify must hold the thread's monitor or it throws IllegalMonitorStateException. If
            // the thread is not in wait() the notify is lost, but its next countPending still sees
            // the new record.
            synchronized (trackThread) {
                trackThread.notify();
            }
        }
    }

    /**
     * Never returns null. On any Throwable it logs and returns the request with no content and no
     * Content-Length header.
     */
    private KinesisRequest buildRequest(String data) {
        KinesisRequest request = new KinesisRequest();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos, 8192);
            Writer writer = new OutputStreamWriter(gos, Charset.forName("UTF-8"));
            writer.write(data);
            writer.flush();
            // flush pushes the encoded characters into the gzip stream, and finish writes the
            // remaining deflate output and the trailer, so toByteArray below gets a complete gzip
            // member.
            gos.finish();
            writer.close();
            byte content[] = bos.toByteArray();
            request.setContent(new ByteArrayInputStream(content));
            // This is the compressed size, not the length of data; SendTask reads it back to size
            // the HTTP entity.
            request.addHeader("Content-Length", Integer.toString(content.length));
        } catch (Throwable e) {
            VM5Log.e("KinesisLogStream", "generateKinesisRequest failed: " + e.getMessage());
        }
        return request;
    }

    /**
     * Closes the queue before stopping the thread. The thread is interrupted, so one blocked in
     * wait() or sleep() wakes and sees the stop flag.
     */
    public void release() {
        if(recordQueue != null) {
            recordQueue.close();
            recordQueue = null;
        }
        if(trackThread != null) {
            // The flag is set before the interrupt, so when run catches the InterruptedException
            // and continues, the loop check already sees stopped.
            trackThread.requestStop();
            trackThread.interrupt();
            trackThread = null;
        }
    }

    ///// callback notify function /////////////////////////////////////
    private void notifySuccess(String data) {
        // Called from SendTask's response callbacks; with no handler set, the outcome is
        // discarded.
        if(responseHandler != null) {
            responseHandler.onSuccess(data);
        }
    }

    private void notifyFailed(String data, String message) {
        if(responseHandler != null) {
            responseHandler.onFailed(data, message);
        }
    }

    ///// enabled and disabled //////////////////////////////////
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    ///// private async sending thread //////////////////////////////
    class TrackThread extends Thread {

        /**
         * Pause of 3000 ms after an exception while counting, waiting or sending, before the next
         * pass.
         */
        private final int retryDelayMillis = 3 * 1000;

        /**
         * volatile so a requestStop from the thread calling release is seen by this thread's loop.
         */
        private volatile boolean stopped = false;
        private Object lock = new Object();
        private RecordQueue recordQueue;

        TrackThread(RecordQueue recordQueue) {
            this.recordQueue = recordQueue;
        }

        public void requestStop() {
            this.stopped = true;
        }

        public boolean isStopped() {
            return this.stopped;
        }

        @Override
        public void run() {
            // One pass sends at most one record. With count 0 it waits, and after waking count is
            // still 0, so nothing is sent until the next pass recounts. With count 3 it takes
            // three passes, each sleeping 100 ms and then sending one.
            while (!isStopped()) {
                boolean delay = false;
                int count = 0;
                try {
                    count = countPending();

                    if (count == 0) {
                        synchronized (this) {
                            wait();
                        }
                    } else {
                        sleep(100);
                    }
                } catch (InterruptedException ignored) {
                    // Skips the send even when count was above zero, so a record whose 100 ms
                    // sleep was interrupted waits for the next pass.
                    continue;
                } catch (Exception e) {
                    Log.e("KinesisLogStream", "TrackThread: error = " + Utils.getExceptionCallStack(e));
                    delay = true;
                }

                if (count > 0) {
                    try {
                        sendNextRecord();
                    } catch (Exception e) {
                        Log.e("KinesisLogStream", "TrackThread: error = " + Utils.getExceptionCallStack(e));
                        delay = true;
                    }
                }

                if (delay) {
                    try {
                        // An interrupt here is swallowed and the loop condition then checks the
                        // stop flag.
                        sleep(retryDelayMillis);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        /**
         * Returns 0 when the queue is null or not available, which puts the thread into wait()
         * until a notify or interrupt.
         */
        private int countPending() {
            int count = 0;
            if(recordQueue != null && recordQueue.isAvailable()) {
                count = recordQueue.countPending(streamName, tagName);
            }
            return count;
        }

        /**
         * Peek-then-remove: the record leaves the queue once SendTask.run returns. This thread has
         * no Looper, so the post is synchronous and its outcome has already reached the
         * ResponseHandler, which keeps a failed record.
         */
        private void sendNextRecord() {
            if(recordQueue != null && recordQueue.isAvailable()) {
                // Recounted because the queue may have changed during the 100 ms sleep.
                int count = recordQueue.countPending(streamName, tagName);
                if (count != 0) {
                    QueuedRecord record = recordQueue.peek(streamName, tagName);
                    if (record != null) {
                        String data = record.getJson();

                        SendTask task = new SendTask(data);
                        task.run();

                        // If task.run throws, this remove is skipped and the record stays queued;
                        // run's catch then adds the 3 s delay before the retry.
                        recordQueue.remove(record.getId());
                    }
                }
            }
        }
    }

    ///// send task run on thread //////////////////////////////////////
    class SendTask implements Runnable {

        private String data;

        public SendTask(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            final KinesisRequest request = buildRequest(data);

            if(request != null && credentials != null) {
                // Headers are read only after signing, so whatever the signer sets on the request
                // goes into the post.
                KinesisAWS4Signer.sign(request, credentials);

                Map<String, String> headers = request.getHeaders();
                // If no Content-Length header is present, as after a failed buildRequest, get
                // returns null and parseLong throws NumberFormatException. That exception
                // propagates out to TrackThread's catch.
                long length = Long.parseLong(headers.get("Content-Length"));
                InputStreamEntity entity = new InputStreamEntity(request.getContent(), length);

                // Every onSuccess overload covers one response body shape and reports the original
                // queued JSON, not the response.
                AnalyticKinesisClient.post(context, entity, headers, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        notifySuccess(data);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        notifySuccess(data);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        notifySuccess(data);
                    }

                    // The failure message carries the status code and whatever error body was
                    // parsed, which may be null.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        notifyFailed(data, "statusCode:" + statusCode + ", responseObject:" + errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        notifyFailed(data, "statusCode:" + statusCode + ", responseArray:" + errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        notifyFailed(data, "statusCode:" + statusCode + ", responseString:" + responseString);
                    }
                });
            } else {
                notifyFailed(data, "Can't send to kinesis: request or credentials is null");
            }
        }
    }

    /**
     * data is the queued JSON string from KinesisRecord.toJSONString; message describes the status
     * and response body or the reason no request was sent.
     */
    public interface ResponseHandler {
        public void onSuccess(String data);
        public void onFailed(String data, String message);
    }
}
