/*
 * Lists charge orders, one row per record, showing amount, station, pile, gun, start and end
 * times, order number, and a status label mapped from isOver. Tapping the detail view opens
 * ActivityChargeBillDetail with the record as the Parcelable "chargerBill". Rows are reused
 * through an ItemView holder in the view tag, and the PullToRefreshListView constructor argument
 * is not stored.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityChargeBillDetail;
import com.lanmevia.chargestation.bean.JsonOrderList;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ChargeBillAdapter extends BaseAdapter
{
	private List<JsonOrderList.orderList.records> mList;
	private LayoutInflater mInflater;
	private Context context;

	public ChargeBillAdapter(Context context, List<JsonOrderList.orderList.records> list,
							 PullToRefreshListView mListView)
	{
		this.context = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// final lets the click listener below capture the record; the listener is set again on
		// every call, so a recycled row opens its current order.
		final JsonOrderList.orderList.records order = mList.get(position);
		ItemView item = null;
		if (convertView == null)
		{
			item = new ItemView();
			convertView = mInflater.inflate(R.layout.item_charge_bill, parent, false);
			// The fields are named after the layout labels, not the view ids: amount is bound to
			// textview_money.
			item.amount = (TextView) convertView.findViewById(R.id.textview_money);
			item.tradingStatus = (TextView) convertView.findViewById(R.id.bill_status);
			item.stationName = (TextView) convertView.findViewById(R.id.textview_point);
			item.pileName = (TextView) convertView.findViewById(R.id.textview_booksn);
			item.gunNo = (TextView) convertView.findViewById(R.id.textview_chargetime);
			item.startTime = (TextView) convertView.findViewById(R.id.textview_electricity);
			item.endTime = (TextView) convertView.findViewById(R.id.textview_stop_charge_time);
			item.orderNo = (TextView) convertView.findViewById(R.id.textview_time);
			item.tradingDetail = (TextView) convertView.findViewById(R.id.tex_detail);
			convertView.setTag(item);
		} else
		{
			item = (ItemView) convertView.getTag();
		}
		// Concatenating with "" turns the number into text; a bare int passed to setText would be
		// read as a string resource id.
		item.amount.setText("" + order.actualAmount);
		item.stationName.setText(order.stationName);
		item.pileName.setText(order.pileName);
		item.gunNo.setText("#" + order.gunNo);
		// A missing start or end time shows the literal text "null" instead of a date.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String confirmTime;
		if (order.startTime != null)
		{
			confirmTime = format.format(order.startTime);
			item.startTime.setText(confirmTime);
		} else
		{
			item.startTime.setText("null");
		}
		if (order.endTime != null)
		{
			confirmTime = format.format(order.endTime);
			item.endTime.setText(confirmTime);
		} else
		{
			item.endTime.setText("null");
		}
		item.orderNo.setText(order.orderNo);
		// 订单状态
		String tradingType;
		// 0, 1 and 2 map to unfinished, finished and abnormal; any other value shows the
		// unknown-state label.
		switch (order.isOver)
		{
			case 0:
				tradingType = "未完成";
				break;

			case 1:
				tradingType = "已完成";
				break;

			case 2:
				tradingType = "异常订单";
				break;

			default:
				tradingType = "未知状态";
				break;
		}

		item.tradingStatus.setText(tradingType);
		item.tradingDetail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ActivityChargeBillDetail.class);
				Bundle bundle = new Bundle();
				// The order goes in under the key "chargerBill", and the detail activity has to
				// read that same key.
				bundle.putParcelable("chargerBill", order);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ItemView
	{
		private TextView pileName;
		private TextView endTime;
		private TextView startTime;
		private TextView orderNo;
		private TextView amount;
		private TextView stationName;
		private TextView gunNo;
		private TextView tradingStatus;
		private TextView tradingDetail;
	}
}
