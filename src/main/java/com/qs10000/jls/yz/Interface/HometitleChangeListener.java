/*
 * Callback passing a tab position together with its title text.
 */
package com.qs10000.jls.yz.Interface;

/**
 * 由于tab切换而改变title
 */

public interface HometitleChangeListener {
    void changeTitle(int position, String title);
}
