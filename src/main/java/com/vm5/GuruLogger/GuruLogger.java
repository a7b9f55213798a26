/*
 * Sends JSON analytics events to a Kinesis stream, with a LogCacher that keeps records that failed
 * to send and replays them over a second stream. The Builder wires both streams, the cacher and a
 * single-thread executor. setupStreamAndCacher and setupGuruJSONFormatter must both be called
 * before build or rebind. Each public setter and sendEvent queues a task on that executor, so the
 * formatter is touched only from one worker thread and tasks run in call order. Failed live sends
 * go to the cacher, and cached sends that fail are retried after a growing delay.
 */
package com.vm5.GuruLogger;

import android.content.Context;

import com.vm5.GuruLogger.GuruJSONFormatter.GuruJSONFormatter;
import com.vm5.GuruLogger.KinesisLogStream.KinesisLogStream;
import com.vm5.GuruLogger.KinesisLogStream.KinesisRecord;
import com.vm5.GuruLogger.LogCacher.LogCacher;
import com.vm5.utilities.Utils;
import com.vm5.utilities.VM5Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GuruLogger {
    private Context context;
    private String streamName;
    private KinesisLogStream stream;
    private LogCacher cacher;
    private GuruJSONFormatter formatter;

    /**
     * This executor comes from the Builder, so every logger built by one Builder shares this
     * single worker thread and its queue.
     */
    private ExecutorService executor;

    private GuruLogger(Builder builder) {
        context = builder.context;
        streamName = builder.streamName;
        stream = builder.mainStream;
        cacher = builder.logCacher;
        // No session token is passed here; the rebind path supplies one through the other
        // constructor.
        formatter = new GuruJSONFormatter(builder.sourceId, builder.sourceExtra);
        executor = builder.executor;
    }

    private GuruLogger(Builder builder, String sessionToken) {
        context = builder.context;
        streamName = builder.streamName;
        stream = builder.mainStream;
        cacher = builder.logCacher;
        formatter = new GuruJSONFormatter(builder.sourceId, builder.sourceExtra, sessionToken);
        executor = builder.executor;
    }

    public String getSessionToken() {
        return formatter.getSessionToken();
    }

    public void putIntoRootJSON(String key, JSONObject rootJSON) {
        try {
            // The JSON is copied by serializing and reparsing, so changes the caller makes after
            // this call do not reach the queued task. A null object is passed through as null.
            executor.submit(new PutRootJsonTask(key, rootJSON == null ? null : new JSONObject(rootJSON.toString())));
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled())
                e.printStackTrace();
        }
    }

    class PutRootJsonTask implements Runnable {
        String key;
        JSONObject json;
        public PutRootJsonTask(String key, JSONObject json) {
            this.key = key;
            this.json = json;
        }
        @Override
        public void run() {
            formatter.putIntoRootJSON(key, json);
        }
    }

    public void setProfileToken(String tokenName, String profileToken) {
        executor.submit(new ProfileTokenTask(tokenName, profileToken));
    }

    class ProfileTokenTask implements Runnable {
        String profileKey;
        String profileToken;
        public ProfileTokenTask(String profileKey, String profileToken) {
            this.profileKey = profileKey;
            this.profileToken = profileToken;
        }
        @Override
        public void run() {
            formatter.setProfileToken(profileKey, profileToken);
        }
    }


    public void setProfileTokenNull(String tokenName) {
        executor.submit(new ProfileTokenNullTask(tokenName));
    }

    class ProfileTokenNullTask implements Runnable {
        String profileKey;
        public ProfileTokenNullTask(String profileKey) {
            this.profileKey = profileKey;
        }
        @Override
        public void run() {
            formatter.setProfileTokenNull(profileKey);
        }
    }

    public void setCoupleToken(String tokenName, String coupleToken) {
        executor.submit(new CoupleTokenTask(tokenName, coupleToken));
    }

    class CoupleTokenTask implements Runnable {
        String coupleKey;
        String coupleToken;
        public CoupleTokenTask(String coupleKey, String coupleToken) {
            this.coupleKey = coupleKey;
            this.coupleToken = coupleToken;
        }
        @Override
        public void run() {
            formatter.setCoupleToken(coupleKey, coupleToken);
        }
    }

    public void setCoupleTokenNull(String coupleKey, String coupleToken) {
        executor.submit(new CoupleTokenNullTask(coupleKey));
    }

    class CoupleTokenNullTask implements Runnable {
        String coupleKey;
        public CoupleTokenNullTask(String coupleKey) {
            this.coupleKey = coupleKey;
        }
        @Override
        public void run() {
            formatter.setCoupleTokenNull(coupleKey);
        }
    }

    public void sendEvent(String eventCategory, String eventAction, JSONObject eventLabel) {
        try {
            // Cached records are flushed first, on the calling thread, before the new event is
            // queued.
            cacher.flush();
            executor.submit(new EventTask(eventCategory, eventAction, eventLabel == null ? null : new JSONObject(eventLabel.toString())));
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled())
                e.printStackTrace();
        }
    }

    class EventTask implements Runnable {
        String category;
        String action;
        JSONObject data;
        long timestamp;

        public EventTask(String eventCategory, String eventAction, JSONObject eventLabel) {
            category = eventCategory;
            action = eventAction;
            data = eventLabel;
            // The time is taken when the task is created on the caller's thread, so waiting in the
            // queue does not shift the event time.
            timestamp = GuruJSONFormatter.getCurrentEpochTime();
        }

        @Override
        public void run() {
            KinesisRecord record = new KinesisRecord(streamName, formatter.createEvent(category, action, data, timestamp));
            // Records are partitioned by session token, so all events of one session share a
            // partition key.
            record.setPartitionKey(formatter.getSessionToken());
            stream.submit(record);
        }

    }

    public static class Builder {
        private Context context;
        private String streamName;
        private KinesisLogStream mainStream;
        private KinesisLogStream cacherStream;
        private LogCacher logCacher;
        private boolean enabled;

        private String sourceId;
        private String sourceExtra;

        private ExecutorService executor;

        public Builder(Context context) {
            // Only the application context is kept, so the Builder does not hold on to an activity
            // passed in.
            this.context = context.getApplicationContext();
            executor = Executors.newSingleThreadExecutor();

            enabled = true;
        }

        /**
         * The list is static, so a stream name can be set up only once per process across all
         * Builders, and it is never removed from this list.
         */
        private static ArrayList<String> registeredStreams = new ArrayList<String>();
        public Builder setupStreamAndCacher(String streamName, String accessKey, String accessSecret, String logCacherName) {
            // streamName is non-null only after this Builder has completed setup once.
            if (this.streamName != null) {
                throw new IllegalStateException("Don't setupStreamAndCacher twice!");
            }
            for (String registeredStream : registeredStreams) {
                if (streamName.equals(registeredStream)) {
                    throw new IllegalArgumentException("Don't setupStreamAndCacher for the same stream twice! You should keep the first builder!");
                }
            }

            // The two streams share the name and credentials but differ in the third argument:
            // main carries live events, while cacher replays saved logs.
            mainStream = new KinesisLogStream(context,
                    streamName,
                    "main",
                    accessKey,
                    accessSecret);
            cacherStream = new KinesisLogStream(context,
                    streamName,
                    "cacher",
                    accessKey,
                    accessSecret);
            // The cache name defaults to the stream name when none is given.
            String cacherName = logCacherName == null ? streamName : logCacherName;
            logCacher = new LogCacher(context, cacherName, streamName, "log");
            // The components were null until now, so any flag set earlier through setEnabled is
            // pushed to them here.
            setEnabled(enabled); // sync enabled status
            registeredStreams.add(streamName);
            this.streamName = streamName;

            mainStream.setResponseHandler(new KinesisLogStream.ResponseHandler() {
                @Override
                public void onSuccess(String recordString) {

                }

                @Override
                public void onFailed(String recordString, String errorMessage) {
                    VM5Log.e("GuruLogger", "Send failed: reason: " + errorMessage + "\nrecordString: " + recordString);
                    // A failed live send is kept in the cacher for a later replay through
                    // cacherStream.
                    logCacher.saveLog(recordString);
                }
            });
            cacherStream.setResponseHandler(new KinesisLogStream.ResponseHandler() {
                // These counters belong to this one handler, so the back-off grows across
                // consecutive failures of cached sends and resets on any success.
                private int failureCount = 0;
                private RetryInterval retryInterval = new RetryInterval();
                @Override
                public void onSuccess(String recordString) {
                    logCacher.onSendSuccess();
                    failureCount = 0;
                }

                @Override
                public void onFailed(String recordString, String errorMessage) {
                    failureCount++;
                    try {
                        // This sleeps for the interval in seconds on the thread that invoked the
                        // handler. With the default RetryInterval, failures 1, 2 and 3 wait 1, 2
                        // and 4 seconds, the 6th waits 32, and the 7th onward waits 60.
                        Thread.sleep(retryInterval.getNextInterval(failureCount) * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    logCacher.resend(recordString);
                    VM5Log.e("GuruLogger", "Resend failed: reason: " + errorMessage + "\nrecordString: " + recordString);
                }
            });

            logCacher.setLogSender(new LogCacher.LogSender() {
                @Override
                public void send(String logString) {
                    try {
                        KinesisRecord record = new KinesisRecord(logString);
                        // Cached logs are replayed only on a network that Utils reports as both
                        // available and fast; otherwise the cacher is told the send failed.
                        if (cacherStream != null && Utils.isNetworkAvailable(context) && Utils.isFastNetwork(context)) {
                            cacherStream.submit(record);
                        } else {
                            logCacher.onSendFailed();
                        }
                    } catch (JSONException e) {
                        VM5Log.e("GuruLogger", "Failed to parse log into KinesisRecord: " + e.toString());
                        // A log that cannot be parsed into a KinesisRecord is also reported as a
                        // failed send.
                        logCacher.onSendFailed();
                    }
                }

                @Override
                public void stopSending() {

                }
            });

            return this;
        }

        public void setEnabled(boolean enabled) {
            // This can be called before or after setup; null components are skipped here and
            // picked up later by setupStreamAndCacher.
            this.enabled = enabled;
            if (mainStream != null) {
                mainStream.setEnabled(this.enabled);
            }
            if (cacherStream != null) {
                cacherStream.setEnabled(this.enabled);
            }
            if (logCacher != null) {
                logCacher.setEnabled(this.enabled);
            }
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Builder setupGuruJSONFormatter(String sourceId, String sourceExtra) {
            if (sourceId == null || sourceId.length() == 0) {
                throw new IllegalArgumentException("Input source id cannot be null or empty.");
            }
            this.sourceId = sourceId;
            // An empty sourceExtra is stored as null, so the formatter sees the two cases the same
            // way.
            this.sourceExtra = sourceExtra == null || sourceExtra.length() == 0 ? null : sourceExtra;

            return this;
        }

        public GuruLogger build() {
            if (mainStream == null || cacherStream == null || logCacher == null) {
                throw new IllegalStateException("Cannot build GuruLogger without calling setupStreamAndCacher");
            }
            if (sourceId == null) {
                throw new IllegalStateException("Cannot build GuruLogger without calling setupGuruJSONFormatter");
            }
            // The cacher is flushed each time a logger is built, before the logger is returned.
            logCacher.flush();
            return new GuruLogger(this);
        }

        /**
         * This runs the same checks as build, but the new logger's formatter is given the supplied
         * session token. It shares streams, cacher and executor with every other logger from this
         * Builder.
         */
        public GuruLogger rebind(String sessionToken) {
            if (mainStream == null || cacherStream == null || logCacher == null) {
                throw new IllegalStateException("Cannot build GuruLogger without calling setupStreamAndCacher");
            }
            if (sourceId == null) {
                throw new IllegalStateException("Cannot build GuruLogger without calling setupGuruJSONFormatter");
            }
            logCacher.flush();
            return new GuruLogger(this, sessionToken);
        }
    }
}
