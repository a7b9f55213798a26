package com.jalridex.pts.MaterialTab;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.R;

/**
 * One tab of a MaterialTabHost: a text label that shows its selected state and hands taps to its
 * host.
 */
public class MaterialTab {
    private final MaterialTabHost host;
    private final TextView view;
    private MaterialTabListener listener;
    /**
     * Set by the host in addTab to this tab's index in its list; 0 until then.
     */
    private int position;

    /**
     * Package-private; tabs are made through MaterialTabHost.newTab so they know their host.
     */
    MaterialTab(Context context, MaterialTabHost host) {
        this.host = host;
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Sizes are design px, scaled like the layouts (the tabs are added after the layout was scaled).
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, OlisNumber.getPX(15f));
        view.setPadding(OlisNumber.getPX(14f), 0, OlisNumber.getPX(14f), 0);
        // Colour and background must be state lists: the host marks the selected tab with
        // setSelected, and only these show it.
        view.setTextColor(context.getResources().getColorStateList(R.color.news_tab_text));
        view.setBackgroundResource(R.drawable.news_tab_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps always go through the host, which decides the selection and which listeners
                // to call.
                MaterialTab.this.host.onTabClick(MaterialTab.this);
            }
        });
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public MaterialTabListener getTabListener() {
        return listener;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }
}
