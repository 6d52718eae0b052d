/*
 * Lists the user's vehicle certification records, one row per JsonCertification. Each row shows
 * the brand logo, submit time, brand and type, plate number and a review-state icon. Child views
 * are cached in a ViewHold tag when a row is inflated. Picasso loads the logo from an absolute URL
 * built from the record's relative logo path.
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
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.bean.JsonCertification;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyCarAdapter extends BaseAdapter {

    private List<JsonCertification> list;
    private LayoutInflater mInflater;
    private Context mContext;

    public MyCarAdapter(List<JsonCertification> list, Context context) {
        this.mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonCertification msg = list.get(position);
        ViewHold item = null;
        // On first use, inflate the row and cache its five child views in the tag. Recycled rows
        // read them back instead of calling findViewById again.
        if (convertView == null) {
            item = new ViewHold();
            convertView = mInflater.inflate(R.layout.item_my_car, parent, false);
            item.imageCarIcon = (ImageView) convertView.findViewById(R.id.imageview_car_certification_icon);
            item.imageCarStatus = (ImageView) convertView.findViewById(R.id.imageview_car_certification_state);
            item.textTime = (TextView) convertView.findViewById(R.id.textview_car_certification_time);
            item.textInfo = (TextView) convertView.findViewById(R.id.textview_car_certification_info);
            item.textNumber = (TextView) convertView.findViewById(R.id.textview_car_certification_number);
            convertView.setTag(item);
        } else {
            item = (ViewHold) convertView.getTag();
        }
        // logoURL is resolved against the API root before Picasso loads it into the icon view.
        String url = ChargeStationURL.getAbsoluteApiUrlFromRoot(msg.logoURL);
        Picasso.with(mContext).load(url).into(item.imageCarIcon);
        item.textTime.setText(msg.submitTime);
        // Brand and type names are joined with a single space. The plate number follows a fixed
        // label.
        item.textInfo.setText(msg.brandName + " " + msg.typeName);
        item.textNumber.setText("车牌号: " + msg.vehicleNum);
        // checkStatus values 1, 2 and 3 each select their own verify drawable (fault, in,
        // success).
        if (msg.checkStatus == 1) {
            item.imageCarStatus.setImageResource(R.drawable.ico_verify_fault);
        } else if (msg.checkStatus == 2) {
            item.imageCarStatus.setImageResource(R.drawable.ico_verify_in);
        } else if (msg.checkStatus == 3) {
            item.imageCarStatus.setImageResource(R.drawable.ico_verify_success);
        }
        return convertView;
    }

    private class ViewHold {
        private ImageView imageCarIcon;
        private ImageView imageCarStatus;
        private TextView textTime;
        private TextView textInfo;
        private TextView textNumber;
    }

}
