package com.lanmevia.chargestation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the custom charge screen: one fragment per page, in the order of the given list.
 */
public class ChargeCustomAdapter extends FragmentPagerAdapter {
    private List<Fragment> mListFragment;

    public ChargeCustomAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mListFragment = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }
}
