/*
 * Plays a video by id inside a WebView. It configures the WebView, loads an HTML page that embeds
 * the player iframe and the iframe API script, and later drives playback by calling the page's own
 * playVideo and stopVideo functions. playVideo and stopVideo only work after that page has loaded
 * and the API has assigned player.
 */
package com.jalridex.pts;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class U2Tool {
    public static String getU2IDFromURL(String url) {
        // Takes everything after the first "v=" and cuts at the first "&", e.g. "watch?v=abc&t=5"
        // gives "abc". Without "v=", indexOf returns -1 and the result is the url minus its first
        // character.
        String ID = url.substring(url.indexOf("v=") + 2);
        // The test is > 0, so an "&" at index 0 is left in place.
        if (ID.indexOf("&") > 0)
            ID = ID.substring(0, ID.indexOf("&"));
        return ID;
    }
    public static void playU2InWebView(WebView webView, String u2ID) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // Lets the embedded player start without a tap on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.loadDataWithBaseURL("", getYoutubeIframe(u2ID), "text/html", "UTF-8", "");
    }
    public static String getYoutubeIframe(String u2ID) {
        String div = "";
        div += "<html style='height: 100%'>";
        div += "<head>";
        div += "<meta name='viewport' content='width=device-width; user-scalable=no; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0; target-densityDpi=device-dpi;' />";
        div += "</head>";
        div += "<body style='margin: 0px; padding: 0px; height: 100%'>";
        div += "<script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>";
        div += "<script type='text/javascript'>";
        div += "var player;";
        div += "function onYouTubeIframeAPIReady() {";
        div += "player = new YT.Player('ytplayer', {events:{'onReady' : onPlayerReady, 'onStateChange' : onPlayerStateChange, 'onError' : onPlayerError}});";
        div += "}";
        div += "function onPlayerReady(event) {";
        div += "}";
        div += "function onPlayerStateChange(event) {";
        div += "}";
        div += "function onPlayerError() {";
        div += "}";
        div += "function playVideo() {";
        div += "player.playVideo();";
        div += "}";
        div += "function stopVideo() {";
        div += "player.stopVideo();";
        div += "}";
        div += "</script>";
        // enablejsapi=1 is what allows the YT.Player created in onYouTubeIframeAPIReady to control
        // this iframe through its id ytplayer.
        div += "<iframe type='text/html' id='ytplayer' width='100%' height='100%' src='http://www.youtube.com/embed/" + u2ID + "?rel=0&enablejsapi=1&controls=1&showinfo=0' frameborder='0' allowfullscreen=true></iframe>";
        div += "</body>";
        div += "</html>";
        return div;
    }
    public static void playVideo(WebView webView) {
        webView.loadUrl("javascript:playVideo()");
    }
    public static void stopVideo(WebView webView) {
        webView.loadUrl("javascript:stopVideo()");
    }
}
