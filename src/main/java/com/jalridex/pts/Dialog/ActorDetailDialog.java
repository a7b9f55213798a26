/*
 * Shows one actor's details in a full-screen dialog that slides in from the right. showInstance
 * puts the actor in the argument bundle and onCreate reads it back. onCreateView inflates and
 * binds the layout, then registers a DialogListener before calling the superclass. That listener
 * fills the views in initSpring and turns the spring value into a horizontal offset. Back, reached
 * from the bound button or the back key, dismisses the dialog.
 */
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
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.DialogFragment.OlisDialogFragment;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.R;

public class ActorDetailDialog extends OlisDialogFragment {

    private ModuleDetail.ModuleActorEntity actor;

    @BindView(R.id.Image)
    ImageView mImage;
    @BindView(R.id.Name)
    TextView mName;
    @BindView(R.id.Actor)
    TextView mActor;
    @BindView(R.id.Desc)
    TextView mDesc;

    public static void showInstance(FragmentActivity activity, ModuleDetail.ModuleActorEntity actor) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("moduleActorEntity", actor);

        ActorDetailDialog dialog = new ActorDetailDialog();
        dialog.setArguments(bundle);
        dialog.show(activity, ActorDetailDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JAVATool.setFullScreenDialogFragment(this);

        // Without arguments actor stays null; showInstance is what supplies them.
        if (getArguments() != null) {
            actor = getArguments().getParcelable("moduleActorEntity");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GoogleTool.sendView("挖寶演員內頁");

        View view = inflater.inflate(R.layout.dialog_actor_detail, container, false);

        JAVATool.setDialogFragmentBehindStatusBar(this);

        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        setupDialogListener(view);

        super.onCreateView(inflater, container, savedInstanceState);

        // Clamping stops the spring at its end value instead of overshooting, so the slide never
        // carries the view past its resting place.
        DialogSpring.setOvershootClampingEnabled(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupDialogListener(final View view) {

        setDialogListener(new OlisDialogFragment.DialogListener() {

            @Override
            public void initSpring() {
                ImageTool.LoadImage(mImage, actor.getImage_url());
                mName.setText(actor.name);
                mActor.setText("飾 " + actor.part);

                mDesc.setText(actor.description);
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                double value = spring.getCurrentValue();

                // A value of 0 maps to the screen width, which puts the view fully off to the
                // right, and 1 maps to 0, in place. At 0.5 the view sits half a screen width to
                // the right.
                float translationX = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, (double) OlisNumber.getScreenWidth(), 0);
                view.setTranslationX(translationX);
            }

            @Override
            public void onKeyBack() {
                Back();
            }

            @Override
            public void onSpringAtRest(Spring spring) {}
            @Override
            public void onSpringEndStateChange(Spring spring) {}
        });
    }

    @OnClick(R.id.Back)
    public void Back() {
        // dismissAllowingStateLoss closes the dialog even after the host's state has been saved,
        // where dismiss would throw.
        dismissAllowingStateLoss();
    }
}
