/*
 * Hosts the coupon screen: three tabs for usable, used and expired coupons, each backed by its own
 * fragment and paged through a ViewPager. onCreate wires the back and receive-coupon buttons. It
 * then sends a logged-out user to ActivityLogin with request code 50001 and builds the tabs either
 * way. onActivityResult decides whether the screen survives that login round trip. Each fragment
 * is handed a distinct integer under the record_type key.
 */
package com.lanmevia.chargestation.activity.user;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CommonTabAdapter;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.fragment.FragmentCouponExpire;
import com.lanmevia.chargestation.fragment.FragmentCouponUnUsed;
import com.lanmevia.chargestation.fragment.FragmentCouponUsed;

import java.util.ArrayList;
import java.util.List;

public class ActivityCoupon extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ActivityCoupon.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the same literal, "record_type", that the fragment argument bundles below use as their
     * key.
     */
    public static final String RECORD_TYPE = "record_type";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        mContext = this;
        setupView();
        setupData();
        setupTabs();
    }

    private void setupView() {
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.coupon_receive).setOnClickListener(this);
    }

    private void setupData() {
        AppContext ac = AppContext.getInstance();
        // Login is started for a result rather than blocking, so the tabs are still built below;
        // the outcome is handled in onActivityResult.
        if (!ac.isLogin()) {
            Intent it = new Intent(mContext, ActivityLogin.class);
            startActivityForResult(it, 50001);
        }
    }

    private void setupTabs() {
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        if (mTabLayout != null) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.addTab(mTabLayout.newTab().setText("可使用"));
            mTabLayout.addTab(mTabLayout.newTab().setText("已使用"));
            mTabLayout.addTab(mTabLayout.newTab().setText("已过期"));
            // The titles array and the fragment list are passed side by side in the same order:
            // usable, used, expired.
            CommonTabAdapter mAdapter = new CommonTabAdapter(getSupportFragmentManager(), new String[]{"可使用", "已使用", "已过期"}, getFragmentList());

            ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);
            if (mViewPager != null) {
                mViewPager.setAdapter(mAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                // With three pages, a limit of 2 keeps the other two pages alive from any
                // position, so switching tabs does not rebuild them.
                mViewPager.setOffscreenPageLimit(2);
            }
        }
    }

    private List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        FragmentCouponUnUsed fragmentAll = new FragmentCouponUnUsed();
        FragmentCouponUsed fragmentConsume = new FragmentCouponUsed();
        FragmentCouponExpire fragmentRecharge = new FragmentCouponExpire();

        Bundle bundle1 = new Bundle();
        // The values 0, 16 and 8 go to the usable, used and expired fragments respectively.
        bundle1.putInt("record_type", 0);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("record_type", 16);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("record_type", 8);

        fragmentAll.setArguments(bundle1);
        fragmentConsume.setArguments(bundle2);
        fragmentRecharge.setArguments(bundle3);

        fragmentList.add(fragmentAll);
        fragmentList.add(fragmentConsume);
        fragmentList.add(fragmentRecharge);

        transaction.commit();
        return fragmentList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.coupon_receive:
                couponReceive();
                break;
        }
    }

    private void couponReceive() {
        Intent intent = new Intent(this, ActivityReceiveCoupon.class);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login succeeded: stay on this screen
        if (requestCode == 50001 && resultCode == 50002) {
            // Returning here also skips the super call below.
            return;
        }
        // Any other outcome of the login request, such as the user backing out, closes this
        // screen; results for 50011 are only logged.
        if (requestCode == 50011) {
            Log.d(TAG, "onActivityResult: requestCode : 50011");
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
