/*
 * Signs a user in from a username and password form, then loads their profile before closing. The
 * login button or the keyboard's done action runs login(), which checks field lengths, shows a
 * progress dialog and sends the login request. mResponse saves the token and credentials to
 * AppContext and chains the user-info request, whose handler stores the id and name and finishes
 * with result 50002. Returning from registration (request 10001) with result 20001 also finishes
 * with 50002. The fields start prefilled from AppContext.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.ToastUtil;

/**
 * 登录、注册界面  ActivityRegister
 *
 */
public class ActivityLogin extends EBaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    private static final String TAG = ActivityLogin.class.getSimpleName();
    private Context mContext;
    private EditText etUsername;
    private EditText etPassword;
    private ImageView mImagePassword;

    // 密码是否显示
    private boolean mFlagPasswordShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setupView must run before setupData, which writes into the EditText fields that
        // setupView looks up.
        setupView();

        mContext = this;

        setupData();

    }

    private void setupView() {
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        etUsername = (EditText) findViewById(R.id.login_username);
        etPassword = (EditText) findViewById(R.id.login_password);
        etUsername.setOnEditorActionListener(this);
        etPassword.setOnEditorActionListener(this);

        findViewById(R.id.toolbar_back).setOnClickListener(this);

        findViewById(R.id.textview_register).setOnClickListener(this);

        mImagePassword = (ImageView) findViewById(R.id.imageview_password_visible);
        mImagePassword.setOnClickListener(this);
    }

    /**
     * Prefills each field only when AppContext holds a non-null value for it; otherwise the
     * layout's own text is left as it is.
     */
    private void setupData() {
        AppContext ac = AppContext.getInstance();
        if (ac.getLoginUserName() != null) {
            etUsername.setText(ac.getLoginUserName());
        }
        if (ac.getLoginPassword() != null) {
            etPassword.setText(ac.getLoginPassword());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.textview_register:
                Intent registerIntent = new Intent(this, ActivityRegister.class);
                // Started for a result so that onActivityResult can react to a completed
                // registration under request code 10001.
                startActivityForResult(registerIntent, 10001);
                break;
            case R.id.imageview_password_visible:

                // mFlagPasswordShow starts false and flips on each tap, with the icon following
                // the new value. Hiding masks the characters with PasswordTransformationMethod,
                // while showing swaps in HideReturnsTransformationMethod, which leaves them
                // readable.
                if (mFlagPasswordShow) {
                    mFlagPasswordShow = false;
                    mImagePassword.setImageResource(R.drawable.btn_login_password_hidden);

                    // 隐藏密码
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mFlagPasswordShow = true;
                    mImagePassword.setImageResource(R.drawable.btn_login_password_visible);

                    // 显示密码
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.login:
                login();
                break;
            case R.id.login_forget_password:
                Intent forgetPasswordIntent = new Intent(this, ActivityForgetPassword.class);
                startActivity(forgetPasswordIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 注册成功回调
        if (requestCode == 10001 && resultCode == 20001) {
            // Only result 20001 from request 10001 is acted on, and other results leave the screen
            // open. Passing 50002 up gives this screen's caller the same result as a completed
            // login.
            setResult(50002);
            finish();
        }
    }

    /**
     * Validates locally before any network call. The username must be exactly 11 characters and
     * the password 6 to 20 inclusive. A 5-character password or a 12-character username shows a
     * toast, focuses the offending field and returns without sending a request.
     */
    private void login() {
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();

        if (username == null || username.length() != 11) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_username), Toast.LENGTH_SHORT)
                    .show();
            etUsername.requestFocus();
            return;
        }
        if (password == null || password.length() < 6 || password.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT)
                    .show();
            etPassword.requestFocus();
            return;
        }

        // The dialog stays up across both chained requests. It is dismissed in mResponse on a
        // failed status or error, or in mResponseUserInfo's onEFinish.
        showMyProgressDialog(true, false, "登录中...");

        AppContext ac = AppContext.getInstance();
        // The request is kept in mMainRequest, which mResponse later overwrites with the follow-up
        // user-info request.
        mMainRequest = ChargeStationAPI.login(username, password, ac.getPushClientId(), mResponse);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent Event) {
        // Only the done action submits, hiding the keyboard from the edited view's window first.
        // Returning false for any other action leaves it to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            login();
            return true;
        }
        return false;
    }

    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            // On success the username and password are read from the fields again at response time
            // rather than taken from the values sent. They are saved before getUserInfo is sent.
            if (handleResponseStatus(ActivityLogin.this, result)) {
                AppContext.getInstance().saveUserInfo(result.token, etUsername.getText().toString(),
                        etPassword.getText().toString(), result.outTime);

                // 获取用户信息
                mMainProgressDialog.setMessage("正在拉取用户信息...");
                mMainRequest = ChargeStationAPI.getUserInfo(mResponseUserInfo);
            } else {
                // On a failed status the dialog is closed here, since no follow-up request is
                // made.
                dismissMyProgressDialog();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            dismissMyProgressDialog();
            ToastUtil.showToast(mContext, "无法获取服务器数据", 0);
        }

    };

    private final EHttpResponse mResponseUserInfo = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonUser result = GsonUtils.toBean(JsonUser.class, response);

            // Only a valid profile sets the result and closes the screen. On failure the activity
            // stays open for another attempt, and dismissing the dialog is left to onEFinish.
            if (handleResponseStatus(ActivityLogin.this, result)) {
                Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT)
                        .show();
                AppContext.getInstance().setUserInfo(result.userId, result.realName);
                setResult(50002);
                finish();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            dismissMyProgressDialog();
        }

    };


}
