/*
 * Holds a list of info strings; ListBean is static, so its entries need no enclosing instance.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

import java.util.List;

public class SysMessageBean extends BaseBean<SysMessageBean> {

    public List<ListBean> list;

    public static class ListBean {
        public String info;
    }
}
