/*
 * Shows three custom-charge pages, by cost, by time and by electricity, in a ViewPager driven by a
 * row of three radio buttons. Tapping a button moves the pager, and swiping fires onPageSelected,
 * which checks the matching button. Both paths call clickChange, which restyles the newly chosen
 * and the previously chosen buttons and records the choice in mChecked. Indices 0 to 2 line up
 * across the fragment list, the buttons and the active and normal drawable arrays.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.ChargeCustomAdapter;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.fragment.FragmentChargeByCost;
import com.lanmevia.chargestation.fragment.FragmentChargeByElectricity;
import com.lanmevia.chargestation.fragment.FragmentChargeByTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 充电桩-充电站-自定义充电
 */
public class ActivityCustomCharge extends BaseActivity implements View.OnClickListener {

    /**
     * Page indices, in the same order as the fragment list, mRadioButtons and the two drawable
     * arrays.
     */
    private static final int CHARGE_BY_COST = 0;
    private static final int CHARGE_BY_TIME = 1;
    private static final int CHARGE_BY_ELECTRICITY = 2;
    private Context mContext;
    private RadioGroup mRadioGroup;
    private RadioButton[] mRadioButtons;
    /**
     * Index of the button currently styled as active. It starts at the cost page, so
     * clickChange(0) does nothing until another page has been chosen.
     */
    private int mChecked = CHARGE_BY_COST;
    private ViewPager mPager;
    /**
     * Drawable resource ids for each tab index, one array for active icons and one for normal
     * icons, copied from resource arrays in setupView.
     */
    private int[] actives;
    private int[] normals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_charge);
        setupView();
    }


    private void setupView() {
        mContext = this;
        setupToolBar2();
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_tab);

        mRadioButtons = new RadioButton[3];
        mRadioButtons[0] = (RadioButton) findViewById(R.id.tab_item_left);
        mRadioButtons[1] = (RadioButton) findViewById(R.id.tab_item_middle);
        mRadioButtons[2] = (RadioButton) findViewById(R.id.tab_item_right);
        for (int i = 0, length = mRadioButtons.length; i < length; i++) {
            mRadioButtons[i].setOnClickListener(this);
        }
        TypedArray typeActive = mContext.getResources().obtainTypedArray(R.array.custom_charge_active);
        TypedArray typeNormal = mContext.getResources().obtainTypedArray(R.array.custom_charge_normal);
        // The length comes from the active array, and the normal array is read at the same
        // indices. getResourceId yields 0 where an entry has no resource.
        int len = typeActive.length();
        actives = new int[len];
        normals = new int[len];
        for (int i = 0; i < len; i++) {
            actives[i] = typeActive.getResourceId(i, 0);
            normals[i] = typeNormal.getResourceId(i, 0);
        }
        // The typed arrays are recycled after the ids are copied, since only the int arrays are
        // used afterwards.
        typeActive.recycle();
        typeNormal.recycle();
        List<Fragment> mFragmentList = new ArrayList<>();
        FragmentChargeByCost chargeByCost = new FragmentChargeByCost();
        FragmentChargeByTime chargeByTime = new FragmentChargeByTime();
        FragmentChargeByElectricity chargeByElectricity = new FragmentChargeByElectricity();
        mFragmentList.add(chargeByCost);
        mFragmentList.add(chargeByTime);
        mFragmentList.add(chargeByElectricity);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        ChargeCustomAdapter mAdapter = new ChargeCustomAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(mAdapter);
        // Three pages have at most two off-screen neighbours, so a limit of 3 keeps every fragment
        // alive while paging.
        mPager.setOffscreenPageLimit(3);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a swipe, checks the radio button for the new page so the group follows the
                // pager, then restyles the buttons.
                if (position == 0) {
                    mRadioGroup.check(R.id.tab_item_left);
                    clickChange(0);
                } else if (position == 1) {
                    mRadioGroup.check(R.id.tab_item_middle);
                    clickChange(1);
                } else if (position == 2) {
                    mRadioGroup.check(R.id.tab_item_right);
                    clickChange(2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void clickChange(int check) {
        // Returns at once when the index is already current. Example: with mChecked 0 and check 2,
        // button 2 gets the theme colour and its active icon, button 0 gets the content colour and
        // its normal icon, and mChecked becomes 2. mChecked must change last because the old index
        // is needed for the reset.
        if (check != mChecked) {
            mRadioButtons[check].setTextColor(ContextCompat.getColor(mContext, R.color.tj_theme));
            mRadioButtons[check].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, actives[check]), null, null);
            mRadioButtons[mChecked].setTextColor(ContextCompat.getColor(mContext, R.color.tj_text_content_6));
            mRadioButtons[mChecked].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, normals[mChecked]), null, null);
            mChecked = check;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_item_left) {
            // Moving the pager also fires onPageSelected, which calls clickChange with the same
            // index, so whichever call runs second finds nothing to change.
            mPager.setCurrentItem(0, true);
            clickChange(0);
        } else if (v.getId() == R.id.tab_item_middle) {
            mPager.setCurrentItem(1, true);
            clickChange(1);
        } else if (v.getId() == R.id.tab_item_right) {
            mPager.setCurrentItem(2, true);
            clickChange(2);
        }
    }
}
