/*
 * Base RecyclerView holder that keeps the inflated root view in a public field and stores one int
 * position, which is -1 until setOriPosition is called.
 */
package com.core.adnsdk;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerBaseViewHolder extends RecyclerView.ViewHolder {
    private int oriPosition = -1;
    public final View layoutView;

    public RecyclerBaseViewHolder(final View layoutView) {
        super(layoutView);
        this.layoutView = layoutView;
    }

    public void setOriPosition(int posiotion) {
        oriPosition = posiotion;
    }

    public int getOriPosition() {
        return oriPosition;
    }
}
