/*
 * Writes error-level Logcat entries in 1000-character pieces, and a global flag can turn them off.
 * For example, a 2500-character message logs as 1000, 1000 and 500 characters.
 */
package com.jalridex.olislibrary_v3.tool;

import android.util.Log;

public class JJLog {
    private static boolean enabled = true;

    public static void setIsLog(boolean enabled) {
        JJLog.enabled = enabled;
    }

    public static void e(String msg) {
        e("JsonTool", msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            for (int i = 0; i <= msg.length() / 1000; i++) {
                Log.e(tag, msg.substring(1000 * i, Math.min(msg.length(), 1000 * (i + 1))));
            }
        }
    }
}
