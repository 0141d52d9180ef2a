/*
 * Holds a list of entries, each with an int number, a title and a content string.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

import java.util.List;

public class FAQBean extends BaseBean<FAQBean> {



    public List<AdditionDictsBean> additionDicts;

    public class AdditionDictsBean {

        public int no;
        public String title;
        public String content;
    }
}
