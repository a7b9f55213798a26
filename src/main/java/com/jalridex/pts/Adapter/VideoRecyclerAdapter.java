/*
 * Lists videos in a RecyclerView, one row per entry of the list passed in, and opens a detail
 * fragment when a row is tapped. onBindViewHolder fills each row from its Video, formats the
 * last-update date, and sets header and divider visibility by position. The adapter keeps the
 * caller's list, so the count and the click lookup read its current contents.
 */
package com.jalridex.pts.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.Fragment.VideoDetailFragment;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.Video;
import com.jalridex.pts.R;

import java.util.ArrayList;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Video> videos;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        @BindView(R.id.Header)
        View mHeader;
        @BindView(R.id.Image)
        RoundedImageView mImage;
        @BindView(R.id.Title)
        TextView mTitle;
        @BindView(R.id.Total)
        TextView mTotal;
        @BindView(R.id.LastUpdate)
        TextView mLastUpdate;
        @BindView(R.id.Line)
        View mLine;

        public ViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            // Binding must come first, because mImage is null until ButterKnife.bind assigns it
            // and the corner call below uses it.
            ButterKnife.bind(this, rootView);

            JAVATool.initViewGroupFromXML(rootView);
            mImage.setCornerRadius(OlisNumber.getPX(2.0F));
        }
    }

    public VideoRecyclerAdapter(Activity activity, ArrayList<Video> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Video video = videos.get(position);

        ImageTool.LoadImage(holder.mImage, video.image);

        holder.mTitle.setText(video.title);
        holder.mTotal.setText(video.total + " 部影片");

        if (video.last_update != null) {
            // Keep only the date part of "yyyy-MM-dd HH:mm:ss"
            video.last_update = video.last_update.split(" ")[0];
            // The date is split on '-' and month and day pass through Integer.valueOf, which drops
            // leading zeros, so a month of 05 shows as 5. The trimmed string is also written back
            // into video.last_update, so the model object itself changes.
            holder.mLastUpdate.setText("最後更新於 " + video.last_update.split("-")[0] + "." + Integer.valueOf(video.last_update.split("-")[1]) + "." + Integer.valueOf(video.last_update.split("-")[2]));
        } else {
            // A recycled row would otherwise keep the previous video's date.
            holder.mLastUpdate.setText("");
        }

        // With three items, only position 0 shows the header, and positions 0 and 1 show the line
        // while the last, 2, hides it.
        holder.mHeader.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.mLine.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);

        // The position is read at click time with getLayoutPosition, so a recycled holder opens
        // the video it shows now. The cast means the activity passed in must be a MainActivity.
        holder.rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity)activity).addFragment(VideoDetailFragment.newInstance(videos.get(holder.getLayoutPosition())), VideoDetailFragment.class.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
