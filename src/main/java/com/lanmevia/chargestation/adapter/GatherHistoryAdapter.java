/*
 * Lists the user's submitted station records with time, address and a review-status icon, and
 * reacts to taps on a row. getView inflates or recycles a row and caches its views in a
 * ViewHolder. bindView then fills the row from the JsonHistory at that position and attaches a
 * click handler. checkStatus drives both the icon and the tap response: 0 is in review, 1 failed
 * and 2 approved.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonHistory;

import java.util.List;

public class GatherHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<JsonHistory> mData;
    private LayoutInflater mInflater;

    public GatherHistoryAdapter(Context context, List<JsonHistory> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View root;
        ViewHolder holder;
        if (convertView == null) {
            root = mInflater.inflate(R.layout.item_collection_history, parent, false);
            holder = new ViewHolder();
            // The row root is kept so bindView can attach the click handler to the whole row.
            holder.mParent = root;
            holder.textTime = ((TextView) root.findViewById(R.id.textview_time));
            holder.textAddress = ((TextView) root.findViewById(R.id.textview_point_address));
            holder.textVendor = ((TextView) root.findViewById(R.id.textview_point_vendor));
            holder.imageStatus = ((ImageView) root.findViewById(R.id.imageview_status));
            root.setTag(holder);
        } else {
            root = convertView;
            holder = (ViewHolder) root.getTag();
        }

        bindView(position, holder);
        return root;
    }

    private class ViewHolder {
        private View mParent;
        private TextView textTime, textAddress, textVendor;
        private ImageView imageStatus;
    }

    private void bindView(int position, ViewHolder holder) {
        // item is final because the click listener below reads its checkStatus when the row is
        // tapped.
        final JsonHistory item = mData.get(position);
        // A null time shows a fixed default text instead of an empty field.
        holder.textTime.setText(item.time==null?"2016-01-01 00:00:00":item.time);

        // Province, city and street are joined without separators, and each null part becomes
        // empty. For example, provinceName null, cityName "A" and address "B" give "AB".
        String address = String.format("%s%s%s", item.provinceName==null?"":item.provinceName,
                item.cityName==null?"":item.cityName, item.address==null?"":item.address);
        holder.textAddress.setText(address);

        if (item.checkStatus==1){
            holder.imageStatus.setImageResource(R.drawable.ico_verify_fault);
        } else if (item.checkStatus==2){
            holder.imageStatus.setImageResource(R.drawable.ico_verify_success);
        }else if (item.checkStatus==0){
            holder.imageStatus.setImageResource(R.drawable.ico_verify_in);
        }

        // A new listener is attached on each bind so it captures the current item. A tap on status
        // 1 does nothing here, while 2 and 0 show a short Snackbar saying the record cannot be
        // changed.
        holder.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.checkStatus!=1){
                    if (item.checkStatus==2){
                        Snackbar.make(v,"审核通过后不能修改！",Snackbar.LENGTH_SHORT).show();
                    }else if (item.checkStatus==0){
                        Snackbar.make(v,"审核中不能修改！",Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
