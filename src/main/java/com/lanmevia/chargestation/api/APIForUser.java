/*
 * Sends user-side requests through APIWrapper.postWithToken, which adds the session token and
 * starts the call. One removes a single picture from a submitted charge point, and the other posts
 * a push client id to the server.
 */
package com.lanmevia.chargestation.api;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Map;

public class APIForUser {

    /**
     * 删除充电点采集的图片
     *
     * @param id         充电点id
     * @param imageIndex 图片index
     * @param callback   回调
     * @return 请求
     */
    public static RequestCall deletePointCollectionImage(int id, int imageIndex, Callback<String> callback) {
        String URL = ChargeStationURL.format("/other/otherpile!delete.do");
        Map<String, String> params = new HashMap<>();

        params.put("model.id", id + "");

        // imageIndex 1 to 3 chooses which delete flag is sent. Any other value, such as 0 or 4,
        // sends only model.id.
        if (imageIndex == 1) {
            params.put("model.image1_Delete", "true");
        } else if (imageIndex == 2) {
            params.put("model.image2_Delete", "true");
        } else if (imageIndex == 3) {
            params.put("model.image3_Delete", "true");
        }

        return APIWrapper.postWithToken(URL, params, callback);
    }


    /**
     * 注册个推 ID
     */
    public static RequestCall registerGetUiCID(String cid, Callback<String> callback){
        String URL = ChargeStationURL.format("/other/bindalias.do");
        Map<String, String> params = new HashMap<>();
        // The id is put as given, and the token is added by the wrapper.
        params.put("model.cID", cid);
        return APIWrapper.postWithToken(URL, params, callback);
    }

}
