/*
 * Lets a user register a vehicle for certification, or edit an existing one, and submits it
 * through APIForFile. The intent extra KEY_ACTION picks the mode; in modify mode the record
 * arrives as a parcelable and pre-fills the form. Brand and type come from two fragments in a
 * locked side drawer, the plate prefix from DialogCarNum through setCarNum, and the charge port
 * from a single-choice dialog. The licence photo comes from the gallery or the camera and always
 * passes through a crop screen into one fixed file. commit validates the form, copies it into
 * mData, sends one of three requests and finishes the screen once the response is accepted.
 */
package com.lanmevia.chargestation.activity;

import android.Manifest;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.ApiHttpClient;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForFile;
import com.lanmevia.chargestation.app.ManagerCache;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonCarMsgList;
import com.lanmevia.chargestation.bean.JsonCarTypes;
import com.lanmevia.chargestation.bean.JsonCertification;
import com.lanmevia.chargestation.dialog.DialogCarNum;
import com.lanmevia.chargestation.fragment.FragmentCarBrands;
import com.lanmevia.chargestation.fragment.FragmentCarTypes;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.Picasso;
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
 */

public class ActivityCertification extends EBaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding ACTION_ADD or ACTION_MODIFY; when it is absent, setupData falls back to
     * ACTION_ADD.
     */
    public static final String KEY_ACTION = "key_action";
    public static final int ACTION_ADD = 1;
    public static final int ACTION_MODIFY = 2;

    /**
     * Request code for the runtime camera permission, matched in onRequestPermissionsResult; it
     * differs from the activity-result codes further down.
     */
    private final int REQUEST_CODE_CAMERA = 99;
    /**
     * Decides whether checkInput requires a photo and which request commit sends.
     */
    private int mAction = ACTION_ADD;

    private EditText edNumber, edMotor, edcarriagel;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mFrameLayout;
    private TextView tvChargeType, tvNumber, tvBrand, tvType;
    private ImageView imageLogo, imagePhoto;
    private RelativeLayout mRelativeLayout;
    private LinearLayout llCarBrand, llChargeType, llChose;

    private FragmentCarBrands mFragmentBrands;
    private FragmentCarTypes mFragmentTypes;

    private DialogCarNum mDialog;
    private Context mContext;
    /**
     * Record being built or edited; its brand and type ids are filled when a type is picked, and
     * its plate, engine and chassis text only in commit.
     */
    private JsonCertification mData;
    /**
     * Type ids kept in step with the names list shown in FragmentCarTypes, so a tapped position
     * maps to the id at the same index.
     */
    private List<Integer> idList;
    /**
     * Brand name, logo URL and id of the last tapped brand, held here until a type under that
     * brand is chosen.
     */
    private String mCarBrand;
    private String mTempUrl;
    private int mBrandId;

    /**
     * Index into type, sent to the server as the charge port; the default 0 matches the "通用" text
     * set in setupView.
     */
    private int chargePortType;
    /**
     * Charge port labels; their order defines the index values sent, and bindData maps a stored
     * label back to its index.
     */
    private String[] type = {"通用", "直流", "单相交流", "三相交流"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        mContext = this;
        // setupView must run before setupData because bindData writes into the views that
        // setupView looks up.
        setupView();
        setupData();
    }

    private void setupView() {
        mDialog = new DialogCarNum(mContext, this);
        idList = new ArrayList<>();
        mFragmentBrands = (FragmentCarBrands) getSupportFragmentManager().findFragmentById(R.id.fragment_car_brand);
        mFragmentTypes = (FragmentCarTypes) getSupportFragmentManager().findFragmentById(R.id.fragment_car_type);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mFrameLayout = (FrameLayout) findViewById(R.id.drawer_brand_list);
        edNumber = (EditText) findViewById(R.id.edit_car_number);
        edMotor = (EditText) findViewById(R.id.edit_motor);
        edcarriagel = (EditText) findViewById(R.id.edit_carriage);
        llCarBrand = (LinearLayout) findViewById(R.id.linear_brand);
        llChargeType = (LinearLayout) findViewById(R.id.linear_type);
        llChose = (LinearLayout) findViewById(R.id.number_chose);
        tvChargeType = (TextView) findViewById(R.id.certification_type);
        tvNumber = (TextView) findViewById(R.id.certification_number);
        tvBrand = (TextView) findViewById(R.id.certification_brand);
        tvType = (TextView) findViewById(R.id.certification_car_type);
        imageLogo = (ImageView) findViewById(R.id.certification_icon);
        imagePhoto = (ImageView) findViewById(R.id.certification_photo);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.certification_upload);

        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.certification_commit).setOnClickListener(this);

        llChose.setOnClickListener(this);
        llCarBrand.setOnClickListener(this);
        llChargeType.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);

        // The drawer can't be swiped open; it opens only from the brand row and closes through a
        // type pick or the back key.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Default plate prefix, shown until the user picks another or bindData replaces it.
        tvNumber.setText("京");
        tvChargeType.setText("通用");
    }

    private void setupData() {
        mAction = getIntent().getIntExtra(KEY_ACTION, ACTION_ADD);
        if (mAction == ACTION_MODIFY) {
            bindData();
        } else {
            mData = new JsonCertification();
        }
    }

    /**
     * Fills the form from the "JsonCertification" extra. The stored plate is split after its first
     * character, so "京A12345" puts "京" in tvNumber and "A12345" in the edit box, and commit joins
     * them back. Logo and photo paths are resolved against the API root before Picasso loads them.
     * A charge port label that matches none of the four leaves chargePortType at 0, while the text
     * still shows the stored label.
     */
    private void bindData() {
        mData = getIntent().getParcelableExtra("JsonCertification");
        tvNumber.setText(mData.vehicleNum.subSequence(0, 1));
        edNumber.setText(mData.vehicleNum.subSequence(1, mData.vehicleNum.length()));
        tvBrand.setText(mData.brandName);
        tvType.setText(mData.typeName);
        edMotor.setText(mData.engineNum);
        edcarriagel.setText(mData.chassisNum);
        String url1 = ApiHttpClient.getAbsoluteApiUrlFromRoot(mData.logoURL);
        Picasso.with(mContext).load(url1).into(imageLogo);
        String url2 = ApiHttpClient.getAbsoluteApiUrlFromRoot(mData.photoURL);
        Picasso.with(mContext).load(url2).into(imagePhoto);
        tvChargeType.setText(mData.chargePort);
        for (int i = 0; i < 4; i++) {
            if (type[i].equals(mData.chargePort)) {
                chargePortType = i;
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key first closes an open brand drawer and is consumed; normal back handling
        // runs only when the drawer is closed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mDrawerLayout.isDrawerOpen(mFrameLayout)) {
            mDrawerLayout.closeDrawer(mFrameLayout);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.linear_brand:
                // Each time the drawer opens, loadCarMessage resets it to the brand list and
                // attaches the list listeners again.
                mDrawerLayout.openDrawer(mFrameLayout);
                loadCarMessage();
                break;
            case R.id.certification_upload:
                upload();
                break;
            case R.id.number_chose:
                mDialog.show();
                break;
            case R.id.linear_type:
                new android.support.v7.app.AlertDialog.Builder(mContext)
                        .setTitle("充电接口类型")
                        .setSingleChoiceItems(type, chargePortType, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvChargeType.setText(type[which]);
                                chargePortType = which;
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.certification_commit:
                commit();
                break;
        }
    }

    /**
     * Photo selection needs mounted external storage because the camera output and the cropped
     * image are both files under getExternalFilesDir. Item 0 opens the gallery and item 1 the
     * camera.
     */
    private void upload() {
        if (!ManagerCache.isSDCARDMounted()) {
            Snackbar.make(imagePhoto, "错误，无法找到SD卡！", Snackbar.LENGTH_LONG).show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(mContext)
                    .setCancelable(true)
                    .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startPhotoChose();
                            } else {
                                checkAndStartTakePhoto();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * This code and the camera and crop codes below are distinct values, so onActivityResult can
     * tell the three steps apart.
     */
    private static final int CODE_GALLERY_REQUEST = 50006;

    /**
     * Below API 19 the picker uses ACTION_GET_CONTENT, otherwise ACTION_PICK on the external
     * images store. Both return through CODE_GALLERY_REQUEST with the image URI in the result
     * intent.
     */
    private void startPhotoChose() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), CODE_GALLERY_REQUEST);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), CODE_GALLERY_REQUEST);
        }
    }

    /**
     * File URI the camera writes to; onActivityResult crops from this stored value instead of
     * reading the camera's result intent.
     */
    private Uri origUri;
    private static final int CODE_CAMERA_REQUEST = 50008;
    private static final int CODE_CROP_REQUEST = 50007;

    /**
     * If camera permission is missing, it is requested and the photo is taken later from
     * onRequestPermissionsResult; if it is granted, the camera starts at once.
     */
    private void checkAndStartTakePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            startTakePhoto();
        }
    }

    /**
     * Only the camera request is handled; an empty grant array is treated the same as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTakePhoto();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    /**
     * Fixed names inside the app's external files directory, so each new shot or crop overwrites
     * the previous one and only one of each exists at a time.
     */
    public static final String CAMARA_FILE_NAME = "car_certification_camara.jpg";
    public static final String CROPED_FILE_NAME = "car_certification_croped.jpg";

    /**
     * EXTRA_OUTPUT makes the capture app write the full-size shot into CAMARA_FILE_NAME.
     */
    private void startTakePhoto() {
        File out = new File(getExternalFilesDir(null), CAMARA_FILE_NAME);
        Uri uri = Uri.fromFile(out);
        origUri = uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CODE_CAMERA_REQUEST);
    }

    /**
     * Runs after the crop screen returns OK. The crop output file must exist; when it does, it is
     * shown in imagePhoto and cropUri is set, and that is what marks a photo as chosen.
     */
    private void handlePhoto() {
        File file = new File(getExternalFilesDir(null), CROPED_FILE_NAME);
        if (!file.exists()) {
            Snackbar.make(imagePhoto, "错误，无法找到剪切图！", Snackbar.LENGTH_LONG).show();
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            imagePhoto.setImageBitmap(bitmap);
            cropUri = Uri.fromFile(file);
        }
    }

    private Uri cropUri;

    /**
     * Crop output target, the same path that handlePhoto checks and getSmallPicFile rewrites.
     */
    private Uri getUploadTempFile() {
        File f = new File(getExternalFilesDir(null), CROPED_FILE_NAME);
        // cropUri is set by handlePhoto once the crop screen returns a file. checkInput and
        // commit treat a non-null value as "a photo was chosen".
        return Uri.fromFile(f);
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first one that fails,
     * returning true only when all pass. The photo is required only in ACTION_ADD. Engine and
     * chassis numbers need at least six characters, so "12345" fails and "123456" passes.
     */
    private boolean checkInput() {
        if (tvBrand.getText().toString().equals("")) {
            Toast.makeText(mContext, "请选择你的汽车品牌和车型", Toast.LENGTH_SHORT).show();
        } else if ((mAction == ACTION_ADD) && (cropUri == null)) {
            Toast.makeText(mContext, "请上传行驶证照片", Toast.LENGTH_SHORT).show();
        } else if (edNumber.getText().toString().equals("")) {
            Toast.makeText(mContext, "请输入车牌号码", Toast.LENGTH_SHORT).show();
        } else if (edMotor.getText().toString().equals("") || (edMotor.getText().toString().length() < 6)) {
            Toast.makeText(mContext, "请输入正确的车辆发动机编码", Toast.LENGTH_SHORT).show();
        } else if (edcarriagel.getText().toString().equals("") || (edcarriagel.getText().toString().length() < 6)) {
            Toast.makeText(mContext, "请输入正确的车架号", Toast.LENGTH_SHORT).show();
        } else if (tvChargeType.getText().toString().equals("")) {
            Toast.makeText(mContext, "请选择车辆充电接口类型", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private ProgressDialog mProgressDialog;

    /**
     * Does nothing unless checkInput passes. The plate is joined as prefix plus typed text, so "京"
     * and "A12345" give "京A12345". The progress dialog is cancelable, and its cancel listener
     * cancels whichever request mRequest holds.
     */
    private void commit() {
        if (checkInput()) {
            mData.vehicleNum = tvNumber.getText().toString() + edNumber.getText().toString();
            mData.engineNum = edMotor.getText().toString();
            mData.chassisNum = edcarriagel.getText().toString();
            //提交等待框
            mProgressDialog = ProgressDialog.show(mContext, null, "提交中...", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mRequest != null) {
                        mRequest.cancel();
                    }
                }
            });
            // Adding always uploads the photo. Modifying uploads one only when a crop was made in
            // this session, which sets cropUri; otherwise the no-picture call sends the fields
            // without a file.
            if (mAction == ACTION_ADD) {
                addCarCertification();
            } else {
                if (cropUri == null) {
                    modifyCarCertification2();
                } else {
                    modifyCarCertification();
                }
            }
        }
    }

    /**
     * Last request sent, held so that cancelling the progress dialog can abort it.
     */
    private RequestCall mRequest;

    /**
     * Sends the edited fields with the record id and no image. The response JSON is parsed into
     * JsonBase, and the screen finishes only if handleResponseStatus accepts it. A network error
     * shows a toast and leaves the form open so it can be sent again.
     */
    private void modifyCarCertification2() {
        mRequest = APIForFile.modifyCarMessageNoPic(
                mData.id,
                mData.vehicleBrandId,
                mData.vehicleTypeId,
                mData.vehicleNum,
                mData.engineNum,
                mData.chassisNum,
                chargePortType,
                new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                        if (handleResponseStatus(result)) {
                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Works like modifyCarCertification2 but also sends the recompressed crop from
     * getSmallPicFile. commit calls it only when cropUri is non-null, which getSmallPicFile needs.
     */
    private void modifyCarCertification() {
        mRequest = APIForFile.modifyCarMessage(
                mData.id,
                mData.vehicleBrandId,
                mData.vehicleTypeId,
                mData.vehicleNum,
                mData.engineNum,
                mData.chassisNum,
                chargePortType,
                getSmallPicFile(),
                new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                        if (handleResponseStatus(result)) {
                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Creates a new record, so no id is sent. The photo is always attached, and checkInput makes
     * sure cropUri is set in this mode.
     */
    private void addCarCertification() {
        mRequest = APIForFile.addCarMessage(
                mData.vehicleBrandId,
                mData.vehicleTypeId,
                mData.vehicleNum,
                mData.engineNum,
                mData.chassisNum,
                chargePortType,
                getSmallPicFile(),
                new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                        if (handleResponseStatus(result)) {
                            Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Wires the two-step picker. The drawer first shows the brand fragment; tapping a brand
     * filters the types to that brand and swaps to the type fragment, and tapping a type stores
     * the pair and closes the drawer. The type fragment's back button swaps back to the brands.
     * names is a fresh local list shared by both item listeners, and each opening replaces the
     * listeners set before.
     */
    private void loadCarMessage() {
        final ArrayList<String> names = new ArrayList<>();
        final FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().show(mFragmentBrands).hide(mFragmentTypes).commit();
        mFragmentTypes.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().show(mFragmentBrands).hide(mFragmentTypes).commit();
            }
        });
        mFragmentBrands.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The brand list and the full type list come from the same result, and types are
                // matched by vehicleBrandId. Tapping the brand with id 3 keeps only types whose
                // vehicleBrandId is 3, and names and idList are filled in step.
                JsonCarMsgList mList = mFragmentBrands.getResult();
                mCarBrand = mList.vehicleBrands.get(position).brandName;
                mTempUrl = ApiHttpClient.getAbsoluteApiUrlFromRoot(mList.vehicleBrands.get(position).logoURL);
                names.clear();
                idList.clear();
                for (JsonCarTypes types : mList.vehicleTypes) {
                    if (types.vehicleBrandId == mList.vehicleBrands.get(position).id) {
                        names.add(types.typeName);
                        idList.add(types.id);
                    }
                }
                // The tapped brand's id is held here, but it and tvBrand are only stored once a
                // type is picked. checkInput relies on tvBrand to know the pair is complete.
                mBrandId = mList.vehicleBrands.get(position).id;
                mFragmentTypes.setupData(names);
                fm.beginTransaction().hide(mFragmentBrands).show(mFragmentTypes).commit();
            }
        });
        mFragmentTypes.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a type writes the pending brand and the chosen type into the labels and
                // mData and loads the brand logo. It clears the typed plate, engine and chassis
                // numbers but leaves the plate prefix as it was.
                mDrawerLayout.closeDrawer(mFrameLayout);
                tvBrand.setText(mCarBrand);
                tvType.setText(names.get(position));
                mData.vehicleBrandId = mBrandId;
                mData.vehicleTypeId = idList.get(position);
                Picasso.with(mContext).load(mTempUrl).into(imageLogo);
                edNumber.setText("");
                edMotor.setText("");
                edcarriagel.setText("");
            }
        });
    }

    /**
     * Only RESULT_OK results move the flow on. Gallery and camera picks both go to the crop
     * screen, and only the crop result reaches handlePhoto, so cropUri is set only after a
     * completed crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_GALLERY_REQUEST) {
                // The gallery result carries the picked image's URI as its data.
                startActionCrop(intent.getData());
            } else if (requestCode == CODE_CAMERA_REQUEST) {
                startActionCrop(origUri);
            } else if (requestCode == CODE_CROP_REQUEST) {
                handlePhoto();
            }
        }
    }

    /**
     * Launches the system crop action on the given image, writing to the fixed cropped file; the
     * result comes back to onActivityResult as CODE_CROP_REQUEST.
     */
    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", getUploadTempFile());
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, CODE_CROP_REQUEST);
    }

    /**
     * Decodes the cropped image, encodes it again as JPEG at quality 9 on the 0–100 scale and
     * writes it back over the same file, which is the file that gets uploaded. Requires cropUri to
     * be set.
     */
    private File getSmallPicFile() {
        Bitmap photo = BitmapFactory.decodeFile(cropUri.getPath());
        //将bitmap放入字节数组流中
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 9, bos);
        File file = new File(cropUri.getPath());
        try {
            file.createNewFile();
            //将压缩后的图片写回剪切图文件
            FileOutputStream fos = new FileOutputStream(file);
            if (photo.compress(Bitmap.CompressFormat.JPEG, 9, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Sets the plate prefix label, which commit puts in front of the typed number; setupView
     * builds DialogCarNum with this activity.
     */
    public void setCarNum(String number) {
        tvNumber.setText(number);
    }
}
