/*
 * Response bean with three strings: name, code1 and yName.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class HistoryInfoBean extends BaseBean<HistoryInfoBean> {



    public String name;
    public String code1;
    public String yName;
}
