/*
 * Holds the list jlrjjdtos, whose entries each carry a single info string.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

import java.util.List;

public class RefuseReasonBean extends BaseBean<RefuseReasonBean> {


    public List<JlrjjdtosBean> jlrjjdtos;

    public class JlrjjdtosBean {

        public String info;
    }
}
