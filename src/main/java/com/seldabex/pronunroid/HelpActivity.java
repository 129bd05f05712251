/*
 * Shows the help page bundled in the app's assets in a WebView with a transparent background,
 * below an action bar that has an up arrow and no shadow.
 */
package com.seldabex.pronunroid;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		getSupportActionBar().setIcon(R.drawable.action_bar_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);

		WebView webView = findViewById(R.id.help_webview);
	    webView.loadUrl("file:///android_asset/help/help.html");
	    webView.setBackgroundColor(Color.TRANSPARENT);
 	}
}
