/*
 * Parses the map returned by Alipay's auth call. resultStatus is copied as is, and the result
 * string is split into key=value pairs, keeping the result code and the auth code.
 */
package com.qs10000.jls.yz.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay auth answer: resultStatus, and from its "result" string ("a=b&c=d" pairs) the
 * resultCode and auth_code.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * removeBrackets strips the quotes or braces Alipay may put around each value.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves all three fields null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // For example, the pairs result_code=200 and auth_code="abc" give resultCode 200 and, with
        // removeBrackets, authCode abc.
        for (String pair : result.split("&")) {
            // Split at the first '=', so a value may itself contain '='. Pairs with no '=' are
            // skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            // Both spellings of the key fill resultCode; a later pair overwrites an earlier one.
            if ("resultCode".equals(key) || "result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    private static String removeBrackets(String value) {
        // At most one character comes off each end, and the two ends are checked separately, so
        // "{x" becomes x.
        if (value.startsWith("\"") || value.startsWith("{")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"") || value.endsWith("}")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
