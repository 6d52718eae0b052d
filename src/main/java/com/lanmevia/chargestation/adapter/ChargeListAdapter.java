/*
 * Shows live charging status, one row per chargeRefresh. getView reuses rows through a ViewHold
 * tag and fills them with the current date, pile number, performance and gun number. Elapsed time
 * comes out as hh:mm:ss from timeStirng, shown with the remaining minutes. Elapsed time, energy
 * and fees are built as HTML with black labels and orange values and rendered by Html.fromHtml.
 * The row image is shown only when orderStatus is 0 or 1.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonCompanyChargeList;

import java.util.List;
import java.util.Locale;

//充电状态
public class ChargeListAdapter extends BaseAdapter
{
	private List<JsonCompanyChargeList.chargeRefresh> mList;
	private LayoutInflater mInflater;

	public ChargeListAdapter(Context context, List<JsonCompanyChargeList.chargeRefresh> list)
	{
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
		View view;
		ViewHold hold;
		if (convertView == null)
		{
			view = mInflater.inflate(R.layout.item_charge_pile_info, parent, false);
			hold = new ViewHold();
			hold.initView(view);
			view.setTag(hold);
		} else
		{
			view = convertView;
			hold = (ViewHold) view.getTag();
		}

		JsonCompanyChargeList.chargeRefresh pileInfo = mList.get(position);

		// For example hour 1, min 5, sec 30 and lastTime 42 render as "已充 01:05:30, 剩余42min"; %s
		// prints a null field as "null".
		String timeInfor = String.format(Locale.CHINA, "<font color='#000000'>已充 </font>" +
				"<font color='#f1a225'>%s</font><font color='#000000'>, 剩余</font>"
				+ "<font color='#f1a225'>%s</font><font color='#000000'>min</font>",
				timeStirng(pileInfo.hour, pileInfo.min, pileInfo.sec), pileInfo.lastTime);

		// Energy charge and service fee fill the two %s slots in that order, with 元 after each.
		String feeInfor = String.format(Locale.CHINA, "<font color='#000000'>电费 </font>"
						+ "<font color='#f1a225'>%s</font><font color='#000000'>元, " + "服务费</font>"
						+ "<font color='#f1a225'>%s</font><font color='#000000'>元</font>",
				pileInfo.yiChongDianFei, pileInfo.yiChongDianFuWuFei);

		String dianInfor = String.format(Locale.CHINA, "<font color='#f1a225'>%s</font><font color='#000000'>kWh</font>",
				pileInfo.yiChongDianLiang);

		hold.mTextCharegTime.setText(pileInfo.currentDate);
		hold.mTexPileNum.setText(pileInfo.getPileNum());
		hold.mTexPerformance.setText(pileInfo.getPerformance());
		hold.mTexGunNo.setText("充电枪编号：" + pileInfo.gunNo);
		hold.mTexChargedTime.setText(Html.fromHtml(timeInfor));
		hold.mTexEnergy.setText(Html.fromHtml(dianInfor));
		hold.mTexFees.setText(Html.fromHtml(feeInfor));

		// Both branches set visibility, so a recycled row never keeps the image state of the item
		// it showed before.
		if (pileInfo.orderStatus != 0 && pileInfo.orderStatus != 1)
		{
			hold.mImageView.setVisibility(View.GONE);
		} else
		{
			hold.mImageView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private class ViewHold
	{
		private ImageView mImageView;            //点击按钮
		private TextView mTextCharegTime;        //充电时间
		private TextView mTexPileNum;            //电桩类型
		private TextView mTexPerformance;        //充电性能
		private TextView mTexChargedTime;                //已充时间
		private TextView mTexEnergy;                //电量
		private TextView mTexFees;                //电费
		private TextView mTexGunNo;            //充电枪编号

		public void initView(View view)
		{
			// Several ids do not match the data: the gun number goes into point_name, elapsed time
			// into sn, energy into pile_type and fees into pile_state.
			mTextCharegTime = (TextView) view.findViewById(R.id.charging_time);
			mTexPileNum = (TextView) view.findViewById(R.id.pile_number);
			mTexPerformance = (TextView) view.findViewById(R.id.performance);
			mTexGunNo = (TextView) view.findViewById(R.id.point_name);
			mTexChargedTime = (TextView) view.findViewById(R.id.sn);
			mTexEnergy = (TextView) view.findViewById(R.id.pile_type);
			mTexFees = (TextView) view.findViewById(R.id.pile_state);
			mImageView = (ImageView) view.findViewById(R.id.image);
		}
	}

	/**
	 * Each part below 10 gets one leading zero, so 3, 7, 9 becomes "03:07:09". Values of 10 or
	 * more are printed as they are, so 125 hours gives "125", and a negative such as -5 becomes
	 * "0-5".
	 */
	public static String timeStirng(int hour, int min, int sec)
	{
		String hourStr = String.valueOf(hour);
		String minStr = String.valueOf(min);
		String secStr = String.valueOf(sec);
		if (hour < 10)
		{
			hourStr = "0" + hourStr;
		}
		if (min < 10)
		{
			minStr = "0" + minStr;
		}
		if (sec < 10)
		{
			secStr = "0" + secStr;
		}
		return hourStr + ":" + minStr + ":" + secStr;
	}
}
