// Stand-in for OkGo 3's Progress (com.lzy.okgo.model): how far a download has got.
package com.lzy.okgo.model;

public class Progress {

    /** Share done, from 0 to 1. */
    public float fraction;
}
