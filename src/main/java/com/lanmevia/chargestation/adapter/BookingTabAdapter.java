package com.lanmevia.chargestation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanmevia.chargestation.fragment.FragmentBookEnd;
import com.lanmevia.chargestation.fragment.FragmentBooking;

import java.util.Arrays;

/**
 * My bookings: page 0 is the current booking, page 1 the ended bookings, titled by the given
 * titles at the same position.
 */
public class BookingTabAdapter extends CommonTabAdapter {

    public BookingTabAdapter(FragmentManager fm, String[] titles) {
        super(fm, titles, Arrays.<Fragment>asList(new FragmentBooking(), new FragmentBookEnd()));
    }
}
