/*
 * Lets a user add or edit a vehicle certification: plate prefix and number, engine and chassis
 * numbers, a brand and type picked in a side drawer, a charge port type and a driving licence
 * photo. onCreate binds the views first and then reads the intent's action, so in modify mode the
 * passed JsonCertification can fill the form. A photo comes from the gallery or the camera, is
 * cropped into a fixed file in the app's external files directory, and handlePhoto then sets
 * mCropUri. On commit, checkInput runs, getData copies the text fields into mData, and commitData
 * picks one of three APIForFile requests that share mCallBack, which closes the screen on success.
 */
package com.lanmevia.chargestation.activity.user;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForFile;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.app.ManagerCache;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonCarMsgList;
import com.lanmevia.chargestation.bean.JsonCarTypes;
import com.lanmevia.chargestation.bean.JsonCertification;
import com.lanmevia.chargestation.dialog.DialogCarNum;
import com.lanmevia.chargestation.fragment.FragmentCarBrands;
import com.lanmevia.chargestation.fragment.FragmentCarTypes;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 车辆认证
 *
 */
public class ActivityCertification extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ActivityCertification.class.getSimpleName();
    /**
     * Intent extra key holding ACTION_ADD_CERTIFICATION or ACTION_MODIFY_CERTIFICATION;
     * initIntentData reads it and falls back to add when it is absent.
     */
    public static final String KEY_CERTIFICATION_ACTION = "key_action";
    public static final int ACTION_ADD_CERTIFICATION = 1;
    public static final int ACTION_MODIFY_CERTIFICATION = 2;

    private DialogCarNum mDialog;
    private FragmentCarBrands mFragmentBrands;
    private FragmentCarTypes mFragmentTypes;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mFrameLayout;

    /**
     * Used for the show/hide transactions that switch the drawer between the brand list and the
     * type list.
     */
    private final FragmentManager mFragmentManager = getSupportFragmentManager();

    // 车辆信息
    private EditText mEdtLicenseNum;                        // 车牌号码Edit
    private EditText mEdtMotorNum;                          // 车辆发动机编号
    private EditText mEdtCarChassisNum;                     // 车架号
    private TextView mTexChargeType;                        // 充电类型
    private TextView mTexProvince;                          // 车牌号码前缀（省/市）
    private TextView mTexCarBrand;                          // 车辆品牌
    private TextView mTexCarType;                           // 车辆类型
    private ImageView mImgCarLogo;                          // 车辆标志
    private ImageView mImgDrivingLicense;                   // 行驶证照片
    /**
     * Order matters: the index of a label is what mChargePortType holds, what is sent to the
     * server and what the choice dialog marks as checked, e.g. "直流" is 1.
     */
    private String[] aTypes = {"通用", "直流", "单相交流", "三相交流"};


    /**
     * Logo URL of the brand last tapped in the drawer, held until a type is picked and only then
     * loaded into mImgCarLogo.
     */
    private String mTempUrl;
    /**
     * Name of the brand last tapped; shown in mTexCarBrand only once a type from that brand is
     * picked.
     */
    private String mCarBrand;
    private int mCarBrandId;
    /**
     * Index into aTypes; stays 0 unless bindData finds the stored port text or the user picks one
     * in chooseChargeType.
     */
    private int mChargePortType;
    private int mCertificationAction = ACTION_ADD_CERTIFICATION;
    /**
     * Ids of the types listed for the tapped brand, in the same order as the names shown in the
     * type list.
     */
    private List<Integer> mCarTypeIds;

    private Context mContext;
    /**
     * Bean that is finally submitted: a fresh empty one in add mode, the one from the intent in
     * modify mode; brand and type ids come from the type pick, the text fields from getData.
     */
    private JsonCertification mData;

    // 数据连接
    private RequestCall mRequest;
    /**
     * Held so the request callback can dismiss the dialog that showProgress opened.
     */
    private ProgressDialog mProgressDialog;

    // 上传图片
    private final int REQUEST_CODE_CAMERA = 99;         // 相机权限请求码
    /**
     * Both names resolve under getExternalFilesDir(null) and are reused on every attempt, so each
     * new photo or crop overwrites the previous file.
     */
    public static final String CAMERA_FILE_NAME = "car_certification_camera.jpg";
    public static final String CROPED_FILE_NAME = "car_certification_croped.jpg";
    /**
     * mOrigUri is set by startTakePhoto and read when the camera returns; mCropUri stays null
     * until a crop has produced its file.
     */
    private Uri mOrigUri, mCropUri;                     // 上传临时文件Uri

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        mContext = this;

        // Views must be bound before initData, because initDefaultData and bindData write straight
        // into them.
        initView();
        initData();
    }

    private void initView() {

        initLayoutView();
        initWidgetView();
        initOnClickView();
    }

    private void initLayoutView() {
        mDialog = new DialogCarNum(mContext, this);

        // Both fragments are looked up by id from the layout, which must contain them; the drawer
        // code uses them directly.
        mFragmentBrands = (FragmentCarBrands) getSupportFragmentManager().findFragmentById(R.id.fragment_car_brand);
        mFragmentTypes = (FragmentCarTypes) getSupportFragmentManager().findFragmentById(R.id.fragment_car_type);
        mFrameLayout = (FrameLayout) findViewById(R.id.drawer_brand_list);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // Locked closed so the user cannot swipe the drawer open; chooseCarBrand still opens it
        // with openDrawer, which the lock does not block.
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void initWidgetView() {
        mEdtLicenseNum = (EditText) findViewById(R.id.edit_car_number);
        mEdtMotorNum = (EditText) findViewById(R.id.edit_motor);
        mEdtCarChassisNum = (EditText) findViewById(R.id.edit_carriage);
        mTexChargeType = (TextView) findViewById(R.id.certification_type);
        mTexProvince = (TextView) findViewById(R.id.license_car_city);
        mTexCarBrand = (TextView) findViewById(R.id.certification_brand);
        mTexCarType = (TextView) findViewById(R.id.certification_car_type);
        mImgCarLogo = (ImageView) findViewById(R.id.certification_icon);
        mImgDrivingLicense = (ImageView) findViewById(R.id.certification_photo);
    }

    private void initOnClickView() {
        // Every click is routed to this activity's onClick switch by view id.
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.certification_commit).setOnClickListener(this);

        findViewById(R.id.number_chose).setOnClickListener(this);
        findViewById(R.id.linear_brand).setOnClickListener(this);
        findViewById(R.id.linear_type).setOnClickListener(this);
        findViewById(R.id.certification_upload).setOnClickListener(this);
    }

    private void initData() {
        mCarTypeIds = new ArrayList<>();
        initDefaultData();
        initIntentData();
    }

    private void initDefaultData() {
        // Defaults for a new certification; in modify mode bindData runs afterwards and overwrites
        // them.
        mTexProvince.setText("京");
        mTexChargeType.setText("通用");
    }

    private void initIntentData() {
        mCertificationAction = getIntent().getIntExtra(KEY_CERTIFICATION_ACTION, ACTION_ADD_CERTIFICATION);
        if (mCertificationAction == ACTION_MODIFY_CERTIFICATION) {
            bindData();
        } else {
            // An empty bean so the type pick and getData have an object to write into.
            mData = new JsonCertification();
        }
    }

    private void bindData() {
        // The caller must put the bean under the simple class name of JsonCertification; without
        // it the form keeps its defaults.
        mData = getIntent().getParcelableExtra(JsonCertification.class.getSimpleName());
        if (mData == null) return;

        // Splits the stored plate: the first character goes to the prefix view and the rest to the
        // edit box, e.g. "京A12345" gives "京" and "A12345", so vehicleNum must be at least one
        // character long.
        mTexProvince.setText(mData.vehicleNum.subSequence(0, 1));
        mEdtLicenseNum.setText(mData.vehicleNum.subSequence(1, mData.vehicleNum.length()));
        mTexCarBrand.setText(mData.brandName);
        mTexCarType.setText(mData.typeName);
        mEdtMotorNum.setText(mData.engineNum);
        mEdtCarChassisNum.setText(mData.chassisNum);
        mTexChargeType.setText(mData.chargePort);
        // Server paths are made absolute before Picasso loads the brand logo and the licence
        // photo.
        String brandUrl = ChargeStationURL.getAbsoluteApiUrlFromRoot(mData.logoURL);
        String licenseUrl = ChargeStationURL.getAbsoluteApiUrlFromRoot(mData.photoURL);
        Picasso.with(mContext).load(brandUrl).into(mImgCarLogo);
        Picasso.with(mContext).load(licenseUrl).into(mImgDrivingLicense);

        // Finds the stored port text in aTypes to restore the checked index, e.g. "单相交流" gives 2;
        // with no match the index stays 0 while the view still shows the stored text.
        for (int i = 0; i < 4; i++) {
            if (aTypes[i].equals(mData.chargePort)) {
                mChargePortType = i;
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open brand drawer and consumes the key; only with the drawer closed
        // does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(mFrameLayout)) {
            mDrawerLayout.closeDrawer(mFrameLayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;

            case R.id.certification_commit:
                commit();
                break;

            case R.id.number_chose:
                mDialog.show();
                break;

            case R.id.linear_brand:
                chooseCarBrand();
                break;

            case R.id.linear_type:
                chooseChargeType();
                break;

            case R.id.certification_upload:
                upload();
                break;
        }
    }

    /**
     * 选择车辆品牌
     *
     */
    private void chooseCarBrand() {
        // Each opening starts again on the brand page with freshly installed listeners.
        mDrawerLayout.openDrawer(mFrameLayout);
        loadCarMessage();
    }

    private void loadCarMessage() {
        // The same list is filled by the brand listener and read by position in the type listener.
        // It stays index-aligned with mCarTypeIds.
        final ArrayList<String> names = new ArrayList<>();
        // Resets the drawer to the brand list even if a previous opening was left on the type
        // list.
        mFragmentManager.beginTransaction().show(mFragmentBrands).hide(mFragmentTypes).commit();
        // The three listeners are installed again on every opening, replacing the old ones, so
        // brand and type listeners share the new names list.
        setBackClickToType();
        setItemClickToBrand(names);
        setItemClickToType(names);
    }

    /**
     * 从Type页返回Brand页
     */
    private void setBackClickToType() {
        mFragmentTypes.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentManager.beginTransaction().show(mFragmentBrands).hide(mFragmentTypes).commit();
            }
        });
    }

    /**
     * 从Brand页跳转到Type页
     *
     * @param names         车型名称
     */
    private void setItemClickToBrand(final ArrayList<String> names) {
        mFragmentBrands.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no loaded result the drawer is closed and the user is asked to refresh
                // instead of opening the type list.
                JsonCarMsgList mList = mFragmentBrands.getResult();
                if (mList != null) {

                    mCarBrand = mList.vehicleBrands.get(position).brandName;
                    mTempUrl = ChargeStationURL.getAbsoluteApiUrlFromRoot(
                            mList.vehicleBrands.get(position).logoURL);
                    names.clear();
                    mCarTypeIds.clear();
                    // Keeps only types whose vehicleBrandId equals the tapped brand's id, e.g.
                    // brand id 3 keeps just the types with vehicleBrandId 3, in list order.
                    for (JsonCarTypes types : mList.vehicleTypes) {
                        if (types.vehicleBrandId == mList.vehicleBrands.get(position).id) {
                            names.add(types.typeName);
                            mCarTypeIds.add(types.id);
                        }
                    }
                    // The brand id is held too, and written to mData with the type id only when a
                    // type is picked.
                    mCarBrandId = mList.vehicleBrands.get(position).id;
                    // The type fragment shows these names, so list positions there match indexes
                    // in names and mCarTypeIds.
                    mFragmentTypes.setupData(names);
                    mFragmentManager.beginTransaction().hide(mFragmentBrands).show(mFragmentTypes).commit();
                } else {
                    mDrawerLayout.closeDrawer(mFrameLayout);
                    Toast.makeText(mContext, "没有找到对应的车型，请刷新", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 选择车型后关闭抽屉并显示所选品牌和车型
     *
     * @param names         车型名称
     */
    private void setItemClickToType(final ArrayList<String> names) {
        mFragmentTypes.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the drawer, then shows the held brand name and the chosen type's name.
                mDrawerLayout.closeDrawer(mFrameLayout);
                mTexCarBrand.setText(mCarBrand);
                mTexCarType.setText(names.get(position));
                // position indexes both names and mCarTypeIds, which were filled in the same order.
                mData.vehicleBrandId = mCarBrandId;
                mData.vehicleTypeId = mCarTypeIds.get(position);
                // The logo of the tapped brand is loaded only now, so tapping a brand and backing
                // out leaves the old logo in place.
                Picasso.with(mContext).load(mTempUrl).into(mImgCarLogo);

                // In modify mode a new type clears the plate number, engine and chassis boxes so
                // they must be typed again; the province prefix is kept.
                if (mCertificationAction == ACTION_MODIFY_CERTIFICATION) {
                    clearEditText();
                }
            }
        });
    }

    /**
     * 车型更改时清空之前输入的车辆信息
     */
    private void clearEditText() {
        mEdtLicenseNum.setText("");
        mEdtMotorNum.setText("");
        mEdtCarChassisNum.setText("");
    }

    /**
     * 选择车辆充电接口类型
     *
     */
    private void chooseChargeType() {
        // The dialog opens with the current mChargePortType checked; a choice updates the text and
        // the index and closes the dialog.
        new AlertDialog.Builder(mContext).setTitle("充电接口类型")
                .setSingleChoiceItems(aTypes, mChargePortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTexChargeType.setText(aTypes[which]);
                        mChargePortType = which;
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 上传行驶证照片
     *
     */
    private void upload() {
        // Neither source is offered unless ManagerCache reports the SD card as mounted.
        if (!ManagerCache.isSDCARDMounted()) {
            Snackbar.make(mImgDrivingLicense, "错误，无法找到SD卡！", Snackbar.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(mContext).setCancelable(true)
                    .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which follows the item order: 0 is the gallery, 1 is the camera.
                            if (which == 0) {
                                startPhotoChose();
                            } else {
                                checkAndStartTakePhoto();
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void startPhotoChose() {

        // Below API 19 a chooser over ACTION_GET_CONTENT is used, otherwise ACTION_PICK on
        // external images; both return under 50006, which onActivityResult sends to cropping.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 50006);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 50006);
        }
    }

    /**
     * 检查权限并启动拍照
     */
    private void checkAndStartTakePhoto() {

        // Without the camera permission it is requested first, and onRequestPermissionsResult
        // starts the camera once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            startTakePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty result array, as for an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTakePhoto();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    private void startTakePhoto() {
        // The camera writes the full image to this fixed file; its Uri is remembered in mOrigUri
        // because result 50008 is handled from that field, not from the returned intent.
        File out = new File(getExternalFilesDir(null), CAMERA_FILE_NAME);
        Uri uri = Uri.fromFile(out);
        mOrigUri = uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 50008);
    }

    private void handlePhoto() {
        // When the crop left no file, a message is shown and mCropUri keeps its previous value.
        File file = new File(getExternalFilesDir(null), CROPED_FILE_NAME);
        if (!file.exists()) {
            Snackbar.make(mImgDrivingLicense, "错误，无法找到剪切图！", Snackbar.LENGTH_LONG).show();
            return;
        }
        mImgDrivingLicense.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        // Setting mCropUri only after the preview is shown marks a photo as chosen for checkInput
        // and commitData.
        mCropUri = Uri.fromFile(file);
    }

    /**
     * 保存临时文件的uri
     *
     * @return uri
     */
    private Uri getUploadTempFile() {
        // Only builds the Uri of the crop target file and leaves mCropUri untouched.
        File f = new File(getExternalFilesDir(null), CROPED_FILE_NAME);
        // mCropUri is set by handlePhoto once the crop returns its file. checkInput and commitData
        // treat non-null as "a photo was chosen".
        return Uri.fromFile(f);
    }

    /**
     * 输入数据检查
     *
     * @return 正确性
     */
    private boolean checkInput() {
        // Checks run in order and only the first failure shows its message, e.g. an engine number
        // "12345" has 5 characters and fails the six-character minimum; a photo is required only
        // when adding.
        boolean valid = false;
        if (mTexCarBrand.getText().toString().equals("")) {     // 品牌名称
            Toast.makeText(mContext, "请选择你的汽车品牌和车型", Toast.LENGTH_SHORT).show();
        } else if ((mCertificationAction == ACTION_ADD_CERTIFICATION) && mCropUri == null) {     // 行驶证照片
            Toast.makeText(mContext, "请上传行驶证照片", Toast.LENGTH_SHORT).show();
        } else if (mEdtLicenseNum.getText().toString().equals("")) {        // 车牌号
            Toast.makeText(mContext, "请输入车牌号码", Toast.LENGTH_SHORT).show();
        } else if (mEdtMotorNum.getText().toString().equals("") || mEdtMotorNum.getText().toString().length() < 6) {      // 车辆发动机编号
            Toast.makeText(mContext, "请输入正确的车辆发动机编码", Toast.LENGTH_SHORT).show();
        } else if (mEdtCarChassisNum.getText().toString().equals("") || mEdtCarChassisNum.getText().toString().length() < 6) {      // 车架号
            Toast.makeText(mContext, "请输入正确的车架号", Toast.LENGTH_SHORT).show();
        } else if (mTexChargeType.getText().toString().equals("")) {             // 车辆充电类型
            Toast.makeText(mContext, "请选择车辆充电接口类型", Toast.LENGTH_SHORT).show();
        } else {                                // 验证成功
            valid = true;
        }
        return valid;
    }

    private void showProgress() {
        // Cancelable dialog; cancelling it also cancels the request in flight, if any.
        mProgressDialog = ProgressDialog.show(mContext,
                null, "提交中...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mRequest != null) mRequest.cancel();
                    }
                });
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 提交认证信息
     *
     */
    private void commit() {
        // Input is checked before getData writes the form into mData, so a failed check leaves
        // mData as it was.
        if (checkInput()) {
            getData();
            commitData();
        }
    }

    private void getData() {
        // The plate is rebuilt as prefix plus typed text, e.g. "京" and "A12345" give "京A12345".
        mData.vehicleNum = mTexProvince.getText().toString() + mEdtLicenseNum.getText().toString();
        mData.engineNum = mEdtMotorNum.getText().toString();
        mData.chassisNum = mEdtCarChassisNum.getText().toString();
    }

    private void commitData() {
        showProgress();
        // Adding always uploads a photo; modifying uploads one only when a crop was made on this
        // screen, otherwise the no-picture request keeps the stored photo.
        if (mCertificationAction == ACTION_ADD_CERTIFICATION) {
            addCarCertification();
        } else {
            if (mCropUri == null) {
                modifyCarCertificationNoPic();
            } else {
                modifyCarCertification();
            }
        }
    }

    private void addCarCertification() {
        // Kept in mRequest so that cancelling the progress dialog can stop it.
        mRequest = APIForFile.addCarMessage(mData.vehicleBrandId, mData.vehicleTypeId,
                mData.vehicleNum, mData.engineNum, mData.chassisNum, mChargePortType,
                getSmallPicFile(), mCallBack);
    }

    private void modifyCarCertificationNoPic() {
        mRequest = APIForFile.modifyCarMessageNoPic(mData.id, mData.vehicleBrandId, mData.vehicleTypeId,
                mData.vehicleNum, mData.engineNum, mData.chassisNum, mChargePortType, mCallBack);
    }

    private void modifyCarCertification() {
        mRequest = APIForFile.modifyCarMessage(mData.id, mData.vehicleBrandId, mData.vehicleTypeId,
                mData.vehicleNum, mData.engineNum, mData.chassisNum, mChargePortType,
                getSmallPicFile(), mCallBack);
    }

    private Callback<String> mCallBack = new StringCallback() {
        @Override
        public void onResponse(String response, int id) {
            // The reply is parsed as JsonBase; only when handleResponseStatus accepts it does the
            // screen report success and finish.
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // On failure the screen stays open with all input kept, so the user can submit again.
            Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            // onAfter runs after either outcome, so the progress dialog is closed on success and
            // on error.
            super.onAfter(id);
            dismissProgress();
        }
    };

    /***********************************************************************************
     * 上传行驶证照片
     **********************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK, such as a cancelled pick or crop, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 50006) {                     // 图册
                // A gallery pick crops the Uri it returned, a camera shot crops mOrigUri, and a
                // finished crop is read back from the fixed file by handlePhoto.
                startActionCrop(intent.getData());
            } else if (requestCode == 50008) {              // 照相
                startActionCrop(mOrigUri);
            } else if (requestCode == 50007) {              // 剪切图
                handlePhoto();
            }
        }
    }

    // 裁剪
    private void startActionCrop(Uri data) {
        // The crop output goes to the fixed cropped file through getUploadTempFile.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        // The crop writes into the fixed cropped file, the same path handlePhoto checks when
        // result 50007 arrives.
        intent.putExtra("output", getUploadTempFile());
        intent.putExtra("crop", "true");                // 设置裁剪
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 50007);
    }

    private File getSmallPicFile() {
        // Requires mCropUri, which checkInput ensures when adding and commitData when modifying;
        // the cropped image is decoded and written back over the same file as JPEG at quality 9 of
        // 100 to shrink the upload.
        Bitmap photo = BitmapFactory.decodeFile(mCropUri.getPath());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 9, stream);

        File file = new File(mCropUri.getPath());
        try {

            // Normally returns false because the crop file already exists; the result is only
            // logged.
            boolean isCreate = file.createNewFile();
            Log.e(TAG, "getSmallPicFile file.createNewFile() : " + isCreate);
            FileOutputStream fs = new FileOutputStream(file);
            if (photo.compress(Bitmap.CompressFormat.JPEG, 9, fs)) {
                fs.flush();
                fs.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Replaces the plate prefix shown before the number; getData later joins this text with the
     * typed number into vehicleNum.
     */
    public void setCarNum(String number) {
        mTexProvince.setText(number);
    }
}
