package com.lanmevia.chargestation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmevia.chargestation.fragment.FragmentBookEnd;
import com.lanmevia.chargestation.fragment.FragmentBooking;

import java.util.ArrayList;
import java.util.List;

/**
 * My bookings: page 0 is the current booking, page 1 the ended bookings, titled by the given
 * titles at the same position.
 */
public class BookingTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> mListFragment = new ArrayList<>();
    private final String[] mTitles;

    public BookingTabAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mTitles = titles;
        mListFragment.add(new FragmentBooking());
        mListFragment.add(new FragmentBookEnd());
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
