/*
 * Lets the user rate a station and write a comment, then returns the saved comment to the caller.
 * The station id comes from the "Id" extra, and the rating bar keeps mGrade and its label in step.
 * Submitting needs a grade above 0 and text of 10 to 300 characters. On success, the server's info
 * object, with the local grade and text written into it, becomes the RESULT_OK data.
 */
package com.lanmevia.chargestation.activity.charge;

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
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonCommentResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

/**
 * @data 点评充电站
 */
public class ActivityComment extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    public static final String TAG = ActivityComment.class.getSimpleName();

    private Context mContext;
    /**
     * Station id from the "Id" extra; 0 when the extra is absent.
     */
    private int   mPointId;
    /**
     * 0 means no grade yet; onClick refuses to submit while it is 0.
     */
    private int   mGrade    = 0;
    private EditText  etComment;
    private RatingBar mRatingBar;
    private TextView  mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setupView();
        setupData();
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
        Intent intent = getIntent();
        mPointId = intent.getExtras().getInt("Id", 0);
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
        // The length limits are inclusive: 9 characters are rejected, 10 and 300 pass, and 301 is
        // rejected.
        if (comment.equals("") || comment.length() < 10 || comment.length() > 300) {
            Toast.makeText(mContext, R.string.activity_comment_tip_comment_length, Toast.LENGTH_SHORT).show();
            return;
        }

        showMyProgressDialog(true, false, "提交中");
        // The request handle goes into mMainRequest, inherited from BaseActivity, and the reply
        // goes to mResponse.
        mMainRequest = ChargeStationAPI.submitPointComment(mPointId, comment, mGrade, mResponse);
    }

    /**
     * 评经站点信息
     */
    private final EHttpResponse mResponse = new EHttpResponse() {

        // Closes the progress dialog opened by submitComment.
        @Override
        public void onEFinish() {
            super.onEFinish();
            dismissMyProgressDialog();
        }

        @Override
        public void onEResponse(String response) {
            JsonCommentResult result = GsonUtils.toBean(JsonCommentResult.class, response);
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                // The grade and the text box's current contents overwrite the returned info before
                // it is handed back under "JsonCommentResult".
                result.info.mark = mGrade;
                result.info.comment = etComment.getText().toString();
                data.putExtra("JsonCommentResult", result.info);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        // On a network error only a toast is shown and the page stays open, so the user can submit
        // again.
        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        mTextView.setText("(" + rating + "分)");
        // The cast truncates: a rating of 3.5 shows "(3.5分)" but stores 3, and any rating below 1
        // stores 0, which blocks submitting.
        mGrade = (int) rating;
    }
}
