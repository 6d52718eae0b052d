/*
 * Backs a ListView of search results, where each row shows a result's name and an address built
 * from its province, city, area and district. Rows are recycled through the ItemView stored in
 * each row's tag, so inflation and view lookups happen only for new rows.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonSearchList;

import java.util.List;

//搜索结果列表的适配器
public class SearchListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JsonSearchList> mList;
	private Context context;

	/**
	 * Cached child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	public final class ItemView {
		public TextView searchName;
		public ImageView searchImage;
		public TextView searchAddress;
	}
	public SearchListAdapter(Context context, List<JsonSearchList> list, ListView listview) {
		// The list is kept by reference, so changes made to it appear after notifyDataSetChanged.
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item;
		final JsonSearchList searchMessage = mList.get(position);

		if (convertView == null) {
			item = new ItemView();
			// 获得布局中的View
			convertView = mInflater.inflate(R.layout.item_search_pile, null);
			item.searchName = (TextView) convertView.findViewById(R.id.item_search_list);
			item.searchImage = (ImageView) convertView.findViewById(R.id.item_search_view);
			item.searchAddress = (TextView) convertView.findViewById(R.id.item_search_address);
			convertView.setTag(item);
		} else {
			// A recycled row already carries the ItemView set in the branch above.
			item = (ItemView) convertView.getTag();
		}
		item.searchName.setText(searchMessage.name);
		// Parts are joined with no separator, and string concatenation turns a null part into the
		// text "null".
		item.searchAddress.setText(searchMessage.province + searchMessage.city+
				searchMessage.area + searchMessage.district);

		return convertView;

	}

}
