/*
 * List adapter for saved search keywords. Tapping a row opens ActivityPointList with key_model 1
 * and that keyword. Tapping its delete icon removes the keyword from SearchHistoryDatabase by id,
 * removes it from the list and redraws. The list is the one the caller passed in, so removals show
 * up in the caller's list too.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.db.SearchHistoryDatabase;

import java.util.List;

class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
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
        // Returns the position itself, not the KeywordItem.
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
        // Inflates a row only when there is none to reuse, and keeps its views in a ViewHold tag.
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
        // Binding runs for every row shown, so a reused row gets new listeners for its current
        // item.
        bindView(position, hold);
        return v;
    }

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
                // The database row goes first, by item id; the list entry is then removed at the
                // bound position and the view refreshed.
                mDb.deleteOne(item.id);
                mSearchData.remove(position);
                SearchHistoryAdapter.this.notifyDataSetChanged();
            }
        });
    }

    private static class ViewHold {
        public View mParent;
        public TextView mTextWord;
        public ImageView mImageDelete;
    }
}
