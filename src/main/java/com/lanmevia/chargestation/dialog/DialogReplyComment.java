/*
 * Bottom-anchored input dialog for writing a comment, or a reply to another user's comment. The
 * caller sets the target through setReplyToComment before show, and show uses it to pick the hint.
 * The send button is enabled only while the input is non-empty. Sending dismisses the dialog at
 * once and posts the text through the API. The response handler then clears the input, toasts the
 * outcome and passes a successful result to the optional listener.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.bean.JsonReplyResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;

/**
 * 评论回复
 */
public class DialogReplyComment extends Dialog implements View.OnClickListener, TextWatcher {
    private EditText editInput;
    private TextView mTextSend;

    private int mCommentId;   //回复评论ID
    private int mCommentUserId;   //被回复的用户ID
    private String mCommentUserName;   //被回复用户名

    /**
     * Passed unchanged to the API call; stays true when setReplyToComment is never called.
     */
    private boolean mIsToComment = true;

    private Context context;
    private OnReplaySuccessListener mOnReplySuccessListener;

    /**
     * The context must be an Activity, since onCreate casts it to inflate the layout. It is also
     * used for the toasts that appear after the dialog has been dismissed.
     */
    public DialogReplyComment(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            // Dimming and blur behind the window are cleared, and the soft keyboard is asked to
            // show as soon as the window appears.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            View mView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.dialog_reply_comment, null);
            setContentView(mView);

            getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        setupView();
    }

    /**
     * Any touch the dialog's views do not consume, such as one outside the window, dismisses it
     * before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    private void setupView() {
        editInput = (EditText) findViewById(R.id.dialog_reply_edit);
        editInput.addTextChangedListener(this);
        mTextSend = (TextView) findViewById(R.id.textview_send);
        mTextSend.setOnClickListener(this);
        // Starts with the gray background that marks an empty input.
        mTextSend.setBackgroundResource(R.drawable.tj_coners_button_gray);

        editInput.setFocusable(true);
        editInput.requestFocus();
    }

    public void setOnReplaySuccessListener(OnReplaySuccessListener listener) {
        mOnReplySuccessListener = listener;
    }

    public interface OnReplaySuccessListener {
        void onReplay(JsonReplyResult result);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, and onCreate creates editInput, so it must
        // come before setHint. When the target user is the current user the hint is a plain
        // comment prompt; otherwise it names the user being replied to.
        super.show();
        final int userId = AppContext.getInstance().getMyUserId();
        if (userId == mCommentUserId) {
            editInput.setHint("评论");
        } else {
            editInput.setHint("回复:" + mCommentUserName);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field instead of s. Any non-empty text, even just spaces, switches the
        // button to the theme style and enables it.
        if (editInput.getText().toString().equals("")) {
            mTextSend.setBackgroundResource(R.drawable.tj_coners_button_gray);
            mTextSend.setEnabled(false);
        } else {
            mTextSend.setBackgroundResource(R.drawable.tj_coners_button_theme);
            mTextSend.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_send:
                reply();
                break;
            default:
                break;
        }
    }

    private void reply() {
        // Empty text does nothing. Otherwise the dialog closes before the request is sent with the
        // stored target ids.
        if (!editInput.getText().toString().equals("")) {
            dismiss();
            String comment = editInput.getText().toString();
            ChargeStationAPI.replyComment(mCommentUserId, comment, mCommentId, mIsToComment, mResponse);
        }
    }

    /**
     * Runs after the dialog is gone. A status equal to GlobalResult.OK clears the input, so a
     * reused dialog starts empty; any other status toasts the server's message. A Volley failure
     * shows a fixed failure string instead.
     */
    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonReplyResult result = GsonUtils.toBean(JsonReplyResult.class, response);
            if (result.status == GlobalResult.OK.getStatus()) {
                editInput.setText("");
                Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                if (mOnReplySuccessListener != null) {
                    mOnReplySuccessListener.onReplay(result);
                }
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(context, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Stores the target for the next send and for the hint chosen in show, so call it before show.
     */
    public void setReplyToComment(int commentId, int toReplyUserId, String toReplyUserName, boolean isToComment) {
        mCommentId = commentId;
        mCommentUserId = toReplyUserId;
        mCommentUserName = toReplyUserName;
        mIsToComment = isToComment;
    }
}
