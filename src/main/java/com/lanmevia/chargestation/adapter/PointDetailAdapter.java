/*
 * A view pager with three fixed tabs for one charging point: basic details, piles and comments.
 * The piles and comments fragments get the point id as an argument. Tab titles carry counts capped
 * at "99+".
 */
package com.lanmevia.chargestation.adapter;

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

public class PointDetailAdapter extends FragmentPagerAdapter {
    private List<Fragment> mListFragment = new ArrayList<>();
    private final String[] mTitles;

    public PointDetailAdapter(FragmentManager fm, int pointId, int pileCount, int commentCount) {
        super(fm);
        // The first fragment gets no arguments, unlike the other two, which get the point id under
        // "Id".
        FragmentPointDetail fragment1 = new FragmentPointDetail();
        mListFragment.add(fragment1);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("Id", pointId);
        FragmentPiles fragment2 = new FragmentPiles();
        fragment2.setArguments(bundle1);
        mListFragment.add(fragment2);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("Id", pointId);
        FragmentComments fragment3 = new FragmentComments();
        fragment3.setArguments(bundle3);
        mListFragment.add(fragment3);

        // Title order must match fragment order, because getPageTitle indexes mTitles by pager
        // position.
        mTitles = new String[]{"基本信息", getCompactNumberTitle("电桩", pileCount), getCompactNumberTitle("评论", commentCount)};

    }

    public static String getCompactNumberTitle(String title, int num) {
        // Counts below 99 show exactly, and 99 or more show "99+". For example, 42 gives "评论(42)",
        // while 99 and 150 both give "评论(99+)".
        return num < 99 ? String.format(Locale.CHINA, "%s(%d)", title, num) : String.format(Locale.CHINA, "%s(99+)", title);
    }

    public static String getCompactNumberTitle(String title, int total, int idleCount) {
        // Shows idle/total, so total 10 with 3 idle gives "电桩(3/10)". A total of 99 or more gives
        // "(99+)" with no idle count.
        return total < 99 ? String.format(Locale.CHINA, "%s(%d/%d)", title, idleCount, total)
                : String.format(Locale.CHINA, "%s(99+)", title);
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
