/*
 * Edits one field of the user's profile (nickname, mobile, address, zip, ID card or signature),
 * picked by the int extra under KEY_EDIT_INDEX. onCreate runs setupView and then setupData, which
 * reads the JsonUser parcelable and the index and sets the title, the hints, the input limits and
 * the pre-filled text. On submit, the typed value is checked for that field and written into
 * mUser. Then all six fields of mUser are sent in one setUserInfo request. mResponse sets
 * RESULT_OK only on an OK status, and it dismisses the progress dialog that submit opened.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;

/**
 * 设置用户个人信息，昵称、电话、地址、邮编、身份证、个性签名
 */
public class ActivityUserInfoSet extends EBaseActivity implements View.OnClickListener {

    /**
     * Key of the int extra that picks the field; setupData and submit each read it from the
     * intent, so both act on the same field.
     */
    public static final String KEY_EDIT_INDEX = "key_edit_index";

    /**
     * Each index also selects from mTitles, so the order must match that array: INDEX_USER_ZIP = 3
     * gives mTitles[3], the zip label.
     */
    public static final int INDEX_USER_NICK_NAME = 0;
    public static final int INDEX_USER_PHONE = 1;
    public static final int INDEX_USER_ADDRESS = 2;
    public static final int INDEX_USER_ZIP = 3;
    public static final int INDEX_USER_CARD = 4;
    public static final int INDEX_USER_SIGNATRUE = 5;
    /**
     * Gives the toolbar title, the TextInputLayout hint and the EditText hint for the chosen
     * field.
     */
    public static final String[] mTitles = {"昵称", "移动电话", "地址", "邮编", "身份证", "个性签名"};
    private static final String TAG = ActivityUserInfoSet.class.getSimpleName();
    private TextInputLayout mTextInputLayoutinput;
    private EditText mEditInput;
    /**
     * 用户信息对象
     */
    private JsonUser mUser;
    /**
     * Http的响应Handler
     */
    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonUser user = GsonUtils.toBean(JsonUser.class, response);
            // Only an OK status counts as success: it sets RESULT_OK and shows the result. Any
            // other status or an unreadable body leaves the screen open with a failure message.
            if (user != null && user.status == GlobalResult.OK.getStatus()) {
                // 设置数据成功后，返回-1
                setResult(RESULT_OK);
                showResult(ActivityUserInfoSet.this, "提交成功!", true);
            } else {
                Snackbar.make(mEditInput, R.string.common_tip_submit_failed, Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // Logs the Volley error with its cause, then shows the same failure Snackbar as a
            // non-OK status.
            Log.e(TAG, error.getMessage(), error.getCause());
            Snackbar.make(mEditInput, R.string.common_tip_submit_failed, Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Closes the dialog that submit opened with showMyProgressDialog.
            dismissMyProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfoset);
        // setupView must come first, because setupData writes to mTextInputLayoutinput and
        // mEditInput.
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();
        mTextInputLayoutinput = (TextInputLayout) findViewById(R.id.textInputLayout_input);
        mEditInput = (EditText) findViewById(R.id.edittext_input);
        findViewById(R.id.textview_submit).setOnClickListener(this);
    }

    private void setupData() {
        // Without the "JsonUser" extra the screen shows a toast and finishes before the index is
        // read, so no field is set up.
        mUser = (JsonUser) getIntent().getParcelableExtra("JsonUser");
        if (mUser == null) {
            Toast.makeText(this, "参数错误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The default of -1 matches no case, which leaves the input with no title, hint, filter or
        // text.
        int index = getIntent().getIntExtra(KEY_EDIT_INDEX, -1);
        // Every case sets the same three labels from mTitles[index], then calls the setup method
        // for its field.
        switch (index) {
            case INDEX_USER_NICK_NAME:
                setToolbar2Title(mTitles[index]);
                mTextInputLayoutinput.setHint(mTitles[index]);
                mEditInput.setHint(mTitles[index]);
                setupUserNickName();
                break;
            case INDEX_USER_PHONE:
                setToolbar2Title(mTitles[index]);
                mTextInputLayoutinput.setHint(mTitles[index]);
                mEditInput.setHint(mTitles[index]);
                setupUserPhone();
                break;
            case INDEX_USER_ADDRESS:
                setToolbar2Title(mTitles[index]);
                mTextInputLayoutinput.setHint(mTitles[index]);
                mEditInput.setHint(mTitles[index]);
                setupUserAddress();
                break;
            case INDEX_USER_ZIP:
                setToolbar2Title(mTitles[index]);
                mTextInputLayoutinput.setHint(mTitles[index]);
                mEditInput.setHint(mTitles[index]);
                setupUserZip();
                break;
            case INDEX_USER_CARD:
                setToolbar2Title(mTitles[index]);
                mTextInputLayoutinput.setHint(mTitles[index]);
                mEditInput.setHint(mTitles[index]);
                setupUserCardNo();
                break;
            case INDEX_USER_SIGNATRUE:
                setToolbar2Title(mTitles[index]);
                mTextInputLayoutinput.setHint(mTitles[index]);
                mEditInput.setHint(mTitles[index]);
                setupUserSignature();
                break;
        }
    }

    /**
     * 设置昵称
     */
    private void setupUserNickName() {
        // setFilters replaces the input's filters with this single LengthFilter. It is set before
        // setText, so a stored value longer than 10 characters is also cut to 10.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(10);
        mEditInput.setFilters(fArray);
        // A null field is shown as an empty box.
        mEditInput.setText(mUser.realName == null ? "" : mUser.realName);
    }

    /**
     * 设置手机
     */
    private void setupUserPhone() {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(11);
        mEditInput.setFilters(fArray);
        // Only the digits 0 to 9 can be typed, and the filter above allows at most 11 of them.
        mEditInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mEditInput.setText(mUser.mobile == null ? "" : mUser.mobile);
    }

    /**
     * 设置地址
     */
    private void setupUserAddress() {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(30);
        mEditInput.setFilters(fArray);
        mEditInput.setText(mUser.address == null ? "" : mUser.address);
    }

    /**
     * 设置邮编
     */
    private void setupUserZip() {
        InputFilter[] fArray = new InputFilter[1];
        // Allows at most 6 characters, and the key listener below allows only digits.
        fArray[0] = new InputFilter.LengthFilter(6);
        mEditInput.setFilters(fArray);
        mEditInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mEditInput.setText(mUser.zip == null ? "" : mUser.zip);
    }

    /**
     * 设置身份证
     */
    private void setupUserCardNo() {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(18);
        mEditInput.setFilters(fArray);
        // Accepts the digits plus X and x, up to 18 characters.
        mEditInput.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
        mEditInput.setText(mUser.cardNo == null ? "" : mUser.cardNo);
    }

    /**
     * 设置签名
     */
    private void setupUserSignature() {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(30);
        mEditInput.setFilters(fArray);
        mEditInput.setText(mUser.signature == null ? "" : mUser.signature);
    }

    @Override
    public void onClick(View v) {
        // Only the submit view has this listener; setupView registers it.
        switch (v.getId()) {
            case R.id.textview_submit:
                submit();
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        String s;
        // The index is read again from the intent, not kept from setupData.
        int index = getIntent().getIntExtra(KEY_EDIT_INDEX, -1);
        switch (index) {
            case INDEX_USER_NICK_NAME:
                s = mEditInput.getText().toString();
                // Nickname is the only field that can't be empty: "a" (length 1) is rejected, and
                // so is any text for which containsEmoji returns true.
                if (s == null || s.length() < 2) {
                    Snackbar.make(mEditInput, "昵称长度必须为2个字符以上", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (containsEmoji(s)) {
                    Snackbar.make(mEditInput, "昵称不可含有表情符号", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                mUser.realName = s;
                break;
            case INDEX_USER_PHONE:
                s = mEditInput.getText().toString();
                // An empty value passes and clears the mobile. Any other length must be exactly
                // 11, so "1380013" (7 characters) is rejected.
                if (s != null && s.length() != 11 && s.length() != 0) {
                    Snackbar.make(mEditInput, "手机号码必须为11位数字", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                mUser.mobile = s;
                break;
            case INDEX_USER_ADDRESS:
                s = mEditInput.getText().toString();
                if (s != null && containsEmoji(s)) {
                    Snackbar.make(mEditInput, "地址不可含有表情符号", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                mUser.address = s;
                break;
            case INDEX_USER_ZIP:
                s = mEditInput.getText().toString();
                // As with the mobile, zip accepts an empty value or exactly 6 characters.
                if (s != null && s.length() != 6 && s.length() != 0) {
                    Snackbar.make(mEditInput, "邮政编码必须为6位数字", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                mUser.zip = s;
                break;
            case INDEX_USER_CARD:
                s = mEditInput.getText().toString();
                // An ID card value must be empty or exactly 18 characters. The key listener has
                // already limited it to digits and X/x.
                if (s != null && s.length() != 18 && s.length() != 0) {
                    Snackbar.make(mEditInput, "身份证号码必须为18位", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                mUser.cardNo = s;
                break;
            case INDEX_USER_SIGNATRUE:
                // The signature has no check here beyond the 30-character filter set in
                // setupUserSignature.
                s = mEditInput.getText().toString();
                mUser.signature = s;
                break;
        }
        // The dialog stays up until onEFinish in mResponse dismisses it.
        showMyProgressDialog(true, false, "提交中...");
        // All six fields go out together, so the fields not edited here are sent back with the
        // values that came in the intent's JsonUser. The request is kept in mMainRequest.
        mMainRequest = ChargeStationAPI.setUserInfo(
                mUser.realName, mUser.signature, mUser.mobile, mUser.address, mUser.zip, mUser.cardNo, mResponse);
    }
}
