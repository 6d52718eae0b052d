/*
 * Maps the numeric charging-pile vendor ids declared here to display names, filter-bar logos and
 * map marker icons. The data sits in three static tables: a list of ids used for name lookup, rows
 * for the filter bar, and a marker table indexed directly by id. The two name arrays are
 * string-array resources loaded once in the constructor. Name lookups go by position, so each
 * resource array must line up row by row with the table it is read against.
 */
package com.lanmevia.chargestation.bll.pile;

import android.content.Context;

import com.lanmevia.chargestation.R;

public class PileVendors {

    public static final int OFFICAL = 0;
    public static final int PERSONAL = 1;
    public static final int YI_DIAN_ZHUANG = 2;
    public static final int AGENT = 3;
    public static final int CHONG_DIAN_WANG = 4;
    public static final int TESILA = 5;
    public static final int TE_LAI_DIAN = 6;
    public static final int ZHONG_GUO_PU_TIAN = 7;
    public static final int NATIONAL_GRID = 8; //国家电网
    public static final int YI_CHONG_WANG = 9; //易充网
    public static final int DONG_FENG_RI_CHAN = 10; //东风日产
    public static final int TENG_SHI = 11; //腾势
    public static final int CHONG_DIAN_DUI_ZHANG = 12; //充电对账
    public static final int JU_DIAN_ZHUANG = 13; //聚电桩
    public static final int BEI_JING_DIAN_ZHUANG = 14; //北京电桩
    public static final int OTHER = 15; //其它


    /**
     * Ids that have an entry in the pile vendor names array, in the same order. OFFICAL, AGENT and
     * DONG_FENG_RI_CHAN are absent, so a name lookup by id cannot find them.
     */
    private final static int[] mVendorIds = new int[]{
            PERSONAL,
            YI_DIAN_ZHUANG,
            CHONG_DIAN_WANG,
            TESILA,
            TE_LAI_DIAN,
            ZHONG_GUO_PU_TIAN,
            NATIONAL_GRID,
            YI_CHONG_WANG,
            TENG_SHI,
            CHONG_DIAN_DUI_ZHANG,
            JU_DIAN_ZHUANG,
            BEI_JING_DIAN_ZHUANG,
            OTHER
    };


    // each row: vendor id, active logo, normal logo
    private final static int[][] mFilterVendors = new int[][]{
            {PERSONAL, R.drawable.ico_filter_logo_other_active, R.drawable.ico_filter_logo_other_normal},
            {YI_DIAN_ZHUANG, R.drawable.ico_filter_logo_ydz_active, R.drawable.ico_filter_logo_ydz_normal},
            {CHONG_DIAN_WANG, R.drawable.ico_filter_logo_cdw_active, R.drawable.ico_filter_logo_cdw_normal},
            {TESILA, R.drawable.ico_filter_logo_tsl_active, R.drawable.ico_filter_logo_tsl_normal},
            {TE_LAI_DIAN, R.drawable.ico_filter_logo_tld_active, R.drawable.ico_filter_logo_tld_normal},
            {ZHONG_GUO_PU_TIAN, R.drawable.ico_filter_logo_zgpt_active, R.drawable.ico_filter_logo_zgpt_normal},
            {NATIONAL_GRID, R.drawable.ico_filter_logo_gjdw_active, R.drawable.ico_filter_logo_gjdw_normal},
            {YI_CHONG_WANG, R.drawable.ico_filter_logo_ycw_active, R.drawable.ico_filter_logo_ycw_normal},
            {TENG_SHI, R.drawable.ico_filter_logo_ts_active, R.drawable.ico_filter_logo_ts_normal},
            {CHONG_DIAN_DUI_ZHANG, R.drawable.ico_filter_logo_cddz_active, R.drawable.ico_filter_logo_cddz_normal},
            {JU_DIAN_ZHUANG, R.drawable.ico_filter_logo_jdz_active, R.drawable.ico_filter_logo_jdz_normal},
            {BEI_JING_DIAN_ZHUANG, R.drawable.ico_filter_logo_dz_active, R.drawable.ico_filter_logo_dz_normal},
            {OTHER, R.drawable.ico_filter_logo_other_active, R.drawable.ico_filter_logo_other_normal}
    };


    // indexed by vendor id: vendor id, map marker icon
    private final static int[][] mMarkerVendors = new int[][]{
            {OFFICAL, R.drawable.ico_map_marker_personal},
            {PERSONAL, R.drawable.ico_map_marker_ydz},
            {YI_DIAN_ZHUANG, R.drawable.ico_map_marker_ydz},
            {AGENT, R.drawable.ico_map_marker_unuse},
            {CHONG_DIAN_WANG, R.drawable.ico_map_marker_cdw},
            {TESILA, R.drawable.ico_map_marker_tsl},
            {TE_LAI_DIAN, R.drawable.ico_map_marker_tld},
            {ZHONG_GUO_PU_TIAN, R.drawable.ico_map_marker_zgpt},
            {NATIONAL_GRID, R.drawable.ico_map_marker_gjdw},
            {YI_CHONG_WANG, R.drawable.ico_map_marker_ycw},
            {DONG_FENG_RI_CHAN, R.drawable.ico_map_marker_unuse},
            {TENG_SHI, R.drawable.ico_map_marker_ts},
            {CHONG_DIAN_DUI_ZHANG, R.drawable.ico_map_marker_cddz},
            {JU_DIAN_ZHUANG, R.drawable.ico_map_marker_jdw},
            {BEI_JING_DIAN_ZHUANG, R.drawable.ico_map_marker_dz},
            {OTHER, R.drawable.ico_map_marker_other}
    };

    /**
     * Read as parallel to mVendorIds: entry i is used as the name for mVendorIds[i].
     */
    private final String[] mVendorNames;
    /**
     * Read at the same position as the rows of mFilterVendors, so it must have at least as many
     * entries.
     */
    private final String[] mFilterVendorNames;
    private Context mContext;

    public PileVendors(Context context) {
        mContext = context;
        mVendorNames = mContext.getResources().getStringArray(R.array.pile_vendor_names);
        mFilterVendorNames = mContext.getResources().getStringArray(R.array.filter_vendor_names);
    }

    /**
     * Searches mVendorIds from the start for the id and uses the position found to index
     * mVendorNames. For example, TESILA (5) sits at position 3, giving mVendorNames[3]. An id that
     * is not in the list leaves index at 0, so AGENT (3) returns the first name, the one paired
     * with PERSONAL.
     */
    public String getPileVendorNameById(int id) {
        int index = 0;
        for (int i = 0; i < mVendorIds.length; i++) {
            if (mVendorIds[i] == id) {
                index = i;
                break;
            }
        }
        return mVendorNames[index];
    }


    /**
     * The position indexes mVendorNames directly, as in a list built from getPileVendorIds; a
     * position outside the array throws ArrayIndexOutOfBoundsException.
     */
    public String getPileVendorNameByPosition(int position) {
        return mVendorNames[position];
    }

    /**
     * Returns the class's own static array rather than a copy, so writing into it changes what
     * getPileVendorNameById finds for every instance.
     */
    public int[] getPileVendorIds() {
        return mVendorIds;
    }

    public int getFilterVendorCount() {
        return mFilterVendors.length;
    }

    /**
     * Column 1 holds the selected-state logo and column 2 the unselected one; PERSONAL and OTHER
     * share the same pair of drawables.
     */
    public int getFilterVendorLogo(int position, boolean isActive) {
        return isActive ? mFilterVendors[position][1] : mFilterVendors[position][2];
    }

    /**
     * The position counts rows of mFilterVendors, not vendor ids: position 0 gives PERSONAL (1)
     * and position 3 gives TESILA (5).
     */
    public int getFilterVendorId(int position) {
        return mFilterVendors[position][0];
    }

    public String getFilterVendorName(int position) {
        return mFilterVendorNames[position];
    }

    /**
     * mMarkerVendors has one row for each id from 0 to OTHER, in id order, so the id itself is the
     * row index. For example, NATIONAL_GRID (8) reads row 8. Ids below 0 or above 15 skip the
     * table and get the ydz marker instead of throwing.
     */
    public int getMarkerIcon(int vendorId) {
        if (vendorId < 0 || vendorId > OTHER) {
            return R.drawable.ico_map_marker_ydz;
        }
        return mMarkerVendors[vendorId][1];
    }


}
