/*
 * Shows a list of car model names supplied by its host, along with a back view. mListView is set
 * only in onCreateView, so setupData must be called after the view exists. Each setupData call
 * installs a new adapter over the given list.
 */
package com.lanmevia.chargestation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CarTypeAdapter;

import java.util.List;

/**      
 * @Description: 配置  选择车型
 */
public class FragmentCarTypes extends Fragment {

    private View mView;

    private Context mContext;

    /**
     * Public so the host can attach its own click handling.
     */
    public View btnBack;
    public ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_car_types, container, false);
        mContext = getActivity();
        setupView();

        return mView;
    }

    private void setupView() {

        btnBack = mView.findViewById(R.id.imageview_back);
        mListView = (ListView) mView.findViewById(R.id.car_types_listview);
    }

    public void setupData(List<String> data) {
        CarTypeAdapter mAdapter = new CarTypeAdapter(data, mContext);
        mListView.setAdapter(mAdapter);
    }

}
