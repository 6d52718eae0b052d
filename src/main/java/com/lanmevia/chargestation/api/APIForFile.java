/*
 * Sends multipart and form uploads to the charge station server through OkHttpUtils. These cover
 * the user avatar, vehicle records with or without a photo, and a user-submitted charge point with
 * up to three pictures. Each method fills a field map, builds the call, starts it with
 * execute(callback) and returns the RequestCall so the caller can keep or cancel it. Only the
 * avatar upload carries the token as a header. The other methods put it among the form fields
 * without the null or length check used by APIWrapper.postWithToken.
 */
package com.lanmevia.chargestation.api;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.bean.JsonHistory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class APIForFile {

    /**
     * 手机上传用户头像
     *
     * @param file     头像文件
     * @param callback 回调
     * @return 请求
     */
    public static RequestCall uploadHeaderImage(File file, Callback<String> callback) {
        // The token is read with no null or length check and goes into the header map exactly as
        // returned.
        AppContext appContext = AppContext.getInstance();
        String token = appContext.getToken();
        String URL = ChargeStationURL.format("/app/app/V1.0/user/uploadUserImg");
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        // file must be non-null because getName is called on it. It is sent under field "file"
        // with its own name, and params is empty, so the body holds only the file.
        RequestCall request = OkHttpUtils.post().
                addFile("file", file.getName(), file).
                url(URL).
                params(params).headers(headers).build();
        request.execute(callback);
        return request;
    }


    /**
     * 添加车信息
     *
     * @param vehicleBrandId 品牌
     * @param vehicleTypeId  型号
     * @param vehicleNum     车牌
     * @param engineNum      发动机号
     * @param chassisNum     车体号
     * @param chargePortType 接口类型 2 直流；1 交流；0 无；
     * @param callback       回调
     * @return 请求
     */
    public static RequestCall addCarMessage(int vehicleBrandId, int vehicleTypeId, String vehicleNum, String engineNum,
                                            String chassisNum, int chargePortType, File vehiclePhoto, Callback<String> callback) {

        String URL = ChargeStationURL.format("/user/vehicleowner!addInfo.do");
        Map<String, String> params = new HashMap<>();
        AppContext appContext = AppContext.getInstance();

        // The ids and the port type are turned into decimal text, so a vehicleTypeId of 12 is sent
        // as "12".
        params.put("model.vehicleBrandId", vehicleBrandId + "");
        params.put("model.vehicleTypeId", vehicleTypeId + "");
        params.put("model.vehicleNum", vehicleNum);
        params.put("model.engineNum", engineNum);
        params.put("model.chassisNum", chassisNum);
        params.put("model.chargePortType", chargePortType + "");
        // The token is placed in the form fields, not the headers; the headers map stays empty.
        params.put("token", appContext.getToken());
        Map<String, String> headers = new HashMap<>();

        // vehiclePhoto is required here because getName is called on it. It is sent under field
        // "upload" with its own file name.
        RequestCall request = OkHttpUtils.post().
                addFile("upload", vehiclePhoto.getName(), vehiclePhoto).
                url(URL).
                params(params).headers(headers).build();
        request.execute(callback);
        return request;
    }

    /**
     * 修改车信息（含有图片）
     *
     * @param vehicleBrandId 品牌
     * @param vehicleTypeId  型号
     * @param vehicleNum     车牌
     * @param engineNum      发动机号
     * @param chassisNum     车体号
     * @param chargePortType 接口类型 2 直流；1 交流；0 无；
     * @param callback       回调
     * @return 请求
     */
    public static RequestCall modifyCarMessage(int id, int vehicleBrandId, int vehicleTypeId, String vehicleNum,
                                               String engineNum, String chassisNum, int chargePortType, File vehiclePhoto, Callback<String> callback) {

        // Same URL and fields as addCarMessage plus model.id. That id is the only thing in the
        // request that points at an existing vehicle record.
        String URL = ChargeStationURL.format("/user/vehicleowner!addInfo.do");
        Map<String, String> params = new HashMap<>();
        AppContext appContext = AppContext.getInstance();

        params.put("model.id", id + "");
        params.put("model.vehicleBrandId", vehicleBrandId + "");
        params.put("model.vehicleTypeId", vehicleTypeId + "");
        params.put("model.vehicleNum", vehicleNum);
        params.put("model.engineNum", engineNum);
        params.put("model.chassisNum", chassisNum);
        params.put("model.chargePortType", chargePortType + "");
        params.put("token", appContext.getToken());
        Map<String, String> headers = new HashMap<>();

        // As in addCarMessage, the photo must be non-null and is sent under field "upload".
        RequestCall request = OkHttpUtils.post().
                addFile("upload", vehiclePhoto.getName(), vehiclePhoto).
                url(URL).
                params(params).headers(headers).build();
        request.execute(callback);
        return request;
    }


    /**
     * 修改车信息（无图片）
     *
     * @param vehicleBrandId 品牌
     * @param vehicleTypeId  型号
     * @param vehicleNum     车牌
     * @param engineNum      发动机号
     * @param chassisNum     车体号
     * @param chargePortType 接口类型 2 直流；1 交流；0 无；
     * @param callback       回调
     * @return 请求
     */
    public static RequestCall modifyCarMessageNoPic(int id, int vehicleBrandId, int vehicleTypeId, String vehicleNum, String engineNum, String chassisNum, int chargePortType, Callback<String> callback) {
        // Like modifyCarMessage, but with no file part and no header map, for edits that send no
        // new photo.
        String URL = ChargeStationURL.format("/user/vehicleowner!addInfo.do");
        Map<String, String> params = new HashMap<>();
        AppContext appContext = AppContext.getInstance();

        params.put("model.id", id + "");
        params.put("model.vehicleBrandId", vehicleBrandId + "");
        params.put("model.vehicleTypeId", vehicleTypeId + "");
        params.put("model.vehicleNum", vehicleNum);
        params.put("model.engineNum", engineNum);
        params.put("model.chassisNum", chassisNum);
        params.put("model.chargePortType", chargePortType + "");
        params.put("token", appContext.getToken());
        RequestCall request = OkHttpUtils.post().url(URL).params(params).build();
        request.execute(callback);
        return request;
    }


    /**
     * 充电点提交
     */
    public static RequestCall chargeCollection(JsonHistory data, File pic1, File pic2, File pic3,
                                               Callback<String> callback) {
        // Copies the JsonHistory fields into model.* form fields. Booleans become "true" or
        // "false", and numbers become their decimal text.
        String URL = ChargeStationURL.format("/other/otherpile.do");
        Map<String, String> params = new HashMap<>();
        AppContext appContext = AppContext.getInstance();
        params.put("token", appContext.getToken());

        // The record id is always sent, whatever its value.
        params.put("model.id", data.id + "");

        params.put("model.pointName", data.name);
        params.put("model.lng", "" + data.lng);
        params.put("model.lat", "" + data.lat);
        params.put("model.provinceName", data.provinceName);
        params.put("model.cityName", data.cityName);
        params.put("model.countyName", data.countyName);
        params.put("model.address", data.address);

        params.put("model.isOpening", data.isOpening ? "true" : "false");
        params.put("model.parkingType", data.parkingType + "");
        params.put("model.isFree", data.isFree ? "true" : "false");

        params.put("model.chargeMethod", data.chargeMethod + "");

        params.put("model.operatorId", data.operatorId + "");
        params.put("model.isEnable", data.isEnable ? "true" : "false");
        // Each speed class (slow, fast, super) is sent only when its count is positive. For
        // example, count4Fast = 0 leaves out count4Fast, chargeModel_Fast, power_Fast and
        // electricityPriceInfo_Fast together. The price info is also skipped when null, even if
        // the count is positive.
        if (data.count4Slow > 0) {
            params.put("model.count4Slow", data.count4Slow + "");
            params.put("model.chargeModel_Slow", data.chargeModel_Slow + "");
            params.put("model.power_Slow", data.power_Slow + "");
            if (data.electricityPriceInfo_Slow != null) {
                params.put("model.electricityPriceInfo_Slow", data.electricityPriceInfo_Slow);
            }
        }
        if (data.count4Fast > 0) {
            params.put("model.count4Fast", data.count4Fast + "");
            params.put("model.chargeModel_Fast", data.chargeModel_Fast + "");
            params.put("model.power_Fast", data.power_Fast + "");
            if (data.electricityPriceInfo_Fast != null) {
                params.put("model.electricityPriceInfo_Fast", data.electricityPriceInfo_Fast);
            }
        }
        if (data.count4Super > 0) {
            params.put("model.count4Super", data.count4Super + "");
            params.put("model.chargeModel_Super", data.chargeModel_Super + "");
            params.put("model.power_Super", data.power_Super + "");
            if (data.electricityPriceInfo_Super != null) {
                params.put("model.electricityPriceInfo_Super", data.electricityPriceInfo_Super);
            }
        }
        // The optional text fields are left out entirely when null, not sent as empty values.
        if (data.contactNum != null) {
            params.put("model.contactNum", data.contactNum);
        }
        if (data.notes != null) {
            params.put("model.notes", data.notes);
        }
        Map<String, String> headers = new HashMap<>();
        // Files are added to this builder after params and headers, so the picture parts below
        // depend on which pictures are non-null.
        PostFormBuilder build = OkHttpUtils.post().url(URL).params(params).headers(headers);

        // Each picture is optional and is attached under its own field, image1, image2 or image3.
        // The file name is the current time in milliseconds plus a suffix, so a time of 1234 gives
        // "1234_1.jpg", and the pictures' real names are not used. getTime is called separately
        // for each picture, so the three names may carry different times.
        if (pic1 != null) {
            build.addFile("image1", new Date().getTime() + "_1.jpg", pic1);
        }
        if (pic2 != null) {
            build.addFile("image2", new Date().getTime() + "_2.jpg", pic2);
        }
        if (pic3 != null) {
            build.addFile("image3", new Date().getTime() + "_3.jpg", pic3);
        }
        // The call is built only after all optional parts are added, then started with the
        // callback.
        RequestCall request = build.build();
        request.execute(callback);
        return request;
    }


}
