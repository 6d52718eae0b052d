/*
 * Lists saved search keywords in rows that either reopen a search or delete the entry. getView
 * inflates or reuses a row, caching its views in a ViewHold tag, and bindView then fills in the
 * text and attaches both click handlers. The keyword list is the caller's own list object, held by
 * reference. A delete here therefore removes the item from that list as well as from the database,
 * and then refreshes the view.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityPointList;
import com.lanmevia.chargestation.db.SearchHistoryDatabase;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's list, not a copy. getCount reads its size on each call, so removals
     * made here change the row count.
     */
    private List<SearchHistoryDatabase.KeywordItem> mSearchData;
    private SearchHistoryDatabase mDb;


    public SearchHistoryAdapter(Context context, List<SearchHistoryDatabase.KeywordItem> data, SearchHistoryDatabase db) {
        mContext = context;
        mSearchData = data;
        mDb = db;
    }


    @Override
    public int getCount() {
        return mSearchData.size();
    }


    @Override
    public Object getItem(int position) {
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHold hold;
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
            hold = new ViewHold();
            hold.mParent = v;
            hold.mTextWord = (TextView) v.findViewById(R.id.textview_search_item_keyword);
            hold.mImageDelete = (ImageView) v.findViewById(R.id.imageview_search_item_delete);
            v.setTag(hold);
        } else {
            v = convertView;
            hold = (ViewHold) v.getTag();
        }
        bindView(position, hold);
        return v;
    }


    /**
     * Listeners are replaced on every bind, because a recycled row would otherwise keep the
     * handlers of the item it showed before. The item and position are captured as finals for
     * those handlers.
     */
    private void bindView(final int position, ViewHold hold) {
        final SearchHistoryDatabase.KeywordItem item = mSearchData.get(position);
        hold.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityPointList.class);
                intent.putExtra("key_model", 1);
                intent.putExtra("key_keyword", item.keyword);
                mContext.startActivity(intent);
            }
        });
        hold.mTextWord.setText(item.keyword);
        hold.mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the row's database id first, then drops the same entry from the list.
                // notifyDataSetChanged then makes the list view read the shorter count.
                mDb.deleteOne(item.id);
                mSearchData.remove(position);
                notifyDataSetChanged();
            }
        });
    }


    private class ViewHold {
        private View mParent;
        private TextView mTextWord;
        private ImageView mImageDelete;
    }
}
