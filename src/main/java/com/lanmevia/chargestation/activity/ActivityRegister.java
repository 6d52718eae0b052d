/*
 * Runs the phone-number registration screen with two requests: one asks for an SMS verification
 * code and one submits the registration. Each request goes through ChargeStationAPI with an
 * EHttpResponse callback that shows and then dismisses a progress dialog. A code request goes out
 * only when AppContext.isGetCode() allows it and the number has 11 characters. On success the code
 * button is disabled and a once-per-second Handler countdown relabels it until it is re-enabled.
 * Registration checks the three fields locally first; a successful reply stores the token and
 * credentials in AppContext and returns result code 50002 to the caller.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.DateUtils;
import com.lanmevia.chargestation.util.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 描述： 注册界面
 */
public class ActivityRegister extends EBaseActivity implements View.OnClickListener {

    private final static String TAG = "ActivityRegister";
    private Context context;
    private EditText tvUsername;
    private EditText tvPassword;
    private EditText editcheckCode;
    private TextView tvLicense;
    private Button btVcode;
    private Button btSubmit;
    private ImageView ivBack;
    private ImageView ivPasswordStyle;//密码可见样式
    /**
     * True after changePwdStyle has applied the masked transformation, false after it has applied
     * plain-text display; each click flips it.
     */
    private boolean flag = false;
    //定义一个全局倒计时
    private static MyHandle handle;
    /**
     * Seconds left in the resend countdown, shared by all instances because it is static; set to
     * 120 when a code is sent and decremented by MyHandle.
     */
    private static int couter;//计数器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        setupView();
    }

    private void setupView() {
        tvUsername = (EditText) findViewById(R.id.edittext_username);
        editcheckCode = (EditText) findViewById(R.id.edittext_vcode);
        tvPassword = (EditText) findViewById(R.id.edittext_password);
        tvLicense = (TextView) findViewById(R.id.textview_license);
        tvLicense.setOnClickListener(this);
        tvLicense.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        btVcode = (Button) findViewById(R.id.button_get_vcode);
        btVcode.setOnClickListener(this);
        btSubmit = (Button) findViewById(R.id.button_submit);
        btSubmit.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.toolbar_back);
        ivBack.setOnClickListener(this);
        ivPasswordStyle = (ImageView)findViewById(R.id.button_showpassword);
        ivPasswordStyle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toolbar_back:
            finish();
            break;
        case R.id.button_get_vcode:
            // Gate from AppContext; when it refuses, no request is made and the toast reports a
            // daily limit.
            if (AppContext.getInstance().isGetCode()) {
                getCode();
            } else {
                Toast.makeText(this, "您已达到每天申请注册次数上限，请隔天再试", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.button_showpassword:
            changePwdStyle();
            break;
        case R.id.button_submit:
            register();
            break;
    
        case R.id.textview_license://跳转到查看界面
            showLicense();
            break;
        }
    }

    private void showLicense() {
        Intent intent = new Intent(this, ActivityLicense.class);
        startActivity(intent);
    }

    /**
     * 注册
     */
    private void register() {
        String phoneNum = tvUsername.getText().toString();
        String passWord = tvPassword.getText().toString();
        String checkCode = editcheckCode.getText().toString();
        // Checks run in the order phone, password, code, and the first one that fails shows its
        // own hint and stops. The phone must be exactly 11 characters, the password 6 to 20
        // inclusive, and the code exactly 6. For example, an 11-digit number with a 5-character
        // password stops at the password check and no request is sent.
        if (phoneNum != null && phoneNum.length() == 11) {
            if (passWord != null && passWord.length() >= 6 && passWord.length() <= 20) {
                if (checkCode != null && checkCode.length() == 6) {
                    showMyProgressDialog(true, false, "提交中...");
                    AppContext ac = AppContext.getInstance();
                    // The request is kept in mMainRequest and carries the push client id from
                    // AppContext along with the three field values.
                    mMainRequest = ChargeStationAPI.register(phoneNum, passWord, checkCode, ac.getPushClientId(), new EHttpResponse() {

                        @Override
                        public void onEResponse(String response) {
                            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
                            if (handleResponseStatus(ActivityRegister.this, result)) {
                                Toast.makeText(ActivityRegister.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                                //保存用户信息
                                AppContext.getInstance().saveUserInfo(result.token, tvUsername.getText().toString(), tvPassword.getText().toString(), result.outTime);
                                // 50002 is the result code the starting activity receives for a
                                // completed registration.
                                setResult(50002);
                                finish();
                            }
                        }

                        @Override
                        public void onEErrorResponse(VolleyError error) {
                            Log.e(TAG, error.getMessage(), error.getCause());
                            Toast.makeText(ActivityRegister.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onEFinish() {
                            dismissMyProgressDialog();
                        }

                    });
                } else {
                    Toast.makeText(this, getResources().getString(R.string.tip_please_input_checkcode), Toast.LENGTH_SHORT).show();
                    // Only the code field is cleared on failure; the phone and password entries
                    // stay as typed.
                    editcheckCode.setText("");
                    editcheckCode.setFocusable(true);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
                tvPassword.setFocusable(true);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_username), Toast.LENGTH_SHORT).show();
            tvUsername.setFocusable(true);
        }
    }

    private void getCode() {
        String mobile = tvUsername.getText().toString();
        if (mobile != null && mobile.length() == 11) {
            showMyProgressDialog(true, false, "发送中...");
            AppContext ac = AppContext.getInstance();
            // The same timestamp string goes to getSign and to the request, so both use one
            // instant.
            String timestamp = DateUtils.dateToString(new Date());
            String sign = "";
            try {
                sign = ac.getSign(mobile, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMainRequest = ChargeStationAPI.getSimpleSMS(mobile, true, timestamp, sign, new EHttpResponse() {

                @Override
                public void onEResponse(String response) {
                    JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                    if (handleResponseStatus(ActivityRegister.this, result)) {
                        // The button is locked before the countdown starts, so it cannot send a
                        // second request while the 120 seconds run.
                        btVcode.setClickable(false);
                        btVcode.setText("120秒后重发");
                        btVcode.setBackgroundResource(R.drawable.bg_vcode_down);
                        //倒计时
                        couter = 120;
                        // A fresh handler replaces any previous one. An older handler's pending
                        // tick then fails the this == handle check and stops, so two countdowns
                        // never both decrement couter.
                        handle = new MyHandle(ActivityRegister.this);
                        // Trace: couter starts at 120, and after one second the handler decrements
                        // it to 119 and shows that, and so on. When it reaches 0 the button is
                        // restored, about 120 seconds after sending.
                        handle.sendEmptyMessageDelayed(1, 1000);

                        Toast.makeText(context, R.string.common_sms_success, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onEErrorResponse(VolleyError error) {
                    Toast.makeText(context, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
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
    
    //改变密码可见状态
    private void changePwdStyle(){
        if(flag){
            flag = false;
            ivPasswordStyle.setImageResource(R.drawable.btn_login_password_visible);
            tvPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置为明文显示
        }else{
            flag = true;
            ivPasswordStyle.setImageResource(R.drawable.btn_login_password_hidden);
            tvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置为密文显示
        }
    }

    /**
     * Holds only a weak reference, so a pending countdown message does not keep a finished
     * activity alive; if the activity is gone, the message is dropped and the countdown ends.
     */
    static class MyHandle extends Handler {
        //持有弱引用WeakReference<activity>，GC回收时候会被回收掉.
        WeakReference<ActivityRegister> mActivity;

        MyHandle(ActivityRegister activity) {
            mActivity = new WeakReference<ActivityRegister>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityRegister theActivity = mActivity.get();
            if (theActivity != null) {
                // what == 1 is the countdown tick; the identity check discards ticks from handlers
                // replaced after a later getCode success.
                if (msg.what == 1 && this == handle) {
                    couter--;
                    // When couter drops below 1, no new tick is posted, which ends the loop.
                    // Otherwise the label shows the remaining seconds and the next tick is queued
                    // on the current handle.
                    if (couter < 1) {
                        theActivity.btVcode.setClickable(true);
                        theActivity.btVcode.setText(R.string.activity_register_getcheckCode);
                        theActivity.btVcode.setBackgroundResource(R.drawable.bg_vcode_up);
                    } else {
                        theActivity.btVcode.setText(couter + "秒后重发");
                        handle.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    }
}
