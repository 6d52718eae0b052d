/*
 * Shows a form for adding or editing a charging point and submits it with up to three photos.
 * setupData reads KEY_MODEL from the launching intent. Add mode builds a new JsonHistory from
 * location extras and shows the pile editors. Modify mode loads a parcelled JsonHistory and
 * prefills the controls. The radio listeners write each choice into the shared mData as it
 * changes; commit then validates, copies text fields and pile groups into mData through
 * extractData, and uploads it with files from ImageManager, whose three slots receive picked
 * images through onActivityResult with request codes 1 to 3.
 */
package com.lanmevia.chargestation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.ApiHttpClient;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForFile;
import com.lanmevia.chargestation.api.APIForUser;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonHistory;
import com.lanmevia.chargestation.util.BitmapHelper;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.EToolbar2;
import com.lanmevia.chargestation.view.FlowRadioGroup;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 新增和修改点位信息
 */
public class ActivityPointMsg extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Log tag, used when a picked photo's size cannot be read in getUploadPictureStream.
     */
    public static final String TAG = ActivityPointMsg.class.getSimpleName();
    /**
     * Intent extra holding MODEL_ADD or MODEL_MODIFY; setupData reads a missing key as -1, shows
     * an error toast and closes the screen.
     */
    public static final String KEY_MODEL = "key_model";
    public static final int MODEL_ADD = 0;
    public static final int MODEL_MODIFY = 1;
    /**
     * HTML titles that each end in a red asterisk; entry i is rendered into the view whose id is
     * mTitleIds[i], so the two arrays must keep the same length and order.
     */
    private static final String[] mTitles = {"充电点名称<font color='#e23e50'> *</font>", "位置信息<font color='#e23e50'> *</font>", "开放方式<font color='#e23e50'> *</font>",
            "车位类型<font color='#e23e50'> *</font>", "是否免费<font color='#e23e50'> *</font>",
            "充电结算方式<font color='#e23e50'> *</font>", "运营商<font color='#e23e50'> *</font>",
            "桩位信息<font color='#e23e50'> *</font>",};
    private static final int[] mTitleIds = {R.id.textview_pu_name, R.id.textview_pu_address, R.id.textview_pu_isopen, R.id.textview_pu_port_type,
            R.id.textview_pu_isfree, R.id.textview_pu_charge_type, R.id.textview_pu_vendor, R.id.textview_pu_piles_info};

    protected EToolbar2 mToolbar2;
    private EditText mEditName, mEditAddress, mEditPhone, mEditNote;
    private TextView textProvinceCityCountry, textLatLng;
    private RadioGroup rgOpenWay, rgPortType, rgChargeType, rgFree;
    private GridLayout mGridLayout;
    private TextView mTextPileInfoTips;
    private LinearLayout mLayoutPileInfos;
    /**
     * Slow, fast and super pile editors; checkInput and extractData read their counts and DC/AC
     * choice only in add mode.
     */
    private PileViewGroup mGroupSlow, mGroupFast, mGroupSuper;
    private FlowRadioGroup frgOperators;

    private ImageManager mImageManager;
    /**
     * Set from the intent in setupData; -1 means no mode was passed.
     */
    private int mModel = -1;
    /**
     * The record being built or edited; the radio listeners, the operator listener and extractData
     * all write into it, and commit sends it. It is assigned in setupAddModel or setupModifyModel,
     * after setupView has registered those listeners.
     */
    private JsonHistory mData;
    private Context mContext;
    /**
     * Kept so that cancelling the progress dialog can cancel the running upload.
     */
    private RequestCall mRequest;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_msg);

        // Must be set before setupView, because the ImageManager constructor called there hands
        // mContext to each MyImageData for Picasso and dialogs.
        mContext = this;
        // Views are looked up first, because setupData fills them and the setChecked calls there
        // trigger the listeners registered here.
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();
        // Keeps the soft keyboard closed when the form opens, even though it starts with editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Each title is parsed as HTML so the red asterisk markup in mTitles renders as colour.
        for (int i = 0; i < mTitleIds.length; i++) {
            TextView tv = (TextView) findViewById(mTitleIds[i]);
            tv.setText(Html.fromHtml(mTitles[i]));
        }

        mLayoutPileInfos = (LinearLayout) findViewById(R.id.layout_pileinfo);
        mTextPileInfoTips = (TextView) findViewById(R.id.layout_tip_1);
        // Uses the mSlowIds, mFastIds and mSuperIds field initializers, which have already run by
        // the time onCreate is called.
        setupPileInfoView();

        mEditName = (EditText) findViewById(R.id.edittext_point_name);
        textLatLng = (TextView) findViewById(R.id.textview_lat_lng);
        textProvinceCityCountry = (TextView) findViewById(R.id.textview_province_city_country);
        mEditAddress = (EditText) findViewById(R.id.edittext_address);
        mEditPhone = (EditText) findViewById(R.id.edittext_phone);
        mEditNote = (EditText) findViewById(R.id.edittext_ramark);
        rgOpenWay = (RadioGroup) findViewById(R.id.radio_open_way);
        rgPortType = (RadioGroup) findViewById(R.id.radio_port_type);
        rgChargeType = (RadioGroup) findViewById(R.id.radio_charge_type);
        rgFree = (RadioGroup) findViewById(R.id.radio_charge_free);
        frgOperators = (FlowRadioGroup) findViewById(R.id.operators_radiogroup);
        mGridLayout = (GridLayout) findViewById(R.id.operators_grid);

        // All four groups share onCheckedChanged, which tells them apart by group id.
        rgOpenWay.setOnCheckedChangeListener(this);
        rgPortType.setOnCheckedChangeListener(this);
        rgChargeType.setOnCheckedChangeListener(this);
        rgFree.setOnCheckedChangeListener(this);

        findViewById(R.id.textview_submit).setOnClickListener(this);

        // Created only after setContentView, because its constructor looks up the three image
        // views and their delete buttons.
        mImageManager = new ImageManager();
        frgOperators.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                RadioButton currentRadioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                // The operator button's tag holds the numeric operator id as text;
                // Integer.parseInt throws if a tag is not a number.
                int operatorId = Integer.parseInt(currentRadioButton.getTag().toString());
                mData.operatorId = operatorId;
            }
        });
    }

    private void setupToolBar2() {
        mToolbar2 = (EToolbar2) findViewById(R.id.tj_toolbar2);
        mToolbar2.setTitle(getTitle());
        mToolbar2.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupPileInfoView() {
        // The third argument selects the title text: 1 slow, 2 fast, any other value super.
        mGroupSlow = new PileViewGroup(this, mSlowIds, 1);
        mGroupFast = new PileViewGroup(this, mFastIds, 2);
        mGroupSuper = new PileViewGroup(this, mSuperIds, 3);
    }

    private void setupData() {
        Bundle bundle = getIntent().getExtras();
        mModel = bundle.getInt(KEY_MODEL, -1);
        // A non-negative mode other than MODEL_ADD or MODEL_MODIFY matches no branch and sets
        // nothing up.
        if (mModel < 0) {
            Toast.makeText(mContext, "错误：缺少传入参数", Toast.LENGTH_SHORT).show();
            finish();
        } else if (mModel == MODEL_ADD) {
            setupAddModel(bundle);
        } else if (mModel == MODEL_MODIFY) {
            setupModifyModel(bundle);
        }
    }

    private void setupAddModel(Bundle bundle) {
        // The pile editors are shown only when adding, which matches checkInput and extractData
        // reading them only in add mode.
        mTextPileInfoTips.setVisibility(View.GONE);
        mLayoutPileInfos.setVisibility(View.VISIBLE);

        mData = new JsonHistory();
        // All location values come from extras with the charge_collection_ prefix supplied by the
        // screen that opens this one.
        mData.address = bundle.getString("charge_collection_address");
        mData.provinceName = bundle.getString("charge_collection_province");
        mData.cityName = bundle.getString("charge_collection_city");
        mData.countyName = bundle.getString("charge_collection_country");
        mData.lng = bundle.getDouble("charge_collection_lng");
        mData.lat = bundle.getDouble("charge_collection_lat");
        // Six decimals are shown, so a latitude of 31.2304 appears as 31.230400.
        textLatLng.setText(String.format("纬度：%.6f    经度：%.6f", mData.lat, mData.lng));
        textProvinceCityCountry.setText(mData.provinceName + "  " + mData.cityName + "  " + mData.countyName);

        // The joined province, city and county names are used as the split pattern, and the text
        // after them becomes the editable street address. For example, "ProvCityCountyRoad 1"
        // split on "ProvCityCounty" gives ["", "Road 1"]. Without that exact prefix there is no
        // element 1, and the whole address is shown instead.
        String[] strings = mData.address.split(mData.provinceName + mData.cityName + mData.countyName);
        mEditAddress.setText(strings.length > 1 ? strings[1] : mData.address);

        // In add mode this leaves all three slots empty, since ImageManager.setupData acts only
        // outside MODEL_ADD.
        mImageManager.setupData();
    }

    private void setupModifyModel(Bundle bundle) {
        mTextPileInfoTips.setVisibility(View.VISIBLE);
        mLayoutPileInfos.setVisibility(View.GONE);

        // The record arrives as a Parcelable under the JsonHistory key; its fields drive every
        // prefill below.
        mData = (JsonHistory) bundle.getParcelable("JsonHistory");

        mEditName.setText(mData.name);
        textProvinceCityCountry.setText(mData.provinceName + "  " + mData.cityName + "  " + mData.countyName);
        mEditAddress.setText(mData.address);

        // Checking a button here fires onCheckedChanged, which writes a value derived from that
        // button's id back into mData. Child 0 stands for open and child 1 for not open.
        if (mData.isOpening) {
            ((RadioButton) rgOpenWay.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) rgOpenWay.getChildAt(1)).setChecked(true);
        }

        // Any parkingType other than 1 checks child 1, and the listener then stores 2, so a stored
        // 0 becomes 2 on submit.
        if (mData.parkingType == 1) {
            ((RadioButton) rgPortType.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) rgPortType.getChildAt(1)).setChecked(true);
        }

        // A chargeMethod outside 1 to 3 leaves the group unchecked, and checkInput then asks the
        // user to choose one.
        if (mData.chargeMethod == 1) {
            ((RadioButton) rgChargeType.getChildAt(0)).setChecked(true);
        } else if (mData.chargeMethod == 2) {
            ((RadioButton) rgChargeType.getChildAt(1)).setChecked(true);
        } else if (mData.chargeMethod == 3) {
            ((RadioButton) rgChargeType.getChildAt(2)).setChecked(true);
        }

        if (mData.isFree) {
            ((RadioButton) rgFree.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) rgFree.getChildAt(1)).setChecked(true);
        }

        // Every child of the grid is cast to RadioButton and must carry a tag; operatorId 5
        // matches the tag "5", and the first match is checked before the loop stops.
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            RadioButton rb = (RadioButton) mGridLayout.getChildAt(i);
            if (rb.getTag().toString().equals(mData.operatorId + "")) {
                rb.setChecked(true);
                break;
            }
        }

        // Null values leave the fields empty rather than showing the text null.
        if (mData.contactNum != null) {
            mEditPhone.setText(mData.contactNum);
        }

        if (mData.notes != null) {
            mEditNote.setText(mData.notes);
        }

        mImageManager.setupData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_submit:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported with a toast, so each
     * attempt shows at most one message. Text is compared with the empty string only, so a name of
     * spaces passes.
     */
    private boolean checkInput() {
        boolean result = false;
        if (mEditName.getText().toString().equals("")) {
            Toast.makeText(this, "请填写充电点名称", Toast.LENGTH_SHORT).show();
        } else if (mEditAddress.getText().toString().equals("")) {
            Toast.makeText(this, "请填写位置信息", Toast.LENGTH_SHORT).show();
        } else if (rgOpenWay.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "请选择开放方式", Toast.LENGTH_SHORT).show();
        } else if (rgPortType.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "请选择车位类型", Toast.LENGTH_SHORT).show();
        } else if (rgChargeType.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "请选择充电结算方式", Toast.LENGTH_SHORT).show();
        } else if (rgFree.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "请选择收费方式", Toast.LENGTH_SHORT).show();
        } else if (frgOperators.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "请选择运营商", Toast.LENGTH_SHORT).show();
        } else {
            // Pile rules apply only in add mode. For example, a slow count of 2 with neither DC
            // nor AC chosen leaves mPileType at -1 and fails the slow-pile check, even if the fast
            // group is complete.
            if (mModel == MODEL_ADD) {
                if (mGroupSlow.mCount < 1 && mGroupFast.mCount < 1 && mGroupSuper.mCount < 1) {
                    Toast.makeText(this, "你至少需要填写一项桩位信息", Toast.LENGTH_SHORT).show();
                } else if (mGroupSlow.mCount > 0 && mGroupSlow.mPileType == -1) {
                    Toast.makeText(this, "慢充信息必须填写完整", Toast.LENGTH_SHORT).show();
                } else if (mGroupFast.mCount > 0 && mGroupFast.mPileType == -1) {
                    Toast.makeText(this, "快充信息必须填写完整", Toast.LENGTH_SHORT).show();
                } else if (mGroupSuper.mCount > 0 && mGroupSuper.mPileType == -1) {
                    Toast.makeText(this, "超充信息必须填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * 1、提交数据
     * 2、提交图片操作
     */
    private void commit() {
        // Validation must pass before extractData, so a rejected attempt never changes mData.
        if (!checkInput()) {
            return;
        }

        // The record is filled before the request is built, because chargeCollection reads mData
        // when called.
        extractData();
        showMainProgressDialog();
        // Slots are passed as 0 to 2; each call returns null for an empty slot, an image already
        // on the server, or a pick whose size reads as 0.
        mRequest = APIForFile.chargeCollection(mData,
                mImageManager.getUploadPictureStream(0),
                mImageManager.getUploadPictureStream(1),
                mImageManager.getUploadPictureStream(2),
                new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        // handleResponseStatus decides from the parsed status whether the submit
                        // succeeded; only then is the success result shown.
                        JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, s);
                        if (EBaseActivity.handleResponseStatus(ActivityPointMsg.this, jsonBase)) {
                            EBaseActivity.showResult(ActivityPointMsg.this, "提交成功！", true);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Retry calls commit again, which re-validates, re-extracts mData and
                        // prepares the photo files again.
                        Snackbar.make(mToolbar2, "提交失败！", Snackbar.LENGTH_LONG)
                                .setAction("重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commit();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onAfter(int i) {
                        // Dismissing here covers both the success and the error path, so the
                        // dialog never stays open after the call ends.
                        super.onAfter(i);
                        dismissMainProgressDialog();
                    }
                });
    }

    /**
     * A pile group with a count of 0 gets a count of 0 in mData, so it is not sent; its other
     * fields stay untouched. Phone and note are only written when non-empty, so clearing either
     * field keeps the value mData already had.
     */
    private void extractData() {
        mData.name = mEditName.getText().toString();
        mData.address = mEditAddress.getText().toString();
        if (mModel == MODEL_ADD) {
            // Each group writes a fixed power code (slow 1, fast 2, super 3) together with its
            // count, DC/AC type (1 DC, 2 AC) and the price text.
            if (mGroupSlow.mCount > 0) {
                mData.count4Slow = mGroupSlow.mCount;
                mData.power_Slow = 1;
                mData.chargeModel_Slow = mGroupSlow.mPileType;
                mData.electricityPriceInfo_Slow = mGroupSlow.getPriceInfo();
            } else {
                mData.count4Slow = 0;
            }

            if (mGroupFast.mCount > 0) {
                mData.count4Fast = mGroupFast.mCount;
                mData.power_Fast = 2;
                mData.chargeModel_Fast = mGroupFast.mPileType;
                mData.electricityPriceInfo_Fast = mGroupFast.getPriceInfo();
            } else {
                mData.count4Fast = 0;
            }

            if (mGroupSuper.mCount > 0) {
                mData.count4Super = mGroupSuper.mCount;
                mData.power_Super = 3;
                mData.chargeModel_Super = mGroupSuper.mPileType;
                mData.electricityPriceInfo_Super = mGroupSuper.getPriceInfo();
            } else {
                mData.count4Super = 0;
            }
        }

        // getText().toString() on an EditText yields a string, so only the empty check decides
        // whether the old value is replaced.
        String text = mEditPhone.getText().toString();
        if (text != null && !text.equals("")) {
            mData.contactNum = text;
        }
        text = mEditNote.getText().toString();
        if (text != null && !text.equals("")) {

            mData.notes = text;
        }

        // In modify mode isEnable keeps the value from the loaded record.
        if (mModel == MODEL_ADD) {
            mData.isEnable = true;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = new RadioButton(this);

        // The group's current checked id is looked up instead of using checkedId, and every branch
        // maps the button id to the code that mData stores.
        radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
        switch (group.getId()) {
            case R.id.radio_open_way:
                // Any button other than radiobutton_isopen_true counts as closed.
                if (radioButton.getId() == R.id.radiobutton_isopen_true) {
                    mData.isOpening = true;
                } else {
                    mData.isOpening = false;
                }
                break;
            case R.id.radio_port_type:
                // Any button other than the first parking type stores 2.
                if (radioButton.getId() == R.id.radiobutton_parkingtype_1) {
                    mData.parkingType = 1;
                } else {
                    mData.parkingType = 2;
                }
                break;
            case R.id.radio_charge_type:
                // A button that is neither of the first two charge types stores 3.
                if (radioButton.getId() == R.id.radiobutton_chargetype_1) {
                    mData.chargeMethod = 1;
                } else if (radioButton.getId() == R.id.radiobutton_chargetype_2) {
                    mData.chargeMethod = 2;
                } else {
                    mData.chargeMethod = 3;
                }
                break;
            case R.id.radio_charge_free:
                // Any button other than radiobutton_isfree_1 counts as paid.
                if (radioButton.getId() == R.id.radiobutton_isfree_1) {
                    mData.isFree = true;
                } else {
                    mData.isFree = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order of these ids is what PileViewGroup expects: 0 title row, 1 title text, 2 arrow, 3
     * collapsible body, 4 minus, 5 count, 6 plus, 7 DC/AC group, 8 DC button, 9 AC button, 10
     * price input.
     */
    private int[] mSlowIds = {R.id.layout_slow_title, R.id.textview_slow_title, R.id.imageview_slow_arrow, R.id.layout_slow,
            R.id.imageview_slow_del, R.id.textview_slow_count, R.id.imageview_slow_add,
            R.id.radiogroup_slow_dc_or_ac, R.id.radiobutton_slow_dc, R.id.radiobutton_slow_ac, R.id.edittext_slow_priceinfo};

    /**
     * Same eleven positions as mSlowIds, for the fast section.
     */
    private int[] mFastIds = {R.id.layout_fast_title, R.id.textview_fast_title, R.id.imageview_fast_arrow, R.id.layout_fast,
            R.id.imageview_fast_del, R.id.textview_fast_count, R.id.imageview_fast_add,
            R.id.radiogroup_fast_dc_or_ac, R.id.radiobutton_fast_dc, R.id.radiobutton_fast_ac, R.id.edittext_fast_priceinfo};

    /**
     * Same eleven positions as mSlowIds, for the super section.
     */
    private int[] mSuperIds = {R.id.layout_super_title, R.id.textview_super_title, R.id.imageview_super_arrow, R.id.layout_super,
            R.id.imageview_super_del, R.id.textview_super_count, R.id.imageview_super_add,
            R.id.radiogroup_super_dc_or_ac, R.id.radiobutton_super_dc, R.id.radiobutton_super_ac, R.id.edittext_super_priceinfo};

    /**
     * Binds one collapsible pile section of the layout and keeps its count and DC/AC choice, which
     * checkInput and extractData read directly.
     */
    static class PileViewGroup {
        ViewGroup viewGroupTitle;
        TextView viewTitle;
        ImageView viewArrow;
        TextView textCount;
        EditText viewPriceInfo;

        /**
         * Starts at 0 and cannot go below it, because the minus button decrements only while it is
         * positive.
         */
        public int mCount = 0;
        /**
         * -1 until a DC/AC button is checked; then 1 for DC and 2 for AC.
         */
        public int mPileType = -1;

        public PileViewGroup(final Activity context, final int[] ids, int dcOrAc) {
            viewGroupTitle = (ViewGroup) context.findViewById(ids[0]);
            viewTitle = (TextView) context.findViewById(ids[1]);
            SpannableString str = null;
            // The first two characters get 15sp black and the rest 12sp grey. The span ends, 12
            // here and 13 for the other two titles, equal each string's length, so they must
            // change if the text does.
            if (dcOrAc == 1) {
                str = new SpannableString("慢充（功率：1-7kw）");
                str.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(12, true), 2, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66)), 2, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (dcOrAc == 2) {
                str = new SpannableString("快充（功率：7-50kw）");
                str.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(12, true), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66)), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                str = new SpannableString("超充（功率：大于50kw）");
                str.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(12, true), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66)), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewTitle.setText(str);
            viewArrow = (ImageView) context.findViewById(ids[2]);

            // Captured as final so the title click handler can toggle this body.
            final View view = (LinearLayout) context.findViewById(ids[3]);

            viewGroupTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hides a visible body and shows a hidden one, and the arrow icon is
                    // swapped to match.
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.GONE);
                        viewArrow.setImageResource(R.drawable.ico_arrow_n_grey_d);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        viewArrow.setImageResource(R.drawable.ico_arrow_n_grey_u);
                    }
                }
            });

            // The minus handler is attached before textCount is assigned; this works because
            // textCount is read only on a click, after the constructor has finished.
            ImageView image = (ImageView) context.findViewById(ids[4]);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCount > 0) {
                        mCount--;
                        textCount.setText(new StringBuilder().append(mCount).toString());
                    }
                }
            });
            textCount = (TextView) context.findViewById(ids[5]);
            // Shows the starting count of 0.
            textCount.setText(mCount + "");

            image = (ImageView) context.findViewById(ids[6]);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCount <= 100) {
                        mCount++;
                        textCount.setText(new StringBuilder().append(mCount).toString());
                    }
                }
            });

            RadioGroup rg = (RadioGroup) context.findViewById(ids[7]);
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // ids[8] and ids[9] are the DC and AC buttons of this section; any other id
                    // leaves mPileType unchanged.
                    if (checkedId == ids[8]) {//DC
                        mPileType = 1;
                    } else if (checkedId == ids[9]) {//AC
                        mPileType = 2;
                    }
                }
            });

            viewPriceInfo = (EditText) context.findViewById(ids[10]);
        }

        /**
         * Read at submit time by extractData, not when the text changes.
         */
        public String getPriceInfo() {
            return viewPriceInfo.getText().toString();
        }
    }

    /**
     * One photo slot: either a local pick (nativeUri, to be uploaded) or an image already on the
     * server (serverURL with record id mId). While hasImage is true, tapping the slot opens no
     * picker.
     */
    static class MyImageData {
        private Context context;
        public Uri nativeUri;
        /**
         * 图片的下载路径地址
         */
        public String serverURL;
        /**
         * When true, pickOrDispalyImage does nothing for this slot.
         */
        public boolean hasImage;
        /**
         * 是否需要重新上传
         */
        public boolean shouldUpload;

        /**
         * Set by ImageManager right after construction; setNativeUri, setServerURL and
         * deleteOrRemoveImage all use them.
         */
        ImageView mImage;
        ImageView mImageDelete;
        /**
         * 图片序号（1-3）
         */
        int mIndex;

        /**
         * Id of the record the server image belongs to, sent with mIndex when the image is
         * deleted.
         */
        int mId;

        /**
         * Chooses between the server delete request and a purely local reset in
         * deleteOrRemoveImage.
         */
        boolean isServerImage;

        public MyImageData(Context context, int index) {
            this.context = context;
            mIndex = index;
            hasImage = false;
            shouldUpload = false;
        }

        /**
         * A local pick is marked for upload and shown as a 68 by 68 thumbnail through Picasso.
         */
        public void setNativeUri(Uri uri) {
            nativeUri = uri;
            hasImage = true;
            shouldUpload = true;
            isServerImage = false;
            Picasso.with(context).load(uri).resize(68, 68).into(mImage);
            mImageDelete.setVisibility(View.VISIBLE);
        }

        /**
         * A server image is shown but not uploaded again, because getUploadPictureStream needs
         * shouldUpload.
         */
        public void setServerURL(int id, String url) {
            mId = id;
            serverURL = url;
            hasImage = true;
            shouldUpload = false;
            isServerImage = true;
            Picasso.with(context).load(url).fit().centerInside().into(mImage);
            mImageDelete.setVisibility(View.VISIBLE);
        }

        public void deleteOrRemoveImage() {
            if (isServerImage) {
                // Confirming deletes the server image at once, whether or not the form is
                // submitted later. The slot is reset only after the request succeeds; on failure
                // the slot keeps the image.
                String msg = "你确定要删除该图片吗？<br/><font color='red'>注意：点击确定后即使不提交其他修改也会删除该图片！</font>";
                new AlertDialog.Builder(context)
                        .setMessage(Html.fromHtml(msg))
                        .setNegativeButton(R.string.common_cancel, null)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record id and the 1-based slot index identify which server
                                // image to remove.
                                APIForUser.deletePointCollectionImage(mId, mIndex, new Callback<String>() {
                                    @Override
                                    public String parseNetworkResponse(Response response, int id) throws Exception {
                                        return null;
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // On failure the slot keeps its image and its server flag,
                                        // so the user can try again.
                                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        serverURL = null;
                                        hasImage = false;
                                        shouldUpload = false;
                                        isServerImage = false;
                                        mImage.setImageResource(R.drawable.image_add_selector);
                                        mImageDelete.setVisibility(View.GONE);
                                    }
                                });
                            }
                        })
                        .create()
                        .show();
            } else {
                // A local pick was never sent, so clearing the slot needs no server call.
                nativeUri = null;
                hasImage = false;
                shouldUpload = false;
                isServerImage = false;
                mImage.setImageResource(R.drawable.image_add_selector);
                mImageDelete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inner (non-static) class, so it uses the activity's findViewById, startActivityForResult,
     * mContext, mModel and mData directly.
     */
    private class ImageManager implements View.OnClickListener {
        /**
         * Slot i is created with index i + 1, matching the 1-based request codes and server
         * indexes.
         */
        private final MyImageData[] mImageDatas = new MyImageData[3];

        int[] imageIds = {R.id.image_point_pic1, R.id.image_point_pic2, R.id.image_point_pic3};
        int[] imageDeleteIds = {R.id.imageview_delete_1, R.id.imageview_delete_2, R.id.imageview_delete_3};

        public ImageManager() {
            for (int i = 0; i < 3; i++) {
                MyImageData data = new MyImageData(mContext, i + 1);
                data.mImage = (ImageView) findViewById(imageIds[i]);
                data.mImage.setOnClickListener(this);
                data.mImageDelete = (ImageView) findViewById(imageDeleteIds[i]);
                data.mImageDelete.setOnClickListener(this);
                // Delete buttons start hidden and appear only once a slot holds an image.
                data.mImageDelete.setVisibility(View.GONE);
                mImageDatas[i] = data;
            }
        }

        /**
         * Only outside add mode: the i-th image URL fills slot i. Null, empty or entries shorter
         * than 3 characters are skipped and leave the slot empty; the rest are resolved into
         * absolute URLs with getAbsoluteApiUrlFromRoot.
         */
        public void setupData() {
            if (mModel != MODEL_ADD) {
                if (mData.imageURL != null && mData.imageURL.size() > 0) {
                    for (int i = 0; i < mData.imageURL.size(); i++) {
                        if (mData.imageURL.get(i) != null && !mData.imageURL.get(i).equals("")) {
                            if (mData.imageURL.get(i).length() >= 3) {
                                String endPoint = mData.imageURL.get(i);
                                String url = ApiHttpClient.getAbsoluteApiUrlFromRoot(endPoint);

                                // mData.id is stored with the slot so a later delete can name the
                                // record.
                                mImageDatas[i].setServerURL(mData.id, url);
                            }
                        }
                    }
                } else {
                    setupImage();
                }
            }
        }

        private void setupImage() {
        }

        /**
         * id is the 1-based request code, so request code 2 fills mImageDatas[1].
         */
        public void finishSelectImage(int id, Uri uri) {
            mImageDatas[id - 1].setNativeUri(uri);
        }

        @Override
        public void onClick(View v) {
            // Image taps pass the 1-based slot number; delete taps go straight to the 0-based
            // slot.
            if (v.getId() == imageIds[0]) {
                pickOrDispalyImage(1);
            } else if (v.getId() == imageIds[1]) {
                pickOrDispalyImage(2);
            } else if (v.getId() == imageIds[2]) {
                pickOrDispalyImage(3);
            } else if (v.getId() == imageDeleteIds[0]) {
                mImageDatas[0].deleteOrRemoveImage();
            } else if (v.getId() == imageDeleteIds[1]) {
                mImageDatas[1].deleteOrRemoveImage();
            } else if (v.getId() == imageDeleteIds[2]) {
                mImageDatas[2].deleteOrRemoveImage();
            }
        }

        /**
         * The slot number doubles as the request code, which onActivityResult accepts only from 1
         * to 3.
         */
        private void pickOrDispalyImage(int index) {
            if (!mImageDatas[index - 1].hasImage) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), index);
            }
        }

        /**
         * pos is 0-based. A file is returned only for a local pick whose size is not 0; above
         * 512000 (500 * 1024) it is compressed into the app's external files directory first, so
         * an 800 KB photo in slot 1 is sent as point_upload_2.jpg.
         */
        public File getUploadPictureStream(int pos) {
            File file = null;
            if (mImageDatas[pos].hasImage && mImageDatas[pos].shouldUpload) {
                Uri nativeUri = mImageDatas[pos].nativeUri;
                if (nativeUri != null) {
                    file = BitmapHelper.getFileFromUri(mContext, nativeUri);
                    int fileSize = BitmapHelper.getFileSize(file);
                    if (fileSize == 0) {
                        Log.e(TAG, "选择的照片路径错误，无法获取文件大小");
                        file = null;
                    } else if (fileSize > 500 * 1024) {//如果大于500K
                        File output = new File(getExternalFilesDir(null), FILE_NAMES[pos]);
                        BitmapHelper.compressBitmap(file, output);
                        file = output;
                    }
                }
            }
            return file;
        }
    }

    /**
     * One name per slot, so compressed copies of different photos in one submit do not overwrite
     * each other.
     */
    public static final String[] FILE_NAMES = {"point_upload_1.jpg", "point_upload_2.jpg", "point_upload_3.jpg"};

    /**
     * Cancelled picks and request codes outside 1 to 3 leave every slot unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode >= 1 && requestCode <= 3) {
                Uri uri = data.getData();
                mImageManager.finishSelectImage(requestCode, uri);
            }
        }
    }

    /**
     * Any dialog still showing is closed first. The new one can be cancelled with back, which
     * cancels mRequest, but not by touching outside it.
     */
    private void showMainProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = ProgressDialog.show(this, null, "提交中...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mRequest != null) {
                    mRequest.cancel();
                }
            }
        });
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Safe to call when no dialog was ever shown, because of the null check.
     */
    private void dismissMainProgressDialog() {
        if (mDialog != null) mDialog.dismiss();
    }

}
