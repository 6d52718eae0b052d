package com.lanmevia.chargestation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab pages: one fragment per page in the order of the given list, titled by the given titles at
 * the same position.
 */
public class CommonTabAdapter extends FragmentPagerAdapter {
    private final String[] mTitles;
    private List<Fragment> mListFragment;

    public CommonTabAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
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

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
