package com.jalridex.pts.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringUtil;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.DialogFragment.OlisDialogFragment;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.R;

/**
 * Full-screen dialog showing a module's plot, its image over its text; it slides in from the right
 * edge, driven by the dialog spring.
 */
public class StoreDialog extends OlisDialogFragment {

    private ModuleDetail.ModulePlotEntity plot;

    @BindView(R.id.Image)
    ImageView mImage;
    @BindView(R.id.Content)
    TextView mContent;

    public static void showInstance(FragmentActivity activity, ModuleDetail.ModulePlotEntity plot) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("modulePlotEntity", plot);

        StoreDialog dialog = new StoreDialog();
        dialog.setArguments(bundle);
        dialog.show(activity, StoreDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JAVATool.setFullScreenDialogFragment(this);

        // showInstance always supplies the plot; initSpring reads it without a check.
        if (getArguments() != null) {
            plot = getArguments().getParcelable("modulePlotEntity");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_store, container, false);

        JAVATool.setDialogFragmentBehindStatusBar(this);

        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        setupDialogListener(view);

        // Called after the dialog listener is in place.
        super.onCreateView(inflater, container, savedInstanceState);

        // With overshoot clamping on, the spring stops at its end value instead of swinging past
        // it, so the view does not pass its resting place.
        DialogSpring.setOvershootClampingEnabled(true);

        return view;
    }

    private void setupDialogListener(final View view) {

        setDialogListener(new OlisDialogFragment.DialogListener() {

            @Override
            public void initSpring() {
                // Image and text are filled when the spring is set up, not while the view is
                // inflated.
                ImageTool.LoadImage(mImage, plot.getImage_url());
                mContent.setText(plot.content);
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // 0 puts the view one screen width to the right, 1 in place.
                float translationX = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, (double) OlisNumber.getScreenWidth(), 0);
                // The mapping is linear: on a 1080 px wide screen a value of 0.25 gives 810 px.
                view.setTranslationX(translationX);
            }

            @Override
            public void onKeyBack() {
                // The back key takes the same path as the Back button.
                Back();
            }

            // Nothing to do at rest or on end-state change.
            @Override
            public void onSpringAtRest(Spring spring) {}
            @Override
            public void onSpringEndStateChange(Spring spring) {}
        });
    }

    @OnClick(R.id.Back)
    public void Back() {
        // State loss is allowed so closing after state was saved does not throw.
        dismissAllowingStateLoss();
    }
}
