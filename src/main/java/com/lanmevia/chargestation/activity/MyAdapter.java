/*
 * Pager adapter for a charging point's three tabs: detail, piles and comments. The pile and
 * comment fragments get the point id under "Id". Tab titles carry the counts passed in, capped at
 * 99+. The fragments and titles are built once in the constructor and read by position.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmevia.chargestation.fragment.FragmentComments;
import com.lanmevia.chargestation.fragment.FragmentPiles;
import com.lanmevia.chargestation.fragment.FragmentPointDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MyAdapter extends FragmentPagerAdapter {
    private final String[] mTitles;
    private List<Fragment> mListFragment = new ArrayList<Fragment>();

    public MyAdapter(FragmentManager fm, int pointId, int pileCount, int commentCount) {
        super(fm);

        mListFragment.add(new FragmentPointDetail());

        Bundle bundle1 = new Bundle();
        bundle1.putInt("Id", pointId);
        Fragment fragment1 = new FragmentPiles();
        fragment1.setArguments(bundle1);
        mListFragment.add(fragment1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("Id", pointId);
        Fragment fragment2 = new FragmentComments();
        fragment2.setArguments(bundle2);
        mListFragment.add(fragment2);

        // Titles line up with mListFragment by index; pileCount 5 gives "电桩(5)", and commentCount
        // 150 gives "评论(99+)".
        mTitles = new String[]{"详情", getCompactNumberTitle("电桩", pileCount), getCompactNumberTitle("评论", commentCount)};
    }

    public static String getCompactNumberTitle(String t, int count) {
        // Counts below 99 are shown exactly; 99 and higher show as "99+".
        if (count < 99) {
            return String.format(Locale.CHINA, "%s(%d)", t, count);
        } else {
            return String.format(Locale.CHINA, "%s(99+)", t);
        }
    }

    /**
     * Shows idle over total: total 12 with 3 idle gives "(3/12)". The cap is on total, so any
     * total of 99 or more hides both numbers.
     */
    public static String getCompactNumberTitle(String t, int total, int idleCount) {
        if (total < 99) {
            return String.format(Locale.CHINA, "%s(%d/%d)", t, idleCount, total);
        } else {
            return String.format(Locale.CHINA, "%s(99+)", t);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instances built in the constructor; positions 0 to 2 are detail, piles,
        // comments.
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
