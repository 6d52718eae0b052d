/*
 * Logs a user in with a phone number and an SMS code. To get the code, the phone number must have
 * 11 characters; a dialog then shows an image code fetched from the server, and getCode sends it
 * with the number through getLoginSms. On success, a 120-second countdown on the code button
 * starts, driven by the static MyHandle. Login checks for an 11-character number and a 4-character
 * SMS code (typed into mEdtPassword), then calls smsLogin. mCallBack saves the token and chains
 * getUserInfo, and mUserCallBack stores the user id and name, sets result 20001 and finishes. One
 * progress dialog stays open across both chained requests.
 */
package com.lanmevia.chargestation.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.ToastUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

/**
 * 功能:登录界面
 * mIsFromWelcomeFlag 标记是否是从欢迎界面跳转
 * mIsPasswordShowFlag 密码明文与不可见之间转换标记
 */
public class ActivityPassWordLogin extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener {
    private final static String TAG = ActivityLogin.class.getSimpleName();
    /**
     * Flipped by setPasswordVisible to choose which transformation the password field uses.
     */
    private boolean mIsPasswordShowFlag; // 标记是否点击密码可见按钮
    /**
     * Set only by setLoginVersionFlag from the launching intent.
     */
    private boolean mIsFromWelcomeFlag; //标记是否是第一次使用APP登录界面
    private Context mContext;
    //验证码使用

    private EditText mEdtVcode;
    private EditText mEdtUsername; //用户名
    private EditText mEdtPassword; //密码
    private TextView mTexPravacyLogin; //隐私入口
    private ImageView mImagePassword; //密码开关使用
    private ImageView mImageBack; //返回按键


    private String mUsername; //用户名
    private String mVcode;  //验证码

    /**
     * 以下代码是获取验证码所用
      */

    private Button mBtnVcode;
    /**
     * Seconds left on the resend countdown. It is static, so it is shared by all instances and
     * outlives the activity; changeVcodeButtonStyle sets it and MyHandle counts it down.
     */
    private static int mCount;
    /**
     * Static so that MyHandle can post its next tick through it; changeVcodeButtonStyle replaces
     * it with a handler bound to the current activity.
     */
    private static MyHandle mHandle;
    /**
     * Holds the SMS code, which is read from the field named mEdtPassword and sent to smsLogin.
     */
    private String mLoginSms;

    /**
     * 用户角色，默认为0
     */
    private int userRole=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The views must be found before initData, which writes into mEdtUsername, mEdtPassword
        // and mImageBack.
        initView();
        mContext = this;
        initData();
    }

    //### 初始化控件（START）
    private void initView(){
        initEditText();
        initImageView();
        initOnClickView();
    }

    private void initEditText(){
        mEdtVcode = (EditText)findViewById(R.id.login_vcode);
        mEdtUsername= (EditText)findViewById(R.id.login_username);
        mEdtPassword= (EditText)findViewById(R.id.login_password);
        mTexPravacyLogin = (TextView)findViewById(R.id.textview_intent_login);
        // Guarded because the layout may not contain this view.
        if(mTexPravacyLogin!=null)
                mTexPravacyLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        }

    private void initImageView(){
        mImagePassword = (ImageView)findViewById(R.id.imageview_password_visible);
        mImageBack = (ImageView)findViewById(R.id.toolbar_back);
        mBtnVcode = (Button)findViewById(R.id.button_get_vcode);
    }

    private void initOnClickView(){
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        findViewById(R.id.textview_register).setOnClickListener(this);
        findViewById(R.id.textview_intent_login).setOnClickListener(this);
        findViewById(R.id.relative_buisuness).setOnClickListener(this);

        // mBtnVcode, mImagePassword and mImageBack are assigned in initImageView, so initImageView
        // must run before this method.
        mBtnVcode.setOnClickListener(this);
        mImagePassword.setOnClickListener(this);
        mImageBack.setOnClickListener(this);

        mEdtUsername.setOnEditorActionListener(this);
        mEdtPassword.setOnEditorActionListener(this);
    }
    //### 初始化控件（END）

    /**
     * 初始化数据
     */
    private void initData() {
        setFlag();
        setEditTextData();
        setLoginVersionFlag();
    }

    /**
     * 初始化标记
     */
    private void setFlag(){
            mIsPasswordShowFlag = false;
            mIsFromWelcomeFlag = false;
    }

    /**
     * 初始化EditText数据
     */
    private void setEditTextData(){
        AppContext ac = AppContext.getInstance();
        // Fills the fields with the name and password stored in AppContext, when they exist.
        if(null != ac.getLoginUserName()) {
            mEdtUsername.setText(ac.getLoginUserName());
        }
        if(ac.getLoginPassword() != null){
            mEdtPassword.setText(ac.getLoginPassword());
        }
    }

    /**
     * 功能：设置登录版本类型
     * 说明: 根据欢迎界面传进来的标志位来判断
     **/
    private void setLoginVersionFlag(){
        String flag = getIntent().getStringExtra("first_to_login");
        // Only this exact extra value counts as coming from the welcome screen; any other value or
        // no extra leaves the back button visible.
        if(flag!=null && flag.equals("nj_njyx")){
            mIsFromWelcomeFlag = true;
            mImageBack.setVisibility(View.GONE);//当作第一次登录时，取消后退键
        } else{
            mIsFromWelcomeFlag = false;
        }
    }

    /**
     * 功能:onclick监听
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){//点击按钮
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.imageview_password_visible:
                setPasswordVisible();
                break;
            case R.id.login:
                gotoLogin();
                break;
            case R.id.button_get_vcode:
                getVcode();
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
            default:
                break;
        }
    }


    private void getVcode(){
        // The image code dialog opens only after the phone number passes the length check.
        if(checkPhoneNum()){
            getVcodeDialog();
        }
    }

    private EditText editVcode;
    private String eVcode;
    private boolean checkPhoneNum(){
        boolean valid=false;
        mUsername = mEdtUsername.getText().toString();
       // The only check is that the text has exactly 11 characters; its content is not examined.
       if(!(mUsername.equals(""))&&(mUsername.length()==11)){
           valid=true;
       }else{
           Toast.makeText(this, R.string.tip_please_input_username, Toast.LENGTH_SHORT).show();
       }
        return valid;
    }
    /**
     * 获取验证码对话框
     */
    private void getVcodeDialog() {

        View view = getLayoutInflater().inflate(R.layout.view_getvcode,null);
        editVcode = (EditText) view.findViewById(R.id.edit_vcode);
        ImageView imageVcode = (ImageView)view.findViewById(R.id.image_vcode);
        // Memory and network caching are both turned off, so every load fetches a new image for
        // the same RANDOM_STR.
        Picasso.with(mContext)
                .load(ChargeStationURL.getRootURL()+"/code?randomStr=" + APIForOkhttp.RANDOM_STR)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imageVcode);
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("发送短信")
                .setView(view)
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        getCode();
                    }
                }).create();
        dialog.show();
        // Tapping the image reloads it with caching still off, which gives the user a new image
        // code.
        dialog.getWindow().findViewById(R.id.image_vcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(mContext).load(ChargeStationURL.getRootURL()+"/code?randomStr=" + APIForOkhttp.RANDOM_STR).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageVcode);            }
        });
    }

    private void getCode(){
        // editVcode points to the field of the most recently shown dialog.
        eVcode=editVcode.getText().toString().trim();
        /**
         * 调用登录短信验证码API
         */
        showMyProgressDialog(true, false, "发送中...");
        // mvCallBack.onAfter closes this progress dialog whether the request succeeds or fails.
        mRequest = APIForOkhttp.getLoginSms(mUsername,eVcode,mvCallBack);
    }

    /**
     * 开启倒计时之后验证码按钮样式修改
     */
    private void changeVcodeButtonStyle(){
        mBtnVcode.setClickable(false);
        mBtnVcode.setText("120秒后重发");
        mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_down);
        // 开启定时器
        mCount = 2 * 60;
        // Pending ticks of the previous handler are removed first, so two countdowns never run at
        // the same time and decrement mCount twice per second.
        if(mHandle != null) mHandle.removeMessages(1);
        mHandle = new MyHandle(this);
        mHandle.sendEmptyMessageDelayed(1,1000);
        Toast.makeText(mContext,R.string.common_sms_success,Toast.LENGTH_SHORT).show();
    }

    /**
     * 功能：切换密码显示与不可见状态
     */
    private void setPasswordVisible(){
        //切换显示状态

        if(mIsPasswordShowFlag){
            mIsPasswordShowFlag=false;
            mImagePassword.setImageResource(R.drawable.btn_login_password_hidden);
            // Masks the typed characters again.
            mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else{
            mIsPasswordShowFlag = true;
            mImagePassword.setImageResource(R.drawable.btn_login_password_visible);
            // Shows the password as plain text.
            mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }


    private void register() {//注册
        Intent intent = new Intent(this, ActivityRegister.class);
        startActivityForResult(intent,10001);
    }

    private void forgetPassword() {//忘记密码
        Intent intent = new Intent(this, ActivityForgetPassword.class);
        startActivity(intent);
    }

    private void buinessLogin() {//企业用户登录
        Intent intent = new Intent(this, ActivityBusinessLogin.class);
        startActivityForResult(intent,10001);
    }
    private void passWordLogin(){
        finish(); // back to the password login (ActivityLogin), the one screen that opens this
    }

    /**
     * 功能:登录
     * 说明:在该方法中登录，先检查登录， 本地检查未通过，则优先提示错误
     */
    private void gotoLogin(){
        //检查输入是否合法
        if(checkInput()){
            login();
        }
    }

    /**
     * 检查输入的手机号和短信验证码
     */
    private boolean checkInput(){
        boolean valid = true;
        mVcode = mEdtVcode.getText().toString();
        mUsername = mEdtUsername.getText().toString();
        mLoginSms= mEdtPassword.getText().toString();

        //账号检查合法性
        if(mUsername.equals("")||mUsername.length()!=11){
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_username), Toast.LENGTH_SHORT).show();
            mEdtUsername.requestFocus();
            valid=false;
        }else if (mLoginSms.equals("")||mLoginSms.length()!=4){
            Toast.makeText(this, getResources().getString(R.string.tip_please_input_checkcode), Toast.LENGTH_SHORT).show();
            mEdtPassword.requestFocus();
            valid=false;
        }
        return valid;
    }

    /**
     * 执行登录
     */
    private void login() {
        showMyProgressDialog(true,false,"登录中...");
        // Starts the chain: mCallBack then mUserCallBack, with this progress dialog open for both.
        mRequest = APIForOkhttp.smsLogin(mUsername,mLoginSms,mCallBack);
    }

    /**
     * 如果是第一次登录（欢迎界面跳转登录界面）
     */
    private void firstLogin(){
        if(mIsFromWelcomeFlag){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // 6 is EditorInfo.IME_ACTION_DONE. Pressing Done on the keyboard hides it and then runs
        // the same validation and login as the login button.
        if(actionId == 6){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoLogin();
            return true;
        }
        return false;
    }

    /**
     * 验证码按钮倒计时
     */
    private static class MyHandle extends Handler{
        /**
         * A weak reference, so delayed messages don't keep a closed activity in memory. Once it is
         * cleared, the tick is ignored and the countdown stops.
         */
        WeakReference<ActivityPassWordLogin> mActivity;

        MyHandle(ActivityPassWordLogin activity){
            mActivity = new WeakReference<ActivityPassWordLogin>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityPassWordLogin theActivity = mActivity.get();
            if(theActivity != null){
                if(msg.what == 1){
                    // Each tick lowers the shared count. For example, starting from 120 the first
                    // tick shows "119秒后重发", and the tick that reaches 0 restores the button and
                    // posts no further message.
                    mCount--;
                    if(mCount < 1){
                        theActivity.mBtnVcode.setClickable(true);
                        theActivity.mBtnVcode.setText(R.string.activity_register_getcheckCode);
                        theActivity.mBtnVcode.setBackgroundResource(R.drawable.bg_vcode_up);
                    }else{
                        String timeWord = "秒后重发";
                        String time = mCount + timeWord;
                        theActivity.mBtnVcode.setText(time);
                        // The next tick goes through the static mHandle, which is this handler
                        // unless changeVcodeButtonStyle has replaced it since.
                        mHandle.sendEmptyMessageDelayed(1,1000);
                    }
                }
            }
        }
    }

    // ===========================回调的请求=================================//
    /**
     * 发送登录短信验证码
     */
    private com.zhy.http.okhttp.callback.Callback<String> mvCallBack  = new  com.zhy.http.okhttp.callback.StringCallback(){

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            // The countdown starts only when the server reports success; a failed status leaves
            // the button usable.
            if(handleResponseStatus(result)){

                  changeVcodeButtonStyle();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext,"发送失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();
        }
    };
    private com.zhy.http.okhttp.callback.Callback<String> mCallBack = new com.zhy.http.okhttp.callback.StringCallback() {
        // Tells onAfter that a second request is running, so the progress dialog stays open until
        // mUserCallBack closes it.
        private boolean mFetchingUser;

        @Override
        public void onResponse(String response, int id) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(ActivityPassWordLogin.this, result)) {
                // The token, user name, token expiry and role are saved before the user info
                // request is issued.
                AppContext.getInstance().saveUserInfo(result.data.token, mUsername,result.data.outTime,userRole);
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
            // onResponse runs before onAfter, so the flag already reflects whether getUserInfo was
            // started. It is then cleared so that a later login attempt starts fresh.
            if(!mFetchingUser) dismissMyProgressDialog();
            mFetchingUser = false;
        }
    };

    /**
     * 获取用户信息
     */
    private com.zhy.http.okhttp.callback.Callback<String> mUserCallBack = new com.zhy.http.okhttp.callback.StringCallback(){

        @Override
        public void onResponse(String response, int id) {
            JsonUser result = GsonUtils.toBean(JsonUser.class, response);
            if(handleResponseStatus(ActivityPassWordLogin.this,result)){
                Toast.makeText(mContext,R.string.login_success, Toast.LENGTH_SHORT).show();
                // Only after the user info is stored does the screen report result 20001 and
                // close.
                AppContext.getInstance().setUserInfo(result.data.userId,result.data.realName);
                setResult(20001);
                finish();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext,R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the progress dialog that login() opened, whatever the outcome.
            dismissMyProgressDialog();
        }
    };
}
