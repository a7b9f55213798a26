/*
 * Holds an inflated layout root and an item position, which stays -1 until setPosition is called.
 */
package com.core.adnsdk;

import android.view.View;

public class BaseViewHolder {
    public final View layoutView;

    private int position = -1;

    public BaseViewHolder(View view) {
        layoutView = view;
    }


    public void setPosition(int position) {
        this.position = position;
    }


    public int getPosition() {
        return this.position;
    }
}
