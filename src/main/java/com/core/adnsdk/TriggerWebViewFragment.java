/*
 * Shows a URL in a full-screen WebView with JavaScript enabled and keeps link navigation inside
 * that WebView. Back first steps through the WebView's own history. Once no history is left, Back
 * calls the finish listener and is not consumed, so the host can still handle it.
 */
package com.core.adnsdk;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

class TriggerWebViewFragment extends DialogFragment {

	private TriggerWebViewFinishListener finishListener;

	/**
	 * The URL is kept in the fragment arguments so it survives recreation, and getUrl reads it
	 * back when the view is built.
	 */
	public static TriggerWebViewFragment newInstance(String url) {
		TriggerWebViewFragment webViewFragment = new TriggerWebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		webViewFragment.setArguments(args);
		return webViewFragment;
	}

	private String getUrl() {
		return getArguments().getString("url");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsFill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(paramsFill);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		WebView webView = new WebView(context);
		LinearLayout.LayoutParams paramsMath = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(paramsMath);

		linearLayout.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		// Focus lets the WebView receive key events, which the OnKeyListener below needs to see
		// Back.
		webView.requestFocus();
		webView.setWebViewClient(new UrlWebViewClient());
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View view, final int keyCode, final KeyEvent event) {

				// Only ACTION_DOWN is handled, so each press acts once and not again on key up.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView browser = (WebView)view;
					switch(keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if(browser.canGoBack()) {
								browser.goBack();
								return true;
							} else {
								// With no history left, the listener is told and false is
								// returned, leaving the Back key for the Activity to handle.
								if (finishListener != null) {
									finishListener.finished();
								}
							}
							break;
					}
				}

				return false;
			}
		});
		webView.loadUrl(getUrl());
		return linearLayout;
	}

	class UrlWebViewClient extends WebViewClient {
		private UrlWebViewClient() {}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
			return true;
		}
	}

	public void setFinishListener(TriggerWebViewFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public interface TriggerWebViewFinishListener {
		void finished();
	}
}
