/*
 * Loads the URL passed in the launching intent under ARG_ITEM_ID into a WebView with JavaScript
 * enabled, and shows that URL as the action bar title.
 */
package com.cyvira.horiv2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;

import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;

public class WebActivity extends AppCompatActivity{

	private static final String TAG = "WebActivity";

	public final static String ARG_ITEM_ID = "item_id";

	public static String mUrl;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}

		if (Strings.D) Log.e(TAG, "onCreate");

		// Get the URL to show from the intent
		Intent intent = getIntent();
		// The extra is read as a Serializable and cast to String, so the sender must put a String
		// under this key.
		mUrl = (String) intent.getSerializableExtra(ARG_ITEM_ID);
		getSupportActionBar().setTitle(mUrl);

		WebView webView = (WebView) findViewById(R.id.web_webview);
		// JavaScript is turned on before loadUrl so that scripts already run on the first page.
		// The SuppressLint annotation on onCreate silences lint's warning for this call.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(mUrl);
	}

	@Override
	public void onDestroy() {

		if (Strings.D) Log.e(TAG, "onDestroy");

		super.onDestroy();
	}

}
