/*
 * Loads the car-brand list from the server and shows it in a ListView. setupView creates an empty
 * backing list and binds it to the adapter. setupData then requests the car data; on success every
 * brand is appended to that same list and the adapter is notified. The parsed response stays in
 * result for the host to read through getResult. On failure the progress bar is hidden and a toast
 * is shown.
 */
package com.lanmevia.chargestation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CarBrandAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseFragment;
import com.lanmevia.chargestation.bean.JsonCarBrands;
import com.lanmevia.chargestation.bean.JsonCarMsgList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**      
 * @Description: 配置  选择品牌
 */
public class FragmentCarBrands extends BaseFragment {

    private View mView;

    private Context mContext;

    public ListView mListView;

    private List<JsonCarBrands> mList;
    private CarBrandAdapter mAdapter;

    private ProgressBar mProgressBar;

    /**
     * Null until the request succeeds; it also holds data beyond vehicleBrands.
     */
    public JsonCarMsgList result;

    public JsonCarMsgList getResult() {
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_car_brands, container, false);
        mContext = getActivity();
        setupView();
        setupData();
        return mView;
    }

    private void setupView() {
        mListView = (ListView) mView.findViewById(R.id.car_brands_listview);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.headview_progress);

        // The adapter keeps this list, so adding to it and then calling notifyDataSetChanged
        // refreshes the rows.
        mList = new ArrayList<JsonCarBrands>();
        mAdapter = new CarBrandAdapter(mList, mContext);
        mListView.setAdapter(mAdapter);
    }

    private void setupData() {
        ChargeStationAPI.getCarMessage(new EHttpResponse() {
            @Override
            public void onEResponse(String response) {
                result = GsonUtils.toBean(JsonCarMsgList.class, response);
                // handleResponseStatus comes from BaseFragment; brands are added only when it
                // returns true, and otherwise the progress bar stays visible.
                if (handleResponseStatus(mContext, result)) {

                    for (JsonCarBrands Result : result.vehicleBrands) {
                        mList.add(Result);
                    }
                    mAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEErrorResponse(VolleyError error) {
                super.onEErrorResponse(error);
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
