/*
 * Shows a QR code for the URL in QR_CODE and lets the user share that URL. createQRCode renders
 * the code at 800 by 800 with the logo from MyVersion.getLogoId and writes it to a file. It then
 * decodes that file into the image view. The file goes to the app's external files directory when
 * storage is mounted, else to internal storage. The toolbar's second menu image becomes a share
 * button that opens DialogShare with the URL and the app name.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.dtr.zxing.utils.QRCodeUtil;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.app.MyVersion;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.dialog.DialogShare;

import java.io.File;

/**
 * Desc：服务号二维码
 * <br>
 * <p>
 *
 */
public class ActivityQRCode extends EBaseActivity implements View.OnClickListener{

    public static final String QR_CODE = ChargeStationURL.getRootURL()+"/appinfos.do?sn=0";

    public static final String QR_FOR_SERVER_FILE_NAME = "qr_for_server.jpg";
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        setupToolBar2();

        // The second menu image is hidden unless made visible here; it is turned into the share
        // button.
        mToolbar2.getImageMenu2().setVisibility(View.VISIBLE);
        mToolbar2.getImageMenu2().setImageResource(R.drawable.btn_map_share_normal);
        mToolbar2.getImageMenu2().setOnClickListener(this);

        mImageView = (ImageView)findViewById(R.id.qr_code_image);
        createQRCode();

    }

    private void createQRCode() {

        //=========================将二维码保存为图片======================================
        String filePath = getFileRoot(this) + File.separator + QR_FOR_SERVER_FILE_NAME;

        QRCodeUtil.createQRImage(QR_CODE, 800, 800,
                BitmapFactory.decodeResource(getResources(), MyVersion.getLogoId(this)),
                filePath);

        // The view is filled from the saved file, so the image must be written before decodeFile
        // runs.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
    }


    /**
     * 获取保存文件的根目录，优先使用外部存储
     * @param context Activity 或 Service
     * @return 根目录的绝对路径
     */
    private String getFileRoot(Context context) {
        // getExternalFilesDir can still return null when the storage is unavailable, hence the
        // null check that falls back to getFilesDir.
        File external= Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? context.getExternalFilesDir(null)
                : null;
        if (external != null) {
            return external.getAbsolutePath();
        } else {
            return context.getFilesDir().getAbsolutePath();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The share menu image set up in onCreate.
            case R.id.imageview_menu_2:

                DialogShare dialogShare = new DialogShare(this, QR_CODE, getString(R.string.app_name));
                dialogShare.show();

                break;
        }
    }
}
