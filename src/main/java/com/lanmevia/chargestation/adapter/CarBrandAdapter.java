/*
 * Lists car brands as a logo and a name. Rows are reused through an Item holder kept in the view
 * tag, and each logo is loaded by Picasso from the URL that
 * ChargeStationURL.getAbsoluteApiUrlFromRoot builds from the brand's logoURL.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.bean.JsonCarBrands;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CarBrandAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<JsonCarBrands> list;

	public CarBrandAdapter(List<JsonCarBrands> list, Context context)
	{
		this.mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Item item = null;
		JsonCarBrands carBrandsItem = list.get(position);

		// Views are looked up only for a newly inflated row; recycled rows take the cached Item
		// from their tag.
		if (convertView == null) {
			item = new Item();
			convertView = mInflater.inflate(R.layout.item_car_brands, parent, false);
			item.tvLogo = (ImageView) convertView.findViewById(R.id.car_brand_logo);
			item.tvName = (TextView) convertView.findViewById(R.id.car_brand_name);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		String url = ChargeStationURL.getAbsoluteApiUrlFromRoot(carBrandsItem.logoURL);
		// Picasso cancels any earlier request aimed at the same ImageView, so a recycled row does
		// not end up with the logo of its previous position.
		Picasso.with(mContext).load(url).into(item.tvLogo);
		item.tvName.setText(carBrandsItem.brandName);

		return convertView;
	}

	private final class Item
	{
		ImageView tvLogo;
		TextView tvName;
	}
}
