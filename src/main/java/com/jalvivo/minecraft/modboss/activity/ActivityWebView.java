package com.jalvivo.minecraft.modboss.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvivo.minecraft.modboss.R;

/**
 * Shows the page whose URL comes under the "EXTRA" key. Openers also pass "BACK_ACTIVITY_MAIN" or
 * "BACK_ACTIVITY_LOADING" for their flow; in both, back finishes this screen and so returns to the
 * one that opened it. Without a URL the activity finishes at once.
 */
public class ActivityWebView extends AppCompatActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent() != null ? getIntent().getStringExtra("EXTRA") : null;
        mWebView = findViewById(R.id.webView);
        if (url == null || url.isEmpty() || mWebView == null) {
            finish();
            return;
        }

        // Links followed on the page open in this view, not in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }
}
