/*
 * Response bean with two string fields: auditState and responseContent.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class AuthenticationInfoBean extends BaseBean<AuthenticationInfoBean> {
   public String auditState;
    public String  responseContent;


}
