// Stand-in for NiceDialog 1.1.x (com.othershe.nicedialog): binds the dialog's inflated views.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {

    // Overridden as protected or public by the app, so it is declared protected here.
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
