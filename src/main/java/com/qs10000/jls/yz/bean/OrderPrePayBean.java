/*
 * Prepayment fields for an order, all strings, including nonce, timestamp, signature and payId.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class OrderPrePayBean extends BaseBean<OrderPrePayBean> {



    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
    public String payId;
    public String package1;
}
