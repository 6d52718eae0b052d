/*
 * Centered notice dialog showing an icon, a message and a button label. The whole window is drawn
 * half transparent at 65 percent of the screen width. onCreate inflates the layout and sizes the
 * window, then a static holder binds the three views and fills them from the constructor's values.
 * Tapping anywhere on the content dismisses it.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;

/**
 * 信息提醒
 */
public class DialogTranslucent extends Dialog implements View.OnClickListener {
    private Drawable mEmotion;
    private String mResult;
    private String mTip;

    /**
     * mEmotion may be null, in which case a warning icon is shown. The strings are used as given.
     */
    public DialogTranslucent(Context context, Drawable mEmotion, String mResult, String mTip) {
        super(context);
        this.mEmotion = mEmotion;
        this.mResult = mResult;
        this.mTip = mTip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_translucent, new LinearLayout(getContext()), false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(Gravity.CENTER);

            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = getWindow();
            layoutParams.copyFrom(window.getAttributes());
            // Width is 0.65 of the display width, truncated, so 1080 pixels gives 702. Alpha 0.5
            // fades the whole window, content included, not just the background.
            layoutParams.width = Float.valueOf(outPoint.x * 0.65F).intValue();
            layoutParams.alpha = 0.5F;
            window.setAttributes(layoutParams);
        }
        // A new holder is made on each onCreate, and initView must precede fillData.
        translucentHold holder = new translucentHold();
        holder.initView(view);
        holder.fillData(mEmotion, mResult, mTip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_ok:
                dismiss();
                break;
        }
    }

    private static class translucentHold {
        private ImageView mImage;
        private TextView mTextTip;
        private TextView mTextOk;

        private void initView(View parent) {
            mImage = (ImageView) parent.findViewById(R.id.text_result);
            mTextTip = (TextView) parent.findViewById(R.id.text_tip);
            mTextOk = (TextView) parent.findViewById(R.id.text_ok);
        }

        /**
         * A null drawable sets the warning icon as the view background, while a given one goes in
         * as the image. mResult fills the tip view, and mTip becomes the button text.
         */
        private void fillData(Drawable mEmotion, String mResult, String mTip) {
            if (mEmotion == null) {
                mImage.setBackgroundResource(R.drawable.ico_toast_warning);
            } else {
                mImage.setImageDrawable(mEmotion);
            }
            mTextTip.setText(mResult);
            mTextOk.setText(mTip);
        }
    }
}
