package com.jalridex.pts.MaterialTab;

/**
 * Callbacks of a tab in a MaterialTabHost when it is tapped.
 */
public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
