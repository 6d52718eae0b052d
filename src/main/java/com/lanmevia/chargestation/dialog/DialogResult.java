/*
 * Centered result dialog that shows a title with a happy or sad icon and an HTML-formatted tip,
 * sized to 80 percent of the screen width. The holder is created in the constructor but bound to
 * views only in onCreate. After that, setMsgText can replace the tip with plain text. Tapping the
 * content dismisses the dialog.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;

public class DialogResult extends Dialog implements View.OnClickListener{
    private boolean isSuccess;
    private String mTitle;
    private String mTip;
    private Context mContext;
    private BookHold bookHold;
    public DialogResult(Context context,boolean isSuccess, String mTitle, String mTip) {
        super(context);
        mContext=context;
        this.isSuccess=isSuccess;
        this.mTitle=mTitle;
        this.mTip=mTip;
        bookHold=new BookHold();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_book_result, new LinearLayout(getContext()), false);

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
            // Width is 0.8 of the display width in pixels, truncated, so a 1080 pixel wide screen
            // gives 864. Height stays as copied from the current attributes.
            layoutParams.width = Float.valueOf(outPoint.x * 0.8F).intValue();
            window.setAttributes(layoutParams);
        }
        bookHold.initView(view);
        bookHold.fillData(mContext,isSuccess,mTitle,mTip);
    }

    /**
     * Only usable after onCreate has bound the holder's views. Unlike the constructor's tip, msg
     * is set as plain text, not parsed as HTML.
     */
    public void setMsgText(String msg) {
        bookHold.setTipText(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_ok:
                dismiss();
                break;
        }
    }

    private static class BookHold {
        private TextView mTextResult;
        private TextView mTextTip;

        private void initView(View parent) {
            mTextResult=(TextView) parent.findViewById(R.id.text_result);
            mTextTip=(TextView) parent.findViewById(R.id.text_tip);
        }

        private void fillData(Context context,boolean isSuccess, String mTitle, String mTip) {
            // Success only swaps in the green icon and keeps the layout's text color. Failure uses
            // the red icon and overrides the text color with a fixed RGB value.
            if(isSuccess){
                mTextResult.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ico_face_happy_green), null, null, null);
            }else{
                mTextResult.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ico_face_sad_red), null, null, null);
                mTextResult.setTextColor(Color.rgb(226,62,80));
            }
            mTextResult.setText(mTitle);
            // The tip is parsed with Html.fromHtml, so markup in it is rendered rather than shown
            // as text.
            mTextTip.setText(Html.fromHtml(mTip));
        }
        private void setTipText(String msg){
            mTextTip.setText(msg);
        }
    }
}
