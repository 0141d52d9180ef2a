/*
 * Carries a version update's number, URL, info text and integer flag.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class VersionUpdateBean extends BaseBean<VersionUpdateBean> {

    public String versionNo;
    public String url;
    public String info;
    public int flag;

}
