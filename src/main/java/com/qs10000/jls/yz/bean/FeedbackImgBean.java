/*
 * Response bean that carries only a string id.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class FeedbackImgBean extends BaseBean<FeedbackImgBean> {



    public String id;
}
