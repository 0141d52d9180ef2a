/*
 * Login result fields: user state, token, name, user id and shop image, all strings.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class LoginInfoBean extends BaseBean<LoginInfoBean> {



    public String userState;
    public String token;
    public String name;
    public String userId;
    public String shopImg;
}
