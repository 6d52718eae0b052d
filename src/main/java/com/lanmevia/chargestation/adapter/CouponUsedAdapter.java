/*
 * Lists used coupons in the same item_coupon row that the other coupon adapters use, greying every
 * text and switching to the used background on each bind. Views are looked up once per inflated
 * row and cached in an ItemView stored as the tag. Every bind rewrites all texts, colours and the
 * background, so a recycled row shows only the current coupon.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonCoupon;

import java.util.List;

/**
 * 已经使用优惠券的优惠券的适配器
 */

public class CouponUsedAdapter extends BaseAdapter {
  private List<JsonCoupon.couponList> mList;
  private LayoutInflater mInflater;
  private Context context;

  /**
   * The list is kept by reference, and the adapter reads it on every getCount and getView call.
   */
  public CouponUsedAdapter(Context context, List<JsonCoupon.couponList> mList) {
    this.context=context;
    this.mList=mList;
    mInflater = LayoutInflater.from(context);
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
      itemView.couponYuan=(TextView)convertView.findViewById(R.id.text_yuan);
      itemView.couponImage=(ImageView)convertView.findViewById(R.id.image_coupon_state);
      itemView.couponRela=(RelativeLayout)convertView.findViewById(R.id.relative_coupon);
      convertView.setTag(itemView);
    } else {
      itemView = (ItemView) convertView.getTag();
    }
    // The state icon is made visible, but its image is not set here, so it shows whatever drawable
    // the layout gives it.
    itemView.couponImage.setVisibility(View.VISIBLE);
    // The amount and count become text by concatenation, e.g. count 4 becomes 共4张.
    itemView.couponAmount.setText(""+item.couponAmount);
    itemView.couponNumber.setText("共"+item.count+"张");
    itemView.couponName.setText(item.name);
    itemView.couponTime.setText("有效期至: "+item.validEndTime);
    // Type 1 is labelled a charging discount. All other values get the recharge-gift label.
    if (item.type==1){
      itemView.couponType.setText("充电折扣");
    }else{
      itemView.couponType.setText("充值赠送");
    }
    // The grey default-coupon colour goes to all six text views. Reading it through couponType's
    // Resources gives the same value as each view's own.
    itemView.couponNumber.setTextColor(itemView.couponNumber.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponType.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponTime.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponAmount.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponName.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponYuan.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    // The used background replaces the layout's default on every row.
    itemView.couponRela.setBackgroundResource(R.drawable.bg_coupon_used);

    return convertView;
  }

  private class ItemView {
    private TextView couponAmount,couponNumber,couponName,couponTime,couponType,couponYuan;
    private ImageView couponImage;
    private RelativeLayout couponRela;

  }
}
