package com.jalridex.pts.MaterialTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Horizontal strip of tabs. The first tab added starts selected; a tap selects its tab and calls
 * its listener; the strip scrolls to keep the selected tab in view.
 */
public class MaterialTabHost extends HorizontalScrollView {
    private final LinearLayout tabLayout;
    private final ArrayList<MaterialTab> tabs = new ArrayList<>();
    /**
     * -1 until the first tab is added.
     */
    private int selectedPosition = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext(), this);
    }

    public void addTab(MaterialTab tab) {
        // Tabs are only appended, so each position stays equal to the tab's index in tabs.
        tab.setPosition(tabs.size());
        tabs.add(tab);
        tabLayout.addView(tab.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first tab selects itself without calling any listener; later tabs only redraw the
        // states.
        if (selectedPosition < 0) {
            setSelectedNavigationItem(0);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the tab at position as selected without calling any listener.
     */
    public void setSelectedNavigationItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        // A position outside the added tabs throws IndexOutOfBoundsException.
        final View tabView = tabs.get(position).getView();
        // Posted so the tab has been laid out; before layout getLeft and getWidth are 0. Example:
        // left 400, width 100, host 300 scrolls to 300, centring the tab.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
            }
        });
    }

    /**
     * Redraws every tab in its selected or unselected state.
     */
    public void notifyDataSetChanged() {
        for (MaterialTab tab : tabs) {
            tab.getView().setSelected(tab.getPosition() == selectedPosition);
        }
    }

    void onTabClick(MaterialTab tab) {
        // Tapping the selected tab only reports a reselect; the selection does not change.
        if (tab.getPosition() == selectedPosition) {
            if (tab.getTabListener() != null) tab.getTabListener().onTabReselected(tab);
            return;
        }
        // Taken before the selection moves; the old tab's onTabUnselected runs before the new
        // tab's onTabSelected.
        MaterialTab previous = selectedPosition >= 0 ? tabs.get(selectedPosition) : null;
        setSelectedNavigationItem(tab.getPosition());
        if (previous != null && previous.getTabListener() != null) previous.getTabListener().onTabUnselected(previous);
        if (tab.getTabListener() != null) tab.getTabListener().onTabSelected(tab);
    }
}
