/*
 * Renders a fixed array of strings as dropdown rows and marks one of them as selected. Each row's
 * text is parsed as HTML. The row at mSelectedIndex gets a flat grey background plus a visible
 * check line and check box. setSelectedItemIndex only stores the index, so the caller has to
 * refresh the list, for example with notifyDataSetChanged, before the change shows.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;

import java.util.Arrays;
import java.util.List;

public class TJDropdownAdapter extends BaseAdapter {

    private List<String> mData;

    private LayoutInflater mInflater;

    /**
     * Starts at 0, so the first row is marked until another index is set. An index outside 0 to
     * count minus 1 marks no row.
     */
    private int mSelectedIndex = 0;


    public TJDropdownAdapter(Context context, String[] data) {
        this.mInflater = LayoutInflater.from(context);
        // Arrays.asList gives a fixed-size list backed by the passed array.
        this.mData = Arrays.asList(data);
    }


    public void setSelectedItemIndex(int index) {
        this.mSelectedIndex = index;
    }


    @Override
    public int getCount() {
        return mData.size();
    }


    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Hold hold;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.listview_for_tj_dropdown_item, parent, false);
            hold = new Hold();
            hold.mParent = v;
            hold.mViewCheckedLine = v.findViewById(R.id.view_checked_line);
            hold.mTextContent = (TextView) v.findViewById(R.id.textview_content);
            hold.mImageCheckedBox = (ImageView) v.findViewById(R.id.imageview_checkbox);
            v.setTag(hold);
        } else {
            v = convertView;
            hold = (Hold) v.getTag();
        }
        bindView(position, hold);
        return v;
    }


    private void bindView(int position, Hold hold) {
        // Html.fromHtml interprets markup in each entry, so an item can carry styling tags.
        hold.mTextContent.setText(Html.fromHtml(mData.get(position)));
        if (position == mSelectedIndex) {
            hold.mParent.setBackgroundColor(Color.rgb(232, 232, 232));
            hold.mViewCheckedLine.setVisibility(View.VISIBLE);
            hold.mImageCheckedBox.setVisibility(View.VISIBLE);
        } else {
            // Unselected rows get the selector back, since a recycled row may still hold the grey
            // colour. INVISIBLE rather than GONE keeps the space of the check line and box, so the
            // text does not shift between states.
            hold.mParent.setBackgroundResource(R.drawable.tj_listview_item_selector);
            hold.mViewCheckedLine.setVisibility(View.INVISIBLE);
            hold.mImageCheckedBox.setVisibility(View.INVISIBLE);
        }
    }


    private class Hold {
        private View mParent;
        private View mViewCheckedLine;
        private TextView mTextContent;
        private ImageView mImageCheckedBox;
    }
}
