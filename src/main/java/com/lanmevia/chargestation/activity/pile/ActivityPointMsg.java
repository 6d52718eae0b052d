/*
 * This activity fills in a charging point's details and submits them, either as a new point
 * (MODEL_ADD) or as an edit of an existing one (MODEL_MODIFY), picked by the KEY_MODEL intent
 * extra. onCreate runs setupView to bind views and listeners, then setupData to build mData from
 * location extras or from a parcelled JsonHistory and fill the form. Radio listeners write each
 * choice into mData as it changes, while text fields and pile counts are copied only by
 * extractData at submit time. commit validates, extracts, shows a cancellable progress dialog and
 * sends mData with up to three photo files. ImageManager and MyImageData track the three photo
 * slots: local picks are uploaded, and server images are deleted on their own request.
 */
package com.lanmevia.chargestation.activity.pile;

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

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForFile;
import com.lanmevia.chargestation.api.APIForUser;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonHistory;
import com.lanmevia.chargestation.util.BitmapHelper;
import com.lanmevia.chargestation.util.CheckUtil;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.EToolbar2;
import com.lanmevia.chargestation.view.FlowRadioGroup;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class ActivityPointMsg extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	/**
	 * Log tag used by the image helpers below.
	 */
	public static final String TAG = ActivityPointMsg.class.getSimpleName();
	/**
	 * Cache file names for compressed uploads, indexed by photo slot 0..2, so each slot reuses its
	 * own file.
	 */
	public static final String[] FILE_NAMES = {"point_upload_1.jpg", "point_upload_2.jpg", "point_upload_3.jpg",};
	/**
	 * Intent extra key whose int value chooses add or modify mode in setupData.
	 */
	public static final String KEY_MODEL = "key_model";
	/**
	 * Both literals are octal in Java, so MODEL_ADD is 0 and MODEL_MODIFY is 1.
	 */
	public static final int MODEL_ADD = 0000;
	public static final int MODEL_MODIFY = 0001;

	/**
	 * Parallel to TITLE_ARRAY: entry i of TITLE_ARRAY becomes the text of the view with id entry i
	 * here, so both arrays must keep the same order and length.
	 */
	private static final int[] TITLE_ID_ARRAY = {
			R.id.textview_pu_name,//"充电点名称",
			R.id.textview_pu_address,//"位置信息",
			R.id.textview_pu_isopen,//"开放方式",
			R.id.textview_pu_port_type,//"车位类型",
			R.id.textview_pu_isfree,//"是否免费",
			R.id.textview_pu_charge_type,//"充电结算类型",
			R.id.textview_pu_vendor,//"运营商",
			R.id.textview_pu_piles_info,//"桩位信息",
	};
	/**
	 * Each title carries an HTML font tag that adds a red asterisk to mark a required field; it is
	 * rendered by CheckUtil.textFromHtml in setupView.
	 */
	private static final String[] TITLE_ARRAY = {
			"充电点名称" + "<font color='#e23e50'> *</font>",
			"位置信息" + "<font color='#e23e50'> *</font>",
			"开放方式" + "<font color='#e23e50'> *</font>",
			"车位类型" + "<font color='#e23e50'> *</font>",
			"是否免费" + "<font color='#e23e50'> *</font>",
			"充电结算方式" + "<font color='#e23e50'> *</font>",
			"运营商" + "<font color='#e23e50'> *</font>",
			"桩位信息" + "<font color='#e23e50'> *</font>",
	};

	private Context mContext;
	/**
	 * Form model shared by every listener and by commit; it is created in setupAddModel or read
	 * from the intent in setupModifyModel.
	 */
	private JsonHistory mData;
	private ImageManager mImageManager;
	/**
	 * Kept so that cancelling the progress dialog can cancel the pending submit request.
	 */
	private RequestCall mRequest;
	/**
	 * Stays -1 until setupData reads KEY_MODEL; a negative value closes the activity.
	 */
	private int mModel = -1;

	//views
	protected EToolbar2 mToolbar2;
	private EditText mEditName;
	private EditText mEditAddress;
	private EditText mEditNote;
	private EditText mEditPhone;
	private TextView textLatLng;//经纬度
	private TextView textProvinceCityCountry;//省市县
	private RadioGroup rgOpenWay;//开放方式
	private RadioGroup rgPortType;//车位类型
	private RadioGroup rgChargeType;//结算类型
	private RadioGroup rgFree;//是否免费
	private ProgressDialog mDialog;
	private FlowRadioGroup frgOperators;//运营商
	private GridLayout mGridLayout;// 运营商
	private TextView mTextPileInfoTips;
	private LinearLayout mLayoutPileInfor;
	private PileViewGroup mGroupSlow;
	private PileViewGroup mGroupFast;
	private PileViewGroup mGroupSuper;
	/**
	 * The id order must match the indexes the PileViewGroup constructor reads: title row, title
	 * text, arrow, detail box, minus, count, plus, DC/AC group, DC button, AC button, price field.
	 */
	private int[]
			mSlowIds = {
			R.id.layout_slow_title,
			R.id.textview_slow_title,
			R.id.imageview_slow_arrow,
			R.id.layout_slow,
			R.id.imageview_slow_del,
			R.id.textview_slow_count,
			R.id.imageview_slow_add,
			R.id.radiogroup_slow_dc_or_ac,
			R.id.radiobutton_slow_dc,
			R.id.radiobutton_slow_ac,
			R.id.edittext_slow_priceinfo,
	};
	private int[]
			mFastIds = {
			R.id.layout_fast_title,
			R.id.textview_fast_title,
			R.id.imageview_fast_arrow,
			R.id.layout_fast,
			R.id.imageview_fast_del,
			R.id.textview_fast_count,
			R.id.imageview_fast_add,
			R.id.radiogroup_fast_dc_or_ac,
			R.id.radiobutton_fast_dc,
			R.id.radiobutton_fast_ac,
			R.id.edittext_fast_priceinfo,
	};
	private int[]
			mSuperIds = {
			R.id.layout_super_title,
			R.id.textview_super_title,
			R.id.imageview_super_arrow,
			R.id.layout_super,
			R.id.imageview_super_del,
			R.id.textview_super_count,
			R.id.imageview_super_add,
			R.id.radiogroup_super_dc_or_ac,
			R.id.radiobutton_super_dc,
			R.id.radiobutton_super_ac,
			R.id.edittext_super_priceinfo,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setupView must run before setupData, because setupData writes into the views and calls
		// mImageManager, which setupView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_msg);
		mContext = ActivityPointMsg.this;
		setupView();
		setupData();
	}

	/**
	 * 初始化界面控件
	 */
	private void setupView() {
		setupToolBar2();
		// Keeps the soft keyboard closed when the form opens, even though the first field is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		for (int i = 0; i < TITLE_ID_ARRAY.length; i++) {
			TextView tv = (TextView) findViewById(TITLE_ID_ARRAY[i]);
			// A title id missing from the inflated layout is skipped instead of failing.
			if (tv != null)
				tv.setText(CheckUtil.textFromHtml(TITLE_ARRAY[i]));
		}
		mLayoutPileInfor = (LinearLayout) findViewById(R.id.layout_pileinfo);
		mTextPileInfoTips = (TextView) findViewById(R.id.layout_tip_1);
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
		// Registered before setupData runs, so the setChecked calls in setupModifyModel also pass
		// through onCheckedChanged and write the same values back into mData.
		rgOpenWay.setOnCheckedChangeListener(this);
		rgPortType.setOnCheckedChangeListener(this);
		rgChargeType.setOnCheckedChangeListener(this);
		rgFree.setOnCheckedChangeListener(this);
		findViewById(R.id.textview_submit).setOnClickListener(this); //提交button
		mImageManager = new ImageManager();

		// Each operator button's tag holds a numeric operator id as text, so checking tag "3" sets
		// mData.operatorId to 3.
		frgOperators.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				if (rb != null) {
					int id = Integer.parseInt(rb.getTag().toString());
					mData.operatorId = id;
				}
			}
		});
	}

	/**
	 * 设置toolbar2
	 */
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
		// The last argument selects the title text: 1 slow, 2 fast, any other value super.
		mGroupSlow = new PileViewGroup(ActivityPointMsg.this, mSlowIds, 1);
		mGroupFast = new PileViewGroup(ActivityPointMsg.this, mFastIds, 2);
		mGroupSuper = new PileViewGroup(ActivityPointMsg.this, mSuperIds, 3);
	}

	/**
	 * 初始化数据
	 */
	private void setupData() {
		Bundle bundle = getIntent().getExtras();
		// A missing key gives -1, which takes the error branch below.
		mModel = bundle.getInt(KEY_MODEL, -1);
		if (mModel < 0) {
			Toast.makeText(mContext, "错误：缺少传入参数", Toast.LENGTH_SHORT).show();
			finish();
		} else if (mModel == MODEL_ADD) {
			setupAddModel(bundle);
		} else if (mModel == MODEL_MODIFY) {
			setupModifyModel(bundle);
		}
	}

	/**
	 * 设置新建充电点模式
	 *
	 * @param bundle
	 */
	private void setupAddModel(Bundle bundle) {
		// In add mode the pile section is shown and its tip hidden; modify mode does the reverse,
		// because pile counts are only sent for new points.
		mTextPileInfoTips.setVisibility(View.GONE);
		mLayoutPileInfor.setVisibility(View.VISIBLE);
		mData = new JsonHistory();
		mData.address = bundle.getString("charge_collection_address");
		mData.provinceName = bundle.getString("charge_collection_province");
		mData.cityName = bundle.getString("charge_collection_city");
		mData.countyName = bundle.getString("charge_collection_country");
		mData.lng = bundle.getDouble("charge_collection_lng");
		mData.lat = bundle.getDouble("charge_collection_lat");
		// Six decimals with Locale.CHINA, so a latitude of 22.5 shows as "22.500000" whatever the
		// device locale is.
		textLatLng.setText(String.format(Locale.CHINA, "纬度：%.6f    经度：%.6f", mData.lat, mData.lng));
		textProvinceCityCountry.setText(mData.provinceName + "  " + mData.cityName + "  " + mData.countyName);
		// split treats its argument as a regular expression. For an address such as
		// ProvinceCityCountyStreet 5, temp[1] is "Street 5", and only that remainder goes into the
		// address field. If the prefix is not found, temp has one element and the field stays
		// empty.
		String[] temp = mData.address.split(mData.provinceName + mData.cityName + mData.countyName);
		if (temp.length > 1) {
			mEditAddress.setText(temp[1]);
		}

		// Called after mData is set, because ImageManager.setupData reads mModel and mData.
		mImageManager.setupData();
	}

	/**
	 * 设置修改充电点模式
	 *
	 * @param bundle
	 */
	private void setupModifyModel(Bundle bundle) {
		mTextPileInfoTips.setVisibility(View.VISIBLE);
		mLayoutPileInfor.setVisibility(View.GONE);
		// The key "JsonHistory" must hold a parcelable JsonHistory. If it is absent, mData is null
		// and the form stays empty.
		mData = bundle.getParcelable("JsonHistory");
		if (mData != null) {
			mEditName.setText(mData.name);
			textProvinceCityCountry.setText(mData.provinceName + "  " + mData.cityName + "  " + mData.countyName);
			mEditAddress.setText(mData.address);
			// These setChecked calls assume each radio group's children are RadioButtons in a
			// fixed order: for example, child 0 of rgOpenWay is open and child 1 is not.
			if (mData.isOpening) {
				((RadioButton) rgOpenWay.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) rgOpenWay.getChildAt(1)).setChecked(true);
			}
			// Any parkingType other than 1 checks the second button.
			if (mData.parkingType == 1) {
				((RadioButton) rgPortType.getChildAt(0)).setChecked(true);
			} else{
				((RadioButton) rgPortType.getChildAt(1)).setChecked(true);
			}
			// A chargeMethod outside 1..3 leaves the group unchecked, so checkInput will ask the
			// user to pick one.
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
			// Operator buttons are matched by tag text: operatorId 7 checks the first child whose
			// tag is "7".
			for (int i = 0; i < mGridLayout.getChildCount(); i++) {
				RadioButton child = (RadioButton) mGridLayout.getChildAt(i);
				if (child.getTag().toString().equals(mData.operatorId + "")) {
					child.setChecked(true);
					break;
				}
			}
			// Null phone or note values leave the hint text in place.
			if (mData.contactNum != null)
				mEditPhone.setText(mData.contactNum);
			if (mData.notes != null)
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
		}
	}

	private boolean checkInput() {
		// Only an exactly empty string fails; a name of spaces passes this check.
		if ("".equals(mEditName.getText().toString())) {
			Toast.makeText(this, "请填写充电点名称", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(mEditAddress.getText().toString())) {
			Toast.makeText(this, "请填写位置信息", Toast.LENGTH_SHORT).show();
			return false;
		} else if (rgOpenWay.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "请选择开放方式", Toast.LENGTH_SHORT).show();
			return false;
		} else if (rgPortType.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "请选择车位类型", Toast.LENGTH_SHORT).show();
			return false;
		} else if (rgChargeType.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "请选择充电结算方式", Toast.LENGTH_SHORT).show();
			return false;
		} else if (rgFree.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "请选择收费方式", Toast.LENGTH_SHORT).show();
			return false;
		} else if (frgOperators.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "请选择运营商", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Pile checks apply only in add mode, where the pile section is visible; for example,
			// slow count 2 with no DC/AC choice is rejected.
			if (mModel == MODEL_ADD) {
				if (mGroupSlow.mCount < 1 && mGroupFast.mCount < 1 && mGroupSuper.mCount < 1) {
					Toast.makeText(this, "你至少需要填写一项桩位信息", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (mGroupSlow.mCount > 0 && mGroupSlow.mPileType == -1) {
					Toast.makeText(this, "慢充信息必须填写完整", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (mGroupFast.mCount > 0 && mGroupFast.mPileType == -1) {
					Toast.makeText(this, "快充信息必须填写完整", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (mGroupSuper.mCount > 0 && mGroupSuper.mPileType == -1) {
					Toast.makeText(this, "超充信息必须填写完整", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			return true;
		}
	}

	private void commit() {
		// Validation must pass before anything in mData is overwritten or a request is sent.
		if (!checkInput()) return;

		extractData();
		showMainProgressDialog();

		// Each slot gives a File, or null when it has no newly picked local image, so server
		// images are not sent again.
		mRequest = APIForFile.chargeCollection(
				mData,
				mImageManager.getUploadPictureStream(0),
				mImageManager.getUploadPictureStream(1),
				mImageManager.getUploadPictureStream(2),
				new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						JsonBase result = GsonUtils.toBean(JsonBase.class, response);
						// The success result is shown only when handleResponseStatus returns true
						// for the parsed JsonBase.
						if (BaseActivity.handleResponseStatus(ActivityPointMsg.this, result)) {
							BaseActivity.showResult(ActivityPointMsg.this, "提交成功！", true);
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// Retry calls commit again, so the form is validated and extracted anew
						// from its current contents.
						Snackbar.make(mToolbar2, "提交失败！", Snackbar.LENGTH_LONG).setAction("重试", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								commit();
							}
						}).show();
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
						dismissMainProgressDialog();
					}
				});
	}

	/**
	 * 从表单提取数据
	 */
	private void extractData() {
		// Name and address are copied in both modes; pile fields are copied only in add mode.
		mData.name = mEditName.getText().toString();
		mData.address = mEditAddress.getText().toString();

		if (mModel == MODEL_ADD) {
			if (mGroupSlow.mCount > 0) {
				// The power codes 1/2/3 match each group's batteryType. Fields of a group with a
				// count of 0 get a count of 0, so the group is not sent.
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
		String phone = mEditPhone.getText().toString();
		// An empty phone or note leaves the current mData value as it is, so in modify mode a
		// loaded value is kept when the field is cleared.
		if (!"".equals(phone)) mData.contactNum = phone;
		String note = mEditNote.getText().toString();
		if (!"".equals(note)) mData.notes = note;

		// Only new points are marked enabled; an edited point keeps the isEnable value it was
		// loaded with.
		if (mModel == MODEL_ADD) mData.isEnable = true;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		RadioButton rb = new RadioButton(this);
		// Looks up the checked button by id through the activity; with no button checked the id is
		// -1 and rb is null, so mData is left unchanged.
		rb = (RadioButton) this.findViewById(radioGroup.getCheckedRadioButtonId());
		if (rb != null) {
			switch (radioGroup.getId()) {
				case R.id.radio_open_way:
					// Any button other than the isopen_true one counts as not open.
					mData.isOpening = (rb.getId() == R.id.radiobutton_isopen_true);
					break;
				case R.id.radio_port_type:
					if (rb.getId() == R.id.radiobutton_parkingtype_1) {
						mData.parkingType = 1;
					} else {
						// Any button other than parkingtype_1 maps to 2, the same two values
						// setupModifyModel reads back.
						mData.parkingType = 2;
					}
					break;
				case R.id.radio_charge_type:
					if (rb.getId() == R.id.radiobutton_chargetype_1) {
						mData.chargeMethod = 1;
					} else if (rb.getId() == R.id.radiobutton_chargetype_2) {
						mData.chargeMethod = 2;
					} else {
						// Any button other than chargetype_1 or chargetype_2 maps to 3.
						mData.chargeMethod = 3;
					}
					break;
				case R.id.radio_charge_free:
					mData.isFree = (rb.getId() == R.id.radiobutton_isfree_1);
					break;
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1..3 are the slot numbers that pickOrDisplayImage passes to
		// startActivityForResult, so they map directly to photo slots.
		if (resultCode == RESULT_OK && requestCode >= 1 && requestCode <= 3) {
			Uri uri = data.getData();
			mImageManager.finishSelectImage(requestCode, uri);
		}
	}


	/**
	 * 显示提交进度条，并关联mRequest实现取消
	 */
	private void showMainProgressDialog() {
		// Closes a dialog left over from an earlier attempt, such as one started by a Snackbar
		// retry, before a new one is opened.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// The dialog is indeterminate and cancelable; cancelling it, for example with Back,
		// cancels mRequest if it has been assigned.
		mDialog = ProgressDialog.show(ActivityPointMsg.this, null, "提交中...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mRequest != null) mRequest.cancel();
			}
		});
		// A stray tap outside the dialog does not cancel the submit; only an explicit cancel does.
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 关闭进度框
	 */
	private void dismissMainProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}


	/**
	 * 区别电池信息组件的模板
	 */
	private static class PileViewGroup {
		/**
		 * Bounded by the minus and plus buttons: it never goes below 0, and because plus still
		 * works at 100, the highest reachable value is 101.
		 */
		private int mCount = 0;    //充电桩数量
		/**
		 * Stays -1 until a DC/AC button is chosen, which checkInput uses to spot an incomplete
		 * group; DC sets 1 and AC sets 2.
		 */
		private int mPileType = -1;//充电桩种类：直流or交流
		ViewGroup viewGroupTitle;
		TextView viewTitle;
		ImageView viewArrow;        //展开箭头
		TextView textCount;         //充电桩数量
		EditText viewPriceInfo;   //电价信息

		/**
		 * 初始化电池组件
		 *
		 * @param activity 由Activity传入
		 * @param ids      camelCase:
		 *                 viewGroupTitle, viewTitle, viewArrow, viewGroupBox,
		 *                 viewDelete, textCount, viewAdd, radioGroupTypes,radioDC, radioAC,viewPriceInfo
		 * @param batteryType 1：慢充，2：快充，其他：超充
		 */

		private PileViewGroup(Activity activity, final int[] ids, int batteryType) {
			viewGroupTitle = (ViewGroup) activity.findViewById(ids[0]);
			viewTitle = (TextView) activity.findViewById(ids[1]);
			SpannableString ss;
			if (batteryType == 1) {
				ss = new SpannableString("慢充（功率：1-7kw）");
				// The first 2 characters, the type name, are shown at 15dp in black. The rest is
				// shown at 12dp in grey: characters 2..12 of the 12-character slow title, and
				// 2..13 of the 13-character fast and super titles.
				ss.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(12, true), 2, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 2, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (batteryType == 2) {
				ss = new SpannableString("快充（功率：7-50kw）");
				ss.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(12, true), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss = new SpannableString("超充（功率：大于50kw）");
				ss.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(12, true), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewTitle.setText(ss);
			viewArrow = (ImageView) activity.findViewById(ids[2]);
			final View child = activity.findViewById(ids[3]);//详细信息框（充电桩数量等）
			// Tapping the title row toggles the detail box and swaps the arrow icon to match.
			viewGroupTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (child.getVisibility() == View.VISIBLE) {
						child.setVisibility(View.GONE);
						viewArrow.setImageResource(R.drawable.ico_arrow_n_grey_d);
					} else {
						child.setVisibility(View.VISIBLE);
						viewArrow.setImageResource(R.drawable.ico_arrow_n_grey_u);
					}
				}
			});

			// textCount is assigned further down, but this listener only reads it on a click,
			// after the constructor has finished.
			ImageView del = (ImageView) activity.findViewById(ids[4]);
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCount > 0) {
						mCount--;
						String countStr = "" + mCount;
						textCount.setText(countStr);
					}
				}
			});
			textCount = (TextView) activity.findViewById(ids[5]);
			String countStr = mCount + "";
			textCount.setText(countStr);
			ImageView add = (ImageView) activity.findViewById(ids[6]);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check comes before the increment, so a count of 100 can still become
					// 101.
					if (mCount <= 100) {
						mCount++;
						String countStr = "" + mCount;
						textCount.setText(countStr);
					}
				}
			});

			RadioGroup radioGroup = (RadioGroup) activity.findViewById(ids[7]);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					// ids[8] is the DC button and ids[9] the AC button; any other id leaves
					// mPileType as it was.
					if (checkedId == ids[8]) {
						mPileType = 1;
					} else if (checkedId == ids[9]) {
						mPileType = 2;
					}
				}
			});

			viewPriceInfo = (EditText) activity.findViewById(ids[10]);
		}

		private String getPriceInfo() {
			// Returns the raw text, so it can be empty; checkInput does not require a price.
			return viewPriceInfo.getText().toString();
		}
	}

	/**
	 * 管理图片的添加删除以及提交所需要的File
	 */
	private class ImageManager implements View.OnClickListener {
		/**
		 * One entry per photo slot. Slot i in this array is image number i+1, and that number is
		 * used as the request code and as the server-side image index.
		 */
		private final MyImageData[] mImageDatas = new MyImageData[3];
		int[] imageIds = {
				R.id.image_point_pic1,
				R.id.image_point_pic2,
				R.id.image_point_pic3,
		};
		int[] imageDeleteIds = {
				R.id.imageview_delete_1,
				R.id.imageview_delete_2,
				R.id.imageview_delete_3,
		};

		//初始化mImage控件，并注册onClick事件
		private ImageManager() {
			for (int i = 0; i < 3; i++) {
				MyImageData item = new MyImageData(mContext, i + 1);
				item.mImage = (ImageView) findViewById(imageIds[i]);
				// Views missing from the layout are skipped; the delete icon starts hidden until
				// the slot holds an image.
				if (item.mImage != null) item.mImage.setOnClickListener(this);
				item.mImageDelete = (ImageView) findViewById(imageDeleteIds[i]);
				if (item.mImageDelete != null) {
					item.mImageDelete.setOnClickListener(this);
					item.mImageDelete.setVisibility(View.GONE);
				}
				mImageDatas[i] = item;
			}
		}

		public void setupData() {
			// In modify mode, server URL i fills slot i. URLs that are null, empty or shorter than
			// 3 characters leave their slot empty.
			if (mModel == MODEL_ADD) {
				setupImage();//新添加充电点时什么都不用做
			} else {
				//设置三张图片
				if (mData.imageURL != null && mData.imageURL.size() > 0) {
					for (int i = 0; i < mData.imageURL.size(); i++) {
						if (mData.imageURL.get(i) != null && !"".equals(mData.imageURL.get(i)) && mData.imageURL.get(i).length() >= 3) {
							String url = ChargeStationURL.getAbsoluteApiUrlFromRoot(mData.imageURL.get(i));
							mImageDatas[i].setServerURL(mData.id, url);
						}
					}
				} else {
					setupImage();
				}
			}
		}

		private void setupImage() {
		}

		private void finishSelectImage(int number, Uri uri) {
			// number is 1-based, so request code 2 fills mImageDatas[1].
			mImageDatas[number - 1].setNativeUri(uri);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == imageIds[0]) {
				pickOrDisplayImage(1);
			} else if (v.getId() == imageIds[1]) {
				pickOrDisplayImage(2);
			} else if (v.getId() == imageIds[2]) {
				pickOrDisplayImage(3);
			} else if (v.getId() == imageDeleteIds[0]) {
				mImageDatas[0].deleteOrRemoveImage();
			} else if (v.getId() == imageDeleteIds[1]) {
				mImageDatas[1].deleteOrRemoveImage();
			} else if (v.getId() == imageDeleteIds[2]) {
				mImageDatas[2].deleteOrRemoveImage();
			}
		}

		private void pickOrDisplayImage(int number) {
			// A slot that already holds an image only logs the tap; the picker opens only for an
			// empty slot, whose result comes back through onActivityResult with the slot number.
			if (mImageDatas[number - 1].hasImage) {
				Log.d(TAG, "pickOrDisplayImage: " + "index :" + number);
			} else {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"), number);
			}
		}


		private File getUploadPictureStream(int position) {
			File file = null;
			// Only locally picked images (shouldUpload true) produce a file; empty slots and
			// server images return null.
			if (mImageDatas[position].hasImage && mImageDatas[position].shouldUpload) {
				Uri uri = mImageDatas[position].nativeUri;
				if (uri != null) {
					file = BitmapHelper.getFileFromUri(mContext, uri);
					int size = BitmapHelper.getFileSize(file);
					// A size of 0 means the file behind the uri could not be read, so nothing is
					// sent for that slot.
					if (size == 0) {
						Log.e(TAG, "选择的照片路径错误，无法获取文件大小");
						file = null;
					} else if (size > 512000L) {
						File cacheFile = new File(ActivityPointMsg.this.getExternalFilesDir(null), FILE_NAMES[position]);
						BitmapHelper.compressBitmap(file, cacheFile);
						file = cacheFile;
					}
				}
			}
			return file;
		}
	}

	/**
	 * ImageView除了显示内容，还会根据不同的内容设置ImageView的drawable，以及显示或者隐藏DeleteImageView
	 */
	private static class MyImageData {
		/**
		 * Point id used with mIndex when asking the server to delete this slot's image.
		 */
		private int mId;
		/**
		 * 1-based slot number, from 1 to 3.
		 */
		private int mIndex;
		private Context mContext;
		private Uri nativeUri;
		private String serverURL;
		private ImageView mImage;
		private ImageView mImageDelete;
		/**
		 * These flags give three states: empty (hasImage false), local pick (shouldUpload true)
		 * and server image (isServerImage true).
		 */
		private boolean hasImage;
		private boolean shouldUpload;
		private boolean isServerImage;


		private MyImageData(Context context, int index) {
			this.mContext = context;
			this.mIndex = index;
			this.hasImage = false;
			this.shouldUpload = false;
		}

		private void setNativeUri(Uri uri) {
			nativeUri = uri;
			hasImage = true;
			shouldUpload = true;
			isServerImage = false;
			// Local picks are shown as a 68 by 68 pixel thumbnail; server images instead fit the
			// view and are centred inside it.
			Picasso.with(mContext).load(uri).resize(68, 68).into(mImage);
			mImageDelete.setVisibility(View.VISIBLE);
		}

		private void setServerURL(int id, String url) {
			mId = id;
			serverURL = url;
			hasImage = true;
			shouldUpload = false;
			isServerImage = true;
			Picasso.with(mContext).load(url).fit().centerInside().into(mImage);
			mImageDelete.setVisibility(View.VISIBLE);
		}

		/**
		 * 如果当前显示的图片是服务器上的图片，说明需要执行删除操作
		 */
		private void deleteOrRemoveImage() {
			// For a server image, the delete request is sent as soon as the user confirms, whether
			// or not the form is submitted later. The local state is cleared without waiting for
			// the result, and restored with a notice if the request fails. A local image is only
			// dropped on the device.
			if (isServerImage) {
				String s = "你确定要删除该图片吗？<br/><font color='red'>注意：点击确定后即使不提交其他修改也会删除该图片！</font>";
				new AlertDialog.Builder(mContext)
						.setMessage(CheckUtil.textFromHtml(s))
						.setNegativeButton(R.string.common_cancel, null)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// The URL is saved before the fields are cleared, so onError can
								// restore the slot to its server state.
								final String url = serverURL;
								serverURL = null;
								hasImage = false;
								shouldUpload = false;
								isServerImage = false;
								APIForUser.deletePointCollectionImage(mId, mIndex, new com.zhy.http.okhttp.callback.Callback<String>() {
									@Override
									public String parseNetworkResponse(Response response, int id) throws Exception {
										return null;
									}

									@Override
									public void onResponse(String response, int id) {

									}

									@Override
									public void onError(Call call, Exception e, int id) {
										setServerURL(mId, url);
										Toast.makeText(mContext, "删除图片失败", Toast.LENGTH_SHORT).show();
									}
								});
								// The placeholder appears straight away, before the delete request
								// has returned.
								mImage.setImageResource(R.drawable.image_add_selector);
								mImageDelete.setVisibility(View.GONE);
							}
						})
						.create().show();
			} else {
				// A local pick was never uploaded, so clearing it needs no request and no
				// confirmation.
				nativeUri = null;
				hasImage = false;
				shouldUpload = false;
				isServerImage = false;
				mImage.setImageResource(R.drawable.image_add_selector);
				mImageDelete.setVisibility(View.GONE);
			}
		}
	}
}
