/*
 * Settings fields, all strings, including working type, business and sampling times, phone and
 * shop image.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class SettingInfo extends BaseBean<SettingInfo> {


    public String workingType;
    public String businessTime;
    public String type;
    public String doBusiness;
    public String samplingTime;
    public String phone;
    public String shopImg;
}
