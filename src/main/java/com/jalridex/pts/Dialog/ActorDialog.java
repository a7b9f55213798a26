/*
 * Shows a module's actors in a full-screen dialog that slides in from the right: a two-column grid
 * over a background image that moves with the scroll. showInstance packs the background url, the
 * actors and the module name into arguments, and onCreate reads them back. onCreateView binds the
 * layout and registers a DialogListener. Its initSpring loads the background, sets up the grid and
 * its scroll listener, and its onSpringUpdate slides the whole view. Tapping a cell logs an event
 * and opens ActorDetailDialog for that actor.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringUtil;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.DialogFragment.OlisDialogFragment;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.R;

import java.util.ArrayList;
import java.util.List;

public class ActorDialog extends OlisDialogFragment {

    private String backgroundUrl;
    private List<ModuleDetail.ModuleActorEntity> actors;
    private String moduleName;

    @BindView(R.id.Background)
    ImageView mBackground;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;

    public static void showInstance(FragmentActivity activity, String backgroundUrl, List<ModuleDetail.ModuleActorEntity> actors, String moduleName) {
        Bundle bundle = new Bundle();
        bundle.putString("background", backgroundUrl);
        // putParcelableArrayList needs an ArrayList, so whatever List was passed in is copied into
        // one. A null list throws here.
        bundle.putParcelableArrayList("moduleActorEntity",  new ArrayList<ModuleDetail.ModuleActorEntity>(actors));
        bundle.putString("_module", moduleName);

        ActorDialog dialog = new ActorDialog();
        dialog.setArguments(bundle);
        dialog.show(activity, ActorDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JAVATool.setFullScreenDialogFragment(this);

        // Without arguments all three fields stay null; showInstance is what supplies them.
        if (getArguments() != null) {
            backgroundUrl = getArguments().getString("background");
            actors = getArguments().getParcelableArrayList("moduleActorEntity");
            moduleName = getArguments().getString("_module");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_actor, container, false);

        JAVATool.setDialogFragmentBehindStatusBar(this);

        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        setupDialogListener(view);

        super.onCreateView(inflater, container, savedInstanceState);

        // Clamping stops the slide at its end value instead of overshooting past it.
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
                ImageTool.LoadImage(mBackground, backgroundUrl);

                // getExtraLayoutSpace of 300 has the grid lay out that much beyond the visible
                // area, so cells just off screen are ready before they scroll in.
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2) {
                    @Override
                    public int getExtraLayoutSpace(RecyclerView.State state) {
                        return 300;
                    }
                };
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(new RecyclerAdapter(getActivity(), actors));

                // Parallax: move the background along with the list scroll
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // totalDy sums every dy since the listener was added, giving the grid's scroll
                    // offset. Scrolling down 120 then up 20 leaves 100, and the background is
                    // moved up by 100.
                    private int totalDy = 0;

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)  {
                        super.onScrolled(recyclerView, dx, dy);
                        totalDy +=dy;
                        mBackground.setTranslationY(-totalDy);
                    }
                });
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                double value = spring.getCurrentValue();

                // A spring value of 1 leaves the view in place; 0 pushes it one screen width to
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
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved.
        dismissAllowingStateLoss();
    }

    /**
     * An inner, non-static class, so click handling can read the dialog's moduleName.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private FragmentActivity activity;
        private List<ModuleDetail.ModuleActorEntity> actors;

        class ViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            @BindView(R.id.Image)
            SimpleDraweeView mImage;
            @BindView(R.id.Name)
            TextView mName;
            @BindView(R.id.Actor)
            TextView mActor;

            public ViewHolder(View rootView) {
                super(rootView);

                this.rootView = rootView;
                ButterKnife.bind(this, rootView);

                JAVATool.initViewGroupFromXML(rootView);
            }
        }

        /**
         * activity is what ActorDetailDialog is shown on when a cell is tapped.
         */
        public RecyclerAdapter(FragmentActivity activity, List<ModuleDetail.ModuleActorEntity> actors) {
            this.activity = activity;
            this.actors = actors;
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_actor, parent, false);

            return new RecyclerAdapter.ViewHolder(itemView);
        }

        /**
         * With two columns, positions 0 and 1 form the first row and both get the large top
         * margin; every other cell gets the small one. Both branches set the margin because
         * holders are recycled, and a holder reused at position 5 would otherwise keep the large
         * margin.
         */
        @Override
        public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {

            // The first row leaves room for the header area above the grid
            if (position == 0 || position == 1) {
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).topMargin = OlisNumber.getPX(395.0F);
            } else {
                ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).topMargin = OlisNumber.getPX(10.0F);
            }

            final ModuleDetail.ModuleActorEntity actor = actors.get(position);

            // setImageURI has the SimpleDraweeView load the actor's picture into the cell.
            holder.mImage.setImageURI(actor.getImage_url());
            ImageTool.LoadImage(null, actor.getImage_url());
            holder.mName.setText(actor.name);
            holder.mActor.setText("飾 " + actor.part);

            // A new listener is set on every bind, so it captures the actor for the position just
            // bound.
            holder.rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The event label joins the module name and the actor name with a comma.
                    GoogleTool.sendEvent("挖寶演員", "點擊", moduleName + "," + actor.name);
                    ActorDetailDialog.showInstance(activity, actor);
                }
            });
        }

        @Override
        public int getItemCount() {
            return actors.size();
        }
    }
}
