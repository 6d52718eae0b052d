/*
 * Feeds an adapter view one text row per string in the given list, reusing recycled row views when
 * it can.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.chargestation.R;

import java.util.List;

/**
 * Shows each car type name of the chosen brand, one row per list entry.
 */
public class CarTypeAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, so callers who change it must call notifyDataSetChanged for
	 * the rows to update.
	 */
	private List<String> list;

	public CarTypeAdapter(List<String> list, Context context)
	{
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			// With attachToRoot false, the adapter view adds the row itself, while the parent
			// still supplies the layout params.
			convertView = mInflater.inflate(R.layout.item_car_type, parent, false);
		}
		TextView tvName = convertView.findViewById(R.id.car_type_name);
		tvName.setText(list.get(position));

		return convertView;
	}
}
