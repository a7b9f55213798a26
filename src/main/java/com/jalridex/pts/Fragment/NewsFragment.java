/*
 * Runs the news screen, which has three parts: a header pager of headline items that advances
 * every 4 seconds, a tab strip, and a pager with one page per category the user has chosen to
 * show. onCreateView binds the views and sizes the navigation bar. It then builds the tabs and
 * pages and starts the auto-scroll runnable, which onDestroyView cancels. Category pages report
 * their scrolling through onScrollChanged and onScrollIdle. These slide the header and tabs up by
 * at most headerScrollRange, then snap every page to fully shown or fully hidden. goNews switches
 * to a category, fetches its XML feed and opens the detail screen at the matching item.
 */
package com.jalridex.pts.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.Adapter.HeadNewsPagerAdapter;
import com.jalridex.pts.ComScoreTool;
import com.jalridex.pts.Dialog.WebViewDialog;
import com.jalridex.pts.JiceSDKTool;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.MaterialTab.MaterialTab;
import com.jalridex.pts.MaterialTab.MaterialTabHost;
import com.jalridex.pts.MaterialTab.MaterialTabListener;
import com.jalridex.pts.Model.HeadNews;
import com.jalridex.pts.Model.News;
import com.jalridex.pts.Page.NewsPage;
import com.jalridex.pts.R;
import com.jalridex.pts.View.NewsParentFragment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * 新聞片段
 *
 */

public class NewsFragment extends NewsParentFragment {
    @BindView(R.id.HeadNewsViewPager)
    ViewPager mHeadNewsViewPager;
    @BindView(R.id.NavigationBar)
    View mNavigationBar;
    @BindView(R.id.MaterialTabHost)
    public MaterialTabHost mMaterialTabHost;
    @BindView(R.id.NewsViewPager)
    ViewPager mNewsViewPager;

    /**
     * Pixels the header and tabs may slide up: the 211-unit header height from OlisNumber.getPX
     * minus the navigation bar height, set in onCreateView.
     */
    private int headerScrollRange;
    /**
     * One page per shown category, in tab order, so an index here is also the tab position and the
     * pager position.
     */
    private ArrayList<NewsPage> newsPages = new ArrayList<>();
    /**
     * Headline items from the arguments, replaced by setHeadNews; the auto-scroller wraps on its
     * size.
     */
    private ArrayList<HeadNews> headNewsList;

    /**
     * Posts the auto-scroller on the looper of the thread that created the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Advances the header pager one item, wrapping after the last, and reposts itself every 4000
     * ms even while hidden or empty. For example, with 3 items at index 2, (2+1)%3 gives 0. The
     * loop ends only on the early return or when onDestroyView removes it.
     */
    private Runnable headNewsAutoScroller = new Runnable() {
        @Override
        public void run() {
            if (!NewsFragment.this.isAdded() || NewsFragment.this.mHeadNewsViewPager == null) {
                return;
            }

            if (NewsFragment.this.mHeadNewsViewPager.isShown() && NewsFragment.this.headNewsList != null && !NewsFragment.this.headNewsList.isEmpty()) {
                NewsFragment.this.mHeadNewsViewPager.setCurrentItem((NewsFragment.this.mHeadNewsViewPager.getCurrentItem() + 1) %  NewsFragment.this.headNewsList.size());
            }
            NewsFragment.this.handler.postDelayed(this, 4000);
        }
    };

    /**
     * 建立片段實例
     *
     * @param headNewsList : 頭條新聞清單
     * @return 新聞片段
     */
    public static NewsFragment newInstance(ArrayList<HeadNews> headNewsList) {
        // Uses the same key that onCreate reads back, so the list is restored when the fragment is
        // recreated.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("HeadNewsList", headNewsList);

        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            headNewsList = getArguments().getParcelableArrayList("HeadNewsList");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);
        // The bar covers the status bar plus 28 units converted to pixels.
        mNavigationBar.getLayoutParams().height = MainActivity.StatusBarHeight + OlisNumber.getPX(28);
        // For example, if getPX(211) is 633 and the bar is 159 px, the header may slide 474 px.
        headerScrollRange = OlisNumber.getPX(211) - mNavigationBar.getLayoutParams().height;

        initTabs();

        // Reports the first category by hand, because the page listener below fires only when the
        // page changes.
        GoogleTool.sendEvent("新聞分類", "最新", "");
        ComScoreTool.sendView("新聞-最新");

        mNewsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes newsPages directly, which holds because the adapter serves
                // pages from this same list.
                NewsPage newsPage = NewsFragment.this.newsPages.get(position);
                GoogleTool.sendEvent("新聞分類", newsPage.NewsKind, "");
                JiceSDKTool.sendEvent("newscatgoryclick", "newscategory", newsPage.NewsKind);
                ComScoreTool.sendView("新聞-" + newsPage.NewsKind);
                // Keeps the tab strip in step with swipes; taps on a tab take the reverse path
                // through tabListener.
                NewsFragment.this.mMaterialTabHost.setSelectedNavigationItem(position);
                // The category's news is requested again each time its page is selected.
                newsPage.getNews();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This is null when the fragment was created without arguments.
        if (headNewsList != null) {
            setHeadNews(headNewsList);
        }
        // The first tick comes after 4 s. Each new view posts it again, so onDestroyView must
        // remove it first or the loops would stack.
        handler.postDelayed(headNewsAutoScroller, 4000);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the reposting loop; the bound fields are never cleared, so the isAdded check alone
        // would not stop it while the fragment stays added.
        handler.removeCallbacks(headNewsAutoScroller);
    }

    /**
     * 初始化標籤欄
     */
    private void initTabs() {
        // Tabs cannot be built before the fragment is attached and its views are bound.
        if (!isAdded() || mMaterialTabHost == null) {
            return;
        }

        String[] kindArray = getResources().getStringArray(R.array.NewsKindArray);

        // A category gets a tab and a page only if its saved preference is true. Kinds with no
        // saved value default to shown. Page indexes follow the order of the shown tabs, not the
        // order of the array. A recreated view gets its tabs again but keeps the pages made first,
        // which the child fragment manager still holds.
        boolean pagesMade = !newsPages.isEmpty();
        for (String NewsKind : kindArray) {
            if (getActivity() != null && JAVATool.getRecord(getActivity()).getBoolean(NewsKind, true)) {
                if (!pagesMade) newsPages.add(NewsPage.newInstance(newsPages.size(), NewsKind));
                mMaterialTabHost.addTab(mMaterialTabHost.newTab().setText(NewsKind).setTabListener(tabListener));
            }
        }
        // The limit uses the full array length, which is at least the number of shown pages, so
        // every shown page stays alive once created.
        mNewsViewPager.setOffscreenPageLimit(kindArray.length);

        // Only the visible page is resumed; the other pages stay started but not resumed.
        mNewsViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                return newsPages.get(i);
            }

            @Override
            public int getCount() {
                return NewsFragment.this.newsPages.size();
            }
        });
    }

    /**
     * 設定頭條新聞
     *
     * @param headNewsList : 頭條新聞列表
     */
    public void setHeadNews(final ArrayList<HeadNews> headNewsList) {
        // The list must be non-null. An empty list leaves the previous adapter and headNewsList in
        // place.
        if (!isAdded() || mHeadNewsViewPager == null || headNewsList.isEmpty()) {
            return;
        }
        this.headNewsList = headNewsList;

        // Each call installs a fresh adapter built from the new list.
        mHeadNewsViewPager.setAdapter(new HeadNewsPagerAdapter(getChildFragmentManager(), headNewsList));
        // Reports the first item by hand because onPageSelected does not fire for the starting
        // page.
        GoogleTool.sendEvent("重點消息", "顯示", headNewsList.get(0).idx + ", "+ headNewsList.get(0).title);
        JiceSDKTool.sendEvent("topnewsshow", "topnewsid", headNewsList.get(0).idx + ", "+ headNewsList.get(0).title);
        mHeadNewsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes the list passed to this call, which is the same list the
                // adapter shows.
                GoogleTool.sendEvent("重點消息", "顯示", headNewsList.get(position).idx + ", "+ headNewsList.get(position).title);
                JiceSDKTool.sendEvent("topnewsshow", "topnewsid", headNewsList.get(position).idx + ", "+ headNewsList.get(position).title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onScrollChanged(final int page, int scrollY) {
        // Only the page currently on screen moves the header; scroll events from offscreen pages
        // are ignored.
        if (!isAdded() || mMaterialTabHost == null || mNewsViewPager.getCurrentItem() != page) {
            return;
        }
        // Clamps the offset to the range: with a range of 474, scrollY 100 gives -100 and scrollY
        // 600 gives -474.
        final int translationY = Math.max(-headerScrollRange, -scrollY);

        mHeadNewsViewPager.setTranslationY(translationY);
        mMaterialTabHost.setTranslationY(translationY);

        // The navigation bar shows only while the header is fully hidden.
        mNavigationBar.setVisibility(translationY == -headerScrollRange ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollIdle() {
        if (!isAdded() || mMaterialTabHost == null) {
            return;
        }

        // Snaps at half the range, with integer division: for a range of 474 the threshold is
        // -237, so a translation of -300 hides the header and one of -200 restores it.
        if (mMaterialTabHost.getTranslationY() < -headerScrollRange / 2) {
            // Every page is scrolled, not only the current one, so switching tabs keeps the header
            // offset the same.
            for (NewsPage newsPage: newsPages) {
                newsPage.smoothScrollTo(headerScrollRange);
            }
        } else {
            for (NewsPage newsPage: newsPages) {
                newsPage.smoothScrollTo(0);
            }
        }
    }

    /**
     * 前往指定newsId與預設分類的新聞
     *
     * @param NewsKind : 新聞分類
     * @param newsId : 新聞ID
     */
    public void goNews(String NewsKind, final String newsId) {
        if (!isAdded() || mNewsViewPager == null) {
            return;
        }

        // Selects the page whose kind equals the mapped name. If none matches, because the
        // category is hidden or the code maps to "", the pager stays put and the feed is still
        // fetched.
        for (NewsPage newsPage : newsPages) {
            if (newsPage.NewsKind.equals(getNewsKindName(NewsKind))) {
                mNewsViewPager.setCurrentItem(newsPages.indexOf(newsPage), false);
                break;
            }
        }

        // PEOPO items open in a web dialog straight from the id, without fetching the feed.
        if ("PEOPO".equals(NewsKind)) {
            WebViewDialog.showInstance(getActivity(), newsId);
            return;
        }

        final String finalNewsKind = NewsKind;

        // The callbacks arrive asynchronously, possibly after the fragment has left, so both paths
        // check isAdded again.
        JsonTool.Get(getFeedUrl(NewsKind), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The feed is XML converted to JSON. An item array missing under the "xml"
                    // root, or the root itself, is handled as null in openNewsDetail.
                    JSONObject jsonObject = XML.toJSONObject(new String(responseBody));
                    JSONObject xmlObject = jsonObject.optJSONObject("xml");

                    openNewsDetail(xmlObject == null ? null : xmlObject.optJSONArray("item"), newsId, finalNewsKind);

                } catch (JSONException e) {
                    // A parse error is only logged; the user sees no dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!NewsFragment.this.isAdded() || getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * 取得新聞分類名稱
     *
     * @param code : 新聞分類代碼
     * @return : 新聞分類名稱
     */
    private String getNewsKindName(String code) {
        // Maps a category code to the tab label it must match. Codes not listed here, such as 2,
        // give "", which matches no page.
        String NewsKind;

        switch (code) {
            case "即時新聞":
                NewsKind = "即時新聞";
                break;
            case "1":
                NewsKind = "政治";
                break;
            case "3":
                NewsKind = "環境";
                break;
            case "4":
                NewsKind = "全球";
                break;
            case "5":
                NewsKind = "生活";
                break;
            case "6":
                NewsKind = "文教科技";
                break;
            case "7":
                NewsKind = "社會";
                break;
            case "8":
                NewsKind = "Foreign";
                break;
            case "9":
                NewsKind = "兩岸";
                break;
            case "10":
                NewsKind = "產經";
                break;
            case "11":
                NewsKind = "地方";
                break;
            case "12":
                NewsKind = "社福人權";
                break;
            case "PEOPO":
                NewsKind = "PEOPO";
                break;
            default:
                NewsKind = "";
                break;
        }
        return NewsKind;
    }

    /**
     * 取得來源網址
     *
     * @param code : 新聞分類代碼
     * @return : 來源網址
     */
    private String getFeedUrl(String code) {
        // Builds the feed address for a category code; the live category uses a file named by
        // date.
        String url;

        switch (code) {
            case "即時新聞":
                // Takes the part of the time before the first space and strips its dashes, so
                // "YYYY-MM-DD hh:mm:ss" gives news_YYYYMMDD.xml.
                url = "https://news.broadcaster.example/xml/news_" + GlobalTimeTool.getGlobalTime(-1L).split(" ")[0].replace("-", "") + ".xml";
                break;
            case "PEOPO":
                url = "http://www.citizen-news.example/rss-top10";
                break;
            case "1":
                url = "https://news.broadcaster.example/xml/news_cate_1.xml";
                break;
            case "2":
                url = "https://news.broadcaster.example/xml/news_cate_2.xml";
                break;
            case "3":
                url = "https://news.broadcaster.example/xml/news_cate_3.xml";
                break;
            case "4":
                url = "https://news.broadcaster.example/xml/news_cate_4.xml";
                break;
            case "5":
                url = "https://news.broadcaster.example/xml/news_cate_5.xml";
                break;
            case "6":
                url = "https://news.broadcaster.example/xml/news_cate_6.xml";
                break;
            case "7":
                url = "https://news.broadcaster.example/xml/news_cate_7.xml";
                break;
            case "8":
                url = "https://news.broadcaster.example/xml/news_cate_8.xml";
                break;
            case "13":
                url = "https://news.broadcaster.example/xml/news_cate_13.xml";
                break;
            case "14":
                url = "https://news.broadcaster.example/xml/news_cate_14.xml";
                break;
            case "15":
                url = "https://news.broadcaster.example/xml/news_cate_15.xml";
                break;
            default:
                // Any other code, including an unmapped one, gets the same news_cate_<code>.xml
                // pattern that the listed numeric cases use.
                url = "https://news.broadcaster.example/xml/news_cate_" + code + ".xml";
                break;
        }
        return url;
    }

    /**
     * 開啟新聞詳細頁
     *
     * @param itemArray : item陣列
     * @param newsId : 新聞ID
     * @param finalNewsKind : 新聞分類名稱
     */
    private void openNewsDetail(JSONArray itemArray, String newsId, String finalNewsKind) {
        // A missing item array, whether the root or the array is absent, opens nothing.
        if (!NewsFragment.this.isAdded() || getActivity() == null || itemArray == null) {
            return;
        }
        ArrayList<News> newsList = new ArrayList<>();

        Gson gson = new Gson();
        for (int i = 0; i < itemArray.length(); i++) {
            // Each item's JSON text is parsed by Gson into a News and then passed through init().
            News news = gson.fromJson(String.valueOf(itemArray.optJSONObject(i)), News.class).init();
            // Items that fail isAvailable are dropped, except in PEOPO feeds.
            if (!news.isAvailable() && !finalNewsKind.equals("PEOPO")) {
                continue;
            }
            newsList.add(news);
        }

        // Opens the detail screen with the whole filtered list at the first item whose newsId
        // matches; if no item matches, nothing opens.
        for (News news : newsList) {
            if (news.newsId.equals(newsId)) {
                ((MainActivity) getActivity()).addFragment(NewsDetailFragment.newInstance(newsList, newsList.indexOf(news)), NewsDetailFragment.class.getName(), false);
                break;
            }
        }
    }

    /**
     * A tab tap only moves the pager; the pager's onPageSelected then syncs the tab and loads the
     * news.
     */
    private final MaterialTabListener tabListener = new MaterialTabListener() {

        @Override
        public void onTabSelected(MaterialTab tab) {
            NewsFragment.this.mNewsViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabReselected(MaterialTab tab) {
        }

        @Override
        public void onTabUnselected(MaterialTab tab) {
        }
    };
}
