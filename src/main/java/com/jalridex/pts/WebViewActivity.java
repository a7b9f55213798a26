package com.jalridex.pts;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Plays the video whose id is in the extra "videoid" (started by API.showVideo).
 */
public class WebViewActivity extends AppCompatActivity {
    @BindView(R.id.WebView)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // mWebView stays null until this bind, so it has to come before the play call.
        ButterKnife.bind(this);
        // Without the extra, the id passed is null.
        U2Tool.playU2InWebView(mWebView, getIntent().getStringExtra("videoid"));
    }
}
