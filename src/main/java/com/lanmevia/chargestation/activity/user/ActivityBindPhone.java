/*
 * Binds a phone number to the account. The bind button validates the phone and password fields,
 * then sends them with ChargeStationAPI.bindPhone while a progress dialog is shown. checkInput
 * copies the field text into mPhone and mPassword, and bind sends those fields, so validation must
 * run before each request. The shared mResponse handler parses the reply and, when it is accepted,
 * sets RESULT_OK for the caller. It closes the dialog in its finish hook. A toggle icon switches
 * the password field between masked and plain text.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

/**
 * 绑定手机
 */
public class ActivityBindPhone extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = ActivityBindPhone.class.getSimpleName();

    private EditText mEdtPassword;
    private EditText mEdtPhone;
    private ImageView mImagePassword;
    private String mPassword;
    private String mPhone;
    private Context mContext;
    /**
     * Tracks whether the password is shown as plain text. It starts false to match the masked
     * default, and setPasswordVisible flips it on each tap.
     */
    private boolean mIsPasswordShowFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bindphone);
        mContext = this;
        initView();
    }

    public void initView() {
        // initEditText must run before initOnClickView, because the latter attaches editor
        // listeners to mEdtPhone and mEdtPassword and would otherwise hit null fields.
        initEditText();
        initOnClickView();
        initImageView();
    }

    //初始化IamgeView
    public void initImageView() {
        mImagePassword = (ImageView) findViewById(R.id.bindphone_password_visible);
    }

    //初始化EditText
    public void initEditText() {
        mEdtPassword = (EditText) findViewById(R.id.bindphone_password);
        mEdtPhone = (EditText) findViewById(R.id.bindphone_phone);
    }

    public void initOnClickView() {
        findViewById(R.id.bind).setOnClickListener(this);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.bindphone_password_visible).setOnClickListener(this);
        mEdtPhone.setOnEditorActionListener(this);
        mEdtPassword.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.bindphone_password_visible:
                setPasswordVisible();
                break;
            case R.id.bind:
                gotobind();
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入后绑定
     */
    public void gotobind() {
        if (checkInput()) {
            bind();
        }
    }

    /**
     * 检查输入框的输入值（主要判断密码输入长度）
     *
     * @return boolean:true–合法；false–非法
     */
    private boolean checkInput() {
        boolean isValid = false;
        mPassword = mEdtPassword.getText().toString();
        mPhone = mEdtPhone.getText().toString();
        // The phone must be exactly 11 characters. No digit check is done, so any 11 characters
        // pass, and a 10-character entry shows the phone toast.
        if (mPhone.equals("") || (mPhone.length() != 11)) {
            Toast.makeText(mContext, "请正确输入手机号码！", Toast.LENGTH_SHORT).show();
            mEdtPhone.setFocusable(true);
        } else if (mPassword.length() == 0 || mPassword.length() >= 6 && mPassword.length() <= 20) {
            isValid = true;
        } else {
            Toast.makeText(mContext, "请正确输入密码！", Toast.LENGTH_SHORT).show();
            mEdtPassword.setFocusable(true);
        }
        return isValid;
    }

    /**
     * 绑定手机
     */
    private void bind() {
        showMyProgressDialog(true, false, "绑定中...");
        // Sends the values saved by checkInput. The request is kept in mMainRequest, which is
        // inherited from the base activity.
        mMainRequest = ChargeStationAPI.bindPhone(mPhone, mPassword, mResponse);
    }

    /**
     * 设置密码可见或者不可见的功能
     */
    private void setPasswordVisible() {
        // Each tap swaps both the eye icon and the transformation: PasswordTransformationMethod
        // masks the text and HideReturnsTransformationMethod shows it.
        if (mIsPasswordShowFlag) {
            mIsPasswordShowFlag = false;
            mImagePassword.setImageResource(R.drawable.btn_login_password_hidden);
            mEdtPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        } else {
            mIsPasswordShowFlag = true;
            mImagePassword.setImageResource(R.drawable.btn_login_password_visible);
            mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves IME actions from both fields to default handling, so pressing the
        // keyboard action key does not start a bind.
        return false;
    }

    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            // RESULT_OK is set only when handleResponseStatus accepts the parsed result, so the
            // caller sees success only for an accepted bind.
            if (handleResponseStatus(result)) {
                setResult(RESULT_OK);
                BaseActivity.showResult(mContext, "绑定成功!", true);
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // The error message and cause go to the log, while the user sees only a generic
            // failure toast.
            Log.e(TAG, error.getMessage(), error.getCause());
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Closes the progress dialog that bind opened, after the base finish handling has run.
            dismissMyProgressDialog();
        }

    };
}
