/*
 * Shows head-news items one per swipeable page, starting at a chosen item, with a banner ad, a
 * share button and a back button. newInstance drops items whose type is "web", rewrites the start
 * index to match the filtered list and stores both in the arguments. onCreate reads them back, and
 * onCreateView binds views, builds the pager and loads the ad. The start page and every page
 * selected afterwards are reported through GoogleTool, and the ad view follows the fragment's
 * pause, resume and destroy callbacks.
 */
package com.jalridex.pts.Fragment;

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
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.HeadNews;
import com.jalridex.pts.Page.HeadNewsDetailPage;
import com.jalridex.pts.R;

import java.util.ArrayList;

public class HeadNewsDetailFragment extends Fragment
{
    @BindView(R.id.StatusBar)
    View mStatusBar;

    @BindView(R.id.HeadNewsDetailViewPager)
    ViewPager mHeadNewsDetailViewPager;

    @BindView(R.id.AdView)
    AdView mAdView;

    /**
     * These hold the filtered list and the start index from the arguments, and stay null and 0
     * when no arguments were set.
     */
    private ArrayList<HeadNews> newsList;
    private int position;

    @Override
    public void onPause()
    {
        // The ad is paused before the superclass pauses, and the null check covers a fragment
        // whose view was never bound.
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
     * Example: for items [A(web), B, C] with position 2, C is picked and the filtered list is [B,
     * C]. C's idx is found at index 1, so 1 is stored. If no filtered item shares the idx,
     * position is stored unchanged.
     */
    public static HeadNewsDetailFragment newInstance(ArrayList<HeadNews> newsList, int position)
    {
        ArrayList<HeadNews> newNewsList = new ArrayList<>();

        for (HeadNews news : newsList) {
            // Comparing from the literal side keeps items whose type is null.
            if (!"web".equals(news.type))
                newNewsList.add(news);
        }

        HeadNews news = newsList.get(position);

        for (HeadNews newNews : newNewsList)
        {
            // The picked item's idx must be non-null here, and the first filtered item with an
            // equal idx wins.
            if (news.idx.equals(newNews.idx))
            {
                position = newNewsList.indexOf(newNews);
                break;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("HeadNewsList", newNewsList);
        bundle.putInt("position", position);

        HeadNewsDetailFragment fragment = new HeadNewsDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Values come from the parcelled arguments, which are kept when the fragment is
            // recreated.
            this.newsList = getArguments().getParcelableArrayList("HeadNewsList");
            this.position = getArguments().getInt("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_head_news_detail, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        // The spacer view is sized to the status bar so that the content starts below it.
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
        // With this behaviour only the page on screen reaches RESUMED, while neighbouring pages
        // the pager keeps alive stay STARTED.
        mHeadNewsDetailViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        {
            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                return HeadNewsDetailPage.newInstance(newsList.get(position));
            }

            @Override
            public int getCount()
            {
                return newsList.size();
            }
        });

        // The start page is logged directly, and each later swipe is logged by onPageSelected with
        // the same two calls.
        GoogleTool.sendView("重點消息");
        GoogleTool.sendEvent("重點消息", "觀看", newsList.get(position).idx + ", " + newsList.get(position).title);

        // Jumps straight to the starting page, with no scroll animation, before the listener that
        // would log it again.
        mHeadNewsDetailViewPager.setCurrentItem(position, false);

        mHeadNewsDetailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // This runs each time a different page becomes selected, including a swipe back to
                // a page already seen.
                GoogleTool.sendView("重點消息");
                GoogleTool.sendEvent("重點消息", "觀看", newsList.get(position).idx + ", " + newsList.get(position).title);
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
        // getActivity() is null when the fragment is detached, so the click is then ignored.
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @OnClick(R.id.Share)
    public void Share()
    {
        // The current item is already below the list size, so the modulo keeps the index; for
        // example, item 3 of 5 gives 3.
        HeadNews news = newsList.get(mHeadNewsDetailViewPager.getCurrentItem() % newsList.size());
        JAVATool.intentToShare(getActivity(), news.title, news.share_url);
    }
}
