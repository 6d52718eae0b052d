package com.lanmevia.chargestation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the custom charge screen: one fragment per page, in the order of the given list; the
 * pages have no titles.
 */
public class ChargeCustomAdapter extends CommonTabAdapter {

    public ChargeCustomAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, new String[fragments.size()], fragments);
    }
}
