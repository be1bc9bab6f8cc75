/*
 * Hosts a WebView under a toolbar whose home arrow goes back. The page address comes from the
 * starting intent's mapUrl extra, and JavaScript and DOM storage are turned on before the load so
 * the map page can run.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.synetix.onibus.sp.metropolitanos.R;

/**
 * Shows the page of the "mapUrl" extra: the line's buses on a map.
 */
public class BusMapActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bus_map_activity);

        Toolbar toolbar = findViewById(R.id.map_toolbar);
        // Toolbar: apply over Actionbar
        this.setSupportActionBar(toolbar);
        // Toolbar: enable support Actionbar to use toolbar features such as back button
        androidx.appcompat.app.ActionBar actionbar = this.getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only turned on when a bar
        // exists.
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }

        WebView webView = findViewById(R.id.map_webview);
        // Settings are applied before loadUrl so that they already hold for the first page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page and its links stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // Nothing is kept in savedInstanceState, so a recreated activity reads the extra and loads
        // the page afresh.
        webView.loadUrl(getIntent().getStringExtra("mapUrl"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow acts like the back button.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
