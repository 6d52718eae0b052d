/*
 * Lets a logged-in user set a new password using an SMS code sent to their login name. getCode
 * requests the code and, on success, starts a 120-second countdown on the code button driven by
 * the static MyHandle, which posts itself one message per second. resetPassword checks the inputs
 * and sends the stored old password, the new one twice and the code; mResponse then saves the new
 * password in AppContext and closes the screen. couter and handle are static, so the countdown
 * state is shared by every instance of this activity.
 */
package com.lanmevia.chargestation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.DateUtils;
import com.lanmevia.chargestation.util.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ActivityResetPassword extends EBaseActivity implements
		View.OnClickListener {
	private static MyHandle handle;
	/**
	 * Holds the activity only through a WeakReference, so a pending tick does not keep a closed
	 * activity alive; once the activity is collected no further tick is posted and the countdown
	 * ends.
	 */
	static class MyHandle extends Handler{
		WeakReference<ActivityResetPassword> mActivity;

		MyHandle(ActivityResetPassword activity) {
			mActivity = new WeakReference<ActivityResetPassword>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ActivityResetPassword theActivity = mActivity.get();
			// what == 1 is the only message used. It is one countdown tick; a replaced handler drops it.
			if(theActivity!=null && msg.what==1 && this==handle){
				// Each tick lowers the shared counter; at 0 the button is restored, otherwise the
				// label shows the seconds left and the next tick is queued, e.g. 120 becomes 119
				// and another message follows one second later.
				couter--;
				if(couter<1){
					theActivity.btVcode.setClickable(true);
					theActivity.btVcode.setText(R.string.activity_register_getcheckCode);
					theActivity.btVcode.setBackgroundResource(R.drawable.bg_vcode_up);
				}else{
					theActivity.btVcode.setText(couter+"秒后重发");
					handle.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	}
	

	private static final String TAG = ActivityResetPassword.class.getSimpleName();
	private Context context;
	private EditText editcheckCode;
	private EditText tvPassword;
	private Button btVcode;
	private ImageView ivPasswordStyle;
	private Button btSubmit;
	/**
	 * True while the password is masked; starts false, so the first tap masks it.
	 */
	private boolean flag = false;
	/**
	 * Countdown in seconds, reset to 120 on each successful code request.
	 */
	private static int couter = 120;
	private ProgressDialog mProgress;
	/**
	 * Kept so cancelling the sending dialog can cancel the SMS request.
	 */
	private StringRequest mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		context = this;
		setupView();
	}

	private void setupView() {
		setupToolBar2();
		editcheckCode = (EditText) findViewById(R.id.edittext_vcode);
		tvPassword = (EditText) findViewById(R.id.edittext_password);
		btVcode = (Button) findViewById(R.id.button_get_vcode);
		btVcode.setOnClickListener(this);
		btSubmit = (Button) findViewById(R.id.button_submit);
		btSubmit.setOnClickListener(this);
		ivPasswordStyle = (ImageView) findViewById(R.id.button_showpassword);
		ivPasswordStyle.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_get_vcode:
			getCode();
			break;
		case R.id.button_showpassword:
			changePwdStyle();
			break;
		case R.id.button_submit:
			resetPassword();
			break;
		}
	}

	/**
	 * Toggles between plain and masked text and swaps the icon; flag records the state after the
	 * tap.
	 */
	private void changePwdStyle() {
		if (flag) {
			flag = false;
			ivPasswordStyle
					.setImageResource(R.drawable.btn_login_password_visible);
			tvPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			flag = true;
			ivPasswordStyle
					.setImageResource(R.drawable.btn_login_password_hidden);
			tvPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	/**
	 * Only an 11-character login name is accepted as the phone number; otherwise a toast asks for
	 * it and nothing is sent.
	 */
	private void getCode() {
		AppContext ac = AppContext.getInstance();
		String mobile = ac.getLoginUserName();
		if (mobile != null && mobile.length() == 11) {
			mProgress = ProgressDialog.show(this, null, "发送中...", true, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mRequest != null) {
						mRequest.cancel();
					}
				}
			});
			// Request is signed over the phone number and current timestamp; if signing throws,
			// the request is still sent with an empty sign.
			String ts = DateUtils.dateToString(new Date());
			String sign = "";
			try {
				sign = ac.getSign(mobile, ts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRequest = ChargeStationAPI.getUserBindSMS(mobile, ts, sign, new EHttpResponse() {

				@Override
				public void onEResponse(String response) {
					mProgress.dismiss();
					JsonBase result = GsonUtils.toBean(JsonBase.class, response);
					if (handleResponseStatus(result)) {
						// Button is disabled and a fresh handler replaces the static one, so ticks
						// still queued on any earlier handler fail the this==handle check and
						// stop.
						btVcode.setClickable(false);
						btVcode.setText("120秒后重发");
						btVcode.setBackgroundResource(R.drawable.bg_vcode_down);
						couter = 120;
						handle = new MyHandle(ActivityResetPassword.this);
						handle.sendEmptyMessageDelayed(1, 1000);
						Toast.makeText(context, R.string.common_sms_success,
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, result.message,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onEErrorResponse(VolleyError error) {
					mProgress.dismiss();
					Toast.makeText(context, R.string.common_tip_resultnull,
							Toast.LENGTH_SHORT).show();
				}

			});
		}else{
			Toast.makeText(this, R.string.tip_please_input_username,Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Password must be 6 to 20 characters and the code exactly 6; the first failing check shows a
	 * toast and no request is sent.
	 */
	private void resetPassword() {
		String password = tvPassword.getText().toString();
		String vcode = editcheckCode.getText().toString();
		String oldPasswork = AppContext.getInstance().getLoginPassword();
		// Local flag, separate from the field of the same name used by changePwdStyle.
		boolean flag = true;
		if (password == null || password.length() < 6|| password.length()>20) {
			Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
			tvPassword.setFocusable(true);
			flag = false;
		} else if (vcode == null || vcode.length() != 6) {
			Toast.makeText(this, getResources().getString(R.string.tip_please_input_checkcode), Toast.LENGTH_SHORT).show();
			editcheckCode.setText("");
			editcheckCode.setFocusable(true);
			flag = false;
		}
		if(flag){
			showMyProgressDialog(true, true, "提交中...");
			// New password is passed twice, as value and confirmation, alongside the stored old
			// password.
			mMainRequest = ChargeStationAPI.resetPassword(oldPasswork, password, password, vcode, mResponse);
		}
	}

	private final EHttpResponse mResponse = new EHttpResponse() {

		@Override
		public void onEResponse(String response) {
			JsonBase result = GsonUtils.toBean(JsonBase.class, response);
			if(handleResponseStatus(result)) {
				Toast.makeText(context, R.string.common_edit_success,
						Toast.LENGTH_SHORT).show();
				// Saves the new password before the field is cleared on the next line, since it is
				// read from that field.
				AppContext.getInstance().setLoginPassword(tvPassword.getText().toString());
				tvPassword.setText("");
				editcheckCode.setText("");
				finish();
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			Log.e(TAG, error.getMessage(), error.getCause());
			Toast.makeText(context, R.string.common_tip_resultnull,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEFinish() {
			// Closes the progress dialog shown by resetPassword.
			super.onEFinish();
			dismissMyProgressDialog();
		}
	};
}
