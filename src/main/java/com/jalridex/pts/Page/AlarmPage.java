/*
 * Fragment that shows a clock module's image with a circular progress bar over it. The entity is
 * passed in through newInstance as a parcelable argument, read back in onCreate and used in
 * onCreateView, so the fragment should be created through newInstance. Callers move the ring with
 * setProgress.
 */
package com.jalridex.pts.Page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.ProgressBar.CircleProgressBar;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.R;

public class AlarmPage extends Fragment {
    private ModuleDetail.ModuleClockEntity clockEntity;

    /**
     * Keeping the entity in the arguments bundle lets Android restore it when it recreates the
     * fragment; a plain field set from outside would be lost.
     */
    public static AlarmPage newInstance(ModuleDetail.ModuleClockEntity clockEntity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("moduleClockEntity", clockEntity);
        AlarmPage fragment = new AlarmPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clockEntity = getArguments().getParcelable("moduleClockEntity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_alarm, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        // clockEntity is null when the fragment was created without newInstance arguments, and
        // this line would then throw.
        mImage.setImageURI(clockEntity.image_url);
        mCircleProgressBar.setStrokeWidth(OlisNumber.getPX(5));
        mCircleProgressBar.setBackProgress(0f);
        mCircleProgressBar.setForeColor(Color.WHITE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setProgress(int progress) {
        // Views are bound only in onCreateView, so a call made before then finds the field null
        // and is ignored.
        if (mCircleProgressBar != null)
            mCircleProgressBar.setProgress(progress);
    }

    @BindView(R.id.Image)
    SimpleDraweeView mImage;
    @BindView(R.id.CircleProgressBar)
    CircleProgressBar mCircleProgressBar;
}
