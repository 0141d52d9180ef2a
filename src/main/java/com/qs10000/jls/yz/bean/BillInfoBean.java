/*
 * Carries a list of bill entries, each with date, amount, deal codes and refund fields.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class BillInfoBean extends BaseBean<BillInfoBean> implements Serializable {



    public List<BillListBean> billList;

    /**
     * Inner, not static: serializing an entry also writes its enclosing BillInfoBean through the
     * hidden outer reference.
     */
    public class BillListBean implements Serializable {
        public String date;
        public int dealMode;
        public int dealType;
        public String money;
        public String dealNumbre;
        public int dealCategory;
        public long dealDate;
        public int dealStatus;
public String type;
       public String refundsType;
        public String refundsMode;
    }
}
