/*
 * A Robolectric WebView shadow that keeps the whole load history in order, so tests can read every
 * script a map has sent.
 */
package com.fentetix.mapapi;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Records every url a WebView loads, scripts without their "javascript:" prefix, where
 * ShadowWebView keeps only the last one.
 */
@Implements(WebView.class)
public class ScriptLog extends ShadowWebView {

	public final List<String> scripts = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// Only the prefix is stripped, so javascript:f() is logged as f(); super still gets the
		// raw url.
		scripts.add(url.startsWith("javascript:") ? url.substring("javascript:".length()) : url);
		super.loadUrl(url);
	}
}
