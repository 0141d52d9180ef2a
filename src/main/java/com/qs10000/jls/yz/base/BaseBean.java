package com.qs10000.jls.yz.base;

/**
 * The wrapper of every server answer; status 1 marks success, data holds the payload.
 */
public class BaseBean<T> {
    public int status;
    public int code;
    public String msg;
    public T data;
    public String remark;

    @Override
    public String toString() {
        return "BaseBean{status=" + status + ", code=" + code + ", msg='" + msg + "', data=" + data + ", remark='" + remark + "'}";
    }
}
