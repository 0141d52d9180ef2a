// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): hands the inflated custom picker
// layout to the caller so it can bind its own buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
