/*
 * Empty base type for the holders that ViewBinder stores as view tags.
 */
package com.fenrovo.android.ui.viewholder;

public class BaseViewHolder {
    public BaseViewHolder() {

    }
}
