/*
 * Lists the user's wallet recharge records, each with its creation time, a payment-channel label
 * and either the amount or an order-state text. The constructor registers the adapter as the item
 * click listener of the pull-to-refresh list. A tap opens ActivityRecordDetail with the record id
 * and a fixed detail type in a Bundle. Row views are cached in an ItemView tag when first
 * inflated.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityRecordDetail;
import com.lanmevia.chargestation.bean.JsonReChargeList;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MywalletAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Bundle key for the tapped record's id.
     */
    public static final String TRADING_LOG_ID = "tradingLogId";
    /**
     * Bundle key for the detail type, always 4 from this adapter.
     */
    public static final String DETAIL_TYPE = "detailType";
    private List<JsonReChargeList.reChargeList.JsonReChargeInfo> mList;
    private LayoutInflater mInflater;
    private Context context;

    public MywalletAdapter(Context context, List<JsonReChargeList.reChargeList.JsonReChargeInfo> list, PullToRefreshListView mListView) {
        this.context = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        // Clicks are handled by this adapter, which maps list positions back to mList.
        mListView.setOnItemClickListener(this);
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
        JsonReChargeList.reChargeList.JsonReChargeInfo recharge = mList.get(position);
        ItemView item = null;
        // On first use, inflate the row and cache its three TextViews. Recycled rows read them
        // back from the tag.
        if (convertView == null) {
            item = new ItemView();
            convertView = mInflater.inflate(R.layout.item_mywallet_layout,
                    parent, false);

            item.tradingType = (TextView) convertView.findViewById(R.id.item_message_title);
            item.tradingMoney = (TextView) convertView.findViewById(R.id.item_message_money);
            item.tradingTime = (TextView) convertView.findViewById(R.id.item_message_time);
            convertView.setTag(item);

        } else {
            item = (ItemView) convertView.getTag();
        }
        // A new formatter is built per row, with a fixed pattern and Locale.CHINA.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        // A null createTime shows the literal text "null" instead of a time.
        if (recharge.createTime != null) {
            String confirmTime = format.format(recharge.createTime);
            item.tradingTime.setText(confirmTime);
        } else {
            item.tradingTime.setText("null");
        }
        String tradingType;
        // rechargeType 0 and 1 map to two payment-channel labels. Any other value shows the
        // unknown-type label.
        switch (recharge.rechargeType) {
            case 0:
                tradingType = "微信充值";
                break;
            case 1:
                tradingType = "支付宝充值";
                break;
            default:
                tradingType = "未知类型";
                break;
        }
        String type = "+";
        item.tradingType.setText(tradingType);
        // orderStatus 1 shows a plus sign and the amount with two decimals, so 12.5 becomes "+￥ :
        // 12.50". Status 0 shows the awaiting-payment text, and any other value shows a data-error
        // text.
        if (recharge.orderStatus == 1) {
            item.tradingMoney.setText(type + "￥ : "
                    + String.format(Locale.CHINA, "%.2f", recharge.rechargeAmount));
        } else if (recharge.orderStatus == 0) {
            item.tradingMoney.setText("等待支付");
        } else {
            item.tradingMoney.setText("数据出错");
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts 1 because the pull-to-refresh list counts its header row, so position 1 maps
        // to mList index 0.
        JsonReChargeList.reChargeList.JsonReChargeInfo recharge = mList.get(position - 1);

        Intent intent = new Intent(context, ActivityRecordDetail.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TRADING_LOG_ID, recharge.id);
        bundle.putInt(DETAIL_TYPE, 4);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private class ItemView {
        private TextView tradingMoney;
        private TextView tradingTime;
        private TextView tradingType;
    }


}
