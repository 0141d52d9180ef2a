/*
 * Serializable name, address and int type, standing outside the BaseBean hierarchy.
 */
package com.qs10000.jls.yz.bean;

import java.io.Serializable;

public class PrintBean implements Serializable {
    public String name;
    public String address;
    public int type;
}
