/*
 * Pulls the resultStatus value out of the semicolon-separated string that the Alipay payment call
 * returns and ignores every other field. A null or empty input leaves the status null.
 */
package com.lanmevia.chargestation.alipay;

import android.text.TextUtils;

/**
 * 支付宝 SDK 支付结果：从 PayTask.pay 返回的 "resultStatus={9000};result={...};memo={...}" 中取出 resultStatus。
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the last "}", so "resultStatus={9000}" gives "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
