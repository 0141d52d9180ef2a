/*
 * Response bean that carries a single url string.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class GetUrlBean extends BaseBean<GetUrlBean> {



    public String url;
}
