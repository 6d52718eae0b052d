/*
 * Lists unused coupons in the item_coupon row. getView caches five text views in an ItemView held
 * in the row tag and fills them from each JsonCoupon.couponList entry. Colours, icon and
 * background stay as the layout defines them.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonCoupon;

import java.util.List;

/**
 * 未使用优惠券的适配器
 */

public class CouponUnUsedAdapter extends BaseAdapter {
  private List<JsonCoupon.couponList> mList;
  private LayoutInflater mInflater;

  public CouponUnUsedAdapter(Context context, List<JsonCoupon.couponList> list) {
    this.context=context;
    mList=list;
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  private Context context;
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
    JsonCoupon.couponList item = mList.get(position);
    ItemView itemView;
    if (convertView == null) {
      itemView = new ItemView();
      convertView = mInflater.inflate(R.layout.item_coupon, parent, false);
      itemView.couponAmount=(TextView)convertView.findViewById(R.id.textview_coupon_amount);
      itemView.couponNumber=(TextView)convertView.findViewById(R.id.textview_coupon_num);
      itemView.couponName=(TextView)convertView.findViewById(R.id.textview_coupon_name);
      itemView.couponTime=(TextView)convertView.findViewById(R.id.textview_coupon_time);
      itemView.couponType=(TextView)convertView.findViewById(R.id.textview_coupon_type);

      convertView.setTag(itemView);
    } else {
      itemView = (ItemView) convertView.getTag();
    }
    // Concatenating with "" turns the amount into text. If the amount is an int, passing it
    // straight to setText would instead be read as a resource id.
    itemView.couponAmount.setText(""+item.couponAmount);
    // The count label wraps the number, e.g. count 2 gives 共2张. A null validEndTime prints as
    // "null" after the validity prefix.
    itemView.couponNumber.setText("共"+item.count+"张");
    itemView.couponName.setText(item.name);
    itemView.couponTime.setText("有效期至: "+item.validEndTime);

    // Only type 1 is a charging discount. Any other value gets the recharge-gift label.
    if (item.type==1){
      itemView.couponType.setText("充电折扣");
    }else{
      itemView.couponType.setText("充值赠送");
    }
    return convertView;
  }

  private class ItemView {
    private TextView couponAmount,couponNumber,couponName,couponTime,couponType;

  }
}
