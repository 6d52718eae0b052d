/*
 * Form for requesting a charging pile: the user enters name, email, phone and a remark, and the
 * phone is pre-filled from the app's stored user number. Submitting validates all four fields,
 * then sends them through ChargeStationAPI with one shared response callback. Success shows a
 * dialog that cannot be dismissed except by its OK button, which closes the screen; failure shows
 * a snackbar with a retry action that runs the same submit path again.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

/**
 * 我要获桩界面<br>
 */
public class ActivityGetPile extends EBaseActivity implements View.OnClickListener {
    private Context mContext;
    //UI
    private EditText mEditName;
    private EditText mEditEmail;
    private EditText mEditPhone;
    private EditText mEditRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pile);
        mContext = this;
        setupView();
        // Must follow setupView, because setupData writes into mEditPhone.
        setupData();
    }

    /**
     * 初始化布局控件
     */
    private void setupView() {
        setupToolBar2();
        mEditName = (EditText) findViewById(R.id.edittext_gp_name);
        mEditEmail = (EditText) findViewById(R.id.edittext_gp_email);
        mEditPhone = (EditText) findViewById(R.id.edittext_gp_phone);
        mEditRemark = (EditText) findViewById(R.id.edittext_gp_remark);

        findViewById(R.id.textview_submit).setOnClickListener(this);
    }


    private void setupData() {
        // The phone is filled in only when both AppContext and its stored number exist; otherwise
        // the field is left as laid out.
        AppContext ac = AppContext.getInstance();
        if (ac != null) {
            String phone = ac.getUserPhoneNumber();
            if (phone != null) {
                mEditPhone.setText(phone);
            }
        }
    }

    /**
     * 验证用户输入的信息
     */
    private boolean checkInput() {
        String name = mEditName.getText().toString();
        if (name == null || name.equals("")) {
            Snackbar.make(mEditName, "请输入正确的名称！", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        String email = mEditEmail.getText().toString();
        // Email is only checked for being non-empty, so any non-blank text passes.
        if (email == null || email.equals("")) {
            Snackbar.make(mEditName, "请输入正确的邮箱！", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        String phone = mEditPhone.getText().toString();
        // The phone must be exactly 11 characters, for example a 10-character entry is rejected.
        if (phone == null || phone.equals("") || phone.length() != 11) {
            Snackbar.make(mEditName, "请输入正确的手机号码！", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        String remark = mEditRemark.getText().toString();
        // The remark must be 1 to 300 characters; 301 characters fails.
        if (remark == null || remark.equals("") || remark.length() > 300) {
            Snackbar.make(mEditName, "附加信息不能为空且长度不能超过300！", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 提交请求.请求成功后，本页面返回
     */
    private void submit() {
        if (checkInput()) {
            // Fields are read again after validation; the request gets the same text that
            // checkInput accepted.
            String name = mEditName.getText().toString();
            String email = mEditEmail.getText().toString();
            String phone = mEditPhone.getText().toString();
            String remark = mEditRemark.getText().toString();

            showMyProgressDialog(true, true, "提交中...");
            mMainRequest = ChargeStationAPI.buildMyPile(
                    name, email, phone, remark,
                    mResponse);
        }

    }

    /**
     * 回调代理
     */
    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String json) {
            JsonBase response = GsonUtils.toBean(JsonBase.class, json);

            // The success dialog appears only when handleResponseStatus accepts the parsed
            // response.
            if (handleResponseStatus(response)) {
                new AlertDialog.Builder(mContext)
                        .setCancelable(false)
                        .setMessage("提交成功！")
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .create().show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Snackbar.make(mEditName, "提交失败！", Snackbar.LENGTH_SHORT)
                    .setAction("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying goes through submit, so the inputs are validated again
                            // before resending.
                            submit();
                        }
                    })
                    .show();
        }

        @Override
        public void onEFinish() {
            dismissMyProgressDialog();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_submit:
                submit();
                break;
        }
    }
}
