/*
 * Shows a list of videos as item_video_detail rows with image, title and publish date. On tap it
 * sends an event through GoogleTool, then plays the video through API.showVideo. The list is read
 * in place, so the item count follows the caller's LinkedList.
 */
package com.jalridex.pts.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.API;
import com.jalridex.pts.Model.VideoDetail;
import com.jalridex.pts.R;

import java.util.LinkedList;

public class VideoDetailRecyclerAdapter extends RecyclerView.Adapter<VideoDetailRecyclerAdapter.ViewHolder> {

    private FragmentActivity activity;
    private LinkedList<VideoDetail> videos;

    public VideoDetailRecyclerAdapter(FragmentActivity activity, LinkedList<VideoDetail> videos) {
        this.activity = activity;
        this.videos = videos;
    }
    @Override
    public VideoDetailRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_detail, parent, false);
        return new VideoDetailRecyclerAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(VideoDetailRecyclerAdapter.ViewHolder holder, int i) {
        // videos.get(i) on a LinkedList walks from the nearer end, so each bind costs time that
        // grows with the position.
        final VideoDetail video = videos.get(i);

        // Cleared before loading so a recycled row does not show the previous video's image in the
        // meantime.
        holder.mImage.setImageDrawable(null);
        ImageTool.LoadImage(holder.mImage, video.image);

        holder.mTitle.setText(video.title);
        holder.mDate.setText(video.publishedAt);

        // The first two positions get a getPX(255f) top margin and all others get getPX(5f). The
        // else branch is needed because a recycled holder would otherwise keep the larger margin.
        if (i == 0 || i == 1) {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).topMargin = OlisNumber.getPX(255f);
        } else {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).topMargin = OlisNumber.getPX(5f);
        }

        holder.rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The event carries the video id and title joined by a comma, e.g. "abc, Title".
                GoogleTool.sendEvent("影音詳情", "影片", video.id + ", " + video.title);
                API.showVideo(activity, video.id);
            }
        });
    }
    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        @BindView(R.id.Image) ImageView mImage;
        @BindView(R.id.Title) TextView mTitle;
        @BindView(R.id.Date) TextView mDate;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            ButterKnife.bind(this, rootView);
            JAVATool.initViewGroupFromXML(rootView);
        }
    }
}
