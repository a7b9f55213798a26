package com.jalridex.pts.Dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's web dialog: the library's WebViewDialog with the app's navigation colour, shown under
 * this class's name (MainActivity looks it up by that tag).
 */
public class WebViewDialog extends com.jalridex.olislibrary_v3.view.DialogFragment.WebViewDialog {
    private static final int NAV_COLOR = 0xff0b5ebb;

    public static void showInstance(FragmentActivity activity, String url, String title) {
        Bundle bundle = createArguments(NAV_COLOR, url, true);
        // The title is added to the library's arguments under "title".
        bundle.putString("title", title);
        WebViewDialog webViewDialog = new WebViewDialog();
        webViewDialog.setArguments(bundle);
        webViewDialog.show(activity.getSupportFragmentManager(), WebViewDialog.class.getName());
    }

    public static void showInstance(FragmentActivity activity, String url) {
        // This form passes an empty title, not null.
        showInstance(activity, url, "");
    }
}
