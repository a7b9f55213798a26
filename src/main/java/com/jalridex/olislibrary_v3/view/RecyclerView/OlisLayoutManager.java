package com.jalridex.olislibrary_v3.view.RecyclerView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager used by the app's lists.
 */
public class OlisLayoutManager extends LinearLayoutManager {

    /**
     * Adds nothing to LinearLayoutManager, whose default orientation is vertical.
     */
    public OlisLayoutManager(Context context) {
        super(context);
    }
}
