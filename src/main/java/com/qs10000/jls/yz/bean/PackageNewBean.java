/*
 * Empty class with no fields, no methods and no BaseBean superclass.
 */
package com.qs10000.jls.yz.bean;

public class PackageNewBean {

}
