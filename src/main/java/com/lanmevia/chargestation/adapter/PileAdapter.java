/*
 * Lists charging piles as colored cards and wires the given ListView's item clicks in one of two
 * modes chosen at construction. In selection mode a click moves the radio check from the
 * previously checked row to the clicked one and reports that pile to the single registered
 * OnItemCheckedListener, and row 0 carries the recommended tag. Otherwise a click opens
 * ActivityGunDetail for the pile, and rows flag piles that accept bookings. getView reuses
 * recycled rows through a Holder, and bindView rewrites every state-dependent view on each call
 * because recycled rows keep their earlier state.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.charge.ActivityGunDetail;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.bean.JsonPointPile;

import java.util.List;
import java.util.Locale;

public class PileAdapter extends BaseAdapter {
	/**
	 * Row whose radio button bindView shows as checked. It starts at 0, so the first row appears
	 * checked before any click, and selectItem updates it.
	 */
	private int mSelectedItemIndex = 0;// 选中的Item
	/**
	 * Fixed at construction; it also decides the click behavior and which tag icon rows show.
	 */
	private boolean mShowRadioButton = false;// 是否显示勾选图标
	private Context mContext;
	private LayoutInflater mInflater;
	private List<JsonPileInfor> mData;
	/**
	 * Radio button that selectItem unchecks on the next click. bindView seeds it with the first
	 * row bound after construction, so the initial check can be cleared by the first click.
	 */
	private RadioButton mPreRadioButton;
	/**
	 * Used only to install the item click listener, which replaces any listener the list already
	 * had.
	 */
	private ListView mListView;

	/**
	 * Row that gets the recommended icon in selection mode; -1 means no row until calculateBestOne
	 * sets it.
	 */
	private int mBestPosition = -1;
	

	public PileAdapter(Context context, List<JsonPileInfor> data, ListView listview, boolean showRadioButton) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		this.mData = data;
		mListView = listview;
		mPreRadioButton = null;
		mShowRadioButton = showRadioButton;

		chooseStyle(showRadioButton);
	}

	/**
	 * Defaults to detail mode: no radio buttons, and clicks open the pile detail screen.
	 */
	public PileAdapter(Context context, List<JsonPileInfor> data, ListView listview) {
		this(context, data, listview, false);
	}

	private void chooseStyle(boolean showRadioButton) {
		if (showRadioButton) {
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PileAdapter.this.selectItem(position, view);
				}
			});
			calculateBestOne();
		} else {
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked pile is passed as the parcelable "gunInfor", with its pileNum
					// under "pointId". The click position indexes mData directly.
					JsonPileInfor pointPile = mData.get(position);
					Intent intentGunDetail = new Intent(mContext, ActivityGunDetail.class);
					Bundle bundleToGunDetail = new Bundle();
					bundleToGunDetail.putParcelable("gunInfor", pointPile);
					bundleToGunDetail.putInt("pointId", pointPile.pileNum);
					intentGunDetail.putExtras(bundleToGunDetail);
					mContext.startActivity(intentGunDetail);
				}
			});
		}
	}

	/**
	 * Unchecks the previous button before checking the clicked row's, so only one radio stays
	 * checked. The radio is looked up again in the clicked row's view rather than read from its
	 * Holder.
	 */
	private void selectItem(int position, View view) {
		mSelectedItemIndex = position;
		if (mPreRadioButton != null) {
			mPreRadioButton.setChecked(false);
		}

		RadioButton rb = (RadioButton) view.findViewById(R.id.radiobutton);
		rb.setChecked(true);
		mPreRadioButton = rb;

		JsonPileInfor pileInfor = mData.get(position);
		onItemChecked(pileInfor);
	}

	/**
	 * Always picks the first row, so the recommended tag marks position 0.
	 */
	private void calculateBestOne() {
		mBestPosition = 0;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates item_pile only when no recycled row is offered and caches its views in a Holder
	 * tag. Binding goes through bindView on both paths.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pile, parent, false);
			holder = new Holder();
			holder.mLayoutPileBlock = (LinearLayout) convertView.findViewById(R.id.layout_pile_block);
			holder.mRelativeFree = (RelativeLayout) convertView.findViewById(R.id.relative_free);
			holder.mTextPileIndex = (TextView) convertView.findViewById(R.id.textview_index);
			holder.mLayoutPileStatus = (LinearLayout) convertView.findViewById(R.id.layout_pile_status);
			holder.mImagePileStatus = (ImageView) convertView.findViewById(R.id.imageview_pile_status);
			holder.mTextPileStatus = (TextView) convertView.findViewById(R.id.textview_pile_status);
			holder.mTextPileSn = (TextView) convertView.findViewById(R.id.textview_pile_sn);
			holder.mTextPileType = (TextView) convertView.findViewById(R.id.textview_pile_type);
			holder.mTextPileFee = (TextView) convertView.findViewById(R.id.textview_pile_method);
			holder.mTextPileFree = (TextView) convertView.findViewById(R.id.textview_pile_free);
			holder.mRadioPileSelect = (RadioButton) convertView.findViewById(R.id.radiobutton);
			holder.mImagePileTag = (ImageView) convertView.findViewById(R.id.imageview_pile_tag);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	private void bindView(Holder holder, int position) {
		JsonPileInfor pileInfor = mData.get(position);

		// Positions below 100 get a '#' and two-digit padding: position 4 shows "#05" and position
		// 99 shows "#100". From position 100 on, the number appears bare, e.g. "101".
		if (position < 100) {
			holder.mTextPileIndex.setText(String.format(Locale.CHINA, "#%02d", position + 1));
		} else {
			String str = (position + 1) + "";
			holder.mTextPileIndex.setText(str);
		}
		// A negative pileType marks the pile as disabled and paints it gray without looking at
		// pileStatue. Zero or above shows the reported status.
		if (pileInfor.pileType >= 0) {
			setPileStatus(holder, pileInfor.pileStatue);
		} else {
			holder.mTextPileStatus.setText("禁用");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_gray);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_not_be_use);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_gray);
		}

		holder.mTextPileFree.setText("电费和服务费 = " + pileInfor.currentPrice + "元/度");
		holder.mTextPileFee.setText("电压 : " + pileInfor.minVoltage + "V~" + pileInfor.maxVoltage + "V");

		String pType;
		// Type 0 is AC and 1 is DC; every other value, negative ones included, reads as combined
		// AC/DC.
		if (pileInfor.pileType == 0) {
			pType = "交流桩";
		} else if (pileInfor.pileType == 1) {
			pType = "直流桩";
		} else {
			pType = "交直流一体桩";
		}

		holder.mTextPileSn.setText("电桩序列号 :  " + pileInfor.pileSn);
		holder.mTextPileType.setText("电桩类型 :  " + pType + "|" + pileInfor.current + "A |" + pileInfor.power + "KW");

		// The checked state is set on every bind because a recycled row keeps the check it had for
		// an earlier position.
		if (!mShowRadioButton) { // 不显示Radio按钮
			holder.mRadioPileSelect.setVisibility(View.GONE);
		} else {
			if (position == mSelectedItemIndex) {
				holder.mRadioPileSelect.setChecked(true);
			} else {
				holder.mRadioPileSelect.setChecked(false);
			}
		}

		if (mPreRadioButton == null) {
			mPreRadioButton = holder.mRadioPileSelect;
		}

		// The tag image is shown or hidden on every branch, so a recycled row never keeps a stale
		// icon. Selection mode marks mBestPosition as recommended; detail mode marks piles whose
		// appointmentFlag is 1 as bookable.
		if (mShowRadioButton) {// 显示推荐图标
			if (position == mBestPosition) {
				holder.mImagePileTag.setVisibility(View.VISIBLE);
				holder.mImagePileTag.setImageResource(R.drawable.ico_map_pile_recommend);
			} else {
				holder.mImagePileTag.setVisibility(View.GONE);
			}
		} else {
			if (pileInfor.appointmentFlag == 1) {
				holder.mImagePileTag.setVisibility(View.VISIBLE);
				holder.mImagePileTag.setImageResource(R.drawable.ico_map_pile_can_booking);
			} else {
				holder.mImagePileTag.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing when no listener is registered; the radio buttons are still updated by
	 * selectItem.
	 */
	private void onItemChecked(JsonPileInfor pileInfor) {
		if (mOnItemCheckedListener != null) {
			mOnItemCheckedListener.onItemChecked(pileInfor);
		}
	}

	private OnItemCheckedListener mOnItemCheckedListener;

	public interface OnItemCheckedListener {
		void onItemChecked(JsonPileInfor pileInfor);
	}

	/**
	 * Holds a single listener, so a second call replaces the first.
	 */
	public void addOnItemCheckedListener(OnItemCheckedListener listener) {
		mOnItemCheckedListener = listener;
	}

	/**
	 * Maps a status code to a label, badge and card colors. 3 (idle) is green and 4 (charging) is
	 * red. 1 fault, 2 alarm, 8 out of service, 10 offline and any unlisted code all use the gray
	 * unusable style, and unlisted codes are labelled offline.
	 */
	private static void setPileStatus(Holder holder, int status) {
		if (status == 1) { // 故障
			holder.mTextPileStatus.setText("故障");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_gray);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_not_be_use);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_gray);
		} else if (status == 2) { // 告警
			holder.mTextPileStatus.setText("告警");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_gray);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_not_be_use);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_gray);
		} else if (status == 3) { // 空闲
			holder.mTextPileStatus.setText("空闲");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_green);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_free);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_green);
		} else if (status == 4) { // 充电
			holder.mTextPileStatus.setText("充电中");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_red);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_charging);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_red);
		} else if (status == 8) {
			holder.mTextPileStatus.setText("停止服务");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_gray);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_not_be_use);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_gray);
		} else if (status == 10) {
			holder.mTextPileStatus.setText("离线");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_gray);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_not_be_use);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_gray);
		} else {
			holder.mTextPileStatus.setText("离线");
			holder.mLayoutPileStatus.setBackgroundResource(R.drawable.border_sub_gray);
			holder.mImagePileStatus.setImageResource(R.drawable.ico_map_pile_status_not_be_use);
			holder.mLayoutPileBlock.setBackgroundResource(R.drawable.border_gray);
		}
	}

	/**
	 * Builds an HTML price string for a JsonPointPile. Price type 1 shows the common tariff in red
	 * font markup, or a tariff-unknown text when tariff is null; type 2 shows time-of-use pricing;
	 * any other type gives "N/A".
	 */
	private static String getPilePrice(JsonPointPile pile) {
		if (pile.priceTypeEnum == 1) {
			return (pile.tariff == null) ? "通用电价，资费未知" : "通用电价，<font color='red'>" + pile.tariff.getCommonPriceString() + "</font>元/度";
		} else if (pile.priceTypeEnum == 2) {
			return "分时电价";
		}
		return "N/A";
	}

	/**
	 * Per-row cache of the item_pile views, stored as the row's tag by getView.
	 */
	private class Holder {
		private LinearLayout mLayoutPileBlock;
		private RelativeLayout mRelativeFree;
		private TextView mTextPileIndex;
		private LinearLayout mLayoutPileStatus;
		private ImageView mImagePileStatus;
		private TextView mTextPileStatus;
		private TextView mTextPileSn;
		private TextView mTextPileType;

		private TextView mTextPileFee;
		private TextView mTextPileFree;
		private RadioButton mRadioPileSelect;
		private ImageView mImagePileTag;
	}
}
