/*
 * Package detail: award and earnings fields are doubles, goodsWeight is an int, and goodsPrice is
 * a string.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class PackageDetailBean extends BaseBean<PackageDetailBean> {



    public String goodsType;
    public double companyAward;
    public double yzEarnings;
    public String goodsImg;
    public String mainOrderId;
    public String sonOrderId;
    public double earnings;
    public int goodsWeight;
    public String goodsPrice;
}
