/*
 * User profile: address, license and card image strings, a shop image, and workingType as an int.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class UserInfo extends BaseBean<UserInfo> {


    public String addressDetail;
    public String businessLicense;
    public String addressArea;
    public String cardBackImg;
    public String cardFrontImg;
    public String shopImg;
    public int workingType;
    public String cardImg;
}
