/*
 * Shared constants: withdrawal request and result codes, WeChat app id and secret, and a
 * pipe-separated code string for POI search.
 */
package com.qs10000.jls.yz.config;

public interface Constant {
    int WITHDRAW_SUC_REQUEST = 0x5746;
    int WITHDRAW_SUC_RESULT = 0x5747;
    String WX_APP_ID = "YOUR_WX_APP_ID";
    String WX_App_Secret = "YOUR_WX_APP_SECRET";
    String POI_SEARCH = "120000|190100|190108|190109|190200|190400|190401|190402|190403|190500|190600|190700";
}
