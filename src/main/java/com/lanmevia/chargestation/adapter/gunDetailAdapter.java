/*
 * Shows one row per gun of a pile, ordered by gun number, with a status icon, type, voltage value
 * and lock text. The constructor copies the pile's gunInfos into a separate list and sorts that
 * copy, which leaves the pile's own list in the order it was received. getView binds rows from the
 * sorted copy. The reservation tag shows only when the pile's appointmentFlag is 1 and the gun's
 * status is 3, and tapping it opens ActivityReservePileCommit with the whole pile.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityReservePileCommit;
import com.lanmevia.chargestation.bean.JsonGunInfor;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.bean.JsonPointPile;

import java.util.ArrayList;
import java.util.List;

public class gunDetailAdapter extends BaseAdapter {

    private Context mContext;
    private JsonPileInfor mData;
    /**
     * Sorted copy that backs every row. It holds the same gun objects as mData.gunInfos, which
     * lets the click handler find a gun's original index.
     */
    private List<JsonGunInfor> mInforList;
    private LayoutInflater mInflater;


    public gunDetailAdapter(Context context, JsonPileInfor data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mData = data;
        mInforList = new ArrayList<JsonGunInfor>();
        mInforList.addAll(mData.gunInfos);
        setGunSort(mInforList);
    }


    /**
     * Sorts in place into ascending gunNum by comparing each slot with every later one and
     * swapping when the later number is smaller. For gun numbers 3, 1, 2: at i=0 the 3 swaps with
     * the 1, giving 1, 3, 2; at i=1 the 3 swaps with the 2, giving 1, 2, 3. Equal numbers are
     * never swapped, and lists of zero or one element skip the loop.
     */
    private void setGunSort(List<JsonGunInfor> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                int num1 = list.get(i).gunNum;
                int num2 = list.get(j).gunNum;
                if (num2 < num1) {
                    JsonGunInfor sign = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, sign);
                }
            }
        }
    }


    @Override
    public int getCount() {
        return mInforList.size();
    }


    @Override
    public Object getItem(int position) {
        return mInforList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        Holder hold;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_pile_detail, parent, false);
            hold = new Holder();
            hold.mImageStatus = (ImageView) v.findViewById(R.id.imageViewStatus);
            hold.mImageTag = (ImageView) v.findViewById(R.id.imageview_gun_tag);
            hold.mTextGunNum = (TextView) v.findViewById(R.id.textview_gun_num);
            hold.mTextGunType = (TextView) v.findViewById(R.id.textview_gun_type);
            hold.mTextGunMethod = (TextView) v.findViewById(R.id.textview_gun_method);
            hold.mTextGunPrice = (TextView) v.findViewById(R.id.textview_gun_price);
            hold.mTextGunlock = (TextView) v.findViewById(R.id.textview_gun_lock_num);
            v.setTag(hold);
        } else {
            v = convertView;
            hold = (Holder) v.getTag();
        }
        // The tag is hidden first on every bind, so a recycled row does not keep it visible from a
        // gun that qualified.
        hold.mImageTag.setVisibility(View.GONE);
        if (mData.appointmentFlag == 1) {
            if (mInforList.get(position).status == 3) {
                hold.mImageTag.setVisibility(View.VISIBLE);
            }
        }
        // The listener is attached even when the tag is hidden. Here position is the row's index
        // in the sorted list.
        hold.mImageTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityReservePileCommit.class);
                // Passes the whole pile and this gun's index in the pile's own (unsorted) list.
                intent.putExtra(JsonPointPile.KEY, mData);
                intent.putExtra("position", mData.gunInfos.indexOf(mInforList.get(position)));
                mContext.startActivity(intent);
            }
        });
        // 根据状态码选择状态图标
        if (mInforList.get(position).status == 1) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_disabled);
        } else if (mInforList.get(position).status == 2) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_warning);
        } else if (mInforList.get(position).status == 3) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_free);
        } else if (mInforList.get(position).status == 4) {
            // Statuses 4, 5, 6, 7, 11 and 12 all use the same using icon, while 1, 2 and 3 each
            // get their own icon.
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_using);
        } else if (mInforList.get(position).status == 5) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_using);
        } else if (mInforList.get(position).status == 11) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_using);
        } else if (mInforList.get(position).status == 12) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_using);
        } else if (mInforList.get(position).status == 6) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_using);
        } else if (mInforList.get(position).status == 7) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_using);
        } else if (mInforList.get(position).status == 8) {
            // Status 8, status 10 and every status not listed above, such as 0 or 9, end on the
            // offline icon.
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_offline);
        } else if (mInforList.get(position).status == 10) {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_offline);
        } else {
            hold.mImageStatus.setImageResource(R.drawable.ico_map_pile_offline);
        }
        hold.mTextGunNum.setText("喷涂编号：" + mInforList.get(position).gunNum);
        // gunType 0 selects the first label; every other value, not only 1, gets the second.
        if (mInforList.get(position).gunType == 0) {
            hold.mTextGunType.setText(" 交流");
        } else {
            hold.mTextGunType.setText(" 直流");

        }
        // setFlags replaces the paint's flag set with the underline flag alone, rather than adding
        // the underline flag to the existing ones.
        hold.mTextGunMethod.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        hold.mTextGunMethod.setText(mInforList.get(position).BMSVoltage + "");
        // isLock 0 shows the same placeholder text that the price field always gets; any other
        // value shows the second text.
        if (mInforList.get(position).isLock == 0) {
            hold.mTextGunlock.setText("暂无");
        } else {
            hold.mTextGunlock.setText("可用");
        }
        hold.mTextGunPrice.setText("暂无");

        return v;
    }


    private class Holder {
        private ImageView mImageStatus;
        private TextView mTextGunNum;
        private TextView mTextGunType;
        private TextView mTextGunMethod;
        private TextView mTextGunPrice;
        private ImageView mImageTag;
        private TextView mTextGunlock;
    }


}
