/*
 * A ListView adapter that lists charging points. Each row shows a numbered name, an authorisation
 * badge for certain build variants, the address, distance, a star rating and idle/total counts of
 * DC and AC guns. Each row also has a navigation button and a detail button. When enabled, a long
 * press asks to cancel the point's collection entry, calls the server and removes the row.
 * PointInfoHold does the field filling, and other screens can use it without a row number.
 */
package com.lanmevia.chargestation.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.app.MyVersion;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.MapUtil;

import java.util.List;
import java.util.Locale;

public class PointListAdapter extends BaseAdapter {

    public PointListAdapter(Context context, List<JsonPointsOverview> list) {
        this.mList = list;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Only rows bound after this call pick up the new mode. Call notifyDataSetChanged to rebind
     * rows that are already visible.
     */
    public void setLongClickCancelCollection(boolean isLongClickCancelCollection) {
        mIsLongClickCancelCollection = isLongClickCancelCollection;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        PointInfoHold hold;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.layout_point_info_2, parent, false);
            hold = new PointInfoHold();
            hold.initView(v);
            v.setTag(hold);
        } else {
            v = convertView;
            hold = (PointInfoHold) convertView.getTag();
        }

        bindView(position, v, hold);
        return v;
    }

    private void bindView(final int position, View v, final PointInfoHold hold) {
        final JsonPointsOverview item = mList.get(position);

        hold.fillData(mContext, item, position);

        // The navigation and detail buttons get new listeners on every bind, so recycled rows act
        // on their current point.
        v.findViewById(R.id.layout_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.startNavi(mContext, item.lat, item.lng);
            }
        });
        v.findViewById(R.id.layout_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is cast to Activity, so this adapter must be built with an Activity
                // context. The result comes back with request code 60001.
                Intent intent = new Intent(mContext, ActivityPointDetail.class);
                intent.putExtra("Id", item.id);

                ((Activity) mContext).startActivityForResult(intent, 60001);
            }
        });
        if (mIsLongClickCancelCollection) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setMessage("你确实要取消这条收藏吗？")
                            .setNegativeButton(R.string.common_cancel, null)
                            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The last argument makes the progress dialog non-cancelable,
                                    // so the user waits for the request to finish.
                                    final ProgressDialog pDialog = ProgressDialog.show(mContext, null, "提交中...", true, false);
                                    ChargeStationAPI.cancelCollectPoint(item.id, new EHttpResponse() {
                                        @Override
                                        public void onEResponse(String json) {
                                            // Any response that reaches onEResponse removes the
                                            // row at the captured position, and the body is not
                                            // inspected.
                                            mList.remove(position);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onEErrorResponse(VolleyError error) {
                                            Toast.makeText(mContext, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onEFinish() {
                                            super.onEFinish();
                                            pDialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .create()
                            .show();
                    return true;    //  消费点击事件,防止onClick事件起作用
                }
            });
        } else {
            // Recycled views may still carry a long-click listener from an earlier bind, so both
            // the listener and the long-clickable flag are cleared.
            v.setOnLongClickListener(null);
            v.setLongClickable(false);
        }
    }

    /**
     * Public and static so that other screens can fill a layout with the same ids through the
     * two-argument fillData.
     */
    public static class PointInfoHold {
        private TextView mTextTitle;
        private TextView mTextAddress;
        private TextView mTextPileCount;
        private ImageView mImageAuthority;
        private TextView mTextPointTag;
        private TextView mTextDistance;
        private RatingBar mRatingPoint;

        public void initView(View v) {
            mTextTitle = (TextView) v.findViewById(R.id.textview_title);
            mTextAddress = (TextView) v.findViewById(R.id.textview_address);
            mTextPointTag = (TextView) v.findViewById(R.id.textview_point_tag);
            mTextDistance = (TextView) v.findViewById(R.id.textview_distance);
            mTextPileCount = (TextView) v.findViewById(R.id.textview_pile_count);
            mImageAuthority = (ImageView) v.findViewById(R.id.imageview_authority);
            mRatingPoint = (RatingBar) v.findViewById(R.id.ratingbar_point);
        }

        public void fillData(Context context, JsonPointsOverview item) {
            // -1 means "no row number", so the title is the bare name.
            fillData(context, item, -1);
        }

        /**
         * Position 0 gives the title "1.Name", position 4 gives "5.Name", and -1 leaves the name
         * alone.
         */
        private void fillData(Context context, JsonPointsOverview item, int position) {
            //  title
            if (position == -1)
                mTextTitle.setText(item.name);
            else
                mTextTitle.setText((position + 1) + "." + item.name);
            //  授权站
            if (MyVersion.getVersion(context).equals("hf_hxcd")
                    || MyVersion.getVersion(context).equals("dg_znyd")) {
                if (item.operatorId == 0 || item.operatorId == 2)//0和2的才是授权站
                    mImageAuthority.setVisibility(View.VISIBLE);
                else
                    mImageAuthority.setVisibility(View.INVISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the title row has the
                // same layout whether or not the badge shows.
                mImageAuthority.setVisibility(View.INVISIBLE);
            }
            //  address
            mTextAddress.setText(item.address);
            //  distance
            String distance = MapUtil.calculateDistance(item.lat, item.lng);
            // The distance text comes entirely from MapUtil.calculateDistance, given the point's
            // coordinates.
            mTextDistance.setText(distance);

            // The rating falls back to 4.5 when mark is null or not a number. For example, "3.8"
            // gives 3.8 and "abc" gives 4.5, with the parse exception printed.
            float rating = 4.5f;
            if (item.mark != null) {
                try {
                    rating = Float.parseFloat(item.mark);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mRatingPoint.setRating(rating);

            StringBuilder sb = new StringBuilder();
            // Cleared on every bind so a recycled row doesn't keep an earlier point's tag text.
            mTextPointTag.setText("");

            String pileCount = "空闲/直流枪：<font color='#5dd139'>%s/%s</font>    " +
                    "空闲/交流枪：<font color='#5dd139'>%s/%s</font>";
            // Arguments fill the placeholders in order: DC idle, DC total, AC idle, AC total. For
            // example, 2, 4, 1 and 3 show as "2/4" and "1/3" in green.
            pileCount = String.format(Locale.CHINA, pileCount,
                    item.dcGunIdleCount, item.dcGunCount, item.acGunIdleCount, item.acGunCount);
            mTextPileCount.setText(Html.fromHtml(pileCount));
        }

    }

    private LayoutInflater mInflater;
    private List<JsonPointsOverview> mList;
    private Context mContext;
    private boolean mIsLongClickCancelCollection = false;

}
