/*
 * Lets a user reset a forgotten password by phone number: one button requests an SMS code, another
 * submits the number, new password and code, and an eye icon toggles whether the password is
 * shown. A successful SMS request starts a 120-second countdown on the code button. The countdown
 * is driven by MyHandle posting a delayed message to itself once per second, using the static
 * couter and handle fields shared with the activity. Both network calls show a progress dialog
 * that the onEFinish callback dismisses.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.lang.ref.WeakReference;

/**
 * 忘记密码<br>
 */
public class ActivityForgetPassword extends EBaseActivity implements View.OnClickListener {
    public static final String TAG = "ActivityForgetPassword";
    /**
     * Kept so the anonymous network callbacks can show toasts without naming the outer class.
     */
    private Context context;
    private EditText editcheckCode, tvUsername;
    private EditText tvPassword;
    private ImageView ivPasswordStyle, ivBack;
    private Button btVcode, btSubmit;
    /**
     * Starts false, so the first tap on the eye icon takes the else branch and masks the password;
     * each tap flips it.
     */
    private boolean flag = false;
    //验证码发送后，重复点击，时间倒计计时
    private static int couter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_forget_password);
        // Must run after setContentView, because setupView looks up its views in that layout.
        setupView();
    }


    private void setupView() {
        tvUsername = (EditText) findViewById(R.id.edittext_username);
        editcheckCode = (EditText) findViewById(R.id.edittext_vcode);
        tvPassword = (EditText) findViewById(R.id.edittext_password);
        btVcode = (Button) findViewById(R.id.button_get_vcode);
        btVcode.setOnClickListener(this);
        btSubmit = (Button) findViewById(R.id.button_submit);
        btSubmit.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.toolbar_back);
        ivBack.setOnClickListener(this);
        ivPasswordStyle = (ImageView) findViewById(R.id.button_showpassword);
        ivPasswordStyle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes the back arrow, the code button, the eye icon and the submit button to their
        // handlers; any other view does nothing.
        switch (v.getId()) {

            case R.id.toolbar_back:
                finish();
                break;
            case R.id.button_get_vcode:
                getCode();
                break;
            case R.id.button_showpassword://可见性状态切换
                changePwdStyle();
                break;
            case R.id.button_submit:
                findPassword();
                break;

            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String mobile = tvUsername.getText().toString();
        // The number must be exactly 11 characters; no digit check is made, so a 10-character
        // entry gets the username toast and no request is sent.
        if (mobile != null && mobile.length() == 11) {//phone validation
            showMyProgressDialog(true, false, "发送中...");
            mMainRequest = ChargeStationAPI.getSimpleSMS(mobile, false, new EHttpResponse() {

                @Override
                public void onEResponse(String json) {
                    JsonBase response = GsonUtils.toBean(JsonBase.class, json);

                    // The button is only locked when handleResponseStatus accepts the parsed
                    // response; on a rejected response or a network error it stays usable.
                    if (handleResponseStatus(ActivityForgetPassword.this, response)) {

                        btVcode.setClickable(false);
                        btVcode.setText("120秒后重发");
                        btVcode.setBackgroundResource(R.drawable.bg_vcode_down);

                        // With 120 here, the first message a second later shows 119; after 120
                        // messages the count falls below 1 and the button is restored, so the lock
                        // lasts about 120 seconds.
                        couter = 120;
                        // Cancels any countdown message still queued on the previous handler, so a
                        // repeat request does not leave two chains ticking and decrementing couter
                        // twice per second.
                        if (handle != null) {
                            handle.removeMessages(1);
                        }
                        // A fresh handler is bound to the current activity, because the static
                        // field may still hold one tied to an earlier instance.
                        handle = new MyHandle(ActivityForgetPassword.this);
                        handle.sendEmptyMessageDelayed(1, 1000);
                        Toast.makeText(context, R.string.common_sms_success, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onEErrorResponse(VolleyError error) {
                    Toast.makeText(context, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onEFinish() {
                    dismissMyProgressDialog();
                }
            });
        } else {
            Toast.makeText(this, R.string.tip_please_input_username, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换密码框样式
     */
    private void changePwdStyle() {
        // The icon and the transformation method change together, so the icon always matches the
        // current display mode of the password field.
        if (flag) {
            flag = false;
            ivPasswordStyle.setImageResource(R.drawable.btn_login_password_visible);
            tvPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());//明文
        } else {
            flag = true;
            ivPasswordStyle.setImageResource(R.drawable.btn_login_password_hidden);
            tvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 重置密码
     */
    private void findPassword() {
        String phoneNum = tvUsername.getText().toString();
        String passWord = tvPassword.getText().toString();
        String checkCode = editcheckCode.getText().toString();
        // Checks run in order (phone, then password, then code) and only the first failure is
        // reported; its field is then made focusable.
        if (phoneNum != null && phoneNum.length() == 11) {//phone validation
            // Accepts 6 to 20 characters, so "abc12" is rejected and "abc123" passes.
            if (passWord != null && passWord.length() >= 6 && passWord.length() <= 20) {//length validation
                if (checkCode != null && checkCode.length() == 6) {
                    showMyProgressDialog(true, false, "发送中...");
                    // The new password is passed for both password arguments, so the user types it
                    // only once.
                    mMainRequest = ChargeStationAPI.findPassword(phoneNum, passWord, passWord, checkCode,
                            new EHttpResponse() {
                                @Override
                                public void onEResponse(String json) {
                                    JsonLogin response = GsonUtils.toBean(JsonLogin.class, json);

                                    if (handleResponseStatus(ActivityForgetPassword.this, response)) {
                                        Toast.makeText(ActivityForgetPassword.this, R.string.common_edit_success,
                                                Toast.LENGTH_SHORT).show();
                                        // The fields are cleared before finish() so the password
                                        // and code do not stay in the views.
                                        tvUsername.setText("");
                                        tvPassword.setText("");
                                        editcheckCode.setText("");
                                        finish();
                                    }
                                }

                                @Override
                                public void onEErrorResponse(VolleyError error) {
                                    Log.e(TAG, error.getMessage(), error.getCause());
                                    Toast.makeText(ActivityForgetPassword.this, R.string.common_tip_resultnull,
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onEFinish() {
                                    dismissMyProgressDialog();
                                }
                            });
                } else {
                    Toast.makeText(this, getResources().getString(R.string.tip_please_input_checkcode),
                            Toast.LENGTH_SHORT)
                            .show();
                    // Only the code field is cleared on a bad entry; phone and password are kept.
                    editcheckCode.setText("");
                    editcheckCode.setFocusable(true);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.tip_please_input_password),
                        Toast.LENGTH_SHORT)
                        .show();
                tvPassword.setFocusable(true);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_username),
                    Toast.LENGTH_SHORT).show();
            tvUsername.setFocusable(true);
        }
    }

    /**
     * Static, so handleMessage reposts through whichever handler was installed most recently.
     */
    private static MyHandle handle;


    /**
     * Static nested class holding the activity only through a WeakReference, so queued delayed
     * messages do not keep a finished activity alive.
     */
    static class MyHandle extends Handler {

        WeakReference<ActivityForgetPassword> mActivity;

        MyHandle(ActivityForgetPassword activity) {
            mActivity = new WeakReference<ActivityForgetPassword>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ActivityForgetPassword theActivity = mActivity.get();
            // If the activity has been collected, nothing is reposted and the countdown stops
            // here.
            if (theActivity == null) {
                //Activity has been collected.
                return;
            }

            if (msg.what == 1) {
                couter--;
                if (couter < 1) {
                    // At zero the button is unlocked, its text is restored and its background
                    // switches back, undoing what getCode set.
                    theActivity.btVcode.setClickable(true);
                    theActivity.btVcode.setText(R.string.activity_register_getcheckCode);
                    theActivity.btVcode.setBackgroundResource(R.drawable.bg_vcode_up);
                } else {
                    theActivity.btVcode.setText(couter + "秒后重发");
                    // Posting from inside the handler makes a chain of one message per second. The
                    // chain ends when the counter drops below 1, the activity is gone, or a new
                    // request replaces the handler.
                    handle.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }

    }
}
