/*
 * Shows the user's bookings as two swipeable pages, with a two-button radio tab bar above them.
 * The adapter gets the tab titles from a string-array resource. Swiping checks the matching radio
 * button, and tapping a button scrolls the pager to its page, so the tab bar and the pages stay in
 * step.
 */
package com.lanmevia.chargestation.activity.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.BookingTabAdapter;
import com.lanmevia.chargestation.base.BaseActivity;

public class ActivityMyBooking extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ActivityMyBooking.class.getSimpleName();
    private ViewPager mPager;
    private RadioGroup mRadioGroup;//切换器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);
        setupView();
    }

    private void setupView() {
        setupToolBar2();

        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_tab);
        RadioButton mRadioButtonLeft = (RadioButton) findViewById(R.id.tab_item_left);
        RadioButton mRadioButtonRight = (RadioButton) findViewById(R.id.tab_item_right);
        // Click listeners are attached only if both tab buttons exist in the layout.
        if (mRadioButtonLeft != null && mRadioButtonRight != null) {
            mRadioButtonLeft.setOnClickListener(this);
            mRadioButtonRight.setOnClickListener(this);
        }

        String[] mTabTitles = getResources().getStringArray(R.array.booking_main_tab);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        BookingTabAdapter adapter = new BookingTabAdapter(getSupportFragmentManager(), mTabTitles);
        mPager.setAdapter(adapter);
        // With a limit of 2 and only two pages, neither page is destroyed when the user swipes
        // between them.
        mPager.setOffscreenPageLimit(2); // 设置预加载的页面个数
        //ViewPager滑动监听
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 are mapped; any other position leaves the radio selection
                // as it is.
                if (position == 0) {
                    mRadioGroup.check(R.id.tab_item_left);
                    Log.e(TAG, "0");
                } else if (position == 1) {
                    mRadioGroup.check(R.id.tab_item_right);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_item_left) {
            // The second argument is true, so the pager animates to the page instead of jumping.
            mPager.setCurrentItem(0, true);
        } else if (v.getId() == R.id.tab_item_right) {
            mPager.setCurrentItem(1, true);
        }
    }
}
