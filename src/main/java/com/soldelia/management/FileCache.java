/*
 * Manages a directory of cached files. It checks whether a file is present and has the expected
 * size, refreshes a file's modification time when the file is used, and prunes the directory in
 * the background. The constructor creates the directory and starts a single-thread scheduler that
 * runs pruneCaches immediately, then again a minute after each run ends, swallowing any exception;
 * release stops it. Pruning treats modification time as last-use time. Once the directory's total
 * size passes 50 MB, files untouched for five minutes are deleted, and if it is still over, the
 * older half of the remaining files is deleted too.
 */
package com.soldelia.management;

import android.annotation.TargetApi;
import android.os.StatFs;
import android.util.Pair;

import com.core.adnsdk.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FileCache {
    private static final long SLOT_EXPIRATION_TIME = 1000 * 60 * 5; // 5 minutes, with accuracy to second.
    private static final long PRUNE_INTERVAL = 1000 * 60; // 1 minute, with accuracy to millisecond
    private static final long MAX_UNIT_SIZE = 1024L * 1024 * 50L; // 50M
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final File cacheDir;
    private ScheduledFuture<?> pruneTask = null;

    public FileCache(String cacheDir) {
        this.cacheDir = new File(cacheDir);

        ensureDir();

        pruneTask = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    pruneCaches();
                } catch (Exception ex) {
                    // No op
                }
            }
        }, 0, PRUNE_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private void ensureDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Recreates the directory first. The sized overload also deletes a file whose length doesn't
     * match, whereas queryCache only reads.
     */
    public boolean hasCache(String filename) {
        ensureDir();
        File f = new File(cacheDir.getAbsolutePath() + File.separator + filename);

        return f.exists();
    }

    public boolean hasCache(String filename, long fileSize) {
        ensureDir();
        File f = new File(cacheDir.getAbsolutePath() + File.separator + filename);

        if (f.exists()) {
            // A fileSize of 0 skips the length check. Otherwise a mismatch deletes the file and
            // reports it missing; for example, expecting 2048 bytes but finding 1000 gives false.
            if (fileSize != 0 && f.length() != fileSize) {
                f.delete();
                return false;
            }
        }

        return f.exists();
    }

    public boolean queryCache(String filename) {
        File f = new File(cacheDir.getAbsolutePath() + File.separator + filename);

        return f.exists();
    }

    /**
     * Read-only check: a file with the wrong length is reported missing but kept on disk.
     */
    public boolean queryCache(String filename, long fileSize) {
        File f = new File(cacheDir.getAbsolutePath() + File.separator + filename);

        if (f.exists()) {
            if (fileSize != 0 && f.length() != fileSize) {
                return false;
            }
        }

        return f.exists();
    }

    public void hitCache(String filename) {
        ensureDir();
        // Truncated to whole seconds, so for example 1234567 ms becomes 1234000.
        final long nowTime = System.currentTimeMillis() / 1000 * 1000;
        String filePath = cacheDir.getAbsolutePath() + File.separator + filename;
        File f = new File(filePath);
        if (f.exists()) {
            // If setting the time fails, the file grows by one byte and shrinks back, and that
            // write updates its modification time instead.
            if (!f.setLastModified(nowTime)) {
                try {
                    RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                    long length = raf.length();
                    raf.setLength(length + 1);
                    raf.setLength(length);
                    raf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes only the directory's direct entries. A non-empty subdirectory fails to delete and
     * stays.
     */
    public void clearCaches() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * cancel(true) interrupts a prune that is in progress. Pruning stops for good after this call.
     */
    public void release() {
        pruneTask.cancel(true);
        scheduler.shutdown();
    }

    public void pruneCaches() {
        // The size is counted recursively, including subdirectories, but only top-level entries
        // are candidates for deletion.
        if(directorySize(cacheDir) > MAX_UNIT_SIZE) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                final long nowTime = System.currentTimeMillis() / 1000 * 1000;
                for(File f: files) {
                    // For example, at now = 1,000,000 ms, a file modified at 600,000 falls before
                    // the 700,000 cutoff and is deleted.
                    if (f.lastModified() < nowTime - SLOT_EXPIRATION_TIME) {
                        f.delete();
                    }
                }
                if (directorySize(cacheDir) > MAX_UNIT_SIZE) {
                    deleteOldestHalf();
                }
            }
        }
    }

    /**
     * Sorts files by modification time, oldest first. Collections.sort is stable, so files with
     * equal times keep their listing order.
     */
    private void deleteOldestHalf() {
        File[] files = cacheDir.listFiles();
        if (null != files) {
            List<Pair<File, Long>> fileGroups = new ArrayList<>();

            for (File f : files) {
                long fileTime = f.lastModified();
                Pair<File, Long> pair = new Pair<>(f, fileTime);
                fileGroups.add(pair);
            }

            Collections.sort(fileGroups, new Comparator<Pair<File, Long>>() {
                public int compareByTime(Pair<File, Long> o1, Pair<File, Long> o2) {
                    return o1.second < o2.second ? -1 : o1.second > o2.second ? 1 : 0;
                }

                @Override
                public int compare(Pair<File, Long> o1, Pair<File, Long> o2) {
                    return compareByTime(o1, o2);
                }
            });

            // Rounds down: five files delete the two oldest, and a single file deletes none.
            final int deleteCount = fileGroups.size() / 2;

            for (int i = 0; i < fileGroups.size(); ++i) {
                if (i >= deleteCount) {
                    continue;
                }

                Pair<File, Long> pair = fileGroups.get(i);
                pair.first.delete();
            }
        }
    }

    /**
     * Recursive. An entry whose listFiles returns null, such as an unreadable directory, counts as
     * zero.
     */
    private long directorySize(File dir) {
        long size = 0;

        File[] files = dir.listFiles();

        if (null != files) {
            for (File f : files) {
                if (f.isFile()) {
                    size += f.length();
                } else {
                    size += directorySize(f);
                }
            }
        }

        return size;
    }

    /**
     * Uses File.getUsableSpace on Gingerbread and later, and StatFs blocks otherwise. Both factors
     * are cast to long before multiplying, so the product doesn't overflow an int.
     */
    @TargetApi(9)
    public static long getUsableSpace(File path) {
        if (VersionUtils.hasGingerbread()) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

}
