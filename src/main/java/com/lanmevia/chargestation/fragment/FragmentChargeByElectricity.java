/*
 * Lets the user choose an electricity quantity from four preset tiles or a typed custom value, and
 * hands it back to the hosting activity as a result. onCreateView inflates the layout, setupView
 * binds the views and click listener, and setupData styles the labels. Tile clicks call
 * setMoneySelect to update the highlight and the input field, then set mSelectElect. Start runs
 * checkInput and, only on success, returns the value with mMethod 1 before finishing the activity.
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

public class FragmentChargeByElectricity extends Fragment implements View.OnClickListener {
	private TextView mEighty, mForty, mTwenty, mTen, mBalance, mOther;//余额
	private EditText mInputElect;// 自定义金额
	/**
	 * Value sent as mSelect on start. It is reset to 80 by setMoneySelect for any preset, then
	 * overwritten by onClick or by a valid custom entry.
	 */
	private int mSelectElect = 80;// 默认选中80
	/**
	 * Index 0-3 hold the presets in the order 80, 40, 20, 10, and index 4 is the custom option.
	 */
	private TextView[] mTextMoneyArrays = new TextView[5];// 可选金额
	/**
	 * True only after the custom tile is clicked; it makes checkInput read the text field.
	 */
	public boolean isChoose = false;// 自定义金额是否点击
	public View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_charge_electricity,
				container, false);
		// Order matters: setupData fills the TextViews that setupView finds.
		setupView();
		setupData();
		return mView;
	}

	/**
	 * 初始化view组件
	 */
	private void setupView() {
		// The id names match the other charge fragments' layouts and do not describe the values
		// here; onClick maps them to 80, 40, 20 and 10.
		mEighty = (TextView) mView.findViewById(R.id.hundred);
		mForty = (TextView) mView.findViewById(R.id.eighty);
		mTwenty = (TextView) mView.findViewById(R.id.fivty);
		mTen = (TextView) mView.findViewById(R.id.twenty);
		mBalance = (TextView) mView.findViewById(R.id.balance);
		mOther = (TextView) mView.findViewById(R.id.other);

		mInputElect = (EditText)mView.findViewById(R.id.money);

		mView.findViewById(R.id.start).setOnClickListener(this);


		mTextMoneyArrays[0] = mEighty;
		mTextMoneyArrays[1] = mForty;
		mTextMoneyArrays[2] = mTwenty;
		mTextMoneyArrays[3] = mTen;
		mTextMoneyArrays[4] = mOther;

		for (int i = 0; i < mTextMoneyArrays.length; i++) {
			mTextMoneyArrays[i].setOnClickListener(this);
		}
	}

	private void setupData() {
		// In "80度" indices 0-2 are the digits (14dp, tj_text_content_0) and 2-3 the unit character
		// (12dp, tj_text_content_9).
		SpannableString spanEighty = new SpannableString("80度");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanEighty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanEighty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_0)), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanEighty.setSpan(new AbsoluteSizeSpan(12, true), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanEighty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mEighty.setText(spanEighty);


		// The remaining presets use the same split at index 2, but with a 10dp unit and
		// tj_text_content_3 digits.
		SpannableString spanForty = new SpannableString("40度");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spanForty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanForty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_3)), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanForty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanForty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mForty.setText(spanForty);

		SpannableString spantTwenty = new SpannableString("20度");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spantTwenty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spantTwenty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_3)), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spantTwenty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spantTwenty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTwenty.setText(spantTwenty);

		SpannableString spantTen = new SpannableString("10度");
		// 设置字体大小 true表示前面的字体大小单位为dip
		spantTen.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spantTen.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_3)), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spantTen.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spantTen.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),R.color.tj_text_content_9)), 2, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTen.setText(spantTen);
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
				mInputElect
						.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
				// Touch-mode focusability also restores plain focusability, which the preset
				// branch turns off.
				mInputElect.setFocusableInTouchMode(true);
				isChoose = true;
			} else {
				mInputElect.setFocusable(false);
				mInputElect.setText("");
				mInputElect
						.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
				// This reset is why onClick must assign the preset value after calling
				// setMoneySelect; in the reverse order every preset would send 80.
				mSelectElect = 80;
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
			String electStr = mInputElect.getText().toString().trim();
			if (electStr.equals("") || electStr.equals("")) {
				Snackbar.make(mInputElect, "请输入正确的数值！",
						Snackbar.LENGTH_SHORT).show();
				result = false;
			} else {
				int elect;
				try {
					elect = Integer.parseInt(electStr);
				} catch (NumberFormatException e) {
					elect = -1;
				}
				if (elect > 9999 || elect < 0) {
					Snackbar.make(mInputElect, "请输入0-9999的整数电量（度）！",
							Snackbar.LENGTH_SHORT).show();
					result = false;
				} else {
					mSelectElect = elect;
				}
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start:
				// The extras are put on the activity's launching intent, which is returned with
				// RESULT_OK. mMethod 1 separates this result from the cost (3) and time (2)
				// fragments.
				if (checkInput()) {
					System.out.println("mSelectElect-->" + mSelectElect);
					Intent intent = getActivity().getIntent();
					intent.putExtra("mMethod", 1);
					intent.putExtra("mSelect", mSelectElect);
					intent.putExtra("key_charge_action", 0);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				break;
			case R.id.hundred:
				setMoneySelect(0);
				mSelectElect = 80;
				break;
			case R.id.eighty:
				setMoneySelect(1);
				mSelectElect = 40;
				break;
			case R.id.fivty:
				setMoneySelect(2);
				mSelectElect = 20;
				break;
			case R.id.twenty:
				setMoneySelect(3);
				mSelectElect = 10;
				break;
			case R.id.other:

				// mSelectElect keeps its current value here; only a valid entry checked on start
				// replaces it.
				setMoneySelect(4);
				break;
			default:
				break;
		}

	}
}
