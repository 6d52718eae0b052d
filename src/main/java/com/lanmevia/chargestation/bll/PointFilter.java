/*
 * Drives the charging-point filter panel and decides whether a point is hidden. The constructor
 * copies the caller's PointFilterModel into a working copy. createView or initView must then run
 * to find the widgets and bind them, and every toggle click edits only that working copy. Pressing
 * OK copies the working copy back into the caller's model in place and calls the listener, while
 * reset swaps in a default model and rebinds. isPointFiltered applies a model to one point, and
 * VendorBinder paints the vendor tiles and serves the all-vendors switch.
 */
package com.lanmevia.chargestation.bll;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.bll.pile.PileVendors;

import java.util.ArrayList;
import java.util.List;

public class PointFilter implements View.OnClickListener {

    /**
     * Called after OK commits; it may stay null, in which case OK only updates the model.
     */
    private OnPointFilterListener mOnPointFilter;

    private Context mContext;
    /**
     * Root of the panel, set by createView or initView. Every findViewById in bindView and the
     * setup methods runs on it, so one of those two must come first.
     */
    private View mView;
    private LayoutInflater mInflater;
    /**
     * Sixteen tile holders, filled in the same index order as mVendorLayoutIds. Both arrays must
     * keep the same length, because the lookup loops run to mLayoutVendors.length and use that
     * index on the id array.
     */
    private LinearLayout[] mLayoutVendors = new LinearLayout[16];
    private int[] mVendorLayoutIds = new int[]{
      R.id.vendor_1 , R.id.vendor_2 , R.id.vendor_3 , R.id.vendor_4 , R.id.vendor_5 , R.id.vendor_6 , R.id.vendor_7 , R.id.vendor_8 ,
      R.id.vendor_9 , R.id.vendor_10 , R.id.vendor_11 , R.id.vendor_12 , R.id.vendor_13 , R.id.vendor_14 , R.id.vendor_15 , R.id.vendor_16
    };

    /**
     * The caller's model; it is written only when OK is pressed.
     */
    private PointFilterModel mModelOri;
    /**
     * Working copy edited by every click; reset replaces it with a fresh default model.
     */
    private PointFilterModel mModelTemp;

    public PointFilter(Context context, PointFilterModel model) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mModelOri = model;
        // A separate model takes a copy of the caller's values, so edits left without pressing OK
        // never reach the caller's model.
        mModelTemp = new PointFilterModel();
        mModelTemp.reset(mModelOri);
    }

    public View createView(ViewGroup parent) {
        // attachToRoot is false, so the view is returned for the caller to add; parent only
        // supplies layout parameters.
        mView = mInflater.inflate(R.layout.dialog_point_filter_core, parent, false);
        for (int i = 0; i < mLayoutVendors.length; i++) {
            mLayoutVendors[i] = (LinearLayout) mView.findViewById(mVendorLayoutIds[i]);
        }

        mView.findViewById(R.id.textview_ok).setOnClickListener(this);
        mView.findViewById(R.id.textview_reset).setOnClickListener(this);

        bindView();
        return mView;
    }

    /**
     * Variant of createView for a panel that is already in a layout; that view must contain the
     * same ids as dialog_point_filter_core.
     */
    public void initView(View parent) {
        mView = parent;

        for (int i = 0; i < mLayoutVendors.length; i++) {
            mLayoutVendors[i] = (LinearLayout) mView.findViewById(mVendorLayoutIds[i]);
        }

        mView.findViewById(R.id.textview_ok).setOnClickListener(this);
        mView.findViewById(R.id.textview_reset).setOnClickListener(this);

        bindView();
    }

    private void bindView() {
        // A new binder over the current working copy; creating it already paints every vendor tile
        // and sets their click listeners.
        final VendorBinder binder = new VendorBinder(mContext, mModelTemp, mLayoutVendors);

        SwitchCompat swich = (SwitchCompat) mView.findViewById(R.id.switch_vendors);
        // detach the listener of a previous binding so it does not rebind the vendors to the old model
        swich.setOnCheckedChangeListener(null);
        // The switch is set before its new listener is attached, so this does not call
        // selectAllVendors. Example: exclusions [3] leave it unchecked, and an empty list checks
        // it.
        if(mModelTemp.mResultExceptVendors!=null && mModelTemp.mResultExceptVendors.size() >= 1){
            swich.setChecked(false);
        }else {
            swich.setChecked(true);
        }

        // Turning the switch on clears all exclusions, and turning it off excludes every id from
        // getPileVendorIds. Either way the tiles are repainted.
        swich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    binder.selectAllVendors(true);
                }else{
                    binder.selectAllVendors(false);
                }
            }
        });

        // The flag values decide only the first look; the click handlers read the model again at
        // each click.
        setupStateText(R.id.textview_isopen, 1, mModelTemp.showOnlyOpen);
        setupStateText(R.id.textview_point_idle, 2, mModelTemp.showOnlyIdle);
        setupStateText(R.id.textview_weihu, 3, mModelTemp.showUnderMaintenance);

        setupSpeedText(R.id.textview_speed_1, 1, mModelTemp.showSlow);
        setupSpeedText(R.id.textview_speed_2, 2, mModelTemp.showFast);
        setupSpeedText(R.id.textview_speed_3, 3, mModelTemp.showSuper);

    }

    /**
     * Position 1 maps to showOnlyOpen, 2 to showOnlyIdle and 3 to showUnderMaintenance. Active
     * tiles get dark text (8,8,8) and the sprite background, and inactive ones get grey text
     * (102,102,102) and the disabled background, the same pairing used for speeds and vendors.
     */
    private void setupStateText(int resId, final int position, boolean show) {
        final TextView t = (TextView) mView.findViewById(resId);
        if(show){
            t.setTextColor(Color.rgb(8,8,8));
            t.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
        }else{
            t.setTextColor(Color.rgb(102,102,102));
            t.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
        }
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mModelTemp is read through the outer instance at click time, so the handler
                // always edits whichever working copy is current.
                if (position == 1){
                    if(mModelTemp.showOnlyOpen){
                        mModelTemp.showOnlyOpen = false;
                        t.setTextColor(Color.rgb(102,102,102));
                        v.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
                    }else{
                        t.setTextColor(Color.rgb(8,8,8));
                        mModelTemp.showOnlyOpen =true;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
                    }
                }else if(position == 2){
                    if(mModelTemp.showOnlyIdle){
                        t.setTextColor(Color.rgb(102,102,102));
                        mModelTemp.showOnlyIdle = false;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
                    }else{
                        t.setTextColor(Color.rgb(8,8,8));
                        mModelTemp.showOnlyIdle = true;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
                    }
                }else if(position ==3){
                    if(mModelTemp.showUnderMaintenance){
                        t.setTextColor(Color.rgb(102,102,102));
                        mModelTemp.showUnderMaintenance = false;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_disabled);                    }else {
                        t.setTextColor(Color.rgb(8,8,8));
                        mModelTemp.showUnderMaintenance = true;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_sprite);                    }
                }

            }
        });
    }

    /**
     * Same toggle pattern as setupStateText, with positions 1, 2 and 3 mapped to showSlow,
     * showFast and showSuper.
     */
    private void setupSpeedText(int resId, final int position, boolean show){
        final TextView t = (TextView) mView.findViewById(resId);
        if(show){
            t.setTextColor(Color.rgb(8,8,8));
            t.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
        }else{
            t.setTextColor(Color.rgb(102,102,102));
            t.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
        }
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 1){
                    if(mModelTemp.showSlow){
                        t.setTextColor(Color.rgb(102,102,102));
                        mModelTemp.showSlow = false;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
                    }else {
                        t.setTextColor(Color.rgb(8,8,8));
                        mModelTemp.showSlow =true;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
                    }
                }else if (position == 2){
                    if(mModelTemp.showFast){
                        t.setTextColor(Color.rgb(102,102,102));
                        mModelTemp.showFast = false;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
                    }else {
                        t.setTextColor(Color.rgb(8,8,8));
                        mModelTemp.showFast = true;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
                    }
                }else if(position ==3){
                    if(mModelTemp.showSuper){
                        t.setTextColor(Color.rgb(102,102,102));
                        mModelTemp.showSuper = false;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
                    }else {
                        t.setTextColor(Color.rgb(8,8,8));
                        mModelTemp.showSuper = true;
                        v.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
                    }
                }

            }
        });
    }

	public void setOnPointFilterListener(OnPointFilterListener listener) {
        mOnPointFilter = listener;
    }

    /**
     * Throws away the working copy for a default one and repaints. The caller's model is untouched
     * until OK, so reset followed by OK clears every filter.
     */
    private void reset() {
        mModelTemp = new PointFilterModel();
        bindView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview_ok) {
            // The values are copied into the existing caller object rather than replacing it, so
            // any code holding that model sees them. The vendor list is copied element by element,
            // so later edits to the working copy do not leak into the caller's list.
            mModelOri.reset(mModelTemp);
            if (null != mOnPointFilter) {
                mOnPointFilter.onPointFilter();
            }
        } else if (v.getId() == R.id.textview_reset) {
            reset();
        }
    }

    /**
     * Returns true when the point should be hidden. Rules are checked in order and stop at the
     * first match: excluded operator; closed while only open points are wanted; no idle units
     * while only idle ones are wanted; available equal to 0 while showUnderMaintenance is false;
     * then each speed kind that is switched off. A default model passes every point. Example: with
     * showFast false, a point whose isFast is true is hidden even if isSlow is also true.
     */
    public static boolean isPointFiltered(JsonPointsOverview point, PointFilterModel model) {
        // Example: exclusions [2, 5] and operatorId 5 return true here, before any other rule is
        // looked at.
        for (Integer id : model.mResultExceptVendors) {
            if (point.operatorId == (int) id) {
                return true;
            }
        }

        if (model.showOnlyOpen && !point.isOpening) {
            return true;
        }

        if (model.showOnlyIdle && point.idleNum <= 0) {
            return true;
        }

        // This rule belongs to showUnderMaintenance: when it is false, points whose available is 0
        // are hidden.
        if (!model.showUnderMaintenance && point.available == 0) {
            return true;
        }

        if (!model.showSlow && point.isSlow) {
            return true;
        }
        if (!model.showFast && point.isFast) {
            return true;
        }
        if (!model.showSuper && point.isSuper) {
            return true;
        }

        return false;
    }

    public interface OnPointFilterListener {
        void onPointFilter();
    }

    /**
     * Paints the vendor tiles from a PileVendors list and edits the exclusion list of the model it
     * was given. It holds that model directly, so it has to be recreated whenever the working copy
     * is replaced, as bindView does.
     */
    private static class VendorBinder {
        private Context mContext;
        private PileVendors mVendors;
        private PointFilterModel mModel;
        private LinearLayout[] mHolds;

        public VendorBinder(Context context, PointFilterModel model, LinearLayout[] holds) {
            mContext = context;
            mVendors = new PileVendors(mContext);
            mModel = model;
            mHolds = holds;

            setupView();
        }

        /**
         * Binds the first getFilterVendorCount() tiles and hides the rest with INVISIBLE, which
         * keeps their space in the grid. The count must not exceed the 16 holders, or bindView
         * indexes past mHolds. Example: 10 vendors bind holders 0 to 9 and hide holders 10 to 15.
         */
        private void setupView() {
            for (int i = 0; i < mVendors.getFilterVendorCount(); i++) {
                bindView(i);
            }

            for (int i = mVendors.getFilterVendorCount(); i < mHolds.length; i++) {
                mHolds[i].setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A vendor in the exclusion list is drawn grey with its disabled logo; otherwise it is
         * drawn dark with its normal logo. The click handler flips both the list membership and
         * the look. Each rebind replaces the previous listener, so repeated setupView calls leave
         * one handler per tile.
         */
        private void bindView(final int i) {
            final ImageView image = (ImageView) mHolds[i].findViewById(R.id.imageview_vendor);
            final TextView text = (TextView) mHolds[i].findViewById(R.id.textview_vendor);
            final int vendorId = mVendors.getFilterVendorId(i);
            if(mModel.mResultExceptVendors.contains(vendorId)){
                text.setTextColor(Color.rgb(102, 102, 102));
                mHolds[i].setBackgroundResource(R.drawable.bg_select_box_active_disabled);
                image.setImageResource(mVendors.getFilterVendorLogo(i, false));
            }else {
                text.setTextColor(Color.rgb(8, 8, 8));
                mHolds[i].setBackgroundResource(R.drawable.bg_select_box_active_sprite);
                image.setImageResource(mVendors.getFilterVendorLogo(i, true));
            }

            mHolds[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mModel.mResultExceptVendors.contains(vendorId)) {
                        // The cast selects List.remove(Object); remove(int) would remove by index
                        // instead. Example: vendorId 3 on list [7, 3] would throw rather than
                        // remove the 3.
                        mModel.mResultExceptVendors.remove((Integer) vendorId);
                        v.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
                        image.setImageResource(mVendors.getFilterVendorLogo(i, true));
                        text.setTextColor(Color.rgb(8,8,8));
                    } else {
                        mModel.mResultExceptVendors.add(Integer.valueOf(vendorId));
                        v.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
                        image.setImageResource(mVendors.getFilterVendorLogo(i, false));
                        text.setTextColor(Color.rgb(102,102,102));
                    }
                }
            });

            text.setText(mVendors.getFilterVendorName(i));
        }

        /**
         * The list is cleared first, so switching off does not add duplicate ids. These ids come
         * from getPileVendorIds, a different call from the getFilterVendorId used for each tile.
         */
        public void selectAllVendors(boolean selectAll){
            if(selectAll){
                mModel.mResultExceptVendors.clear();
            }else {
                mModel.mResultExceptVendors.clear();
                for(int id:mVendors.getPileVendorIds()){
                    mModel.mResultExceptVendors.add(id);
                }
            }
            // Repaints every tile so its look matches the new list.
            setupView();
        }
    }

    /**
     * Filter settings. The show flags hide a kind of point when false, and the two only flags hide
     * points when true. Each instance owns its own list, so two models never share an exclusion
     * list.
     */
    public static class PointFilterModel {

        /**
         * 在数组中的充电桩，都将被过滤
         */
        private List<Integer> mResultExceptVendors = new ArrayList<Integer>(16);

        /**
         * 仅显示有空闲的设备
         */
        private boolean showOnlyIdle = false;
        /**
         * 仅显示开放的设备
         */
        private boolean showOnlyOpen = false;
        /**
         * 显示维护中的站点
         */
        private boolean showUnderMaintenance = true;
        /**
         * 显示慢充
         */
        private boolean showSlow = true;
        /**
         * 显示快充
         */
        private boolean showFast = true;
        /**
         * 显示超充
         */
        private boolean showSuper = true;

        /**
         * Copies every setting from source into this object. The list is refilled rather than
         * reassigned, which keeps the two lists separate. If this object were passed as its own
         * source, clear would empty the list before addAll reads it, leaving it empty.
         */
        private void reset(PointFilterModel source) {
            mResultExceptVendors.clear();
            mResultExceptVendors.addAll(source.mResultExceptVendors);
            showOnlyIdle = source.showOnlyIdle;
            showOnlyOpen = source.showOnlyOpen;
            showUnderMaintenance = source.showUnderMaintenance;
            showSlow = source.showSlow;
            showFast = source.showFast;
            showSuper = source.showSuper;
        }

        /**
         * Builds an independent copy of source on top of a default model.
         */
        public static PointFilterModel copy(PointFilterModel source) {
            PointFilterModel filter = new PointFilterModel();
            filter.reset(source);
            return filter;
        }
    }
}
