/*
 * Single no-argument callback, named for a successful permission request.
 */
package com.qs10000.jls.yz.Interface;

/**
 * 提供一个权限请求成功的方法
 */

public interface OnPermissionSucListener {
    void suc();
}
