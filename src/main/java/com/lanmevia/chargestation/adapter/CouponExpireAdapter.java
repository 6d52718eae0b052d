/*
 * Renders expired coupons as greyed list rows in the shared item_coupon layout. getView inflates a
 * new row once, caches its eight views in an ItemView stored as the row's tag, and then fills the
 * row. On every bind it rewrites the texts, colours, state icon and background. A recycled row
 * therefore never keeps the look of an earlier bind, and the expired styling comes from code
 * rather than from the layout.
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
 * 已过期优惠券的适配器
 */

public class CouponExpireAdapter extends BaseAdapter {
  private List<JsonCoupon.couponList> mList;
  private LayoutInflater mInflater;
  private Context context;

  public CouponExpireAdapter(Context context, List<JsonCoupon.couponList> list) {
    this.context=context;
    mList=list;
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
      itemView.couponAmount = (TextView) convertView.findViewById(R.id.textview_coupon_amount);
      itemView.couponNumber = (TextView) convertView.findViewById(R.id.textview_coupon_num);
      itemView.couponName = (TextView) convertView.findViewById(R.id.textview_coupon_name);
      itemView.couponTime = (TextView) convertView.findViewById(R.id.textview_coupon_time);
      itemView.couponType = (TextView) convertView.findViewById(R.id.textview_coupon_type);
      itemView.couponYuan = (TextView) convertView.findViewById(R.id.text_yuan);
      itemView.couponImage = (ImageView) convertView.findViewById(R.id.image_coupon_state);
      itemView.couponRela = (RelativeLayout) convertView.findViewById(R.id.relative_coupon);
      convertView.setTag(itemView);
    } else {
      itemView = (ItemView) convertView.getTag();
    }
    // Visibility and icon are set on each bind, so the expire icon always shows, even on a
    // recycled row.
    itemView.couponImage.setVisibility(View.VISIBLE);
    itemView.couponImage.setImageResource(R.drawable.ico_coupon_expire);
    itemView.couponAmount.setText("" + item.couponAmount);
    // The count is wrapped in the count label, e.g. count 3 gives 共3张. The validity line prefixes
    // validEndTime, which prints as "null" if the value is null.
    itemView.couponNumber.setText("共" + item.count + "张");
    itemView.couponName.setText(item.name);
    itemView.couponTime.setText("有效期至: " + item.validEndTime);
    // All six text views get the same grey default-coupon colour. Later lines read it through
    // couponType's Resources, which gives the same value because every view comes from the same
    // inflater.
    itemView.couponNumber.setTextColor(itemView.couponNumber.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponType.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponTime.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponAmount.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponName.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    itemView.couponYuan.setTextColor(itemView.couponType.getResources().getColor(R.color.tj_text_default_coupon));
    // Expired rows reuse the used-coupon background.
    itemView.couponRela.setBackgroundResource(R.drawable.bg_coupon_used);
    // Only type 1 is labelled a charging discount. Every other value, including 0 or unknown
    // codes, gets the recharge-gift label.
    if (item.type == 1) {
      itemView.couponType.setText("充电折扣");
    } else {
      itemView.couponType.setText("充值赠送");
    }
    return convertView;
  }

  /**
   * Holds the row's looked-up views, so findViewById runs once per inflated row rather than on
   * every bind.
   */
  private class ItemView {
    private RelativeLayout couponRela;
    private TextView couponAmount;
    private TextView couponNumber;
    private TextView couponName;
    private TextView couponTime;
    private TextView couponType;
    private TextView couponYuan;
    private ImageView couponImage;

  }
}
