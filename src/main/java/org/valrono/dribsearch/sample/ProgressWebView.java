/*
 * Adds a horizontal ProgressBar as a child of the WebView and installs a WebChromeClient whose
 * progress callback drives it. Below 100 the bar shows the value, and at 100 it is hidden.
 */
package org.valrono.dribsearch.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin bar along its top that shows the page's loading progress and hides once
 * loading ends.
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout params place the bar at x 0, y 0, across the full width and 8 pixels
		// tall, over the page.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(GONE);
				} else {
					progressbar.setVisibility(VISIBLE);
					progressbar.setProgress(newProgress);
				}
				// Changing the bar never stops the base callback from running.
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
