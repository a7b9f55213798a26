package com.jalridex.pts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in on the sample data, starts the app and waits on the main looper for async answers. */
public class TestServer {
    /**
     * This serves sample/ in place, so tests that change data go through copySample instead.
     */
    public static BackendServer start() throws Exception {
        return start(new File("sample"));
    }

    /** A copy of sample/ that a test may change. */
    public static File copySample() throws IOException {
        Path data = Files.createTempDirectory("data"), sample = new File("sample").toPath();
        // Only regular files are copied, each after its parent directories are created from the
        // relative path, so empty directories are not reproduced.
        for (Path p : (Iterable<Path>) Files.walk(sample)::iterator)
            if (!Files.isDirectory(p)) Files.copy(p, Files.createDirectories(data.resolve(sample.relativize(p).toString()).getParent()).resolve(p.getFileName()));
        return data.toFile();
    }

    public static BackendServer start(File data) throws Exception {
        // sample/ and tls/server.jks resolve against the working directory, so tests must run from
        // the project root.
        return new BackendServer(data).start(new File("tls/server.jks"));
    }

    /** The host's part (a device's FirebaseInitProvider would initialise Firebase), then the app's start. */
    public static MainActivity startApp() {
        return startApp(null);
    }

    public static MainActivity startApp(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // setup drives the activity through create, start and resume. A null intent gives the
        // default launch intent.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This runs at most 1000 rounds of idle plus a 10 ms sleep, so a little over 10 s. It
        // never fails on timeout, which leaves the caller's assertion to report it. The sleep
        // gives background threads time to post their answers.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final idle also runs work posted in the round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
