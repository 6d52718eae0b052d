/*
 * Shows parking bill records in a list, one row per record. The caller's list is kept by reference
 * and read on every getCount and getView call, so changes to it appear only after the adapter is
 * told the data changed. Each row is inflated once, its views are cached in an ItemView tag, and
 * every bind rewrites the amount, payment state, start and end times and order number.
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
import com.lanmevia.chargestation.bean.JsonParkList;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ParkBillAdapter extends BaseAdapter{
	private List<JsonParkList.parkList.parkRecord> mList;
	private LayoutInflater mInflater;
	private Context context;

	public ParkBillAdapter(Context context,List<JsonParkList.parkList.parkRecord> list, PullToRefreshListView mListView) {
		this.context = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mList.size();
	}
	public Object getItem(int position) {
		return mList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when the list recycles a row, reading the cached ItemView instead of
	 * calling findViewById again. Every field is set on each call so no text from a previously
	 * shown record survives.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item;
		JsonParkList.parkList.parkRecord parkRecord = mList.get(position);
		if(convertView==null){
			item = new ItemView();
			convertView = mInflater.inflate(R.layout.item_park_bill,parent,false);
			item.amount = (TextView)convertView.findViewById(R.id.textview_money);
			item.payStatus = (TextView)convertView.findViewById(R.id.textview_point);
			item.startTime = (TextView)convertView.findViewById(R.id.textview_booksn);
			item.endTime = (TextView)convertView.findViewById(R.id.textview_chargetime);
			item.orderNo = (TextView)convertView.findViewById(R.id.textview_time);
			convertView.setTag(item);
		}else {
			item = (ItemView)convertView.getTag();
		}

		item.amount.setText(parkRecord.actualAmount+"");
		// A payStatus of 0 shows as unpaid; any other value, including unexpected ones, shows as
		// paid.
		if(parkRecord.payStatus==0){
			item.payStatus.setText("未支付");
		}else{
			item.payStatus.setText("已支付");
		}

		// Both times use the pattern yyyy-MM-dd HH:mm:ss. A missing time shows the literal text
		// "null" rather than leaving the recycled row's old value in place.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String uploadStartTime;
		String uploadEndTime;
		if(parkRecord.uploadStartTime!=null){
			uploadStartTime = sdf.format(parkRecord.uploadStartTime);
			item.startTime.setText(uploadStartTime);
		}else{
			item.startTime.setText("null");
		}
		if(parkRecord.uploadEndTime!=null){
			uploadEndTime = sdf.format(parkRecord.uploadEndTime);
			item.endTime.setText(uploadEndTime);
		}else{
			item.endTime.setText("null");
		}

		item.orderNo.setText(parkRecord.orderNo);
		return convertView;
	}

	private class ItemView {
		private TextView amount;
		private TextView payStatus;
		private TextView startTime;
		private TextView endTime;
		private TextView orderNo;
	}
}
