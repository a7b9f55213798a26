/*
 * Fills a news list with item_news rows, one per entry of a shared list, and opens either a web
 * dialog or a detail fragment when a row is tapped. Row content comes from the News fields, and a
 * null entry turns the row into a tall empty placeholder. Decoration depends on position: only the
 * first row shows the header, and every row except the last shows the separator line.
 */
package com.jalridex.pts.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.Dialog.WebViewDialog;
import com.jalridex.pts.Fragment.NewsDetailFragment;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.News;
import com.jalridex.pts.R;

import java.util.ArrayList;

public class NewsRecyclerAdapter extends RecyclerView.Adapter<NewsRecyclerAdapter.ViewHolder> {

    private FragmentActivity activity;
    private ArrayList<News> newsList;
    /**
     * Compared with "PEOPO" on each tap to choose between a WebViewDialog on the link and a
     * NewsDetailFragment.
     */
    private String source;

    public NewsRecyclerAdapter(FragmentActivity activity, ArrayList<News> newsList, String source) {

        this.activity = activity;
        this.newsList = newsList;
        this.source = source;
    }

    @Override
    public NewsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new NewsRecyclerAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(NewsRecyclerAdapter.ViewHolder holder, int i) {
        // Position comes from the holder, not from i. The modulo keeps the index inside the list,
        // e.g. position 7 over 5 entries reads entry 2. It is not reached with an empty list
        // because getItemCount then returns 0.
        int position = holder.getLayoutPosition();

        final News news = newsList.get(position % newsList.size());
        if (news == null) {
            holder.mEmpty.setVisibility(View.VISIBLE);
        } else {
            holder.mEmpty.setVisibility(View.GONE);

            holder.mTitle.setText(news.title);

            if (JAVATool.isStringEmpty(news.program)) {
                holder.mDate.setText(news.getDate());
            } else {
                holder.mDate.setText(news.getDate() + "・" + news.program);
            }

            if (JAVATool.isStringEmpty(news.image)) {
                holder.mImageLayout.setVisibility(View.GONE);
            } else {
                holder.mImageLayout.setVisibility(View.VISIBLE);

                // Cleared first so a recycled row does not keep the previous item's picture while
                // the new one loads.
                holder.mImage.setImageDrawable(null);
                ImageTool.LoadImage(holder.mImage, news.image, false);
            }

            holder.mVideoTag.setVisibility(news.isVideo ? View.VISIBLE : View.GONE);
        }

        holder.mHeader.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Compared with the count on each bind, so only the row currently last hides its line.
        holder.mLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        holder.rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A null entry ignores taps. The detail fragment gets the whole list and the first
                // index equal to this news, found with indexOf.
                if (activity != null && news != null) {
                    if ("PEOPO".equals(source)) {
                        WebViewDialog.showInstance(activity, news.link);
                    } else {
                        ((MainActivity) activity).addFragment(NewsDetailFragment.newInstance(newsList, newsList.indexOf(news)), NewsDetailFragment.class.getName());
                    }
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        @BindView(R.id.Header) View mHeader;

        @BindView(R.id.Title) TextView mTitle;
        @BindView(R.id.Date) TextView mDate;

        @BindView(R.id.ImageLayout) View mImageLayout;
        @BindView(R.id.Image) RoundedImageView mImage;
        @BindView(R.id.VideoTag) View mVideoTag;
        @BindView(R.id.Line) View mLine;

        @BindView(R.id.Empty) View mEmpty;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            ButterKnife.bind(this, rootView);
            JAVATool.initViewGroupFromXML(rootView);

            mImage.setCornerRadius(OlisNumber.getPX(2f));

            // The placeholder height is the screen height minus the status bar height and
            // getPX(64f), e.g. 1920 − (72 + 192) = 1656 pixels when getPX(64f) gives 192.
            mEmpty.getLayoutParams().height = OlisNumber.getScreenHeight() - (MainActivity.StatusBarHeight + OlisNumber.getPX(64f));
        }
    }
}
