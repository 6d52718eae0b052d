/*
 * A ListView adapter for a user's refund records. Each row shows the refund number, the requested
 * and actual amounts in yuan, the applicant and the creation time. It also shows a status label
 * mapped from an integer code. Only pending records (code 0) show a cancel button, and other
 * records show a status note instead. A tap on cancel passes the row position to the listener the
 * owner registered.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonRefundRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RefundAdapter extends BaseAdapter {


    /**
     * Keeps the caller's list itself, so the owner changes rows there and then calls
     * notifyDataSetChanged.
     */
    public RefundAdapter(Context context, List<JsonRefundRecord.refundRecord.JsonRefund> list, PullToRefreshListView mListView) {
        this.context = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Must be set before any pending row can be tapped, because the cancel click calls this
     * listener without a null check.
     */
    public void setOnItemCancelClickListener(onItemCancelListener listener) {
        this.mOnItemCancelListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JsonRefundRecord.refundRecord.JsonRefund refund = mList.get(position);
        ItemView item;
        // On first use the row is inflated and its views are cached in an ItemView stored in the
        // view's tag. Recycled rows read them back from that tag.
        if (convertView == null) {
            item = new ItemView();
            convertView = mInflater.inflate(R.layout.item_refund_layout, parent, false);
            item.refundNo = (TextView) convertView.findViewById(R.id.item_message_title);
            item.tradingStatus = (TextView) convertView.findViewById(R.id.item_message_money);
            item.tradingMoney = (TextView) convertView.findViewById(R.id.item_message_amount);

            item.realAmount = (TextView) convertView.findViewById(R.id.item_message_true_refund);

            item.applicant = (TextView) convertView.findViewById(R.id.item_message_man_refund);

            item.tradingTime = (TextView) convertView.findViewById(R.id.item_message_true_date);
            item.statusNote = (TextView) convertView.findViewById(R.id.item_message_rate);
            item.cancel = (TextView) convertView.findViewById(R.id.tex_detail);

            convertView.setTag(item);
        } else {
            item = (ItemView) convertView.getTag();
        }

        item.refundNo.setText(refund.refundNo);
        item.tradingMoney.setText(refund.refundAmount + "元");

        item.realAmount.setText(refund.realRefundAmount + "元");
        item.applicant.setText(refund.userName);

        // A new formatter is made for each row. A missing createTime shows the literal text "null"
        // instead of a date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        if (refund.createTime != null) {
            String time = sdf.format(refund.createTime);
            item.tradingTime.setText(time);
        } else {
            item.tradingTime.setText("null");
        }
        String status;
        // Codes 0 to 5 each map to a fixed label, and any other value gets the fallback label
        // instead of throwing.
        switch (refund.refundStatus) {

            case 0:
                status = "待审核";
                break;
            case 1:
                status = "驳回";
                break;
            case 2:
                status = "审核通过";
                break;
            case 3:
                status = "退款中";
                break;
            case 4:
                status = "退款成功";
                break;
            case 5:
                status = "取消退款";
                break;
            default:
                status = "未知状态";
                break;
        }
        item.tradingStatus.setText(status);
        // The note embeds the same label that tradingStatus shows.
        item.statusNote.setText("您的退款当前处于" + status + "状态，请关注进度");

        // Both views are set either way, because a recycled row may come from a record with a
        // different status.
        if (refund.refundStatus == 0) {
            item.statusNote.setVisibility(View.GONE);
            item.cancel.setVisibility(View.VISIBLE);
        } else {
            item.statusNote.setVisibility(View.VISIBLE);
            item.cancel.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled cancel button reports this row's
        // position and not the earlier one.
        item.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed, so the owner finds the record in its own list.
                mOnItemCancelListener.onCancelClick(position);
            }
        });
        return convertView;
    }

    private class ItemView {
        private TextView refundNo;//交易单号
        private TextView tradingMoney;//交易金额
        private TextView tradingStatus;//交易状态
        private TextView tradingTime;//交易时间
        private TextView statusNote;
        private TextView realAmount;
        private TextView applicant;
        private TextView cancel;
    }

    /**
     * 取消点击监听
     */
    public interface onItemCancelListener {
        /**
         * 取消回调
         */
        void onCancelClick(int mPosition);
    }

    private onItemCancelListener mOnItemCancelListener;
    private LayoutInflater mInflater;
    private List<JsonRefundRecord.refundRecord.JsonRefund> mList;
    private Context context;

}
