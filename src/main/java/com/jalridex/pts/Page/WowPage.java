/*
 * Shows one video entry as a tappable card. newInstance packs a module name and a
 * ModuleDetail.ModuleVideoEntity into the arguments, and onCreate reads them back. onCreateView
 * fills the image and title from the entity. Tapping the page logs an analytics event and opens
 * the video whose id U2Tool takes from the entity's link.
 */
package com.jalridex.pts.Page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.API;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.R;
import com.jalridex.pts.U2Tool;

public class WowPage extends Fragment {
    @BindView(R.id.Image)
    SimpleDraweeView mImage;
    @BindView(R.id.Text)
    TextView mText;

    private String module;
    /**
     * Read from the Parcelable argument in onCreate; onCreateView uses it without a null check, so
     * the fragment has to be built with newInstance.
     */
    private ModuleDetail.ModuleVideoEntity videoEntity;

    public static WowPage newInstance(String module, ModuleDetail.ModuleVideoEntity videoEntity) {
        Bundle args = new Bundle();
        args.putString("_module", module);
        args.putParcelable("moduleVideoEntity", videoEntity);
        WowPage fragment = new WowPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            module = getArguments().getString("_module");
            videoEntity = getArguments().getParcelable("moduleVideoEntity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.page_wow, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);
        mImage.setImageURI(videoEntity.getImage_url());
        mText.setText(videoEntity.title);
        // The listener sits on the root view, so a tap on the image or the text also starts
        // playback; the event label joins the module and the title with a comma.
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                GoogleTool.sendEvent("挖寶影片", "點擊播放", module + "," + videoEntity.title);
                API.showVideo(getActivity(), U2Tool.getU2IDFromURL(videoEntity.link));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
