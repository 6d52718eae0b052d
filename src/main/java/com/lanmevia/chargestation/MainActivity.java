/*
 * Hosts the app's three top-level screens in one container and lets the bottom tab group choose
 * which one is visible. onCreate builds the fragments or recovers them after recreation, then
 * calls showTab for the checked tab. Later tab changes go through onCheckedChanged to the same
 * showTab. Each creation also asks for location permission when it is not yet granted, and calls
 * ManagerADs.refresh.
 */
package com.lanmevia.chargestation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.RadioGroup;

import com.lanmevia.chargestation.app.ManagerADs;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.fragment.FragmentCharge;
import com.lanmevia.chargestation.fragment.FragmentMap;
import com.lanmevia.chargestation.fragment.FragmentPersonalInfo;

/**
 * The main screen: three bottom tabs (map / charge / me) switch between FragmentMap,
 * FragmentCharge and FragmentPersonalInfo.
 * The three fragments are added once and shown or hidden; results of the fragments' own
 * startActivityForResult reach them through the support FragmentActivity.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final int REQUEST_LOCATION = 1;
    /**
     * These tags line up by index with mFragments. After recreation, onCreate finds the restored
     * fragments by them, so the tags and their order must stay in step with the fragment array.
     */
    private static final String[] TAGS = {"tab_map", "tab_charge", "tab_me"};

    /**
     * Index order matches tabIndex: 0 map, 1 charge, 2 me.
     */
    private Fragment[] mFragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mFragments[0] = new FragmentMap();
            mFragments[1] = new FragmentCharge();
            mFragments[2] = new FragmentPersonalInfo();
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < mFragments.length; i++) {
                ft.add(R.id.layout_main_content, mFragments[i], TAGS[i]);
            }
            // This commit is queued before the one in showTab, so the fragments are added before
            // show and hide run on them.
            ft.commit();
        } else {
            // Recreated: the fragment manager has restored the fragments already.
            for (int i = 0; i < mFragments.length; i++) {
                mFragments[i] = fm.findFragmentByTag(TAGS[i]);
            }
        }

        RadioGroup tabs = findViewById(R.id.radiogroup_main_tab);
        tabs.setOnCheckedChangeListener(this);
        // Applies the tab checked in the layout. With no button checked, getCheckedRadioButtonId
        // returns -1, which tabIndex maps to the map tab.
        showTab(tabIndex(tabs.getCheckedRadioButtonId()));

        // FragmentMap locates the user.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }

        // 刷新开机广告信息
        new ManagerADs(getApplicationContext()).refresh();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showTab(tabIndex(checkedId));
    }

    /**
     * Any id other than the charge or me button, including -1, falls back to index 0.
     */
    private int tabIndex(int checkedId) {
        if (checkedId == R.id.radio_main_charge) {
            return 1;
        } else if (checkedId == R.id.radio_main_me) {
            return 2;
        }
        return 0;
    }

    /**
     * Hidden fragments keep their views and state, so switching tabs does not recreate them. Each
     * call commits one transaction that touches all three fragments.
     */
    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
        }
        ft.commit();
    }
}
