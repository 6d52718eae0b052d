/*
 * Builds a share screen. It renders a QR code of the app-info URL with the app logo in its center,
 * saves it to a file and then displays that file. A toolbar share icon opens DialogShare with the
 * same URL and the app name.
 */
package com.lanmevia.chargestation.activity.assist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.dtr.zxing.utils.QRCodeUtil;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.dialog.DialogShare;

import java.io.File;

public class ActivityQrCode extends BaseActivity implements View.OnClickListener {
    /**
     * Computed once when the class loads, from whatever root URL ChargeStationURL returns at that
     * moment.
     */
    public static final String QR_CODE = ChargeStationURL.getRootURL() + "/appinfos.do?sn=0";
    public static final String QR_FOR_SERVER_FILE_NAME = "qr_for_server.jpg";

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        setupToolBar2();
        mToolbar2.getImageMenu2().setVisibility(View.VISIBLE);
        mToolbar2.getImageMenu2().setImageResource(R.drawable.btn_map_share_normal);
        mToolbar2.getImageMenu2().setOnClickListener(this);
        mImageView = (ImageView) findViewById(R.id.qr_code_image);

        createQRCode();
    }

    private void createQRCode() {
        String filePath = getFileRoot(this)
                + File.separator + QR_FOR_SERVER_FILE_NAME;
        // The image is written to filePath at 800 by 800 pixels, and the decode right after relies
        // on the file existing when createQRImage returns; if no file was written, decodeFile
        // gives null and the ImageView shows nothing.
        QRCodeUtil.createQRImage(QR_CODE, 800, 800,
                BitmapFactory.decodeResource(this.getResources(), R.drawable.logo),
                filePath);
        mImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
    }

    private String getFileRoot(Context context) {
        // Prefers the app-specific external files directory when storage is mounted and that
        // directory is available; otherwise it falls back to internal files, so a path is always
        // returned.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_menu_2:
                new DialogShare(this, QR_CODE, getString(R.string.app_name)).show();
                break;
        }
    }
}
