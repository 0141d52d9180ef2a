/*
 * Response bean with a fileName string and a path string.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class ImageInfoBean extends BaseBean<ImageInfoBean> {


    public String fileName;
    public String path;
}
