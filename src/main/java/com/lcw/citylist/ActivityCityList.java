/*
 * Shows the current city passed in the intent, then the cities read from the city.json asset. The
 * cities are sorted with ContactItemComparator, and a letter header appears wherever the initial
 * changes. readCities fills mCities once in onCreate, before sorting and before the adapter is
 * set. Both the adapter and the row-click handler index this same list, so a position means a
 * place in the sorted order. Tapping the current city or a row finishes the activity with that
 * name as the result.
 */
package com.lcw.citylist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lcw.citylist.util.Const;
import com.lcw.citylist.widget.ContactItemComparator;
import com.lcw.citylist.widget.ContactItemInterface;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表：当前城市在顶部，其下是 assets/city.json 中的城市，按拼音排序、按首字母分组。
 * In: Const.CITY (the current city). A tap returns RESULT_OK with Const.KEY_CITY.
 */
public class ActivityCityList extends BaseActivity {

    /**
     * Filled once by readCities; each list-view position is an index into it.
     */
    private List<CityItem> mCities = new ArrayList<CityItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        setupToolBar2();
        setToolbar2Title("选择城市");

        // May be null when the caller sets no extra; the label is then empty.
        final CharSequence city = getIntent().getCharSequenceExtra(Const.CITY);
        TextView textCurrent = findViewById(R.id.textview_current_city);
        textCurrent.setText(city);
        textCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current city a tap does nothing instead of returning an empty result.
                if (city != null) {
                    returnCity(city.toString());
                }
            }
        });

        // Sorting must come after reading and before the adapter is set, because the letter
        // headers compare neighbouring rows.
        readCities();
        Collections.sort(mCities, new ContactItemComparator());

        ListView listView = findViewById(R.id.listview_city);
        listView.setAdapter(new CityAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mCities directly, so this returns the tapped row's city name.
                returnCity(mCities.get(position).getDisplayInfo());
            }
        });
    }

    private void readCities() {
        try {
            // Gson fills each CityItem's name and pinyin fields from the JSON keys with the same
            // names.
            InputStreamReader reader = new InputStreamReader(getAssets().open("city.json"), "UTF-8");
            CityItem[] items = new Gson().fromJson(reader, CityItem[].class);
            // On an IOException the catch skips close and addAll, leaving the list empty; Gson's
            // parse errors are unchecked and leave this method.
            reader.close();
            mCities.addAll(Arrays.asList(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void returnCity(String city) {
        Intent data = new Intent();
        data.putExtra(Const.KEY_CITY, city);
        // Finishing right after setResult delivers RESULT_OK and the name under Const.KEY_CITY to
        // the caller.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One city of city.json: its name and its pinyin, the sort key.
     */
    private static class CityItem implements ContactItemInterface {
        String name;
        String pinyin;

        @Override
        public String getItemForIndex() {
            return pinyin;
        }

        @Override
        public String getDisplayInfo() {
            return name;
        }

        String getLetter() {
            // Returns the first pinyin character upper-cased, so "beijing" gives "B"; an empty
            // pinyin makes substring throw.
            return pinyin.substring(0, 1).toUpperCase();
        }
    }

    /**
     * The letter header shows on the first city of each initial.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public Object getItem(int position) {
            return mCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so the letter's visibility and the name are both set again on
                // every call.
                convertView = LayoutInflater.from(ActivityCityList.this).inflate(R.layout.item_city, parent, false);
            }
            TextView textLetter = convertView.findViewById(R.id.textview_city_letter);
            TextView textName = convertView.findViewById(R.id.textview_city_name);
            CityItem item = mCities.get(position);
            String letter = item.getLetter();
            // A header shows on the first row and wherever the letter differs from the row above.
            // Example: anqing, baoding, beijing give headers A, B and none.
            if (position == 0 || !letter.equals(mCities.get(position - 1).getLetter())) {
                textLetter.setVisibility(View.VISIBLE);
                textLetter.setText(letter);
            } else {
                textLetter.setVisibility(View.GONE);
            }
            textName.setText(item.getDisplayInfo());
            return convertView;
        }
    }
}
