/*
 * Paged message list: num, sum and pageMax are ints, and list holds the entries.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

import java.util.List;

public class NewsBean extends BaseBean<NewsBean> {


    public int num;
    public int sum;
    public int pageMax;
    public List<ListBean> list;

    /**
     * In each entry, messageTime is a long and yl1, messageType and messageId are ints; the other
     * fields are strings.
     */
    public class ListBean {

        public String yuliu2;
        public String pushType;
        public int yl1;
        public String messageImg;
        public String yuliu1;
        public int messageType;
        public int messageId;
        public long messageTime;
        public String messageSubhead;
        public String messageTitle;
        public String phone;
        public String messageScope;
    }
}
