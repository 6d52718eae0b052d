/*
 * Runs the sign-up screen: it collects a phone number, a password with confirmation and an SMS
 * code, and submits them to register. Getting the SMS code takes two steps: the number is checked,
 * then a dialog shows an image code fetched from the server, and sending it requests the SMS. A
 * successful send locks the code button into a 120-second countdown driven by a static handler. A
 * successful registration saves the returned token and credentials, sets a result for the caller
 * and closes the screen.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.assist.ActivityLicense;
import com.lanmevia.chargestation.activity.assist.ActivityPrivacy;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

public class ActivityRegister extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ActivityRegister.class.getSimpleName();
	private CheckBox mBox;
	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private String mUsername;
	private String mPassword;
	private String mVcode;
	private EditText mEdtVcode;
	private Button mBtnVcode;
	private ImageView mImgPasswordStyle;

	// TextView
	private TextView mTexLicense;
	private TextView mTexPravacy;
	private TextView mTexIntent;
	// 显示密码的标记
	private boolean mIsPasswordShowFlag = false;
	// 确认密码的标记
	private boolean mIsConfirmShowFlag = false;
	/**
	 * Seconds left on the resend countdown; static, so it is shared by every instance of this
	 * screen.
	 */
	private static int mCount;
	/**
	 * The handler of the latest countdown; older handlers compare themselves against it and stop
	 * when replaced.
	 */
	private static MyHandle mHandle;
	private ImageView mImConfirmStyle;
	private EditText mEdtConfirm;
	private String mConfirm;
	private Context mContext;
	/**
	 * Text typed in the image-code dialog, read when the dialog's send button is pressed.
	 */
	private String eVcode;
/**
 * Set each time the dialog is built, so getCode reads the input of the dialog shown last.
 */
private EditText editVcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		initView();
	}

	private void initView() {
		initWidgetView();
		initOnClickView();
	}

	private void initWidgetView() {
		mBox = (CheckBox) findViewById(R.id.box_register);
		mEdtConfirm = (EditText) findViewById(R.id.confirm_password);
		// 输入框
		mEdtUsername = (EditText) findViewById(R.id.edittext_username);
		mEdtVcode = (EditText) findViewById(R.id.edittext_vcode);
		mEdtPassword = (EditText) findViewById(R.id.edittext_password);

		// 文本链接<  协议
		mTexLicense = (TextView) findViewById(R.id.textview_license);
		mTexPravacy = (TextView) findViewById(R.id.textview_pravicy);
		mTexIntent = (TextView) findViewById(R.id.textview_intent_login);
		// 设定文本样式
		if (mTexPravacy != null) {
			mTexPravacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		if (mTexLicense != null) {
			mTexLicense.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		if (mTexIntent != null) {
			mTexIntent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		// 获取验证码的按钮
		mBtnVcode = (Button) findViewById(R.id.button_get_vcode);

		// 密码显示
		mImgPasswordStyle = (ImageView) findViewById(R.id.button_showpassword);
		mImConfirmStyle = (ImageView) findViewById(R.id.button_confirm_showpassword);
	}

	private void initOnClickView() {
		// 获取验证码
		mBtnVcode.setOnClickListener(this);
		// 显示密码
		mImgPasswordStyle.setOnClickListener(this);
		mImConfirmStyle.setOnClickListener(this);
		// 文本链接<  协议
		mTexLicense.setOnClickListener(this);
		mTexPravacy.setOnClickListener(this);
		mTexIntent.setOnClickListener(this);
		// 提交注册
		findViewById(R.id.button_submit).setOnClickListener(this);
		// 返回
		findViewById(R.id.toolbar_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_back:
			finish();
			break;
		case R.id.textview_license:
			showLicense();
			break;
		case R.id.textview_pravicy:
			showPravicy();
			break;
		case R.id.button_get_vcode:
			getVcode();
			break;
		case R.id.button_showpassword:
			changePwdStyle();
			break;
		case R.id.button_submit:
			gotoRegister();
			break;
		// The link to the login screen only closes this one, returning to the screen below it.
		case R.id.textview_intent_login:
			finish();
			break;
		case R.id.button_confirm_showpassword:
			changeConfirmPwdStyle();
			break;
		default:
			break;
		}
	}

	private void showLicense() {
		Intent intent = new Intent(this, ActivityLicense.class);
		startActivity(intent);
	}

	private void showPravicy() {
		Intent intent = new Intent(this, ActivityPrivacy.class);
		startActivity(intent);
	}

	// 提交注册
	private void gotoRegister() {
		if (checkInput()) {
			register();
		}
	}

	// 提交前的检查
	private boolean checkInput() {
		// Checks run in a fixed order and stop at the first failure, which shows a toast and
		// returns false. The order is an 11-character number, a 6–20 character password, a
		// 4-character code, a 6–20 character confirmation, and finally the checked agreement box.
		// Example: a valid number with password "abc" toasts the password tip and never looks at
		// the code.
		boolean flag = false;
		mUsername = mEdtUsername.getText().toString();
		mPassword = mEdtPassword.getText().toString();
		mConfirm=mEdtConfirm.getText().toString();
		mVcode = mEdtVcode.getText().toString();
		if (!mUsername.equals("") && mUsername.length() == 11) {
			if (!mPassword.equals("") && (mPassword.length() >= 6 && mPassword.length() <= 20)) {
				if (!mVcode.equals("") && mVcode.length() == 4) {
					if(!mConfirm.equals("") && (mConfirm.length() >= 6 && mConfirm.length() <= 20)){
						if (!mBox.isChecked()) {
							Toast.makeText(this, getResources().getString(R.string.tip_please_input_box), Toast.LENGTH_SHORT).show();
						} else {
							flag = true;
						}
					}else {
						Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
						mEdtConfirm.setFocusable(true);
					}
				} else {
					Toast.makeText(this, getResources().getString(R.string.tip_please_input_checkcode), Toast.LENGTH_SHORT).show();
					// Only a bad code clears its field; the other failures keep what was typed.
					mEdtVcode.setText("");
					mEdtVcode.setFocusable(true);
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.tip_please_input_password), Toast.LENGTH_SHORT).show();
				mEdtPassword.setFocusable(true);
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.tip_please_input_username), Toast.LENGTH_SHORT).show();
			mEdtUsername.setFocusable(true);
		}
		return flag;
	}

	// 注册
	private void register() {
		// The progress dialog is closed in mCallBack.onAfter, which runs on success and on
		// failure.
		showMyProgressDialog(true, false, "提交中...");
		mRequest = APIForOkhttp.register(mUsername, mPassword, mConfirm, mVcode, mCallBack);
	}

	// 获取验证码
	private void getVcode() {
		// The number is checked before the dialog, so mUsername already holds it when getCode
		// sends the SMS request.
		if (checkPhoneNum()) {
			// 发送验证码前先获取图形验证码
			getVcodeDialog();
		}
	}

	// 获取图形验证码弹窗
	private void getVcodeDialog() {
		showVcodeDialog();
	}

	private void showVcodeDialog()  {
		View v = getLayoutInflater().inflate(R.layout.view_getvcode, null);
		editVcode = (EditText) v.findViewById(R.id.edit_vcode);
		final ImageView imageVcode = (ImageView) v.findViewById(R.id.image_vcode);
		// The image URL is the same on every load, so memory and network caches are both skipped
		// to make each load fetch a fresh image.
		Picasso.with(mContext).load(ChargeStationURL.getRootURL()+"/code?randomStr=" + APIForOkhttp.RANDOM_STR).
				memoryPolicy(MemoryPolicy.NO_CACHE).
				networkPolicy(NetworkPolicy.NO_CACHE).
				into(imageVcode);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("发送短信").setView(v).setCancelable(false).
				setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getCode();
			}
		}).create();
		dialog.show();
		// Tapping the image reloads it the same way, giving the user a new image code.
		dialog.getWindow().findViewById(R.id.image_vcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Picasso.with(mContext).load(ChargeStationURL.getRootURL()+"/code?randomStr=" + APIForOkhttp.RANDOM_STR).
						memoryPolicy(MemoryPolicy.NO_CACHE).
						networkPolicy(NetworkPolicy.NO_CACHE).
						into(imageVcode);
			}
		});
	}



	// 校验手机号码
	private boolean checkPhoneNum() {
		boolean flag = false;
		mUsername = mEdtUsername.getText().toString();
		if (!mUsername.equals("") && mUsername.length() == 11) {
			flag = true;
		} else {
			Toast.makeText(this, R.string.tip_please_input_username, Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	// 获取验证码
	private void getCode() {
		// Leading and trailing spaces are trimmed from the image code; the number sent is the one
		// checked before the dialog opened.
		eVcode = editVcode.getText().toString().trim();
		showMyProgressDialog(true, false, "发送中...");
		mRequest = APIForOkhttp.getSimpleSMS(mUsername, eVcode, mvCallBack);
	}

	// 获取验证码按钮样式改变
	private void changeVcodeButtonStyle() {
		// 设置按钮
		mBtnVcode.setClickable(false);
		String time = 120 + "秒后重发";
		mBtnVcode.setText(time);
		mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_down);
		// 设置倒计时
		mCount = 120;
		// A new handler replaces mHandle, so ticks still queued on an earlier one are dropped by
		// its identity check and only this countdown runs.
		mHandle = new MyHandle(this);
		// Message 1 is the one-second tick handled in MyHandle.
		mHandle.sendEmptyMessageDelayed(1, 1000);
		Toast.makeText(mContext, R.string.common_sms_success, Toast.LENGTH_SHORT).show();
	}

	// 更改密码显示样式
	private void changePwdStyle() {
		// The field starts masked with the flag false; the first tap shows the password and sets
		// the flag, so a true flag means the password is shown.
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

	// 更改确认密码显示样式
	private void changeConfirmPwdStyle() {
		if (mIsConfirmShowFlag) {
			mIsConfirmShowFlag = false;
			mImConfirmStyle.setImageResource(R.drawable.btn_login_password_hidden);
			mEdtConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			mIsConfirmShowFlag = true;
			mImConfirmStyle.setImageResource(R.drawable.btn_login_password_visible);
			mEdtConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
	}

	private Callback<String> mvCallBack = new StringCallback() {

		@Override
		public void onResponse(String response, int id) {
			JsonBase result = GsonUtils.toBean(JsonBase.class, response);
			// The countdown starts only when the server accepts the send; a rejected or failed
			// send leaves the button usable.
			if (handleResponseStatus(result)) {
				changeVcodeButtonStyle();
			}
		}

		@Override
		public void onError(Call call, Exception e, int id) {
			Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
		}

		public void onAfter(int id) {
			super.onAfter(id);
			dismissMyProgressDialog();
		}

	};

	// 注册
	private Callback<String> mCallBack = new StringCallback() {

		@Override
		public void onResponse(String response, int id) {
			JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
			if (handleResponseStatus(ActivityRegister.this, result)) {
				Toast.makeText(ActivityRegister.this, R.string.register_success, Toast.LENGTH_SHORT).show();
				// Stores the token, the typed number and password, and the expiry time from the
				// reply before the screen closes.
				AppContext.getInstance().saveUserInfo(result.data.token, mUsername, mPassword,result.data.outTime);
				// The caller sees result code 20001 for a completed registration.
				setResult(20001);
				finish();
			}
		}

		@Override
		public void onError(Call call, Exception e, int id) {
			Toast.makeText(ActivityRegister.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
		}

		public void onAfter(int id) {
			super.onAfter(id);
			dismissMyProgressDialog();
		}

	};

	// 倒计时
	private static class MyHandle extends Handler {

		/**
		 * The weak reference lets the activity be collected while messages are pending. If it is
		 * gone, or a newer send has replaced this handler, the tick is dropped and this countdown
		 * stops.
		 */
		WeakReference<ActivityRegister> mActivity;

		MyHandle(ActivityRegister activity) {
			mActivity = new WeakReference<ActivityRegister>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityRegister theActivity = mActivity.get();
			if (theActivity != null && this == mHandle) {
				switch (msg.what) {
				case 1:
					// 计数器减一
					mCount--;
					if (mCount < 1) {
						// 时间为0
						theActivity.mBtnVcode.setClickable(true);
						theActivity.mBtnVcode.setText(R.string.activity_register_getcheckCode);
						theActivity.mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_up);
					} else {
						String time = mCount + "秒后重发";
						theActivity.mBtnVcode.setText(time);
						// Queues the next tick only while time remains, so the chain stops once
						// the button is restored.
						mHandle.sendEmptyMessageDelayed(1, 1000);
					}
					break;
				}
			}
		}

	}
}
