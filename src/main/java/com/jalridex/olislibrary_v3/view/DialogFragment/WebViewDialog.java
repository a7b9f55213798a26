/*
 * Shows a web page in a full-screen dialog fragment with a colored navigation bar, a title, back,
 * forward and close buttons, and a progress bar. The static showInstance overloads put the color,
 * URL, forward flag and an optional title into the arguments bundle. onCreate reads them back, and
 * onCreateView scales and binds the layout, then configures the WebView and registers a spring
 * listener. That listener slides the view up from the bottom edge and loads the URL only once the
 * spring comes to rest fully open. onDestroyView pauses and destroys the WebView.
 */
package com.jalridex.olislibrary_v3.view.DialogFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringUtil;
import com.jalridex.olislibrary_v3.R;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumberObject;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;

/**
 * 顯示Web的Dialog
 *
 * [使用範例]
 * WebViewDialog.showInstance(
 *      activity, 0xfffdab2b,
 *      urlString, "标题");
 */

public class WebViewDialog extends OlisDialogFragment {

    /**
     * Opaque black is used only when the fragment has no arguments bundle, because onCreate
     * overwrites it otherwise.
     */
    private int navColor = 0xff000000;
    private String url;
    private String title;

    /* Views */
    private RelativeLayout navigationBar;
    private WebView webView;
    private ImageView backButton;
    private ImageView forwardButton;
    private TextView titleView;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private OlisNumberObject layoutScaler;
    private int screenHeight;
    /**
     * When false, the forward button is removed from the layout.
     */
    private boolean isForward;

    public static void showInstance(FragmentActivity activity, int navColor, String url,
                                    String title) {
        showInstance(activity, navColor, url, title, true);
    }

    public static void showInstance(FragmentActivity activity, int navColor, String url,
                                    String title, boolean isForward) {
        // Only this overload and its delegate store a title; the title-less overloads leave the
        // key absent, so onCreate falls back to an empty string.
        Bundle bundle = createArguments(navColor, url, isForward);
        bundle.putString("title", title);
        WebViewDialog webViewDialog = new WebViewDialog();
        webViewDialog.setArguments(bundle);
        webViewDialog.show(activity.getSupportFragmentManager(), WebViewDialog.class.getName());
    }

    public static void showInstance(FragmentActivity activity, int navColor, String url) {
        showInstance(activity, navColor, url, true);
    }

    public static void showInstance(FragmentActivity activity, int navColor, String url,
                                    boolean isForward) {
        Bundle bundle = createArguments(navColor, url, isForward);
        WebViewDialog webViewDialog = new WebViewDialog();
        webViewDialog.setArguments(bundle);
        webViewDialog.show(activity.getSupportFragmentManager(), WebViewDialog.class.getName());
    }

    /**
     * These keys must match the ones read in onCreate; the title key is added separately by the
     * caller.
     */
    protected static Bundle createArguments(int navColor, String url, boolean isForward) {
        Bundle bundle = new Bundle();
        bundle.putInt("NavColor", navColor);
        bundle.putString("url", url);
        bundle.putBoolean("isForward", isForward);
        return bundle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JAVATool.setFullScreenDialogFragment(this);
        if (getArguments() != null) {
            navColor = getArguments().getInt("NavColor");
            url = getArguments().getString("url");
            // Defaults to "" so the title view shows empty text instead of null when no title was
            // passed.
            title = getArguments().getString("title", "");
            // getBoolean yields false when the key is missing.
            isForward = getArguments().getBoolean("isForward");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_webview, container, false);

        // The scaler must be initialized before initViewGroupFromXML uses it and before initSpring
        // reads its screen height.
        layoutScaler = new OlisNumberObject();
        layoutScaler.init(getActivity(), 640f, 1136f);
        JAVATool.initViewGroupFromXML(view, layoutScaler);
        // Must run before the lines below, which use the fields it assigns.
        bindViews(view);

        navigationBar.setBackgroundColor(this.navColor);
        JAVATool.setDialogFragmentStatusBarColor(this, this.navColor);

        titleView.setText(title);
        if (!isForward) forwardButton.setVisibility(View.GONE);

        setupWebView();
        setupDialogListener(view);
        // The superclass's returned view is ignored; this method returns the layout inflated
        // above.
        super.onCreateView(inflater, container, savedInstanceState);
        setSpringConfig(40d, 6d);
        DialogSpring.setOvershootClampingEnabled(true);

        // The listener is notified only when one has been assigned to the public field.
        if (mOnStateListener != null)
            mOnStateListener.onCreate();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mOnStateListener != null) {
            mOnStateListener.onDestroy();
        }

        // The null check and the reset to null keep the WebView from being destroyed twice.
        if (webView != null) {
            webView.onPause();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /* Views */
    private void bindViews(View view) {
        navigationBar = view.findViewById(R.id.Navigation);
        webView = view.findViewById(R.id.WebView);
        backButton = view.findViewById(R.id.Back);
        forwardButton = view.findViewById(R.id.Forward);
        titleView = view.findViewById(R.id.Title);
        closeButton = view.findViewById(R.id.Close);
        progressBar = view.findViewById(R.id.ProgressBar);

        // The back button steps back through page history and closes the dialog only when there is
        // no history left.
        backButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                goBackOrDismiss();
            }
        });

        forwardButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                goForward();
            }
        });

        closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissDialog();
            }
        });
    }

    private void setupWebView() {

        /** WebSetting */
        WebSettings wvSettings = webView.getSettings();
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setAllowFileAccess(true);
        wvSettings.setLoadWithOverviewMode(true);
        wvSettings.setUseWideViewPort(true);
        wvSettings.setBuiltInZoomControls(true);
        wvSettings.setDisplayZoomControls(false);

        /** WebViewClient */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This is re-evaluated at every page start. With no forward history the button is
                // dimmed to 0.3 alpha but stays clickable, and goForward then does nothing.
                forwardButton.setAlpha(webView.canGoForward() ? 1.0f : 0.3f);
            }
        });

        /** WebChromeClient */
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // For example, progress 50 shows the bar and 99 or 100 hides it. INVISIBLE keeps
                // the bar's space in the layout.
                progressBar.setVisibility(newProgress >= 99 ?
                        View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void setupDialogListener(final View view) {

        setDialogListener(new DialogListener() {

            @Override
            public void initSpring() {
                // Cached so onSpringUpdate can map the spring value back to this offset.
                screenHeight = layoutScaler.getScreenHeight();
                // Matches the state that onSpringUpdate produces for spring value 0: alpha -0.5
                // and the view pushed one full screen height down.
                view.setAlpha(-0.5f);
                view.setTranslationY(screenHeight);
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // Skips updates once the fragment is no longer added, so its view is not touched
                // after detaching.
                if (isAdded()) {
                    double value = spring.getCurrentValue();

                    // Value 0 maps to alpha -0.5 and y = screenHeight, and value 1 maps to alpha 1
                    // and y = 0. For example, 0.5 gives alpha 0.25 and y = screenHeight / 2. Alpha
                    // stays below zero until the value passes 1/3.
                    float alpha = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, -0.5, 1);
                    float yPos = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, screenHeight, 0);

                    view.setAlpha(alpha);
                    view.setTranslationY(yPos);
                }
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                if (isAdded()) {
                    // Loads the page only when the spring rests at its open end value of 1, so
                    // loading waits for the slide-in to finish. Each rest at 1 loads the URL
                    // again.
                    if (spring.getEndValue() == 1)
                        webView.loadUrl(url);
                }
            }

            // The back key follows the same history-first rule as the back button.
            @Override
            public void onKeyBack() {
                goBackOrDismiss();
            }
        });
    }

    private void goBackOrDismiss() {
        if (webView.canGoBack()) webView.goBack();
        else dismissDialog();
    }

    /**
     * Does nothing when there is no forward history.
     */
    private void goForward() {
        if (webView.canGoForward()) webView.goForward();
    }

    private void dismissDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, at the cost of that state not being recorded.
        dismissAllowingStateLoss();
    }


    /* Listener */
    public OnStateListener mOnStateListener;

    /**
     * Gives callbacks as the dialog's view is created and as it is destroyed, before the WebView
     * is torn down.
     */
    public interface OnStateListener {
        void onCreate();

        void onDestroy();
    }
}
