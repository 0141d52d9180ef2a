/*
 * Response bean with a single int count held in sum.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class UnReadMessageBean extends BaseBean<UnReadMessageBean> {


    public int sum;
}
