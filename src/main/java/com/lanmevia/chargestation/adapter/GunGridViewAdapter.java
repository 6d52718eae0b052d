/*
 * Shows a pile's charging guns in a grid, one cell per gun with its number, the rate text given to
 * the constructor, and a status icon and label picked from gunStatus. Each getView call first
 * recounts how many guns have status 7. A checkbox appears only on status-7 cells, and only when
 * at least two such guns exist. The cell whose position equals the value last passed to
 * setSeclection gets the active checkbox image.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonPileScan;

import java.util.List;

public class GunGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<JsonPileScan.pileScan.pileInfor.gunlist> mData;
    /**
     * Every cell shows this same rate text, whatever the gun.
     */
    private String mSpeed;
    private int gunNum = 0;
    private int gunChoose = 0;

    /**
     * Position of the selected gun. Its starting value of 100 matches no cell in a list shorter
     * than 101, so no checkbox is active until setSeclection is called.
     */
    private int location = 100;

    public GunGridViewAdapter(Context context, List<JsonPileScan.pileScan.pileInfor.gunlist> data, String speed) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mData = data;
        this.mSpeed = speed;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder hold = null;
        View v = convertView;
        // Reset and recounted over the whole list on every call, so it follows the list's current
        // state. Statuses 7, 4, 7 give gunChoose 2, and both status-7 cells show a checkbox.
        // Statuses 7, 4 give 1, and no checkbox appears.
        gunChoose = 0;
        gunNum = mData.size();
        for (int i = 0; i < gunNum; i++) {
            if (mData.get(i).gunStatus==7){
                gunChoose = gunChoose + 1;
            }
        }
        // On first use, inflate the cell and cache its five child views in a Holder tag. Recycled
        // cells read them back instead of searching again.
        if (v == null) {
            hold = new Holder();
            v = mInflater.inflate(R.layout.item_grid_gun, parent, false);
            hold.mImageStatus = (ImageView) v.findViewById(R.id.imageView_Status);
            hold.mTextGunNum = (TextView) v.findViewById(R.id.textview_gun_name);
            hold.mTextGunRate = (TextView) v.findViewById(R.id.textview_gun_rate);
            hold.mTextGunStatus = (TextView) v.findViewById(R.id.textview_gun_status);
            hold.mImageCheck = (ImageView) v.findViewById(R.id.check);
            v.setTag(hold);
        } else {
            hold = (Holder) v.getTag();
        }
        // Visibility is set on both branches, so a recycled cell never keeps a checkbox from
        // another gun.
        if (gunChoose>=2&&mData.get(position).gunStatus==7){
            hold.mImageCheck.setVisibility(View.VISIBLE);
        } else {
            hold.mImageCheck.setVisibility(View.GONE);
        }
        hold.mTextGunNum.setText("枪" + mData.get(position).gunNo);
        hold.mTextGunRate.setText(mSpeed);
        // Statuses 4 and 5 share the same disabled icon and grey label.
        if (mData.get(position).gunStatus == 4 || mData.get(position).gunStatus == 5) {
            hold.mImageStatus.setImageResource(R.drawable.ico_charging_gun_disabled_small);
            hold.mTextGunStatus.setText("被占用");
            hold.mTextGunStatus.setTextColor(mContext.getResources().getColor(R.color.tj_text_content_9));
        } else if (mData.get(position).gunStatus == 7) {

            hold.mImageStatus.setImageResource(R.drawable.ico_charging_gun_connected_small);
            hold.mTextGunStatus.setText("已连接");
            hold.mTextGunStatus.setTextColor(mContext.getResources().getColor(R.color.tj_text_content_d));
            // Only the cell at the stored position gets the active checkbox image. Other status-7
            // cells get the normal one.
            if (location == position) {
                hold.mImageCheck.setImageResource(R.drawable.btn_checkbox_active);
            } else {
                hold.mImageCheck.setImageResource(R.drawable.btn_checkbox_normal);
            }

        } else if (mData.get(position).gunStatus == 1) {
            hold.mImageStatus.setImageResource(R.drawable.ico_charging_gun_disabled_small);
            hold.mTextGunStatus.setText("故障");
            hold.mTextGunStatus.setTextColor(mContext.getResources().getColor(R.color.tj_text_content_9));
        } else if (mData.get(position).gunStatus == 2) {
            hold.mImageStatus.setImageResource(R.drawable.ico_charging_gun_disabled_small);
            hold.mTextGunStatus.setText("告警");
            hold.mTextGunStatus.setTextColor(mContext.getResources().getColor(R.color.tj_text_content_9));
        }

        return v;
    }

    private class Holder {
        private ImageView mImageStatus;
        private ImageView mImageCheck;
        private TextView mTextGunNum;
        private TextView mTextGunRate;
        private TextView mTextGunStatus;
    }

    /**
     * Only stores the position. The checkbox image changes the next time getView runs, for example
     * after notifyDataSetChanged.
     */
    public void setSeclection(int position) {
        location = position;
    }
}
