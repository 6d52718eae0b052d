/*
 * Offers three ways to set up a charge, by cost, by time and by electricity, as fragment pages in
 * a ViewPager, each with a radio button tab. The scanned QR info from the intent is handed to all
 * three fragments through one shared Bundle. Tabs and pager stay in sync both ways: tapping a tab
 * moves the pager and restyles the tabs, and swiping fires onPageSelected, which checks the
 * matching radio button and restyles the same way. Index 0 is the left tab (cost), 1 is the middle
 * tab (time) and 2 is the right tab (electricity).
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.fragment.FragmentChargeByCost;
import com.lanmevia.chargestation.fragment.FragmentChargeByElectricity;
import com.lanmevia.chargestation.fragment.FragmentChargeByTime;

import java.util.ArrayList;
import java.util.List;

public class ActivityCustomCharge extends EBaseActivity implements View.OnClickListener {
    /**
     * Order in this list defines the page index, which the tab handling relies on.
     */
    private List<Fragment> mFragmentList;
    private ViewPager mPager;
    private ChargeCustomAdapter mAdapter;

    private RadioGroup mRadioGroup;
    private RadioButton mRadioButtonLeft;
    private RadioButton mRadioButtonMiddle;
    private RadioButton mRadioButtonRight;
    
    /**
     * Read from the "JsonQrScan" parcelable extra; null if the intent lacks it.
     */
    private JsonQrScan mQrScanInfor;        // 扫码信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_charge);
        setupView();
    }

    private void setupView() {
        setupToolBar2();

        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_tab);
        mRadioButtonLeft = (RadioButton) findViewById(R.id.tab_item_left);
        mRadioButtonLeft.setOnClickListener(this);

        mRadioButtonMiddle = (RadioButton) findViewById(R.id.tab_item_middle);
        mRadioButtonMiddle.setOnClickListener(this);

        mRadioButtonRight = (RadioButton) findViewById(R.id.tab_item_right);
        mRadioButtonRight.setOnClickListener(this);

        mQrScanInfor = getIntent().getParcelableExtra("JsonQrScan");
        
        mFragmentList = new ArrayList<>();
        FragmentChargeByCost chargeByCost = new FragmentChargeByCost();
        FragmentChargeByTime chargeByTime = new FragmentChargeByTime();
        FragmentChargeByElectricity chargeByElectricity = new FragmentChargeByElectricity();
        // One Bundle instance is shared as the arguments of all three fragments, so each fragment
        // reads the same QR info.
        Bundle bundle=new Bundle();
        bundle.putParcelable("JsonQrScan",mQrScanInfor);    // 传入扫码信息
        chargeByCost.setArguments(bundle);
        chargeByTime.setArguments(bundle);
        chargeByElectricity.setArguments(bundle);
        // Adding the fragments in this order puts cost at page 0, time at 1 and electricity at 2,
        // matching the left, middle and right tabs.
        mFragmentList.add(chargeByCost);
        mFragmentList.add(chargeByTime);
        mFragmentList.add(chargeByElectricity);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new ChargeCustomAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(mAdapter);
        // With only three pages, a limit of 3 keeps every fragment alive when it is off screen, so
        // a page's state survives switching tabs.
        mPager.setOffscreenPageLimit(3);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's tab gets the theme colour and its active icon, and the other
                // two get the content colour and their normal icons; the radio group is checked
                // too because swiping doesn't touch it.
                if (position == 0) {
                    mRadioGroup.check(R.id.tab_item_left);
                    mRadioButtonLeft.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_theme));
                    mRadioButtonLeft.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_money_active), null, null);
                    mRadioButtonMiddle.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
                    mRadioButtonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_time_normal), null, null);
                    mRadioButtonRight.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
                    mRadioButtonRight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_quantity_normal), null, null);
                } else if (position == 1) {
                    mRadioGroup.check(R.id.tab_item_middle);
                    mRadioButtonMiddle.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_theme));
                    mRadioButtonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_time_active), null, null);
                    mRadioButtonLeft.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
                    mRadioButtonLeft.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_money_normal), null, null);
                    mRadioButtonRight.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
                    mRadioButtonRight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_quantity_normal), null, null);
                } else if (position == 2) {
                    mRadioGroup.check(R.id.tab_item_right);
                    mRadioButtonRight.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_theme));
                    mRadioButtonRight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_quantity_active), null, null);
                    mRadioButtonLeft.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
                    mRadioButtonLeft.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_money_normal), null, null);
                    mRadioButtonMiddle.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
                    mRadioButtonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_time_normal), null, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Moves the pager with a smooth scroll and restyles at once; if the page actually changes,
        // onPageSelected then runs and applies the same styling again.
        if (v.getId() == R.id.tab_item_left) {
            mPager.setCurrentItem(0, true);
            mRadioButtonLeft.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_theme));
            mRadioButtonLeft.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_money_active), null, null);
            mRadioButtonMiddle.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
            mRadioButtonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_time_normal), null, null);
            mRadioButtonRight.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
            mRadioButtonRight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_quantity_normal), null, null);
        } else if (v.getId() == R.id.tab_item_middle) {
            mPager.setCurrentItem(1, true);
            mRadioButtonMiddle.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_theme));
            mRadioButtonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_time_active), null, null);
            mRadioButtonLeft.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
            mRadioButtonLeft.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_money_normal), null, null);
            mRadioButtonRight.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
            mRadioButtonRight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_quantity_normal), null, null);
        } else if (v.getId() == R.id.tab_item_right) {
            mPager.setCurrentItem(2, true);
            mRadioButtonRight.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_theme));
            mRadioButtonRight.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_quantity_active), null, null);
            mRadioButtonLeft.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
            mRadioButtonLeft.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_money_normal), null, null);
            mRadioButtonMiddle.setTextColor(ContextCompat.getColor(ActivityCustomCharge.this, R.color.tj_text_content_6));
            mRadioButtonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(ActivityCustomCharge.this, R.drawable.btn_charging_custom_charge_tabs_time_normal), null, null);
        }
    }

    /**
     * Serves the fragments from the shared list by index.
     */
    class ChargeCustomAdapter extends FragmentPagerAdapter {
        private String[] mTitles;
        private List<Fragment> mFragmentList;

        public ChargeCustomAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            mFragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Position comes straight from the pager, from 0 to getCount() - 1.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Three pages, one for each fragment added in setupView.
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
