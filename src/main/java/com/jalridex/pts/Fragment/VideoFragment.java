/*
 * Shows a video list under a head-news pager that slides up as the list scrolls and is replaced by
 * a navigation bar once it has fully slid away. Scroll events build up scrollOffset, and
 * updateHeaderOffset turns it into the pager's translation and the bar's visibility. When
 * scrolling stops, smoothScrollTo snaps to open or collapsed. The video list is fetched once per
 * created view, while setHeadNews, called from outside, fills the pager. A repeating runnable then
 * advances the pager every four seconds.
 */
package com.jalridex.pts.Fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.RecyclerView.OlisLayoutManager;
import com.jalridex.pts.API;
import com.jalridex.pts.Adapter.HeadNewsPagerAdapter;
import com.jalridex.pts.Adapter.VideoRecyclerAdapter;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.HeadNews;
import com.jalridex.pts.Model.Video;
import com.jalridex.pts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFragment extends Fragment {

    @BindView(R.id.NavigationBar)
    RelativeLayout mNavigationBar;

    @BindView(R.id.VideoHeadNewsViewPager)
    ViewPager mVideoHeadNewsViewPager;

    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Vertical scroll of the list in pixels, built up from dy in onScrolled and overwritten by the
     * snap animation, so both paths must keep it in step with the real list position.
     */
    private int scrollOffset = 0;
    /**
     * How far the header can slide before it is fully hidden: the header height minus the
     * navigation bar height.
     */
    private int headerScrollRange;

    private Handler handler = new Handler();
    private ArrayList<HeadNews> headNewsList;

    /**
     * Moves one page forward and wraps at the end (with 3 items, page 2 goes to 0), then posts
     * itself again. Once the fragment is detached or the pager is unbound, it stops rescheduling
     * and the loop ends.
     */
    private Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && mVideoHeadNewsViewPager != null) {
                // When the pager is hidden or no head news is set, the page stays put but the loop
                // keeps going.
                if (mVideoHeadNewsViewPager.isShown() && headNewsList != null) {
                    mVideoHeadNewsViewPager.setCurrentItem((mVideoHeadNewsViewPager.getCurrentItem() + 1) % headNewsList.size());
                }
                handler.postDelayed(this, 4000);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        // The bar height must be set before the next line, which reads it back to work out the
        // scroll range.
        mNavigationBar.getLayoutParams().height = MainActivity.StatusBarHeight + OlisNumber.getPX(44F);
        headerScrollRange = OlisNumber.getPX(211F) - mNavigationBar.getLayoutParams().height;
        setupRecyclerView();
        loadVideos();

        // Posting here starts a new loop each time the view is created; onDestroyView removes it.
        handler.postDelayed(autoSlideRunnable, 4000);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(autoSlideRunnable);
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new OlisLayoutManager(getActivity()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the change since the last event, so the running sum tracks the absolute
                // scroll position.
                scrollOffset += dy;
                if (isAdded()) updateHeaderOffset();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isAdded() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snap the header fully open or fully collapsed
                    if (-scrollOffset < -headerScrollRange / 2) {
                        smoothScrollTo(headerScrollRange);
                    } else {
                        smoothScrollTo(0);
                    }
                }
            }
        });
    }

    private void updateHeaderOffset() {
        if (isAdded()) {
            // The offset is capped at the range, so the header never moves further than that. With
            // a range of 300, a scroll of 120 moves it up 120 and a scroll of 400 moves it up 300.
            int offset = Math.max(-headerScrollRange, -scrollOffset);
            mVideoHeadNewsViewPager.setTranslationY(offset);
            // The bar appears only when the header is fully off screen.
            mNavigationBar.setVisibility(offset == -headerScrollRange ? View.VISIBLE : View.GONE);
        }
    }

    public void smoothScrollTo(int wantScroll) {
        if (isAdded() && mRecyclerView != null) {
            // Snapping forward runs only when the list is above the target, so a list scrolled
            // past the range is left alone. Snapping to 0 always animates.
            if (scrollOffset < wantScroll || wantScroll == 0) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(scrollOffset, wantScroll).setDuration(100);
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scrollOffset = (int) animation.getAnimatedValue();
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                                .scrollToPositionWithOffset(0, -scrollOffset);
                        updateHeaderOffset();
                    }
                });
                valueAnimator.start();
            }
        }
    }

    private void loadVideos() {
        API.Video_data(new JsonTool.OnJsonSuccessListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Parsing goes ahead only while the fragment is attached and
                // JAVATool.isJsonCode500 accepts the response.
                if (isAdded() && JAVATool.isJsonCode500(jsonObject)) {
                    JSONObject data = jsonObject.optJSONObject("data");

                    Gson gson = new Gson();
                    JSONArray videoArray = data.optJSONArray("video");
                    ArrayList<Video> videos = new ArrayList<>();

                    for (int i = 0; i < videoArray.length(); i++) {
                        // Each element is turned back into text and mapped onto Video by Gson.
                        Video video = gson.fromJson(videoArray.optJSONObject(i).toString(), Video.class);
                        videos.add(video);
                    }

                    // The view may have been destroyed before the response arrived.
                    if (mRecyclerView != null) {
                        mRecyclerView.setAdapter(new VideoRecyclerAdapter(getActivity(), videos));
                    }
                }
            }
        });
    }

    public void setHeadNews(final ArrayList<HeadNews> headNews) {
        // Rejecting an empty list keeps the auto-slide modulo from dividing by zero.
        if (isAdded() && mVideoHeadNewsViewPager != null && !headNews.isEmpty()) {
            this.headNewsList = headNews;
            mVideoHeadNewsViewPager.setAdapter(new HeadNewsPagerAdapter(getChildFragmentManager(), headNews));
            // Logs the first item right away; later pages are logged by the listener below.
            GoogleTool.sendEvent("重點消息", "顯示", headNews.get(0).idx + ", " + headNews.get(0).title);
            mVideoHeadNewsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    GoogleTool.sendEvent("重點消息", "顯示", headNews.get(position).idx + ", " + headNews.get(position).title);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
}
