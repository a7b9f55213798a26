/*
 * Registers a comScore publisher client whose id comes from a string resource and then starts
 * analytics. sendView reports a view event labelled with the given name.
 */
package com.jalridex.pts;

import android.content.Context;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ComScoreTool {
    public static void start(Context context) {
        Analytics.getConfiguration().addClient(new PublisherConfiguration.Builder()
                .publisherId(context.getString(R.string.comscore_publisher_id)).build());
        Analytics.start(context);
    }

    public static void sendView(String name) {
        Map<String, String> labels = new HashMap<>();
        labels.put("name", name);
        Analytics.notifyViewEvent(labels);
    }
}
