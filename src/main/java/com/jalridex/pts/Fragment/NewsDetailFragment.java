/*
 * Shows news items one per swipeable page from a list passed in unfiltered, starting at a given
 * index. The screen also has a banner ad, a back button and a plain-text share of the current
 * item's link. newInstance stores the list and index in the arguments, onCreate reads them back,
 * and onCreateView binds views, builds the pager and loads the ad. The start page and every page
 * selected afterwards are reported to ComScoreTool and GoogleTool, and later pages are also
 * reported to JiceSDKTool.
 */
package com.jalridex.pts.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.ComScoreTool;
import com.jalridex.pts.JiceSDKTool;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.News;
import com.jalridex.pts.Page.NewsDetailPage;
import com.jalridex.pts.R;

import java.util.ArrayList;

public class NewsDetailFragment extends Fragment
{
    @BindView(R.id.StatusBar)
    View mStatusBar;

    @BindView(R.id.ViewPager)
    ViewPager mViewPager;

    @BindView(R.id.AdView)
    AdView mAdView;

    private ArrayList<News> newsList;
    private int position;

    @Override
    public void onPause()
    {
        // The ad is paused before the fragment itself, and the null check covers a fragment that
        // never bound its view.
        if (mAdView != null)
            mAdView.pause();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onDestroy()
    {
        if (mAdView != null)
            mAdView.destroy();

        super.onDestroy();
    }

    /**
     * Unlike the head-news version, nothing is filtered, so position must already be a valid index
     * in newsList for initViewPager's get call.
     */
    public static NewsDetailFragment newInstance(ArrayList<News> newsList, int position)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("NewsList", newsList);
        bundle.putInt("position", position);

        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Values are read back from the parcelled arguments, which are kept when the fragment
            // is recreated.
            this.newsList = getArguments().getParcelableArrayList("NewsList");
            this.position = getArguments().getInt("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        // The spacer takes the status bar height so that the pager starts below it.
        mStatusBar.getLayoutParams().height = MainActivity.StatusBarHeight;

        initViewPager();

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    private void initViewPager()
    {
        // The one-argument adapter constructor does not request
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, unlike the head-news pager.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager())
        {
            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                return NewsDetailPage.newInstance(newsList.get(position));
            }

            @Override
            public int getCount()
            {
                return newsList.size();
            }
        });

        // The start page is reported here with an "id, title" label, while swipes send a different
        // event shape below.
        ComScoreTool.sendView("新聞內頁");
        GoogleTool.sendView("新聞內容");
        GoogleTool.sendEvent("新聞內容", "觀看", newsList.get(position).newsId + ", " + newsList.get(position).title);

        // Jumps straight to the starting page, with no scroll animation, before the listener that
        // would report it again.
        mViewPager.setCurrentItem(position, false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // For each newly selected page, this sends one ComScore view and one Jice event
                // with "id, title". It also sends a Google event that uses the title as the action
                // and the id as the label.
                News news = newsList.get(position);
                ComScoreTool.sendView("新聞內頁");
                JiceSDKTool.sendEvent("newsclick", "newsid", news.newsId + ", " + news.title);
                GoogleTool.sendView("新聞內容");
                GoogleTool.sendEvent("新聞內容", news.title, news.newsId);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @OnClick(R.id.Back)
    public void Back()
    {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @OnClick(R.id.Share)
    public void Share()
    {
        // The pager's current index is used directly, and it always lies inside the count the
        // adapter reports.
        News news = newsList.get(mViewPager.getCurrentItem());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Only the link goes into the shared text, and the system resolves which app handles a
        // text/plain send.
        intent.putExtra(Intent.EXTRA_TEXT, news.link);
        intent.setType("text/plain");
        startActivity(intent);
        // This is logged after the share activity is started, with "id, title, link" as the label.
        GoogleTool.sendEvent("新聞內容", "分享", news.newsId + ", " + news.title + ", " + news.link);
    }
}
