/*
 * Shows a bottom-anchored, full-width dialog with a list of text items and a cancel row. Callers
 * pass the items and a click listener through setItems, then show the dialog. On first show,
 * onCreate inflates the layout and setupView binds mData to an ArrayAdapter, so the items must be
 * set before that point. Tapping an item dismisses the dialog and reports the tapped position to
 * the listener; tapping cancel only dismisses.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;

import java.util.Arrays;
import java.util.List;

/**
 * 底部ioS风格对话框
 */
public class EAlertDialog extends Dialog{

    /**
     * Rows for the list, read only once when the adapter is built, so a later setItems call does
     * not change a dialog whose onCreate has already run.
     */
    private List<CharSequence> mData;
    private TextView mTextCancel;
    private ListView mListView;
    private DialogInterface.OnClickListener mListener;


    public EAlertDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Comes before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.share_dialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_from_bottom_ios, null);
            setContentView(view);
            // Set after setContentView so the window spans the screen width and wraps the list
            // height.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setupView(view);
        }
    }


    private void setupView( View view ) {
        mTextCancel = (TextView) view.findViewById(R.id.textview_cancel);
        mTextCancel.setText(R.string.common_cancel);
        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        });
        mListView = (ListView) view.findViewById(R.id.listview_bottom_ios);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), R.layout.item_ios_dialog,
                R.id.textview_ios_item, mData);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // Dismisses before notifying, passing the zero-based row position as the which
                // argument; with a null listener a tap just closes the dialog.
                dismiss();
                if (mListener != null)
                    mListener.onClick(EAlertDialog.this, position);
            }
        });
    }


    //设置list列表
    public EAlertDialog setItems( CharSequence[] items, DialogInterface.OnClickListener listener ) {
        // Arrays.asList gives a fixed-size list backed by the caller's array; returning this lets
        // the call chain straight into show().
        this.mData = Arrays.asList(items);
        this.mListener = listener;
        return this;
    }


    //设置list列表
    public EAlertDialog setItems( List<CharSequence> items, DialogInterface.OnClickListener listener ) {
        this.mData = items;
        this.mListener = listener;
        return this;
    }

}
