/*
 * Bean with address, name, orderId and phone strings; adds and add are separate fields.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class OrderSheetBean extends BaseBean<OrderSheetBean> {



    public String adds;
    public String name;
    public String add;
    public String orderId;
    public String phone;
}
