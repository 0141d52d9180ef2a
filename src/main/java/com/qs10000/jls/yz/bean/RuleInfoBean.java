/*
 * Holds a list of entries, each pairing a name with a url string.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

import java.util.List;

public class RuleInfoBean extends BaseBean<RuleInfoBean> {


    public List<ListBean> list;

    public class ListBean {
        public String name;
        public String url;
    }
}
