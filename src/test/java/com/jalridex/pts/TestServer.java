package com.jalridex.pts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in on the sample data and waits on the main looper for async answers. */
public class TestServer {
    public static BackendServer start() throws Exception {
        return start(new File("sample"));
    }

    public static BackendServer start(File data) throws Exception {
        return new BackendServer(data).start(new File("tls/server.jks"));
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
