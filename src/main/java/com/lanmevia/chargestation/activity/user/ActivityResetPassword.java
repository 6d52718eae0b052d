/*
 * Lets a signed-in user change a password with an SMS code. Setup fills a locked phone field: the
 * login name when the user role is 0, otherwise the "userMobile" intent extra. Asking for a code
 * checks that number and opens a captcha dialog whose send button calls the SMS API. On success
 * the code button is locked and a handler counts down 120 seconds through the static mCount and
 * mHandle. Submitting checks the new password, the optional old one and the 4-character code, then
 * calls the reset API; on success it saves the new password in AppContext and closes.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

/**
 * <p/>
 * 修改密码
 */
public class ActivityResetPassword extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ActivityResetPassword.class.getSimpleName();

    private Context mContext;

    private EditText mEdtPhone;
    private EditText mEdtPassword;
    private EditText mEdtOldPassword;
    private Button mBtnVcode;
    private EditText mEdtVcode;
    private ImageView mImgPasswordStyle;
    private ImageView mImgPasswordStyleOld;

    private String mPassword;
    private String mPasswordOld;
    private String mPhoneNum;
    private String mBindNum;
    /**
     * Captcha text typed into the dialog, sent along with the SMS request.
     */
    private String eVcode;
    /**
     * SMS code typed into the main form, read by checkInput and sent with the reset request.
     */
    private String mVcode;
    /**
     * Captcha field of the most recent dialog; sendCode reads it, so showVcodeDialog must have run
     * first.
     */
    private EditText editVcode;

    /**
     * Handler driving the countdown; it is static and replaced on every successful send, and ticks
     * from any older handler are ignored.
     */
    private static MyHandle mHandle;
    /**
     * Seconds left before a new code may be requested; static, so it is shared by all instances
     * and reset to 120 on every successful send.
     */
    private static int mCount = 120;
    /**
     * Tracks whether the new password is shown as plain text; each tap on its eye icon flips it.
     */
    private boolean mIsPasswordShowFlag = false;
    private boolean mIsPasswordShowFlagOld = false;
    /**
     * Role read from AppContext; it picks where the phone number comes from and is passed to both
     * API requests.
     */
    private int mUserRole;

    public static final String KEY_EDIT_INDEX = "key_edit_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {

        setupToolBar2();
        initWidgetView();
        initOnClickView();
    }

    private void setupData() {
        AppContext ac = AppContext.getInstance();
        mUserRole = ac.getUserRole();
        // Role 0 uses the login name as the phone number; any other role takes it from the
        // launching intent.
        if (mUserRole == 0) {
            mPhoneNum = ac.getLoginUserName();
        } else {
            Intent intent = getIntent();
            mPhoneNum = intent.getStringExtra("userMobile");
        }
        mEdtPhone.setText(mPhoneNum);
        // The field only displays the number; both requests use mPhoneNum, not the field text.
        mEdtPhone.setEnabled(false);

    }

    private void initWidgetView() {
        mEdtPhone = (EditText) findViewById(R.id.edittext_phone);
        mEdtVcode = (EditText) findViewById(R.id.edittext_vcode);
        mEdtPassword = (EditText) findViewById(R.id.edittext_password);
        mEdtOldPassword = (EditText) findViewById(R.id.edittext_oldpassword);
        mBtnVcode = (Button) findViewById(R.id.button_get_vcode);
        mImgPasswordStyle = (ImageView) findViewById(R.id.button_showpassword);
        mImgPasswordStyleOld = (ImageView) findViewById(R.id.button_showpassword_old);

    }


    private void initOnClickView() {
        mBtnVcode.setOnClickListener(this);
        mImgPasswordStyle.setOnClickListener(this);
        mImgPasswordStyleOld.setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_get_vcode:
                getVcode();
                break;
            case R.id.button_showpassword:
                changePwdStyle();
                break;
            case R.id.button_showpassword_old:
                changePwdStyleOld();
                break;
            case R.id.button_submit:
                resetPassword();
                break;
        }
    }

    /**
     * Hidden state masks the text with PasswordTransformationMethod; visible state uses
     * HideReturnsTransformationMethod, which leaves the characters readable, and the icon is
     * swapped to match.
     */
    private void changePwdStyle() {
        if (mIsPasswordShowFlag) {
            mIsPasswordShowFlag = false;
            mImgPasswordStyle.setImageResource(R.drawable.btn_login_password_hidden);
            mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            mIsPasswordShowFlag = true;
            mImgPasswordStyle.setImageResource(R.drawable.btn_login_password_visible);
            mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    private void changePwdStyleOld() {
        if (mIsPasswordShowFlagOld) {
            mIsPasswordShowFlagOld = false;
            mImgPasswordStyleOld.setImageResource(R.drawable.btn_login_password_hidden);
            mEdtOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            mIsPasswordShowFlagOld = true;
            mImgPasswordStyleOld.setImageResource(R.drawable.btn_login_password_visible);
            mEdtOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    private void getVcode() {
        if (checkPhoneNum()) {
            getCode();
        }
    }

    /**
     * Passes only when the number has exactly 11 characters; a 10-character number shows the
     * username tip and no dialog opens.
     */
    private boolean checkPhoneNum() {
        boolean valid = false;
        if (mPhoneNum.equals("") || mPhoneNum.length() != 11) {
            Toast.makeText(this, R.string.tip_please_input_username, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    private void getCode() {
        showVcodeDialog();
    }

    /**
     * The captcha image is loaded from the root URL plus "/code?randomStr=" and
     * APIForOkhttp.RANDOM_STR, with memory and network caching off so each load fetches a fresh
     * image.
     */
    private void showVcodeDialog() {
        View layout = this.getLayoutInflater().inflate(R.layout.view_getvcode, null);
        editVcode = (EditText) layout.findViewById(R.id.edit_vcode);
        final ImageView imageVcode = (ImageView) layout.findViewById(R.id.image_vcode);
        Picasso.with(mContext)
                .load(ChargeStationURL.getRootURL() + "/code?randomStr=" + APIForOkhttp.RANDOM_STR)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE).into(imageVcode);
        // Not cancelable by back or outside taps; "取消" just dismisses, and "发送" runs sendCode.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("发送短信")
                .setView(layout)
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCode();
                    }
                }).create();
        // The reload listener is attached after show(), when the dialog window holds the inflated
        // layout.
        dialog.show();

        // tapping the captcha image reloads it
        dialog.getWindow().findViewById(R.id.image_vcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(mContext)
                        .load(ChargeStationURL.getRootURL() + "/code?randomStr=" + APIForOkhttp.RANDOM_STR)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE).into(imageVcode);
            }
        });
    }

    /**
     * Trims the captcha text and shows a progress dialog; mvCallBack handles the reply and always
     * closes that dialog.
     */
    private void sendCode() {
        eVcode = editVcode.getText().toString().trim();
        showMyProgressDialog(true, false, "发送中...");
        mRequest = APIForOkhttp.getReSetSms(mPhoneNum, eVcode, mUserRole, mvCallBack);
    }

    /**
     * Runs only after a successful SMS reply. It locks the button, resets mCount to 120 and posts
     * the first tick 1000 ms later on a new handler. The ticks bring mCount from 120 down to 0 in
     * about 120 seconds, and the button then unlocks.
     */
    private void changeVcodeButtonStyle() {
        mBtnVcode.setClickable(false);
        mBtnVcode.setText("120秒后重发");
        mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_down);
        mCount = 120;
        mHandle = new MyHandle(this);
        mHandle.sendEmptyMessageDelayed(1, 1000);
        Toast.makeText(mContext, R.string.common_sms_success, Toast.LENGTH_SHORT).show();
    }

    private void resetPassword() {
        if (checkInput()) {
            changePassword();
        }
    }

    /**
     * Reads all three fields and checks them in order, stopping at the first failure with a tip. A
     * 5-character new password fails first. A valid new password with an empty old one passes on
     * to the code check, where "123" fails.
     */
    private boolean checkInput() {
        boolean valid = false;
        mPassword = mEdtPassword.getText().toString();
        mPasswordOld = mEdtOldPassword.getText().toString();
        mVcode = mEdtVcode.getText().toString();

        // The new password must have 6 to 20 characters; an empty old one is let through.
        if (mPassword.length() < 6 || mPassword.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
            mEdtPassword.setFocusable(true);
        } else if (mPasswordOld.length() != 0 && (mPasswordOld.length() < 6 || mPasswordOld.length() > 20)) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
            mEdtOldPassword.setFocusable(true);
        } else if (mVcode.equals("") || mVcode.length() != 4) {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_checkcode), Toast.LENGTH_SHORT).show();
            mEdtVcode.setText("");
            mEdtVcode.setFocusable(true);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * An empty old password is sent as an empty string. mCallBack handles the result and closes
     * the progress dialog.
     */
    private void changePassword() {
        showMyProgressDialog(true, true, "提交中...");
        mRequest = APIForOkhttp.resetPassword(mPhoneNum, mPasswordOld, mPassword, mVcode, mUserRole, mCallBack);
    }

    /**
     * Parses the reply as JsonBase; the countdown starts only when handleResponseStatus accepts
     * it. onAfter closes the progress dialog after both success and error.
     */
    private com.zhy.http.okhttp.callback.Callback<String> mvCallBack = new StringCallback() {
        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                changeVcodeButtonStyle();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();
        }
    };

    /**
     * On an accepted reply, stores the password text in AppContext and closes the screen.
     */
    private com.zhy.http.okhttp.callback.Callback<String> mCallBack = new StringCallback() {
        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, R.string.common_edit_success, Toast.LENGTH_SHORT).show();
                // Reads the field again; it still holds the text that checkInput validated into
                // mPassword.
                AppContext.getInstance().setLoginPassword(mEdtPassword.getText().toString());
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
            dismissMyProgressDialog();
        }
    };

    /**
     * Static and holding only a WeakReference, so queued ticks do not keep the activity reachable.
     * If the activity has been collected, the tick is dropped and the countdown stops.
     */
    @SuppressWarnings("HandlerLeak")
    private static class MyHandle extends Handler {
        WeakReference<ActivityResetPassword> mActivity;

        MyHandle(ActivityResetPassword activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityResetPassword theActivity = mActivity.get();
            // Only message code 1 is a countdown tick, and only the latest handler counts down.
            if (theActivity != null && msg.what == 1 && this == mHandle) {
                //   提示剩余时间
                mCount--;
                // Once the count drops below 1, the button is restored and no further tick is
                // posted, which ends the loop.
                if (mCount < 1) {
                    theActivity.mBtnVcode.setClickable(true);
                    theActivity.mBtnVcode.setText(R.string.activity_register_getcheckCode);
                    theActivity.mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_up);
                } else {
                    theActivity.mBtnVcode.setText(mCount + "秒后重发");
                    // Here mHandle is this handler, so the next tick comes back to the same
                    // instance one second later.
                    mHandle.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }

}
