/*
 * Lets the user choose a charging duration from four preset tiles or a typed custom value, and
 * returns it to the hosting activity. onCreateView inflates the layout, setupView binds the tiles,
 * field and start button to this click listener, and setupData styles the labels. Tile clicks go
 * through setMoneySelect and then set mSelectTime in minutes. Start runs checkInput and, when it
 * passes, returns the value with mMethod 2 before finishing the activity.
 */
package com.lanmevia.chargestation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmevia.chargestation.R;

public class FragmentChargeByTime extends Fragment implements View.OnClickListener {
	private TextView mThree, mTwo, mOne, mThirty, mBalance, mOther;//余额
	private EditText mInputTime;// 自定义金额
	/**
	 * Duration in minutes sent as mSelect. Presets overwrite it, and checkInput replaces it with
	 * the typed value only in custom mode.
	 */
	private int mSelectTime = 180;// 默认选中180分钟
	/**
	 * Order 0-3 holds the 3h, 2h, 1h and 30min tiles; index 4 is the custom option.
	 */
	private TextView[] mTextMoneyArrays = new TextView[5];// 可选金额
	/**
	 * Set by setMoneySelect; while true, start validates the typed duration.
	 */
	public boolean isChoose = false;// 自定义金额是否点击
	public View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_charge_time, container,
				false);
		// setupView must run first, because setupData writes text into the TextViews it binds.
		setupView();
		setupData();
		return mView;
	}

	/**
	 * 初始化View组件
	 */
	private void setupView() {
		// Shared id names from the charge layouts; onClick maps these tiles to 180, 120, 60 and 30
		// minutes.
		mThree = (TextView) mView.findViewById(R.id.hundred);
		mTwo = (TextView) mView.findViewById(R.id.eighty);
		mOne = (TextView) mView.findViewById(R.id.fivty);
		mThirty = (TextView) mView.findViewById(R.id.twenty);
		mBalance = (TextView) mView.findViewById(R.id.balance);
		mOther = (TextView) mView.findViewById(R.id.other);

		mInputTime = (EditText) mView.findViewById(R.id.money);

		mView.findViewById(R.id.start).setOnClickListener(this);


		mTextMoneyArrays[0] = mThree;
		mTextMoneyArrays[1] = mTwo;
		mTextMoneyArrays[2] = mOne;
		mTextMoneyArrays[3] = mThirty;
		mTextMoneyArrays[4] = mOther;

		for (int i = 0; i < mTextMoneyArrays.length; i++) {
			mTextMoneyArrays[i].setOnClickListener(this);
		}
	}

	private void setupData() {
		// In "3小时" index 0-1 is the single digit (14dp) and 1-3 the two unit characters (12dp).
		SpannableString spanThree = new SpannableString("3小时");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanThree.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanThree.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_0)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanThree.setSpan(new AbsoluteSizeSpan(12, true), 1, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanThree.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 1, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mThree.setText(spanThree);


		SpannableString spanTwo = new SpannableString("2小时");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanTwo.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_3)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanTwo.setSpan(new AbsoluteSizeSpan(10, true), 1, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 1, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTwo.setText(spanTwo);

		SpannableString spanOne = new SpannableString("1小时");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanOne.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanOne.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_3)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanOne.setSpan(new AbsoluteSizeSpan(10, true), 1, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanOne.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 1, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mOne.setText(spanOne);

		// Two digits shift the split: 0-2 for the number and 2-4 for the unit characters.
		SpannableString spanThirty = new SpannableString("30分钟");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanThirty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanThirty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_3)), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanThirty.setSpan(new AbsoluteSizeSpan(10, true), 2, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanThirty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 2, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mThirty.setText(spanThirty);
	}

	/**
	 * 选择金额
	 */
	private void setMoneySelect(int index) {
		for (int i = 0; i < mTextMoneyArrays.length; i++) {
			if (i == index) {
				mTextMoneyArrays[i]
						.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
			} else {
				mTextMoneyArrays[i]
						.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
			}
			if (index == mTextMoneyArrays.length - 1) {
				mInputTime
						.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
				// This also makes the field focusable again after an earlier setFocusable(false).
				mInputTime.setFocusableInTouchMode(true);
				isChoose = true;
			} else {
				mInputTime.setFocusable(false);
				mInputTime.setText("");
				mInputTime
						.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
				isChoose = false;
			}
		}
	}

	/**
	 * 自定义金额判断
	 */
	private boolean checkInput() {
		boolean result = true;
		if (isChoose) {
			String timeStr = mInputTime.getText().toString().trim();
			if (timeStr.equals("") || timeStr.equals("")) {
				Snackbar.make(mInputTime, "请输入正确的数值！",
						Snackbar.LENGTH_SHORT).show();
				result = false;
			} else {
				int time;
				try {
					time = Integer.parseInt(timeStr);
				} catch (NumberFormatException e) {
					time = -1;
				}
				if (time > 9999 || time < 0) {
					Snackbar.make(mInputTime, "请输入0-9999的整数时间（分钟）！",
							Snackbar.LENGTH_SHORT).show();
					result = false;
				} else {
					mSelectTime = time;
				}
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start:
				// Writes the extras into the activity's launching intent and returns it with
				// RESULT_OK; finish() then delivers that result.
				if (checkInput()) {
					System.out.println("mSelectTime-->" + mSelectTime);
					Intent intent = getActivity().getIntent();
					intent.putExtra("mMethod", 2);
					intent.putExtra("mSelect", mSelectTime);
					intent.putExtra("key_charge_action", 0);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				break;
			case R.id.hundred:
				setMoneySelect(0);
				// The value is assigned after setMoneySelect, so the tile's value wins over
				// anything the selection step does.
				mSelectTime = 180;
				break;
			case R.id.eighty:
				setMoneySelect(1);
				mSelectTime = 120;
				break;
			case R.id.fivty:
				setMoneySelect(2);
				mSelectTime = 60;
				break;
			case R.id.twenty:
				setMoneySelect(3);
				mSelectTime = 30;
				break;
			case R.id.other:

				// Leaves mSelectTime at the last preset until a valid typed duration replaces it
				// on start.
				setMoneySelect(4);
				break;
			default:
				break;
		}

	}
}
