/*
 * Paged order list response; maxPage, pageNum and pageSize arrive as strings, so callers must
 * parse them before doing arithmetic.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

import java.util.List;

public class OrderInfo extends BaseBean<OrderInfo> {


    public String responseContent;
    public String dataFlag;
    public String doBusiness;
    public String maxPage;
    public String cashDepositFlag;
    public String pageNum;
    public String pageSize;
    public List<Order> orderSonDTOs;

    /**
     * Inner order entry: every field is a string except type, an int; antipateArriveTime and
     * antipateArriveTimes are separate string fields.
     */
    public class Order {

        public String goodsInfoImg;
        public String profit;
        public String sonOrderId;
        public String orderStatus;
        public String goodsInfoId;
        public String mainOrderId;
        public String antipateArriveTime;
        public String antipateFetchTime;
        public String antipateArriveTimes;
        public String antipateFetchTimes;
        public int type;
    }
}
