/*
 * Lays out one day's programs as cards whose widths are proportional to their durations, so a
 * horizontal list reads like a timeline. Each bind first sizes and pads the card from its
 * position. It then either hides the card when idx is empty, or fills in the image, title and
 * reminder info and opens ProgramDetailDialog on tap. The reminder badge reads a minute count
 * stored under "push" plus piidx.
 */
package com.jalridex.pts.Adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.Dialog.ProgramDetailDialog;
import com.jalridex.pts.ORM.PROGRAMORM;
import com.jalridex.pts.R;

import java.util.ArrayList;

public class ProgramRecyclerAdapter extends RecyclerView.Adapter<ProgramRecyclerAdapter.ViewHolder> {

    private FragmentActivity activity;
    private ArrayList<PROGRAMORM> programs;
    /**
     * Pixel width of a full day. The width formula treats duration as minutes out of 1440, so a
     * dayWidth of 14400 gives 10 pixels per minute.
     */
    private float dayWidth;

    public ProgramRecyclerAdapter(FragmentActivity activity, ArrayList<PROGRAMORM> programs, float dayWidth) {
        this.activity = activity;
        this.programs = programs;
        this.dayWidth = dayWidth;
    }

    /**
     * Replaces the contents of the list the adapter already holds instead of swapping the
     * reference, then redraws every item.
     */
    public void setPROGRAMORMList(ArrayList<PROGRAMORM> programPROGRAMORMList) {
        this.programs.clear();
        this.programs.addAll(programPROGRAMORMList);

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        final PROGRAMORM program = programs.get(i);
        // Width is duration × dayWidth ÷ 1440, rounded by +0.5, e.g. 30 × 14400 ÷ 1440 = 300.
        // The end items add getPX(14f) because their outer padding is 16.5 rather than 2.5, so the
        // content stays as wide as the middle items.
        if (i == 0) {
            holder.rootView.getLayoutParams().width = (int) (program.duration * dayWidth / 24f / 60f + 0.5f) + OlisNumber.getPX(14f);
            holder.rootView.setPadding(OlisNumber.getPX(16.5f), 0, OlisNumber.getPX(2.5f), 0);
        } else if (i == this.programs.size() - 1) {
            holder.rootView.getLayoutParams().width = (int) (program.duration * dayWidth / 24f / 60f + 0.5f) + OlisNumber.getPX(14f);
            holder.rootView.setPadding(OlisNumber.getPX(2.5f), 0, OlisNumber.getPX(16.5f), 0);
        } else {
            holder.rootView.getLayoutParams().width = (int) (program.duration * dayWidth / 24f / 60f + 0.5f);
            holder.rootView.setPadding(OlisNumber.getPX(2.5f), 0, OlisNumber.getPX(2.5f), 0);
        }
        // An empty idx keeps the slot's width but makes it invisible. Its listener is removed
        // because a recycled holder may still carry one from an earlier program.
        if (JAVATool.isStringEmpty(program.idx)) {
            holder.rootView.setVisibility(View.INVISIBLE);
            holder.rootView.setOnClickListener(null);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);

            // Programs shorter than 30 get no image, and the view is cleared so a recycled holder
            // drops the old picture.
            if (program.duration >= 30)
                ImageTool.LoadImage(holder.mImage, program.image);
            else
                holder.mImage.setImageDrawable(null);

            holder.mTitle.setText(program.title);

            holder.initRemindTime(activity, program);

            // A fresh listener is made on each bind to capture the current program, since holders
            // are reused across positions.
            holder.rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ProgramDetailDialog.showInstance(activity, holder, program);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return programs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        @BindView(R.id.CardView) CardView mCardView;
        @BindView(R.id.ImageBack) View mImageBack;
        @BindView(R.id.Image) ImageView mImage;
        @BindView(R.id.RemindLayout) RelativeLayout mRemindLayout;
        @BindView(R.id.RemindTime) TextView mRemindTime;
        @BindView(R.id.Title) TextView mTitle;
        @BindView(R.id.InfoLayout) LinearLayout mInfoLayout;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            ButterKnife.bind(this, rootView);
            JAVATool.initViewGroupFromXML(rootView);

            // A filled rectangle with getPX(3f) corners and a getPX(0.5f) border. The card uses
            // the same radius so both outlines match.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(OlisNumber.getPX(3f));
            gradientDrawable.setColor(0xffeff7ff);
            gradientDrawable.setStroke(OlisNumber.getPX(0.5f), 0xff87b9f3);
            JAVATool.setBackground(mImageBack, gradientDrawable);
            mCardView.setRadius(OlisNumber.getPX(3f));
        }

        /**
         * Uses the same 30 threshold as the image: shorter programs hide the info and reminder
         * areas.
         */
        public void initRemindTime(Activity activity, PROGRAMORM program) {
            if (program.duration >= 30) {
                mInfoLayout.setVisibility(View.VISIBLE);
                mRemindLayout.setVisibility(View.VISIBLE);
                // The stored value defaults to -1 when absent, and only a positive count shows the
                // badge, e.g. 10 displays "10m", while 0 or -1 hide it.
                int pushTime = JAVATool.getRecord(activity).getInt("push" + program.piidx, -1);
                mRemindLayout.setVisibility(pushTime > 0 ? View.VISIBLE : View.GONE);
                mRemindTime.setText(pushTime + "m");
            } else {
                mInfoLayout.setVisibility(View.GONE);
                mRemindLayout.setVisibility(View.GONE);
            }
        }
    }
}
