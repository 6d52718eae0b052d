/*
 * Shows the signed-in user's profile and lets the user edit its fields, change the password, log
 * out or replace the header image. onCreate wires the views and calls setupData, which sends the
 * profile request; mResponse parses the reply into result and bindView fills the text views and
 * loads the header image. Edits go to ActivityUserInforSet with request code 50004, and a
 * successful return reloads the profile. A header change runs in stages through onActivityResult:
 * gallery pick (50006) or camera shot (50008), then crop (50007), then upload. The staged flow
 * shares origUri, cropUri and mCropedImageName between those calls.
 */
package com.lanmevia.chargestation.activity.user;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForFile;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.app.ManagerCache;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

/**
 * 个人信息
 */
public class ActivityUserInfor extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ActivityUserInfor.class.getSimpleName();

    private TextView tvName;
    private TextView tvSignature;
    private TextView tvAddress;
    private TextView tvCard;
    private TextView tvZip;
    private ImageView imageBack;
    private TextView mTextLoginName;
    private TextView mTextPhone;
    /**
     * Set by mResponse on each reply that parses, and passed to ActivityUserInforSet; it stays
     * null until the first reply arrives.
     */
    private JsonUser result;// 用户信息

    private LinearLayout mLayoutError; // 异常显示
    private ScrollView scrollView;
    private ImageView mImageHeader; // 头像，点击后修改头像

    private Context context;
    /**
     * Request code matched in onRequestPermissionsResult to tell the camera permission answer
     * apart from other permission requests.
     */
    private final int REQUEST_CODE_CAMERA = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        // Kept so the anonymous listeners and dialogs can use the activity as their Context.
        context = this;
        if (savedInstanceState != null) {
            // Restores the camera output URI, so a 50008 result that arrives after the activity
            // was recreated still points at the photo file.
            origUri = savedInstanceState.getParcelable("origUri");
        }

        setupView();
        setupData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app runs in a separate activity, so origUri must survive recreation of this
        // one before its result comes back.
        outState.putParcelable("origUri", origUri);
    }

    private void setupView() {

        imageBack = (ImageView) findViewById(R.id.toolbar_back);
        imageBack.setOnClickListener(this);
        findViewById(R.id.change_passwork).setOnClickListener(this);

        mTextLoginName = (TextView) findViewById(R.id.textview_loginName); // 登录名 username

        // 昵称
        tvName = (TextView) findViewById(R.id.textview_userNickName);
        tvSignature = (TextView) findViewById(R.id.activity_userinfo_changesignature);
        // 手机
        mTextPhone = (TextView) findViewById(R.id.textview_userPhone);
        tvAddress = (TextView) findViewById(R.id.activity_userinfo_address);
        tvCard = (TextView) findViewById(R.id.activity_userinfo_card);
        tvZip = (TextView) findViewById(R.id.activity_userinfo_zip);

        // The error layout is clickable; onClick treats a tap on it as a retry of setupData.
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview_infor);

        // 头像
        mImageHeader = (ImageView) findViewById(R.id.imageview_header);

        findViewById(R.id.textview_logout).setOnClickListener(this);
        findViewById(R.id.layout_headerImage).setOnClickListener(this);
        findViewById(R.id.layout_userNickName).setOnClickListener(this);
        findViewById(R.id.layout_userPhone).setOnClickListener(this);
        findViewById(R.id.layout_userAddress).setOnClickListener(this);
        findViewById(R.id.layout_userZip).setOnClickListener(this);
        findViewById(R.id.layout_userCardNo).setOnClickListener(this);
        findViewById(R.id.layout_userSignature).setOnClickListener(this);
    }

    private void setupData() {
        // The dialog opened here is closed in mResponse.onEFinish, after both success and failure.
        showMyProgressDialog(true, true, "载入中...");
        mMainRequest = ChargeStationAPI.getUserInfo(mResponse);
    }

    private void bindView(JsonUser result) {
        mTextLoginName.setText(result.data.loginUser);
        tvName.setText(result.data.realName);
        mTextPhone.setText(result.data.mobile);
        tvZip.setText(result.data.zip);

        // A missing or empty signature falls back to a fixed placeholder text instead of leaving
        // the field blank.
        if (result.data.signature != null && !result.data.signature.equals("") && result.data.signature.length() >= 1) {
            tvSignature.setText(result.data.signature);
        } else {
            tvSignature.setText("我很懒，什么都没写");
        }

        // imageURL is relative to the server root, so the root URL is prepended; if loading fails,
        // Picasso shows header_default instead.
        String url = ChargeStationURL.getRootURL() + result.data.imageURL;
        Picasso.with(this).load(url).error(R.drawable.header_default).into(mImageHeader);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;

            case R.id.change_passwork:
                Intent passwork = new Intent(context, ActivityResetPassword.class);
                // Passes the phone number currently shown on screen, which is the value of the
                // last successful load.
                passwork.putExtra("userMobile", mTextPhone.getText().toString());
                startActivity(passwork);
                break;
            case R.id.layout_headerImage:
                uploadImage();
                break;

            case R.id.layout_userNickName:
                // All six edit rows open the same screen with the full user object; key_edit_index
                // picks the field, from 0 for nickname to 5 for signature, and each uses request
                // code 50004.
                Intent intent = new Intent(context, ActivityUserInforSet.class);
                intent.putExtra("JsonUser", result); // 用户信息
                intent.putExtra("key_edit_index", 0); // 编辑昵称界面
                startActivityForResult(intent, 50004);
                break;

            case R.id.layout_userPhone:
                Intent intent1 = new Intent(context, ActivityUserInforSet.class);
                intent1.putExtra("JsonUser", result); // 用户信息
                intent1.putExtra("key_edit_index", 1); // 编辑手机界面
                startActivityForResult(intent1, 50004);
                break;

            case R.id.layout_userAddress:
                Intent intent2 = new Intent(context, ActivityUserInforSet.class);
                intent2.putExtra("JsonUser", result); // 用户信息
                intent2.putExtra("key_edit_index", 2); // 编辑地址界面
                startActivityForResult(intent2, 50004);
                break;

            case R.id.layout_userZip:
                Intent intent3 = new Intent(context, ActivityUserInforSet.class);
                intent3.putExtra("JsonUser", result); // 用户信息
                intent3.putExtra("key_edit_index", 3); // 编辑邮编界面
                startActivityForResult(intent3, 50004);
                break;

            case R.id.layout_userCardNo:
                Intent intent4 = new Intent(context, ActivityUserInforSet.class);
                intent4.putExtra("JsonUser", result); // 用户信息
                intent4.putExtra("key_edit_index", 4); // 编辑证件号码界面
                startActivityForResult(intent4, 50004);
                break;

            case R.id.layout_userSignature:
                Intent intent5 = new Intent(context, ActivityUserInforSet.class);
                intent5.putExtra("JsonUser", result); // 用户信息
                intent5.putExtra("key_edit_index", 5); // 个性签名
                startActivityForResult(intent5, 50004);
                break;

            case R.id.textview_logout:
                logout();
                break;

            case R.id.tj_error_view:
                setupData(); // 重新加载
                break;

            default:
                break;
        }
    }

    /**
     * 退出帐号
     */
    private void logout() {
        // The request's reply only shows a toast; the local logout and finish below run right away
        // and do not wait for the server.
        ChargeStationAPI.logout(new EHttpResponse() {
            @Override
            public void onEResponse(String str) {
                Toast.makeText(getApplicationContext(),
                        R.string.activity_userinfo_logout_success, Toast.LENGTH_SHORT)
                        .show();
            }
        });

        AppContext.getInstance().logout();
        finish();
    }

// =================================== 修改头像 ======================================

    private Uri origUri;
    private Uri cropUri;
    private String mCropedImageName;
    private static final String FILE_NAME_USER_HEADER_CAMARA = "user_header_camara.jpg";
    private static final int CROP = 200;

    private ProgressDialog dialog;
    private RequestCall mRequest;

    /**
     * 挑选头像：相册或相机
     */
    private void uploadImage() {
        // Both image sources write their files to external storage, so no choice is offered when
        // it is not mounted.
        if (!ManagerCache.isSDCARDMounted()) {
            Snackbar.make(mImageHeader, "错误，无法找到SD卡！", Snackbar.LENGTH_LONG)
                    .show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true)
                    .setItems(new String[]{"相册", "相机"},
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 is the gallery; any other index starts the camera
                                    // path.
                                    if (which == 0) {// 相册
                                        startImagePick();
                                    } else {// 相机
                                        checkAndStartTakePhoto();
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * 选择图片
     */
    private void startImagePick() {
        // Below API 19 a generic GET_CONTENT request is used; from 19 on, ACTION_PICK targets the
        // external MediaStore images. Both return through a chooser with request code 50006.
        if (Build.VERSION.SDK_INT < 19) { // for KITKAT(4.4)
            Intent i = new Intent();
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择图片"), 50006);
        } else { // KITKAT(4.4)以上的版本
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 50006);
        }
    }

    /**
     * 检查拍照权限并开启拍照功能
     */
    private void checkAndStartTakePhoto() {
        if (ContextCompat.checkSelfPermission(ActivityUserInfor.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in onRequestPermissionsResult, which starts the camera only
            // if the permission was granted.
            ActivityCompat.requestPermissions(ActivityUserInfor.this, new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            startTakePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty grantResults array counts as a denial and leads to the missing-permission
            // dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTakePhoto();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    /**
     * 拍照
     */
    private void startTakePhoto() {
        // Each capture uses the same file name in the app's external files directory, so a new
        // photo overwrites the previous one.
        File file = new File(getExternalFilesDir(null),
                FILE_NAME_USER_HEADER_CAMARA);
        Uri uri = Uri.fromFile(file);
        // Stored so the 50008 branch in onActivityResult can crop this file, since the camera
        // writes to EXTRA_OUTPUT.
        origUri = uri;

        Log.d(TAG, "照片绝对路径：" + file.getPath());
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // 指定照片的保存位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 50008);
    }

    /**
     * 获取上传的临时文件
     * @param uri 原图片所在路径
     * @return 裁切好图片所在路径
     */
    private Uri getUploadTempFile(Uri uri) {
        String thePath = getAbsolutePathFromNoStandardUri(uri);
        if (thePath == null || thePath.equals("") || thePath.length() < 1) {
            thePath = getAbsoluteImagePath(this, uri);
        }

        // Example: "/storage/x/DCIM/a.png" gives "png". For "" the index is -1 + 1 = 0, which
        // gives "" and falls through to jpg.
        String ext = thePath.substring(thePath.lastIndexOf(".") + 1);
        // The separator test rejects a dot that sits in a directory name: for "/a.b/photo" the
        // last dot comes before the last separator, so ext becomes jpg instead of "b/photo".
        if (ext == null || ext.equals("") || ext.length() < 1
                || thePath.lastIndexOf(".") <= thePath.lastIndexOf(File.separator)) {
            ext = "jpg";
        }

        // Recorded so updateNewPhoto can later find the file the crop activity wrote, using the
        // same directory and name.
        mCropedImageName = "user_header_croped." + ext;

        File file = new File(getExternalFilesDir(null), mCropedImageName);
        cropUri = Uri.fromFile(file);
        return cropUri;
    }

    /**
     * 第三方文件管理器提供的Uri，获取绝对路径
     */
    private static String getAbsolutePathFromNoStandardUri(Uri mUri) {
        String filePath = null;

        String mUriString = mUri.toString();
        // Decoded first so percent-encoded characters in the URI do not stop the prefix match or
        // end up in the path.
        mUriString = Uri.decode(mUriString);

        String pre1 = "file:///sdcard" + File.separator;
        String pre2 = "file:///mnt/sdcard" + File.separator;
        if (mUriString.startsWith(pre1)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + mUriString.substring(pre1.length());
        } else if (mUriString.startsWith(pre2)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + mUriString.substring(pre2.length());
        }

        return filePath;
    }

    /**
     * 获取系统默认文件管理器返回的Uri对应的绝对路径
     */
    private static String getAbsoluteImagePath(Activity context, Uri uri) {
        // Returns "" rather than null when the query yields no cursor, no rows or no path, and
        // callers rely on that when deriving the extension.
        String imagePath = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null,
                null, null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // The column index is checked as well as the row, because providers that do not expose
            // DATA return -1 here.
            if (column_index >= 0 && cursor.getCount() > 0 && cursor.moveToFirst()) {
                imagePath = cursor.getString(column_index);
            }
            // Closed whenever a cursor was returned, whether or not a path was read.
            cursor.close();
        }

        return imagePath == null ? "" : imagePath;
    }

    /**
     * 开启截图
     * @param data 要截图的图片所在路径
     */
    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        // getUploadTempFile sets cropUri and mCropedImageName as a side effect, so this call must
        // come before the crop result is handled.
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        // 宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 宽高大小
        intent.putExtra("outputX", CROP);
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Code 50007 sends the result to updateNewPhoto.
        startActivityForResult(intent, 50007);
    }

    /**
     * 用新的图片做为头像
     */
    private void updateNewPhoto() {
        // Null when no crop was started in this activity instance, since the name is only set
        // inside startActionCrop.
        if (mCropedImageName == null) {
            Snackbar.make(mImageHeader, "错误，无法找到剪切图！", Snackbar.LENGTH_LONG)
                    .show();
            return;
        }

        File file = new File(getExternalFilesDir(null),
                mCropedImageName);

        // Guards against a crop activity that returned OK without writing the output file.
        if (!file.exists()) {
            Snackbar.make(mImageHeader, "错误，无法找到剪切图！", Snackbar.LENGTH_LONG)
                    .show();
            return;
        }

        // The dialog can be cancelled, and cancelling it cancels the upload through mRequest,
        // which is assigned just below.
        dialog = ProgressDialog.show(context, null,
                "正在上传头像...", true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mRequest != null) {
                            mRequest.cancel();
                        }
                    }
                });

        mRequest = APIForFile.uploadHeaderImage(file, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                // The reply counts as success only when it parses and its status equals
                // GlobalResult.OK; an unparseable body is reported as a failure.
                if (result != null && result.status == GlobalResult.OK.getStatus()) {
                    // Shows the local cropped file right away instead of reloading the image from
                    // the server.
                    mImageHeader.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    Toast.makeText(context, "更换头像成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "更换头像失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(context, "更换头像失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the general result test because edits need only a reload. A cancelled
        // edit returns nothing new and falls through to the return below.
        if (requestCode == 50004 && resultCode == RESULT_OK) {
            setupData();
            return;
        }

        // A cancel at any stage of the image flow stops the chain, so no crop or upload starts.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 50006) {
            // The gallery result carries the chosen image's URI in data, while the camera result
            // below relies on the saved origUri.
            startActionCrop(data.getData());// 裁剪
        } else if (requestCode == 50008) {
            startActionCrop(origUri);// 裁剪
        } else if (requestCode == 50007) {
            updateNewPhoto();
        }
    }

    /**
     * API请求回调接口
     */
    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String str) {
            // result is kept even when status is not OK, and it is the object handed to
            // ActivityUserInforSet.
            result = GsonUtils.toBean(JsonUser.class, str);

            // A body that does not parse leaves the current views as they are and only shows a
            // toast.
            if (result == null) {
                Toast.makeText(ActivityUserInfor.this.getApplicationContext(),
                        R.string.common_tip_rusultzero, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The content view is shown only on an OK status; any other status shows the server's
            // message and does not change which view is visible.
            if (result.status == GlobalResult.OK.getStatus()) {
                mLayoutError.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                bindView(result);

            } else {
                Toast.makeText(ActivityUserInfor.this.getApplicationContext(),
                        result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            // 显示异常信息 和 重新加载按钮
            mLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Runs after both the success and the error callback and closes the dialog opened in
            // setupData.
            dismissMyProgressDialog();
        }

    };

}
