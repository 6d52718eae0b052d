/*
 * Shows the app introduction from a bundled HTML asset in a WebView, below the shared toolbar that
 * setupToolBar2 prepares.
 */
package com.lanmevia.chargestation.activity.assist;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;

public class ActivityIntroduction extends BaseActivity {
    public static final String ABOUT_PATH = "about/about.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        setupView();
    }

    private void setupView() {
        setupToolBar2();
        WebView webview = (WebView) findViewById(R.id.webview);
        if (webview != null) {
            // Loads index.html from the app's asset folder; if the layout has no webview, nothing
            // is loaded.
            webview.loadUrl("file:///android_asset/about/index.html");
        }
    }
}
