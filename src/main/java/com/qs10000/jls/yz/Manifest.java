/*
 * Holds one custom permission name as a nested string constant.
 */
package com.qs10000.jls.yz;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.qs10000.jls.yz.permission.JPUSH_MESSAGE";
  }
}
