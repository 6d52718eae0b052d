/*
 * Shows the about screen and routes its entries to other screens. License, privacy, introduction
 * and the QR-code share page each open as a new activity, and toolbar back closes this one. The
 * help entry shows a not-supported snackbar. It also counts down a click counter kept across taps,
 * and every seventh tap shows a toast with the installed version name and code.
 */
package com.lanmevia.chargestation.activity.assist;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;

/**
 * 应用说明
 */
public class ActivityAbout extends BaseActivity implements View.OnClickListener {

    /**
     * Taps left before the version toast: it starts at 7, drops by one per help tap and goes back
     * to 7 at zero, so taps 7, 14, 21 and so on show the toast.
     */
    private int mClickCount = 7;
    private TextView mTexHelp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupView();
    }

    private void setupView() {
        findViewById(R.id.textview_license).setOnClickListener(this);
        findViewById(R.id.textview_pravicy).setOnClickListener(this);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.textview_share).setOnClickListener(this);
        findViewById(R.id.textview_introduction).setOnClickListener(this);
        mTexHelp = (TextView) findViewById(R.id.textview_help);
        // The help entry may be missing from the layout, so the listener is attached only when the
        // view is found; without it the help case in onClick is never reached.
        if(mTexHelp!=null)mTexHelp.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.textview_share:
                Intent intentShare = new Intent(this, ActivityQrCode.class);
                startActivity(intentShare);
                break;
            case R.id.textview_introduction:
                Intent intentInt = new Intent(this, ActivityIntroduction.class);
                startActivity(intentInt);
                break;
            case R.id.textview_help:
                Snackbar.make(mTexHelp,"暂不支持",Snackbar.LENGTH_LONG).show();
                mClickCount--;
                // 连续点击多次后显示版本信息
                if(mClickCount<=0){
                    // Reset before the toast so the next toast again needs seven more taps.
                    mClickCount = 7;
                    Toast.makeText(this, getVersion(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.textview_license:
                Intent intent = new Intent(this, ActivityLicense.class);
                startActivity(intent);
                break;
            case R.id.textview_pravicy:
                Intent objIntent = new Intent(this, ActivityPrivacy.class);
                startActivity(objIntent);
                break;
                default:
                    break;
        }
    }

    private String getVersion() {
        // Returned as is if the package lookup throws; on success name and code are joined with a
        // dot, so name 1.2 and code 5 give V1.2.5.
        String version = "当前版本：V1.0.0" ;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = null;
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = "当前版本：V" + info.versionName+"."+info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
