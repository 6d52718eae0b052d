/*
 * Runs the forgot-password screen, which resets a password using a phone number and an SMS code.
 * Tapping the code button checks the phone field and then opens a dialog that shows a picture
 * code. Sending that dialog requests an SMS; when the server accepts, the button is disabled for a
 * 120-second countdown. The countdown is driven by the static mCount and mHandle, with MyHandle
 * ticking once per second. Tapping submit validates the phone, new password and SMS code, then
 * sends the reset request. Both requests show a progress dialog, and their callbacks close it when
 * the request ends.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.content.DialogInterface;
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
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

/**
 * 用户忘记密码的界面
 */
public class ActivityForgetPassword extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ActivityForgetPassword.class.getSimpleName();
    private EditText mEdtUsername, mEdtVcode, mEdtPassword, editVcode;
    private Button mBtnVcode;
    private Context mContext;
    private String mUsername, mVcode, mPassword, eVcode;
    private boolean mIsPasswordShowFlag = false; // 判断密码是否显示标志
    /**
     * Role read from AppContext at creation and sent with both the SMS request and the reset
     * request.
     */
    private int mUserRole;
    private ImageView mImgPasswordStyle;
    /**
     * Seconds left in the resend countdown. It is static, so every instance of this screen shares
     * it with MyHandle.
     */
    private static int mCount; // 检验码计时器
    /**
     * Static so that changeVcodeButtonStyle can cancel the previous countdown's pending ticks and
     * MyHandle can schedule the next tick through the current handler.
     */
    private static MyHandle mHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_forget_password);
        setupView();
        setupData();
    }

    private void setupView() {
        initWidgetView();
        initOnClickView();
    }

    private void setupData() {
        AppContext ac = AppContext.getInstance();
        mUserRole = ac.getUserRole();
    }

    private void initWidgetView() {
        mEdtUsername = (EditText) findViewById(R.id.edittext_username);
        mEdtVcode = (EditText) findViewById(R.id.edittext_vcode);
        mEdtPassword = (EditText) findViewById(R.id.edittext_password);
        mBtnVcode = (Button) findViewById(R.id.button_get_vcode);
        mImgPasswordStyle = (ImageView) findViewById(R.id.button_showpassword);
    }

    private void initOnClickView() {
        mBtnVcode.setOnClickListener(this);
        mImgPasswordStyle.setOnClickListener(this);
        this.findViewById(R.id.button_submit).setOnClickListener(this);
        this.findViewById(R.id.toolbar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                this.finish();
                break;
            case R.id.button_get_vcode:
                getVcode();
                break;
            case R.id.button_showpassword:
                // 修改密码的可视状态
                changePwdStyle();
                break;
            case R.id.button_submit:
                // 提交修改密码的请求
                findPassword();
                break;
        }
    }

    private void getVcode() {
        if (checkPhoneNum()) {
            showVcodeDialog();
        }
    }

    /**
     * 判断输入的手机号码是否有效
     *
     * @return true:有效　false:无效
     */
    private boolean checkPhoneNum() {
        boolean valid = false;
        mUsername = mEdtUsername.getText().toString();
        // Only the length is checked, so any 11-character entry passes, including one with
        // non-digits. An empty string already fails the length test.
        if (mUsername.equals("") || mUsername.length() != 11) {
            Toast.makeText(this, R.string.tip_please_input_username,
                    Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 弹出面板，获取验证码
     */
    private void showVcodeDialog() {
        //填充布局文件
        View view = getLayoutInflater().inflate(R.layout.view_getvcode, null);

        // Kept in a field because getCode reads it later, when the dialog's send button is tapped.
        editVcode = (EditText) view.findViewById(R.id.edit_vcode);
        // Final so the refresh listener below can load into the same view. Both loads skip
        // Picasso's memory and network caches, so each request fetches a new picture from the
        // /code endpoint.
        final ImageView imageVcode = (ImageView) view.findViewById(R.id.image_vcode);

        //通过网络获取图片验证码
        Picasso.with(mContext)
                .load(ChargeStationURL.getRootURL() + "/code?randomStr=" + APIForOkhttp.RANDOM_STR)
                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imageVcode);

        // The dialog can't be dismissed by back or an outside tap. "取消" only closes it, and "发送"
        // calls getCode, which reads the typed picture code from editVcode.
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("发送短信").setView(view)
                .setCancelable(false).setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCode();
                    }
                }).create();
        // The refresh listener is attached after show(), once the custom view has been installed
        // into the dialog window.
        dialog.show();

        //刷新验证码
        dialog.getWindow().findViewById(R.id.image_vcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(mContext)
                        .load(ChargeStationURL.getRootURL() + "/code?randomStr=" + APIForOkhttp.RANDOM_STR)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imageVcode);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Sends the phone number saved by checkPhoneNum, the trimmed picture code and the role.
        // The returned request is kept in mRequest.
        eVcode = editVcode.getText().toString().trim();
        showMyProgressDialog(true, false, "发送中...");
        mRequest = APIForOkhttp.getFindSms(mUsername, eVcode, mUserRole,
                mvCallBack);
    }

    /**
     * The countdown starts only when handleResponseStatus accepts the parsed reply. A network
     * failure only shows a toast, and onAfter closes the progress dialog in both cases.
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
            // 请求失败，弹出提示
            Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();

        }
    };

    /**
     * 发送短信后，让验证码倒计时
     */
    private void changeVcodeButtonStyle() {
        mBtnVcode.setClickable(false);
        String text = "120秒后重发";
        mBtnVcode.setText(text);
        mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_down);
        mCount = 120;
        // Clears pending tick messages on the old handler before replacing it. Otherwise a
        // previous countdown would keep running alongside the new one and decrement mCount twice
        // per second.
        if (mHandle != null) {
            mHandle.removeMessages(1);
        }
        mHandle = new MyHandle(this);
        // The first tick comes after one second. Each tick then schedules the next one until
        // mCount drops below 1.
        mHandle.sendEmptyMessageDelayed(1, 1000);
        Toast.makeText(mContext, R.string.common_sms_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * 切换密码的显示状态
     */
    private void changePwdStyle() {
        // The flag and the icon switch together, so the icon always shows the field's current
        // masking state.
        if (mIsPasswordShowFlag) {
            mIsPasswordShowFlag = false;
            mImgPasswordStyle.setImageResource(R.drawable.btn_login_password_hidden);
            mEdtPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());

        } else {
            mIsPasswordShowFlag = true;
            mImgPasswordStyle.setImageResource(R.drawable.btn_login_password_visible);
            mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * 找回密码
     */
    private void findPassword() {
        if (checkInput()) {
            changePassword();
        }
    }

    /**
     * 检查提交的信息
     *
     * @return true:有效　false:无效
     */
    private boolean checkInput() {
        // Checks the fields in order and reports only the first failure: the phone must be 11
        // characters, the password 6 to 20 (5 fails, 20 passes), and the SMS code exactly 4. A
        // wrong SMS code is also cleared.
        boolean valid = true;

        mUsername = mEdtUsername.getText().toString();
        mPassword = mEdtPassword.getText().toString();

        mVcode = mEdtVcode.getText().toString();

        if (mUsername.equals("") || mUsername.length() != 11) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_please_input_username),
                    Toast.LENGTH_SHORT).show();
            mEdtUsername.setFocusable(true);
            valid = false;
        } else if (mPassword.equals("") || mPassword.length() < 6 || mPassword.length() > 20) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_please_input_password),
                    Toast.LENGTH_SHORT).show();
            mEdtPassword.setFocusable(true);
            valid = false;
        } else if (mVcode.equals("") || mVcode.length() != 4) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_please_input_checkcode),
                    Toast.LENGTH_SHORT).show();
            mEdtVcode.setText("");
            mEdtVcode.setFocusable(true);
            valid = false;
        }
        return valid;
    }

    /**
     * 向服务器发送找回密码的请求
     */
    private void changePassword() {
        showMyProgressDialog(true, false, "提交中...");
        // Sends the phone, new password, SMS code and role; the reply is handled by mCallBack.
        mRequest = APIForOkhttp.findPassword(mUsername, mPassword, mVcode,
                mUserRole, mCallBack);
    }

    /**
     * On an accepted reply, shows the success toast and finishes, returning to the screen that
     * opened this one. On an error, shows a generic toast. onAfter closes the progress dialog
     * either way.
     */
    private com.zhy.http.okhttp.callback.Callback<String> mCallBack = new StringCallback() {
        @Override
        public void onResponse(String response, int id) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(ActivityForgetPassword.this, result)) {
                Toast.makeText(ActivityForgetPassword.this,
                        R.string.common_edit_success, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // 请求失败，弹出提示
            Toast.makeText(ActivityForgetPassword.this,
                    R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();

        }
    };

    /**
     * Holds the activity weakly so pending delayed messages don't keep a closed screen reachable.
     * If the activity is gone, handleMessage returns without scheduling again, which ends the
     * chain.
     */
    private static class MyHandle extends Handler {
        WeakReference<ActivityForgetPassword> mActivity;

        MyHandle(ActivityForgetPassword activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityForgetPassword theActivity = mActivity.get();
            if (theActivity == null)
                return;

            if (msg.what == 1) {
                // For example, starting from 120, the first tick sets 119 and shows "119秒后重发". The
                // tick that reaches 0 restores the button, about 120 seconds after the SMS was
                // sent.
                mCount--;
                if (mCount < 1) {
                    theActivity.mBtnVcode.setClickable(true);
                    theActivity.mBtnVcode.setText(R.string.activity_register_getcheckCode);
                    theActivity.mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_up);
                } else {
                    String time = mCount + "秒后重发";
                    theActivity.mBtnVcode.setText(time);
                    // Schedules through the static mHandle, which changeVcodeButtonStyle set to
                    // the current handler.
                    mHandle.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }
}
