/*
 * Edits one field of a user's profile, picked by the KEY_EDIT_INDEX intent extra, on a JsonUser
 * passed as the Parcelable extra "JsonUser". onCreate builds the views and then runs setupData,
 * which quits if no user came in, sets the title and hints from mTitles, and calls one per-field
 * setup that sets a length filter, sometimes a digits-only key listener, and sometimes the current
 * value. On submit, submit reads the same extra again and checks the input, writing it into
 * mUser.data for most fields. It then sends realName, signature, mobile and zip through
 * APIForOkhttp.setUserInfo, and mCallBack handles the reply.
 */
package com.lanmevia.chargestation.activity.user;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ActivityUserInforSet extends BaseActivity implements View.OnClickListener
{
	/**
	 * These values are what the caller puts in KEY_EDIT_INDEX and also index mTitles directly, so
	 * they must stay 0 to 5 in mTitles' order.
	 */
	public static final int INDEX_USER_NICK_NAME = 0;
	public static final int INDEX_USER_PHONE = 1;
	public static final int INDEX_USER_ADDRESS = 2;
	public static final int INDEX_USER_ZIP = 3;
	public static final int INDEX_USER_CARD = 4;
	public static final int INDEX_USER_SIGNATURE = 5;

	public static final String KEY_EDIT_INDEX = "key_edit_index";
	private EditText mEditInput;
	private TextInputLayout mTextInputLayout;

	private JsonUser mUser;

	private static final String TAG = ActivityUserInforSet.class.getSimpleName();

	/**
	 * Each entry is used as the toolbar title, the TextInputLayout hint and the EditText hint for
	 * the matching INDEX constant.
	 */
	public static final String[] mTitles = new String[]{
			"昵称", "移动电话", "地址", "邮编", "身份证", "个性签名"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_infor_set);
		setupView();
		setupData();
	}

	private void setupView()
	{
		setupToolBar2();
		mTextInputLayout = (TextInputLayout) findViewById(R.id.textInputLayout_input);
		mEditInput = (EditText) findViewById(R.id.edittext_input);
		findViewById(R.id.textview_submit).setOnClickListener(this);
	}

	private void setupData()
	{
		// With no user the activity shows a toast and finishes, and the return keeps the field
		// setups from reading mUser.data on a null mUser.
		mUser = getIntent().getParcelableExtra("JsonUser");
		if(mUser == null)
		{
			Toast.makeText(this, "参数错误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// A missing extra gives -1, which hits the default branch, so no title, hint, filter or
		// value is set.
		int index = getIntent().getIntExtra(KEY_EDIT_INDEX, -1);
		 switch (index)
		 {
			case INDEX_USER_NICK_NAME:
				setToolbar2Title(mTitles[index]);
				mTextInputLayout.setHint(mTitles[index]);
				mEditInput.setHint(mTitles[index]);
				setupUserNickName();
				break;

			case INDEX_USER_PHONE:
				setToolbar2Title(mTitles[index]);
				mTextInputLayout.setHint(mTitles[index]);
				mEditInput.setHint(mTitles[index]);
				setupUserPhone();
				break;

			case INDEX_USER_ADDRESS:
				setToolbar2Title(mTitles[index]);
				mTextInputLayout.setHint(mTitles[index]);
				mEditInput.setHint(mTitles[index]);
				setupUserAddress();
				break;

			case INDEX_USER_ZIP:
				setToolbar2Title(mTitles[index]);
				mTextInputLayout.setHint(mTitles[index]);
				mEditInput.setHint(mTitles[index]);
				setupUserZip();
				break;

			case INDEX_USER_CARD:
				setToolbar2Title(mTitles[index]);
				mTextInputLayout.setHint(mTitles[index]);
				mEditInput.setHint(mTitles[index]);
				setupUserCardNo();
				break;

			case INDEX_USER_SIGNATURE:
				setToolbar2Title(mTitles[index]);
				mTextInputLayout.setHint(mTitles[index]);
				mEditInput.setHint(mTitles[index]);
				setupUserSignature();
				break;

			default:
				break;
		}
	}

	private void setupUserNickName()
	{
		InputFilter[] fArray = new InputFilter[1];
		// The filter also applies to setText, so a stored name longer than 11 characters is shown
		// cut to its first 11.
		fArray[0] = new InputFilter.LengthFilter(11);
		mEditInput.setFilters(fArray);

		mEditInput.setText((mUser.data.realName == null) ? "" : mUser.data.realName);
	}

	private void setupUserPhone()
	{
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(11);
		mEditInput.setFilters(fArray);
		// The key listener accepts only ASCII digits; together with the 11-character filter it
		// limits the field to 11 digits.
		mEditInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		mEditInput.setText((mUser.data.mobile == null) ? "" : mUser.data.mobile);
	}

	private void setupUserAddress()
	{
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(30);
		mEditInput.setFilters(fArray);
	}

	private void setupUserZip()
	{
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(6);
		mEditInput.setFilters(fArray);
		mEditInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		mEditInput.setText((mUser.data.zip == null) ? "" : mUser.data.zip);
	}

	private void setupUserCardNo()
	{
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(18);
		mEditInput.setFilters(fArray);
		// X and x are accepted beside digits so the 18-character form ending in X that
		// personIdValidation allows can be typed.
		mEditInput.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
	}

	private void setupUserSignature()
	{
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(30);
		mEditInput.setFilters(fArray);
		mEditInput.setText((mUser.data.signature == null) ? "" : mUser.data.signature);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textview_submit:
				submit();
				break;

			default:
				break;
		}
	}

	private void submit()
	{
		// The index is read from the intent again rather than stored, so it matches the branch
		// that setupData chose.
		int index = getIntent().getIntExtra(KEY_EDIT_INDEX, -1);

		switch (index)
		{
			case 0:	//昵称
				String nickName = mEditInput.getText().toString();
				// Anything shorter than 2 characters is rejected, for example "a"; the empty check
				// is covered by the length check.
				if(nickName.equals("") || nickName.length() < 2) {
					Snackbar.make(mEditInput, "昵称长度必须为2个字符以上", Snackbar.LENGTH_SHORT).show();
					return;
				}
				if(containsEmoji(nickName)){
					Snackbar.make(mEditInput, "昵称不可含有表情符号", Snackbar.LENGTH_SHORT).show();
					return;
				}
				mUser.data.realName = nickName;
				break;

			case 1:	//移动电话
				String phoneNum = mEditInput.getText().toString();
				// An empty value is accepted and clears mobile; otherwise exactly 11 characters
				// are needed, so "1380013" (7) is refused.
				if((phoneNum.equals("") || phoneNum.length() != 11) && phoneNum.length() != 0) {
					Snackbar.make(mEditInput, "手机号码必须为11位数字", Snackbar.LENGTH_SHORT).show();
					return;
				}
				mUser.data.mobile = phoneNum;
				break;

			case 2:	//地址
				String address = mEditInput.getText().toString();
				if(!address.equals("") && containsEmoji(address)){
					Snackbar.make(mEditInput, "地址不可含有表情符号", Snackbar.LENGTH_SHORT).show();
					return;
				}
				break;

			case 3:	//邮编
				String zip = mEditInput.getText().toString();
				// Same rule as the phone: empty clears zip, otherwise exactly 6 characters; the
				// key listener already keeps them digits.
				if((zip.equals("") || zip.length() != 6) && zip.length() != 0) {
					Snackbar.make(mEditInput, "邮政编码必须为6位数字", Snackbar.LENGTH_SHORT).show();
					return;
				}
				mUser.data.zip = zip;
				break;

			case 4:	//身份证
				String carNo = mEditInput.getText().toString();
				// An empty string matches none of the patterns, so the card number cannot be left
				// blank.
				if(!personIdValidation(carNo)) {
					Snackbar.make(mEditInput, "请输入正确的身份证号", Snackbar.LENGTH_SHORT).show();
					return;
				}
				break;

			case 5:	//个性签名
				mUser.data.signature = mEditInput.getText().toString();
				break;

			default:
				break;
		}

		// The dialog opened here is closed in mCallBack.onAfter, which runs after both onResponse
		// and onError.
		showMyProgressDialog(true, false, "提交中...");
		// All four values come from mUser.data, so fields not edited on this screen are sent as
		// they arrived in the intent.
		mRequest = APIForOkhttp.setUserInfo(mUser.data.realName, mUser.data.signature, mUser.data.mobile, mUser.data.zip, mCallBack);
	}

	private Callback<String> mCallBack = new StringCallback()
	{
		@Override
		public void onResponse(String response, int id)
		{
			JsonUser result = GsonUtils.toBean(JsonUser.class, response);
			// Only an OK status reports success and closes; an unreadable body or any other status
			// gets the toast or login dialog of handleResponseStatus.
			if(handleResponseStatus(result))
			{
				// The result is set before showResult so that the calling activity receives
				// RESULT_OK.
				setResult(RESULT_OK);
				showResult(ActivityUserInforSet.this, "提交成功!", true);
			}
		}
		@Override
		public void onError(Call call, Exception e, int id)
		{
			Snackbar.make(mEditInput, R.string.common_tip_submit_failed, Snackbar.LENGTH_SHORT).show();
		}

		@Override
		public void onAfter(int id)
		{
			super.onAfter(id);
			dismissMyProgressDialog();
		}
	};

	/**
	 * 验证身份证号码是否有效(支持15或18位身份证)
	 * @param idCard 身份证号码
	 */
	public  boolean personIdValidation(String idCard)
	{
		// matches needs the whole string to fit, so "11010519491231002X" passes the first pattern
		// and a 16-digit number passes none.
		String digits17AndX = "[0-9]{17}[xX]";
		String digits15 = "[0-9]{15}";
		String digits18 = "[0-9]{18}";

		return idCard.matches(digits17AndX) || idCard.matches(digits15) || idCard.matches(digits18);
	}
}
