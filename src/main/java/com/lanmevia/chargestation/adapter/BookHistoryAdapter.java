/*
 * Shows booking history in a ListView. getView inflates item_book_history only when no row is
 * recycled, caches its views in a BookHistoryHold stored as the view tag, and fillDate writes one
 * JsonMyBookingItem into them: stop time, station name, gun number, end time and amount.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonMyBookingItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BookHistoryAdapter extends BaseAdapter
{
	private List<JsonMyBookingItem> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public BookHistoryAdapter(Context context, List<JsonMyBookingItem> list)
	{
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		mContext=context;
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = null;
		// A recycled row already carries its holder in its tag, so findViewById runs only once per
		// inflated row.
		BookHistoryHold hold = null;
		if (convertView == null)
		{
			view = mInflater.inflate(R.layout.item_book_history, parent, false);
			hold = new BookHistoryHold();
			hold.initView(view);
			view.setTag(hold);
		} else
		{
			view = convertView;
			hold = (BookHistoryHold) view.getTag();
		}

		hold.fillDate(mList.get(position));

		return view;
	}

	private class BookHistoryHold
	{
		private TextView mPileName;
		private TextView mStartTime;
		private TextView mPile;
		private TextView mEndTime;
		private TextView mCost;
		private ImageView mImgState;

		private void initView(View parent)
		{
			mPile = (TextView) parent.findViewById(R.id.textview_pile);
			mEndTime = (TextView) parent.findViewById(R.id.textview_endtime);
			mCost = (TextView) parent.findViewById(R.id.textview_cost);
			mStartTime = (TextView) parent.findViewById(R.id.textview_starttime);
			mPileName = (TextView) parent.findViewById(R.id.textview_east);
			mImgState = (ImageView) parent.findViewById(R.id.image_state);
		}

		private void fillDate(JsonMyBookingItem data)
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			// SimpleDateFormat.format accepts a Date or a millisecond Number; any other type
			// throws IllegalArgumentException.
			String confirmTime = format.format(data.stopTime);
			String text = confirmTime + " 预约完成";

			mStartTime.setText(text);
			// Every row gets the same drawable; no field of data chooses it.
			mImgState.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_me_booking_cancelled));
			mPileName.setText(data.pointName);
			// %02d pads to two digits: gunNo 3 gives "#03" and 12 gives "#12"; a non-integer value
			// would throw IllegalFormatConversionException.
			String pile = "预约电桩: " + String.format(Locale.CHINA, "#%02d", data.gunNo);
			mPile.setText(pile);
			String time = "预约时间: " + data.getSimpleEndTime();
			mEndTime.setText(time);
			mCost.setText("预约费用:  " + data.actualAmount + "元");
		}
	}
}
