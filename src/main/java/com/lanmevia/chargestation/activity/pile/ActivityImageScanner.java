/*
 * Opens a full-screen image viewer for a list of image paths passed in the intent, turning each
 * into an absolute URL first. With a missing or empty list there is nothing to show, so the screen
 * closes at once.
 */
package com.lanmevia.chargestation.activity.pile;

import android.app.Activity;
import android.os.Bundle;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.component.ui.image.MyImageViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览界面
 */
public class ActivityImageScanner extends Activity {
    public static final String KEY_URLS = "key_urls";
    private MyImageViewer mMyImageViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scanner);
        setupView();
        setupData();
    }

    private void setupView() {
        mMyImageViewer = (MyImageViewer) findViewById(R.id.activity_pile_banner);
    }

    private void setupData() {
        List<String> images = getIntent().getStringArrayListExtra(KEY_URLS);
        if (images != null && images.size() != 0) {
            List<String> urls = new ArrayList<>(images.size());
            for (String string : images) {
                // Each path is resolved from the API root, so the intent may carry relative paths;
                // order is kept.
                String url = ChargeStationURL.getAbsoluteApiUrlFromRoot(string);
                urls.add(url);
            }
            mMyImageViewer.initImages(urls);
        } else {
            finish();
        }
    }
}
