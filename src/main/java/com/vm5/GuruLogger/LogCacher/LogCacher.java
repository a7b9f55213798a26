package com.vm5.GuruLogger.LogCacher;

import android.content.Context;

import com.vm5.utilities.VM5Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.FileRecord;
import unnamed.FileRecordStore;

/**
 * Keeps logs in a persistent record store and sends them one at a time through the LogSender. All
 * store access and the sending flag run as tasks on one executor.
 */
public class LogCacher {
    public interface LogSender {
        public void send(String log);     
        public void stopSending();
    };

    private ExecutorService executor;

    // persistent queue of log records waiting to be sent
    private FileRecordStore recordStore;

    private String storeName;
    private String storeKey;

    private LogSender logSender;

    // whether a stored record is currently being sent
    private boolean sending = false;

    /**
     * This is static, so a failed store creation in any instance stops saving and flushing for
     * every instance.
     */
    private static boolean storeAvailable = true;
    private Context context;

    private boolean enabled;

    public LogCacher(Context context, String uid, String name, String key) {
        this.context = context;
        storeName = name;
        storeKey = key;

        // A single thread runs tasks in submission order, so the store and the sending flag are
        // never touched concurrently.
        executor = Executors.newSingleThreadExecutor();

        try {
            recordStore = new FileRecordStore(context);
        } catch (Exception e) {
            VM5Log.e("LogCacher", "Can not create FileRecordStore, using sync mode: " + e.toString()); 
            storeAvailable = false;
        }

        enabled = true;
    }

    public void setLogSender(LogSender sender) {
        logSender = sender;
    }

    /*
     * store the log in the record store
     * @param message log
     */
    public void saveLog(String message) {
        // When the store is unavailable or the cacher is disabled or released, the message is dropped.
        if(!storeAvailable 
                || !enabled || executor == null) {
            return;
        }

        executor.submit(new SaveLogTask(message));
    }

    /*
     * start sending the first stored record if not already sending
     */
    public void flush() {
        if(!storeAvailable
                || !enabled || executor == null) {
            return;
        }

        executor.submit(new Runnable() {
            public void run() {
                // Only one record is in flight at a time, so a flush while sending does nothing.
                if(!sending) {
                    try {
                        FileRecord rcd = recordStore.peekFirst(storeName, storeKey);
                        if(rcd == null) {
                            logSender.stopSending();
                            return;
                        }

                        String logStr = rcd.getLog();
                        sending = true;
                        logSender.send(logStr);
                    } catch (Exception e) {
                        VM5Log.e("LogCacher", "Can not remove the first record: " + e.toString());
                        sending = false;
                        logSender.stopSending();
                    }
                }
            }
        });
    }

    /**
     * Sends the log again only if it is still the first stored record. Otherwise the sending cycle
     * ends.
     */
    public void resend(String log) {
        if(!enabled || executor == null) {
            return;
        }
        
        executor.submit(new Runnable() {
            @Override 
            public void run() {
                FileRecord rcd = recordStore.peekFirst(storeName, storeKey);

                // A null record means the store is empty; an empty string lets equals be called
                // without a null check.
                String lastLog = rcd != null ? rcd.getLog() : "";

                if(lastLog.equals(log)) {
                    logSender.send(log);
                } else {
                    sending = false;
                    logSender.stopSending();
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * remove the first record because sending succeeded,
     * then send the next one if there is any
     */
    public void onSendSuccess() {
        // The first record is removed only after a reported success, so a failed send keeps it for
        // the next flush.
        if(!storeAvailable || executor == null) {
            return;
        }

        executor.submit(new Runnable() {
            @Override 
            public void run() {
                try {
                    // Removal must come before the peek, or the same record would be sent again.
                    recordStore.removeFirst(storeName, storeKey);

                    FileRecord rcd = recordStore.peekFirst(storeName, storeKey);
                    if(rcd == null) {
                        sending = false;
                        logSender.stopSending();
                        return;
                    }

                    String logStr = rcd.getLog();
                    logSender.send(logStr);
                } catch (Exception e) {
                    VM5Log.e("LogCacher", "Can not remove the first record: " + e.toString());
                    sending = false;
                    logSender.stopSending();
                }
            }
        });
    }

    /**
     * set sending to false
     */
    public void onSendFailed() {
        if(!storeAvailable || executor == null) {
            return;
        }

        // The record stays in the store, so the next flush retries it.
        executor.submit(new Runnable() {
            @Override 
            public void run() {
                sending = false;
                logSender.stopSending();
            }
        });
    }

    /**
     * release the source
     * shut down the executor
     */
    public void release() {
        if(executor != null) {
            // Already submitted tasks still finish; setting the field to null makes repeated calls,
            // and any later log or send callback, do nothing.
            executor.shutdown();
            //use (executor == null) to decide whether need to
            //release
            executor = null;
        }
    }

    /**
     * task to store the data
     */
    class SaveLogTask implements Runnable {
        private String message;

        public SaveLogTask(String message) {
            this.message = message;
        }

        @Override
            public void run() {
                // Tagging the record with the store name and key lets peekFirst and removeFirst
                // find it.
                FileRecord rcd = new FileRecord(
                        storeName,
                        storeKey,
                        this.message);
                recordStore.add(rcd);
            }
    }
}
