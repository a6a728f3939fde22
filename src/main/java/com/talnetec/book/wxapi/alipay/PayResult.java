/*
 * Copies the resultStatus and result entries out of a payment result map; with a null map, both
 * getters return null.
 */
package com.talnetec.book.wxapi.alipay;

import java.util.Map;

/**
 * Wraps the result map of PayTask.payV2; resultStatus "9000" means paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
