/*
 * Holds accountBalance and cashDepositFlag, both as strings rather than numbers.
 */
package com.qs10000.jls.yz.bean;

import com.qs10000.jls.yz.base.BaseBean;

public class MoneyInfoBean extends BaseBean<MoneyInfoBean> {




    public String accountBalance;
    public String cashDepositFlag;
}
