/*
 * Runs the login screen, which signs in with a phone number and password and then fetches the
 * user's profile. A successful login reply saves the token and credentials, and a second request
 * loads the user id and real name before the screen closes with result 50002. Both requests share
 * one progress dialog, and a flag in the first callback keeps it open between them. The screen
 * also opens the register, password-login and business-login screens with request code 10001. Any
 * of them returning 20001 counts as a completed login.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 登录界面 1\输入用户名，密码，点击登录 2\点击免费注册，跳转到注册页面 3\点击密码登录，跳转到密码登录页面
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    private EditText mEdtVcode, mEdtUsername, mEdtPassword;
    private ImageView mImagePassword, mImageBack;
    private TextView mTexPravacyLogin;
    private boolean mIsPasswordShowFlag;
    private Context mContext;
    private String mUsername, mPassword, mVcode;
    /**
     * Set when the screen is launched with the matching "first_to_login" extra. In that case a
     * completed login also opens MainActivity.
     */
    private boolean mIsFromWelcomeFlag;
    /**
     * Role sent with the login request and saved with the user info. It stays 0 within this class.
     */
    private int userRole = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        initView();
        mContext = this;
        initData();
    }

    private void initView() {
        initEditText();
        initImageView();
        initOnClickView();
    }

    private void initEditText() {
        mEdtVcode = (EditText) findViewById(R.id.login_vcode);
        mEdtUsername = (EditText) findViewById(R.id.login_username);
        mEdtPassword = (EditText) findViewById(R.id.login_password);
        mTexPravacyLogin = (TextView) findViewById(R.id.textview_intent_login);
        // Underlines the link text; the null check skips this if the layout lacks that view.
        if (mTexPravacyLogin != null) {
            mTexPravacyLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    private void initImageView() {
        mImagePassword = (ImageView) findViewById(R.id.imageview_password_visible);
        mImageBack = (ImageView) findViewById(R.id.toolbar_back);
    }

    private void initOnClickView() {
        this.findViewById(R.id.textview_register).setOnClickListener(this);
        this.findViewById(R.id.textview_intent_login).setOnClickListener(this);
        this.findViewById(R.id.login).setOnClickListener(this);
        this.findViewById(R.id.login_forget_password).setOnClickListener(this);
        this.findViewById(R.id.relative_buisuness).setOnClickListener(this);
        mImagePassword.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mEdtUsername.setOnEditorActionListener(this);
        mEdtPassword.setOnEditorActionListener(this);
    }

    private void initData() {
        setFlag();
        setEditTextData();
        setLoginVersionFlag();
    }

    private void setFlag() {
        mIsPasswordShowFlag = false;
        mIsFromWelcomeFlag = false;
    }

    /**
     * Fills in the username and password stored in AppContext, so a returning user can log in
     * without retyping.
     */
    private void setEditTextData() {
        AppContext ac = AppContext.getInstance();
        if (ac.getLoginUserName() != null) {
            mEdtUsername.setText(ac.getLoginUserName());
        }
        if (ac.getLoginPassword() != null) {
            mEdtPassword.setText(ac.getLoginPassword());
        }
    }

    private void setLoginVersionFlag() {
        String flag = getIntent().getStringExtra("first_to_login");
        // Only the exact extra value matches. It also hides the back arrow, so the only way on
        // from this screen is to log in.
        if (flag != null && flag.equals("nj_njyx")) {
            mIsFromWelcomeFlag = true;
            mImageBack.setVisibility(View.GONE);
        } else {
            mIsFromWelcomeFlag = false;
        }
    }

    private void firstLogin() {
        if (mIsFromWelcomeFlag) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.imageview_password_visible:
                setPasswordVisible();
                break;
            case R.id.login:
                gotoLogin();
                break;
            case R.id.textview_register:
                register();
                break;
            case R.id.login_forget_password:
                forgetPassword();
                break;
            case R.id.textview_intent_login:
                passWordLogin();
                break;
            case R.id.relative_buisuness:
                buinessLogin();
                break;
        }
    }

    private void passWordLogin() {
        Intent intent = new Intent(this, ActivityPassWordLogin.class);
        // All three sub-screens use request code 10001, so onActivityResult treats them the same.
        startActivityForResult(intent, 10001);
    }

    private void buinessLogin() {
        Intent intent = new Intent(this, ActivityBusinessLogin.class);
        startActivityForResult(intent, 10001);
    }

    private void register() {
        Intent intent = new Intent(this, ActivityRegister.class);
        startActivityForResult(intent, 10001);
    }

    private void setPasswordVisible() {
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

    private void forgetPassword() {
        Intent intent = new Intent(this, ActivityForgetPassword.class);
        startActivity(intent);
    }

    private void gotoLogin() {
        if (checkInput()) {
            login();
        }
    }

    /**
     * 输入信息检查
     *
     * @return true:有效　false:无效
     */
    private boolean checkInput() {
        // Unlike the reset screen, this reads the code field but doesn't validate it. It is sent
        // as typed, even when empty.
        boolean valid = true;
        mVcode = mEdtVcode.getText().toString();
        mUsername = mEdtUsername.getText().toString();
        mPassword = mEdtPassword.getText().toString();

        if (mUsername.equals("") || mUsername.length() != 11) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_please_input_username),
                    Toast.LENGTH_SHORT).show();
            mEdtUsername.requestFocus();
            valid = false;
        } else if (mPassword.equals("") || mPassword.length() < 6 || mPassword.length() > 20) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_please_input_password),
                    Toast.LENGTH_SHORT).show();
            mEdtPassword.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * 登陆请求，将登陆信息传入服务器
     */
    private void login() {
        showMyProgressDialog(true, false, "登录中...");
        mRequest = APIForOkhttp.login(mUsername, mPassword, mVcode, userRole, mCallBack);
    }

    private com.zhy.http.okhttp.callback.Callback<String> mCallBack = new StringCallback() {
        // Tells onAfter that a follow-up user-info request is running, so the shared progress
        // dialog stays open across both requests.
        private boolean mFetchingUser;

        @Override
        public void onResponse(String response, int id) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(ActivityLogin.this, result)) {
                // The token, expiry, credentials and role are saved before the profile request is
                // made.
                AppContext.getInstance().saveUserInfo(result.data.token,
                        mUsername, mPassword, result.data.outTime, userRole);
                mMainProgressDialog.setMessage("正在拉取用户信息...");
                mFetchingUser = true;
                mRequest = APIForOkhttp.getUserInfo(mUserCallBack);
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            ToastUtil.showToast(mContext, "无法获取服务器数据", Toast.LENGTH_SHORT);
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // On success, onResponse sets the flag, so the dialog stays open here and the flag is
            // reset for the next attempt. On an error or a rejected reply the flag is false, so
            // the dialog closes now.
            if (!mFetchingUser) {
                dismissMyProgressDialog();
            }
            mFetchingUser = false;
        }
    };

    /**
     * 拉取用户信息请求的响应函数
     */
    private com.zhy.http.okhttp.callback.Callback<String> mUserCallBack = new StringCallback() {
        @Override
        public void onResponse(String response, int id) {
            JsonUser result = GsonUtils.toBean(JsonUser.class, response);
            // Stores the user id and real name, returns 50002 to the caller, opens MainActivity if
            // the screen was started from the welcome flow, and finishes. The onAfter below closes
            // the dialog.
            if (handleResponseStatus(ActivityLogin.this, result)) {
                Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                AppContext.getInstance().setUserInfo(result.data.userId,
                        result.data.realName);
                // 登录成功，返回结果
                ActivityLogin.this.setResult(50002);
                firstLogin();
                finish();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // 请求失败，弹出提示
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a completed login from a sub-screen back to this screen's caller with the same
        // result, 50002, and the same first-login handling as a direct login.
        if (requestCode == 10001 && resultCode == 20001) {
            setResult(50002);
            firstLogin();
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The Done key on either input field hides the keyboard and runs the same validation and
        // login as the login button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoLogin();
            handled = true;
        }
        return handled;
    }
}
