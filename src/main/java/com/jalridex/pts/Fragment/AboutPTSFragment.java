/*
 * Shows a static about screen whose only behaviour is a back button that returns to the previous
 * screen. When the view is created, it reports a screen view through GoogleTool and binds views
 * through ButterKnife. It then resizes the top navigation bar so that the bar also covers the
 * status bar area.
 */
package com.jalridex.pts.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.R;

public class AboutPTSFragment extends Fragment
{
    @BindView(R.id.NavigationBar)
    RelativeLayout mNavigationBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_about_pts, container, false);
        GoogleTool.sendView("關於公視");
        // Binding has to run before mNavigationBar is used below, because the field is null until
        // then.
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        // The bar's height is the status bar height plus the pixel value getPX gives for 44.0, so
        // its content sits below the status bar.
        mNavigationBar.getLayoutParams().height = MainActivity.StatusBarHeight + OlisNumber.getPX(44.0f);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @OnClick(R.id.Back)
    public void Back()
    {
        // getActivity() is null once the fragment is detached, so a late click does nothing.
        if (getActivity() != null)
            getActivity().onBackPressed();
    }
}
