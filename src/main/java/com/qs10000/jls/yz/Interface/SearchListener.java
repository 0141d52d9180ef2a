/*
 * Callback delivering a province code string and an integer position.
 */
package com.qs10000.jls.yz.Interface;

/**
 * 监听搜索方法完成
 */

public interface SearchListener {
    void onSuc(String provinceCode, int position);
}
