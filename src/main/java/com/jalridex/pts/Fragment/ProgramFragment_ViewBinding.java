/*
 * Connects a ProgramFragment to its inflated layout. The constructor looks up each view by id,
 * stores it in the matching fragment field and routes PreDay and NextDay clicks to the fragment's
 * methods. unbind reverses all of this. Utils.findRequiredView throws when an id is absent, and
 * its message names the field that needed it.
 */
package com.jalridex.pts.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalridex.pts.R;
import com.jalridex.pts.View.ProgramScrollView;

public class ProgramFragment_ViewBinding implements Unbinder {
    private ProgramFragment target;
    /**
     * The two clickable views are kept here so unbind can detach their listeners after the
     * fragment fields are cleared.
     */
    private View preDayView;
    private View nextDayView;

    @UiThread
    public ProgramFragment_ViewBinding(final ProgramFragment target, View source) {
        this.target = target;

        target.mStatusBar = Utils.findRequiredView(source, R.id.StatusBar, "field 'mStatusBar'");
        target.mNavTitle = Utils.findRequiredViewAsType(source, R.id.NavTitle, "field 'mNavTitle'", TextView.class);
        preDayView = Utils.findRequiredView(source, R.id.PreDay, "field 'mPreDay' and method 'PreDay'");
        target.mPreDay = preDayView;
        // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap
        // moves one day rather than two.
        preDayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.PreDay();
            }
        });
        nextDayView = Utils.findRequiredView(source, R.id.NextDay, "field 'mNextDay' and method 'NextDay'");
        target.mNextDay = nextDayView;
        nextDayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.NextDay();
            }
        });
        target.mProgramTimeLayout = Utils.findRequiredView(source, R.id.ProgramTimeLayout, "field 'mProgramTimeLayout'");
        target.mNowTime = Utils.findRequiredView(source, R.id.NowTime, "field 'mNowTime'");
        target.mProgramScrollView = Utils.findRequiredViewAsType(source, R.id.ProgramScrollView, "field 'mProgramScrollView'", ProgramScrollView.class);
        target.mPTSLayout = Utils.findRequiredView(source, R.id.PTSLayout, "field 'mPTSLayout'");
        target.mPTSRecyclerView = Utils.findRequiredViewAsType(source, R.id.PTSRecyclerView, "field 'mPTSRecyclerView'", RecyclerView.class);
        target.mPTS2RecyclerView = Utils.findRequiredViewAsType(source, R.id.PTS2RecyclerView, "field 'mPTS2RecyclerView'", RecyclerView.class);
        target.mPTSHDRecyclerView = Utils.findRequiredViewAsType(source, R.id.PTSHDRecyclerView, "field 'mPTSHDRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredView(source, R.id.ProgressBar, "field 'mProgressBar'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ProgramFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields is what the fragment's null checks on mNowTime, mProgramTimeLayout
        // and mProgramScrollView detect once its views are gone.
        target.mStatusBar = null;
        target.mNavTitle = null;
        target.mPreDay = null;
        target.mNextDay = null;
        target.mProgramTimeLayout = null;
        target.mNowTime = null;
        target.mProgramScrollView = null;
        target.mPTSLayout = null;
        target.mPTSRecyclerView = null;
        target.mPTS2RecyclerView = null;
        target.mPTSHDRecyclerView = null;
        target.mProgressBar = null;

        // Removing the listeners stops the views from keeping a reference to the fragment through
        // the click handlers.
        preDayView.setOnClickListener(null);
        preDayView = null;
        nextDayView.setOnClickListener(null);
        nextDayView = null;
    }
}
