/*
 * Lets the user pick a charge amount from four preset tiles or a typed custom value, and returns
 * it to the hosting activity as a result. onCreateView inflates the layout, setupView binds the
 * views and registers this fragment as the click listener, and setupData styles the preset labels.
 * Tile clicks go through setMoneySelect, which highlights one tile and locks or unlocks the input
 * field, and then set mSelectMoney. The start button runs checkInput and, only if it passes,
 * writes the value into the activity's intent, sets RESULT_OK and finishes the activity.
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

public class FragmentChargeByCost extends Fragment implements View.OnClickListener {
	private TextView mHundred, mEighty, mFifty, mTwenty, mBalance, mOther;// 余额
	private EditText mInputMoney;// 自定义金额
	/**
	 * Value sent as mSelect on start. Preset clicks overwrite it, and checkInput replaces it with
	 * the typed number only while the custom option is active.
	 */
	private int mSelectMoney = 100;// 默认选中100
	/**
	 * Index order matters: 0-3 are the presets and index 4 (length - 1) is the custom option that
	 * setMoneySelect treats specially.
	 */
	private TextView[] mTextMoneyArrays = new TextView[5];// 可选金额
	/**
	 * Set only by setMoneySelect; while true, checkInput validates the text field instead of
	 * sending the preset value.
	 */
	public boolean isChoose = false;// 自定义金额是否点击
	public View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_charge_cost, container,
				false);
		// setupView must run before setupData, because setupData writes into the TextViews that
		// setupView looks up from mView.
		setupView();
		setupData();
		return mView;
	}

	/**
	 * 初始化view组件
	 */
	private void setupView() {
		// The other charge fragments use the same id names; here the hundred, eighty, fivty and
		// twenty tiles map to 100, 80, 50 and 20 in onClick.
		mHundred = (TextView) mView.findViewById(R.id.hundred);
		mEighty = (TextView) mView.findViewById(R.id.eighty);
		mFifty = (TextView) mView.findViewById(R.id.fivty);
		mTwenty = (TextView) mView.findViewById(R.id.twenty);
		mBalance = (TextView) mView.findViewById(R.id.balance);
		mOther = (TextView) mView.findViewById(R.id.other);

		mInputMoney = (EditText) mView.findViewById(R.id.money);

		// The start button and every tile route to onClick, which dispatches on the view id.
		mView.findViewById(R.id.start).setOnClickListener(this);


		mTextMoneyArrays[0] = mHundred;
		mTextMoneyArrays[1] = mEighty;
		mTextMoneyArrays[2] = mFifty;
		mTextMoneyArrays[3] = mTwenty;
		mTextMoneyArrays[4] = mOther;

		for (int i = 0; i < mTextMoneyArrays.length; i++) {
			mTextMoneyArrays[i].setOnClickListener(this);
		}
	}

	/**
	 * Needs getActivity() to resolve the colors, which holds during onCreateView.
	 */
	private void setupData() {
		// For this four-character label, indices 0-3 cover the digits (14dp, tj_text_content_0)
		// and 3-4 the unit character (12dp, tj_text_content_9).
		SpannableString spanHundred = new SpannableString("100元");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanHundred.setSpan(new AbsoluteSizeSpan(14, true), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanHundred.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tj_text_content_0)), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanHundred.setSpan(new AbsoluteSizeSpan(12, true), 3, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanHundred.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tj_text_content_9)), 3, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mHundred.setText(spanHundred);


		// Two-digit labels move the split to index 2: the digits at 0-2 get 14dp and the unit at
		// 2-3 gets 10dp.
		SpannableString spanEighty = new SpannableString("80元");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanEighty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanEighty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tj_text_content_3)), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanEighty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanEighty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mEighty.setText(spanEighty);

		SpannableString spanFifty = new SpannableString("50元");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanFifty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanFifty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_3)), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanFifty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanFifty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mFifty.setText(spanFifty);

		SpannableString spantTwenty = new SpannableString("20元");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spantTwenty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spantTwenty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tj_text_content_3)), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spantTwenty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spantTwenty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tj_text_content_9)), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTwenty.setText(spantTwenty);
	}

	/**
	 * 金额选择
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
				mInputMoney
						.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
				// setFocusableInTouchMode(true) also makes the view focusable again, undoing the
				// setFocusable(false) applied when a preset was chosen.
				mInputMoney.setFocusableInTouchMode(true);
				isChoose = true;
			} else {
				mInputMoney.setFocusable(false);
				// Clearing the text means a later switch back to the custom option starts from an
				// empty field, which checkInput rejects until the user types a value.
				mInputMoney.setText("");
				mInputMoney
						.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
				isChoose = false;
			}
		}
	}

	/**
	 * 自定义金额输入校验
	 */
	private boolean checkInput() {
		boolean result = true;
		if (isChoose) {
			String moneyStr = mInputMoney.getText().toString().trim();
			if (moneyStr.equals("") || moneyStr.equals("")) {
				Snackbar.make(mInputMoney, "请输入正确的数值！",
						Snackbar.LENGTH_SHORT).show();
				result = false;
			} else {
				int money;
				try {
					money = Integer.parseInt(moneyStr);
				} catch (NumberFormatException e) {
					money = -1;
				}
				if (money > 9999 || money < 0) {
					Snackbar.make(mInputMoney, "请输入0-9999的整数金额（元）！",
							Snackbar.LENGTH_SHORT).show();
					result = false;
				} else {
					mSelectMoney = money;
				}
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start:
				// On success the extras go into the activity's own launching intent, which is then
				// set as the result. mMethod is 3 here; the electricity and time fragments put 1
				// and 2.
				if (checkInput()) {
					System.out.println("mSelectMoney-->" + mSelectMoney);
					Intent intent = getActivity().getIntent();
					intent.putExtra("mMethod", 3);
					intent.putExtra("mSelect", mSelectMoney);
					intent.putExtra("key_charge_action", 0);
					getActivity().setResult(Activity.RESULT_OK, intent);
					// finish() is what delivers the RESULT_OK and intent set just above.
					getActivity().finish();
				}
				break;
			case R.id.hundred:
				setMoneySelect(0);
				mSelectMoney = 100;
				break;
			case R.id.eighty:
				setMoneySelect(1);
				mSelectMoney = 80;
				break;
			case R.id.fivty:
				setMoneySelect(2);
				mSelectMoney = 50;
				break;
			case R.id.twenty:
				setMoneySelect(3);
				mSelectMoney = 20;
				break;
			case R.id.other:
				// The custom option leaves mSelectMoney at the last preset until checkInput stores
				// a valid typed value on start.
				setMoneySelect(4);
				break;
			default:
				break;
		}

	}
}
