/*
 * Signs in a business user through two chained requests. checkInput validates the username and
 * password, and login posts them with userRole. On an accepted reply, mCallBack stores the token
 * and credentials, then fetches the profile with mUserCallBack. The profile reply stores the user
 * id and real name, returns result code 20001 to the caller and closes the screen. One progress
 * dialog spans both requests, and the mFetchingUser flag stops the first callback from closing it
 * while the second request is pending.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.ToastUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 登陆页面
 */
public class ActivityBusinessLogin extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = ActivityLogin.class.getSimpleName();

    private EditText mEdtPassword;
    private EditText mEdtUsername;
    private ImageView mImageBack;
    private ImageView mImagePassword;
    private boolean mIsFromWelcomeFlag;
    private boolean mIsPasswordShowFlag;
    private String mPassword;
    private String mUsername;
    private Context mContext;
    /**
     * The role sent with the login request and saved with the user info. Nothing in this class
     * changes it from 1.
     */
    private int userRole = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_business_login);
        // initView must run before initData, because setLoginVersionFlag hides mImageBack, which
        // initImageView assigns.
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
        mEdtUsername = (EditText) findViewById(R.id.login_username);
        mEdtPassword = (EditText) findViewById(R.id.login_password);
    }

    private void initImageView() {
        mImagePassword = (ImageView) findViewById(R.id.imageview_password_visible);
        mImageBack = (ImageView) findViewById(R.id.toolbar_back);
    }


    private void initOnClickView() {
        findViewById(R.id.login).setOnClickListener(this);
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

    private void setEditTextData() {
    }

    private void setLoginVersionFlag() {
        // When the extra matches the expected marker, the toolbar back arrow is hidden, so this
        // screen cannot be left that way. A missing or different value keeps the arrow.
        String flag = getIntent().getStringExtra("first_to_login");
        if (flag != null && flag.equals("nj_njyx")) {//判断是否从welcome界面过来
            mIsFromWelcomeFlag = true;
            mImageBack.setVisibility(View.GONE);
        } else {
            mIsFromWelcomeFlag = false;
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
            default:
                break;
        }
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


    private void gotoLogin() {
        if (checkInput()) {
            login();
        }
    }

    /**
     * 检查输入框的输入值（主要判断密码输入长度）
     *
     * @return boolean:true–合法；false–非法
     */
    private boolean checkInput() {
        boolean isValid = false;
        mUsername = mEdtUsername.getText().toString();
        mPassword = mEdtPassword.getText().toString();
        if (mUsername.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_business_username), Toast.LENGTH_SHORT).show();
            mEdtUsername.requestFocus();
        } else if (mPassword.equals("") || mPassword.length() < 6 || mPassword.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
            mEdtPassword.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 登入
     */
    private void login() {
        showMyProgressDialog(true, false, "登录中...");
        // The request handle is held in mRequest. The literal "0" and userRole are sent along with
        // the credentials checkInput saved.
        mRequest = APIForOkhttp.login(mUsername, mPassword, "0", userRole, mCallBack);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // 6 is EditorInfo.IME_ACTION_DONE: the keyboard is hidden, login is attempted and true
        // consumes the action. Any other action returns false and gets default handling.
        if (actionId == 6) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoLogin();
            handled = true;
        }
        return handled;
    }

    private Callback<String> mCallBack = new StringCallback() {
        private boolean mFetchingUser;

        @Override
        public void onResponse(String response, int id) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(ActivityBusinessLogin.this, result)) {
                // The token, username, password, outTime and role are saved before the profile
                // request is sent.
                AppContext.getInstance().saveUserInfo(result.data.token, mUsername,
                        mPassword, result.data.outTime, userRole);
                mMainProgressDialog.setMessage("正在拉取用户信息...");
                // This is set before getUserInfo so that the onAfter following this onResponse
                // leaves the dialog open for the profile request.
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
            // onAfter follows onResponse or onError. If login is rejected or fails, the flag stays
            // false and the dialog closes here. If login is accepted, the flag is true and
            // mUserCallBack closes the dialog instead. The flag is then reset to false for the
            // next attempt.
            if (!mFetchingUser) {
                dismissMyProgressDialog();
            }
            mFetchingUser = false;
        }
    };

    private Callback<String> mUserCallBack = new StringCallback() {
        @Override
        public void onResponse(String response, int id) {
            JsonUser result = GsonUtils.toBean(JsonUser.class, response);
            if (handleResponseStatus(ActivityBusinessLogin.this, result)) {
                Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                AppContext.getInstance().setUserInfo(result.data.userId,
                        result.data.realName);
                // 20001 is the result code the calling screen receives for a completed login, set
                // just before the screen closes.
                setResult(20001);
                finish();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the dialog that mCallBack kept open, whether the profile request succeeded or
            // failed.
            dismissMyProgressDialog();
        }
    };

}
