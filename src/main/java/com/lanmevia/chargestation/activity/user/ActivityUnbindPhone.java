/*
 * Unbinds the user's phone number after an optional password check. The unbind button runs
 * checkInput, which accepts an empty password or one of 6 to 20 characters, then calls
 * ChargeStationAPI.unBindPhone with mResponse. An accepted reply sets RESULT_OK for the caller and
 * shows a success message. A network error is logged and shown as a toast, and the progress dialog
 * closes when the request finishes. The eye icon toggles whether the password is readable.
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

public class ActivityUnbindPhone extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = ActivityBindPhone.class.getSimpleName();

    private Context mContext;
    private EditText mEdtPassword;
    private ImageView mImagePassword;

    private String mPassword;

    /**
     * True while the password is shown as plain text; setPasswordVisible flips it.
     */
    private boolean mIsPasswordShowFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbindphone);
        mContext = this;
        initView();
    }

    public void initView() {
        initEdiText();
        initImageView();
        initOnClickView();
    }

    public void initEdiText() {
        mEdtPassword = (EditText) findViewById(R.id.unbindphone_password);
    }

    public void initImageView() {
        mImagePassword = (ImageView) findViewById(R.id.unbindphone_password_visible);
    }

    /**
     * The back arrow, eye icon and unbind button all go through onClick; the password field also
     * reports editor actions to onEditorAction.
     */
    public void initOnClickView() {
        findViewById(R.id.unbindphone_password_visible).setOnClickListener(this);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.unbind).setOnClickListener(this);
        mEdtPassword.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.unbindphone_password_visible:
                setPasswordVisible();
                break;
            case R.id.unbind:
                gotounbind();
                break;
        }
    }

    public void gotounbind() {
        if (checkInput()) {
            unbind();
        }
    }

    /**
     * An empty password passes and is sent as an empty string; "12345" fails with a tip, and
     * "123456" passes.
     */
    private boolean checkInput() {
        boolean valid = false;
        mPassword = mEdtPassword.getText().toString();

        if (mPassword.length() != 0 && (mPassword.length() < 6 || mPassword.length() > 20)) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
            mEdtPassword.setFocusable(true);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * The request is kept in mMainRequest, and mResponse handles its outcome.
     */
    private void unbind() {
        showMyProgressDialog(true, false, "解绑中...");
        mMainRequest = ChargeStationAPI.unBindPhone(mPassword, mResponse);
    }

    /**
     * handleResponseStatus decides whether the parsed JsonLogin reply counts as success. Only then
     * is the result set and the message shown.
     */
    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(result)) {
                setResult(RESULT_OK);
                showResult(mContext, "解绑成功!", true);
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // Logs the error message and cause under TAG before telling the user the request
            // failed.
            Log.e(TAG, error.getMessage(), error.getCause());
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            dismissMyProgressDialog();
        }
    };

    /**
     * Returning false leaves every editor action unconsumed, so the keyboard's default handling
     * applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Hidden state masks the password with PasswordTransformationMethod; visible state uses
     * HideReturnsTransformationMethod, and the icon is swapped to match.
     */
    private void setPasswordVisible() {
        if (mIsPasswordShowFlag) {
            mIsPasswordShowFlag = false;
            mImagePassword.setImageResource(R.drawable.btn_login_password_hidden);
            mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            mIsPasswordShowFlag = true;
            mImagePassword.setImageResource(R.drawable.btn_login_password_visible);
            mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }
}
