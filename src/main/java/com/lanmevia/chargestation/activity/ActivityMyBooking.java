/*
 * Shows a two-page booking pager under a pair of radio-button tabs and keeps both in step. Tapping
 * a tab scrolls the pager, and selecting a page checks the matching tab. Tab titles come from a
 * string array resource handed to the adapter.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.BookingTabAdapter;
import com.lanmevia.chargestation.base.EBaseActivity;

public class ActivityMyBooking extends EBaseActivity implements View.OnClickListener {

	private static final String TAG = ActivityMyBooking.class.getSimpleName();

	private RadioGroup mRadioGroup;// 顶部切换部分
	private RadioButton mRadioButtonLeft,mRadioButtonRight;
	
	private BookingTabAdapter adapter;
	private String[] mTabTitles;
	private ViewPager mPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking);
		setupView();
	}

	private void setupView() {
		setupToolBar2();

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_tab);
		mRadioButtonLeft = (RadioButton) findViewById(R.id.tab_item_left);
		mRadioButtonLeft.setOnClickListener(this);
		mRadioButtonRight = (RadioButton) findViewById(R.id.tab_item_right);
		mRadioButtonRight.setOnClickListener(this);

		mTabTitles = getResources().getStringArray(R.array.booking_main_tab);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		adapter = new BookingTabAdapter(getSupportFragmentManager(), mTabTitles);

		mPager.setAdapter(adapter);
		// Retains up to two pages on each side of the current one, so with two tabs neither page
		// is destroyed when switching.
		mPager.setOffscreenPageLimit(2);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions other than 0 and 1 change no tab. RadioGroup.check does not fire the
				// buttons' OnClickListener, so the two listeners do not call each other in a loop.
				if (position == 0) {
					mRadioGroup.check(R.id.tab_item_left);
					Log.e(TAG, "0");
				} else if (position == 1) {
					mRadioGroup.check(R.id.tab_item_right);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_item_left) {
			// The true flag animates the scroll, and onPageSelected then checks the matching tab.
			mPager.setCurrentItem(0,true);
		}
		else if (v.getId() == R.id.tab_item_right){
			mPager.setCurrentItem(1,true);
		}
	}

}
