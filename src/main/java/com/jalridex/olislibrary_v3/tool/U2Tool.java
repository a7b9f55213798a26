/*
 * Pulls a video ID out of a watch-style link and plays it in a WebView through an embedded YouTube
 * iframe page built as a string. playU2InWebView enables JavaScript, allows playback without a tap
 * on API 17 and later, and loads the generated page. The page's script creates a player on the
 * iframe once the iframe API loads. playVideo and stopVideo then call the page's functions through
 * javascript: URLs; before the API has set player, those functions find it undefined.
 */
package com.jalridex.olislibrary_v3.tool;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class U2Tool {
    /**
     * Keeps everything after the first "v=" and cuts at the first "&" after index 0:
     * watch?v=abc123&t=5 gives abc123. Without "v=", indexOf returns -1, so the substring starts
     * at index 1.
     */
    public static String getU2IDFromURL(String url) {
        url = url.substring(url.indexOf("v=") + 2);
        if (url.indexOf("&") > 0)
            url = url.substring(0, url.indexOf("&"));
        return url;
    }

    public static void playU2InWebView(WebView webView, String youtubeLink) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.loadDataWithBaseURL("", getYoutubeIframe(youtubeLink), "text/html", "UTF-8", "");
    }

    public static String getYoutubeIframe(String youtubeLink) {
        String html = "";
        html += "<html style='height: 100%'>";
        html += "<head>";
        html += "<meta name='viewport' content='width=device-width; user-scalable=no; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0; target-densityDpi=device-dpi;' />";
        html += "</head>";
        html += "<body style='margin: 0px; padding: 0px; height: 100%'>";

        html += "<script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>";
        html += "<script type='text/javascript'>";

        html += "var player;";

        html += "function onYouTubeIframeAPIReady() {";
        // The element ID here must match the iframe's id attribute below, because YT.Player
        // attaches to that element.
        html += "player = new YT.Player('olis', {events:{'onReady' : onPlayerReady, 'onStateChange' : onPlayerStateChange, 'onError' : onPlayerError}});";
        html += "}";

        html += "function onPlayerReady(event) {";
        html += "}";

        html += "function onPlayerStateChange(event) {";
        html += "}";

        html += "function onPlayerError() {";
        html += "}";


        html += "function playVideo() {";
        html += "player.playVideo();";
        html += "}";

        html += "function stopVideo() {";
        html += "player.stopVideo();";
        html += "}";

        html += "</script>";

        // enablejsapi=1 lets the iframe API control this player. The argument fills the path after
        // /embed/, so it should be a bare ID such as getU2IDFromURL returns.
        html += "<iframe type='text/html' id='olis' width='100%' height='100%' src='http://www.youtube.com/embed/" + youtubeLink + "?rel=0&enablejsapi=1&controls=0&showinfo=0' frameborder='0' allowfullscreen=true>";
        html += "</iframe>";
        html += "</body>";
        html += "</html>";
        return html;
    }

    public static void playVideo(WebView webView) {
        webView.loadUrl("javascript:playVideo()");
    }

    public static void stopVideo(WebView webView) {
        webView.loadUrl("javascript:stopVideo()");
    }
}
