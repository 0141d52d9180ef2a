package com.qs10000.jls.yz.utils;

/**
 * Values handed between screens that have no intent in common.
 */
public class TempDataUtil {

    /**
     * The errCode of the last WeChat payment, set by WXPayEntryActivity and read once by
     * MyPocketActivity.onResume. 10000 is outside WeChat's codes and means no result yet.
     */
    public static int WX_PAY_RESULT = 10000;
}
