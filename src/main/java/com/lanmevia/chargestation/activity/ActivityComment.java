/*
 * Lets the user rate a charging point and write a comment, then submits both and returns the saved
 * comment to the caller. The point id comes from the "Id" extra. onRatingChanged keeps mGrade in
 * step with the rating bar. The OK button goes through a grade check and then a length check in
 * submitComment before the request is sent. On success, mResponse fills the returned info with the
 * local grade and text and sets it as the activity result.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonCommentResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

public class ActivityComment extends EBaseActivity implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {
    public static final String TAG = ActivityComment.class.getSimpleName();

    private Context mContext;

    private RatingBar mRatingBar;
    private TextView mTextView;
    private EditText etComment;

    private int mPointId;
    //获取评分分数
    private int mGrade = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        setupView();
        setupData();
        // mContext is set after the views are wired, but it is only read inside click and response
        // callbacks, which run later.
        mContext = this;
    }

    private void setupView() {
        findViewById(R.id.textview_cancel).setOnClickListener(this);
        etComment = (EditText) findViewById(R.id.edittext_comment);
        mRatingBar = (RatingBar) findViewById(R.id.ratingbar_comment);
        mTextView = (TextView) findViewById(R.id.textview_comment_grade);
        mRatingBar.setOnRatingBarChangeListener(this);
        findViewById(R.id.textview_ok).setOnClickListener(this);
    }

    private void setupData() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // A missing "Id" extra gives point id 0, and a launch with no extras at all fails on the
        // null bundle.
        mPointId = bundle.getInt("Id", 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview_ok) {
            if (mGrade == 0) {
                Toast.makeText(mContext, "你还未进行打分哦", Toast.LENGTH_SHORT).show();
            } else {
                submitComment();
            }
        } else if (v.getId() == R.id.textview_cancel) {
            finish();
        }
    }

    private void submitComment() {
        String comment = etComment.getText().toString();
        // The comment must be 10 to 300 characters inclusive. For example, a 9-character comment
        // is rejected with a toast and no request is sent.
        if (comment == null || comment.length() < 10 || comment.length() > 300) {
            Toast.makeText(mContext, R.string.activity_comment_tip_comment_length, Toast.LENGTH_SHORT).show();
        } else {
            showMyProgressDialog(true, false, "提交中");
            // The request handle is kept in mMainRequest from the base class.
            mMainRequest = ChargeStationAPI.submitPointComment(mPointId, comment, mGrade, mResponse);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        mTextView.setText("(" + rating + "分)");
        // The cast truncates half stars. A rating of 3.5 is sent as 3, and 0.5 becomes 0, which
        // the OK button treats as no rating.
        mGrade = (int) rating;
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonCommentResult result = GsonUtils.toBean(JsonCommentResult.class, response);
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();

                Intent data = new Intent();
                // The returned info is filled with the grade and text held locally, so the caller
                // receives exactly what the user entered.
                result.info.mark = mGrade;
                result.info.comment = etComment.getText().toString();
                data.putExtra("JsonCommentResult", result.info);
                // The caller reads the comment from the "JsonCommentResult" extra when the result
                // is RESULT_OK.
                setResult(RESULT_OK, data);

                finish();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // On a network failure the screen stays open with the input intact, so the user can
            // retry.
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            dismissMyProgressDialog();
        }
    };
}
