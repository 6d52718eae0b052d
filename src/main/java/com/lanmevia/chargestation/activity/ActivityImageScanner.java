/*
 * Full-screen image viewer: takes a list of image paths from the launching Intent under KEY_URLS,
 * turns each into an absolute URL through ApiHttpClient, and hands the list to MyImageViewer.
 */
package com.lanmevia.chargestation.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanmevia.chargestation.ApiHttpClient;
import com.lanmevia.chargestation.R;
import com.lanmevia.component.ui.image.MyImageViewer;

import java.util.ArrayList;
import java.util.List;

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
        // A missing or empty list closes the screen; the return is needed because finish() does
        // not stop this method.
        if (images == null || images.size() == 0) {
            //应该不会走到这里，如果走了则说明Intent传递此值失败.
            finish();
            return;
        }

        // Keeps the input order, so the viewer shows images in the order the caller passed them.
        List<String> urls = new ArrayList<>(images.size());
        for (String string : images) {
            String url = ApiHttpClient.getAbsoluteApiUrlFromRoot(string);
            urls.add(url);
        }

        mMyImageViewer.initImages(urls);
    }
}
