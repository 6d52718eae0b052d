/*
 * Lists the stations a coupon applies to and opens a station's detail screen when a row is tapped.
 * The constructor stores the list by reference and registers the adapter as the given ListView's
 * item-click listener, so that ListView must be the one this adapter is later set on. getView
 * recycles rows through an ItemView holder kept in the view's tag.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.bean.JsonCouponDetail;

import java.util.List;

public class CouponDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
  private List<JsonCouponDetail.couponDetail.couponStation> mList;
  private LayoutInflater mInflater;
  private Context context;

  /**
   * The ListView is needed here only to attach onItemClick. The caller's list is kept as is, so
   * later changes to it show after notifyDataSetChanged.
   */
  public CouponDetailAdapter(Context context, List<JsonCouponDetail.couponDetail.couponStation> list,ListView mListview) {
    this.context=context;
    mList=list;
    mInflater = LayoutInflater.from(context);
    mListview.setOnItemClickListener(this);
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
    JsonCouponDetail.couponDetail.couponStation item = mList.get(position);
    ItemView itemView;
    if (convertView == null) {
      itemView = new ItemView();
      // Inflated only for a new row. Recycled rows reuse the TextView found here through the tag.
      convertView = mInflater.inflate(R.layout.item_coupon_detail, parent, false);
      itemView.stationName=(TextView)convertView.findViewById(R.id.textview_coupon_amount);

      convertView.setTag(itemView);
    } else {
      itemView = (ItemView) convertView.getTag();
    }

    // The view textview_coupon_amount shows the station name here. A null name renders as "null".
    itemView.stationName.setText(""+item.stationName);
    return convertView;
  }

  private class ItemView {
    private TextView stationName;

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Passes the tapped station's stationId under the extra key "Id", and starts the detail screen
    // from the Context given to the constructor.
    Intent intent=new Intent(context, ActivityPointDetail.class);
    intent.putExtra("Id",mList.get(position).stationId);
    context.startActivity(intent);
  }
}
