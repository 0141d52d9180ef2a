/*
 * Callback interface with a single no-argument method for home status.
 */
package com.qs10000.jls.yz.Interface;

/**
 * 监听主页状态改变
 */

public interface HomeStatusListener {
    void changeStatus();
}
