/*
 * Shows coupons that can be claimed. Each row decides whether its coupon is already received by
 * looking up the coupon id in a separate id list. Rows not yet received get an active button: for
 * type 1 it passes the position to the listener set through setOnItemRecClickListener, and for
 * other types it opens WXPayEntryActivity. Received rows are greyed and their button is disabled.
 * Because rows are recycled, the holder keeps each text view's original colours so an active row
 * can be restored. The listener must be set before a type-1 button is tapped, since the click
 * handler calls it directly.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonCoupon;
import com.lanmevia.chargestation.wxapi.WXPayEntryActivity;

import java.util.List;

/**
 * 领取优惠券页面的适配器
 */

public class CouponReceiveAdapter extends BaseAdapter {
  private List<JsonCoupon.couponList> mList;
  /**
   * Ids of coupons the user already holds, compared with each item's id in getView. An empty list
   * makes every row claimable.
   */
  private List<Integer> mIdList;
  private LayoutInflater mInflater;
  private Context context;
  /**
   * Receives the position of a tapped type-1 claim button. It stays null until
   * setOnItemRecClickListener is called.
   */
  private onItemRecListener mOnItemRecListener;

  public CouponReceiveAdapter(Context context, List<JsonCoupon.couponList> list, List<Integer> idlist) {
    this.context=context;
    mIdList=idlist;
    mList=list;
    mInflater = LayoutInflater.from(context);
  }

    public void setOnItemRecClickListener(onItemRecListener mOnItemRecListener) {
        this.mOnItemRecListener = mOnItemRecListener;
    }

    public interface onItemRecListener{
        void onRecClick(int position);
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
  public View getView(final int position, View convertView,ViewGroup parent) {

    final JsonCoupon.couponList item = mList.get(position);
    ViewHold viewHold;
    final View view;
    if (convertView==null){
      view=mInflater.inflate(R.layout.item_coupon_receive,parent,false);
      viewHold=new ViewHold();
      viewHold.initView(view);
      view.setTag(viewHold);
    }else{
      view=convertView;
      viewHold= (ViewHold) view.getTag();
    }
    // flag is 1 when the coupon has already been received
    int flag = 0;
    // A linear search that stops at the first match. For example, with ids [3, 7] and item id 7,
    // flag becomes 1 on the second pass. The cost grows with rows times ids.
    for(int i=0;i<mIdList.size();i++){
       if (item.id==mIdList.get(i)){
           flag=1;
           break;
       }else{
           flag=0;
       }
    }
    viewHold.couponAmount.setText(""+item.couponAmount);
    viewHold.couponName.setText(item.name);
    viewHold.couponTime.setText(item.validEndTime);
      if (flag==1) {
          if (item.type == 1) {
              viewHold.couponType.setText("充电折扣");
          } else {
              viewHold.couponType.setText("充值赠券");
          }
          // Disabling the button blocks a second claim. Any listener left from an earlier bind of
          // this recycled view stays attached but gets no clicks while the button is disabled.
          viewHold.couponBtn.setEnabled(false);
          viewHold.couponRel.setBackgroundResource(R.drawable.bg_coupon_receive_grey);
          viewHold.couponBtn.setBackgroundResource(R.drawable.btn_coupon_already_receive);
          viewHold.couponName.setTextColor(viewHold.couponType.getResources().getColor(R.color.tj_text_default_coupon));
          viewHold.couponBind.setTextColor(viewHold.couponType.getResources().getColor(R.color.tj_text_default_coupon));
          viewHold.couponTime.setTextColor(viewHold.couponType.getResources().getColor(R.color.tj_text_default_coupon));
          viewHold.couponActivity.setTextColor(viewHold.couponType.getResources().getColor(R.color.tj_text_default_coupon));
      } else {
          // Restores the colours captured in initView, undoing the grey that a recycled row may
          // carry from a received coupon.
          viewHold.couponRel.setBackgroundResource(R.drawable.bg_coupon_receive_red);
          viewHold.couponName.setTextColor(viewHold.nameColors);
          viewHold.couponBind.setTextColor(viewHold.bindColors);
          viewHold.couponTime.setTextColor(viewHold.timeColors);
          viewHold.couponActivity.setTextColor(viewHold.activityColors);
          // Re-enables the button in case this view was disabled for a received coupon earlier.
          viewHold.couponBtn.setEnabled(true);
          if (item.type == 1) {
              viewHold.couponType.setText("充电折扣");
              viewHold.couponBtn.setBackgroundResource(R.drawable.btn_coupon_receive);
              // A new listener is set on each bind so the captured position matches the row now
              // shown.
              viewHold.couponBtn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      mOnItemRecListener.onRecClick(position);
                  }
              });

          } else {
              viewHold.couponType.setText("充值赠券");
              viewHold.couponBtn.setBackgroundResource(R.drawable.btn_coupon_recharge);
              viewHold.couponBtn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      final Intent intent = new Intent(context, WXPayEntryActivity.class);
                      context.startActivity(intent);
                  }
              });
          }
      }

    // isBind 1 shows the bind label. Visibility is set in both cases so a recycled row doesn't
    // keep an earlier state.
    if (item.isBind==1){
        viewHold.couponBind.setVisibility(View.VISIBLE);
    }else{
        viewHold.couponBind.setVisibility(View.GONE);
    }
    return view;
  }

  private class ViewHold {
    private TextView couponAmount, couponName, couponTime,couponType, couponBind,couponActivity;
    private Button couponBtn;
    private RelativeLayout couponRel;
    private ColorStateList nameColors, bindColors, timeColors, activityColors;

    public void initView(View view){
      couponAmount=(TextView)view.findViewById(R.id.textview_coupon_amount);
      couponName=(TextView)view.findViewById(R.id.textview_coupon_name);
      couponTime=(TextView)view.findViewById(R.id.textview_coupon_time);
      couponType=(TextView)view.findViewById(R.id.textview_coupon_type);
      couponBind=(TextView)view.findViewById(R.id.text_coupon_isbind);
      couponBtn=(Button)view.findViewById(R.id.button_receive);
      couponRel=(RelativeLayout)view.findViewById(R.id.relative_coupon);
      couponActivity=(TextView)view.findViewById(R.id.textview_activity_time);
      // Colours are read right after inflation, before any bind changes them, so they hold the
      // layout's defaults.
      nameColors=couponName.getTextColors();
      bindColors=couponBind.getTextColors();
      timeColors=couponTime.getTextColors();
      activityColors=couponActivity.getTextColors();
    }

  }

}
