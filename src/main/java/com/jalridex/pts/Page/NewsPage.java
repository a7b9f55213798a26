/*
 * Shows one kind of news as a list. The fragment reads its position and kind from its arguments
 * and inflates a RecyclerView whose adapter shares newsList. It then fetches an XML feed chosen by
 * the kind, converts it to JSON and maps each item to a News object with Gson. Finally it refills
 * the list in place and notifies the adapter. Only the page at position 0 fetches when its view is
 * created; for any other position getNews has to be called separately. For the 即時新聞 kind, a
 * missing item array or a failed request falls back to the previous day's feed.
 */
package com.jalridex.pts.Page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.view.RecyclerView.OlisLayoutManager;
import com.jalridex.pts.Adapter.NewsRecyclerAdapter;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.News;
import com.jalridex.pts.R;
import com.jalridex.pts.View.NewsPageParentFragment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class NewsPage extends NewsPageParentFragment {
    /**
     * Selects the feed in getNewsUrl and the parsing path in getNews; it is read from the
     * arguments in onCreate, so it stays null if no arguments were set.
     */
    public String NewsKind;
    /**
     * Index of this page, passed to setRecyclerView and used to decide whether onCreateView
     * fetches right away.
     */
    private int position;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Shared by reference with the adapter: populateNews edits this list in place and then calls
     * notifyDataSetChanged, so the adapter sees new rows without being recreated.
     */
    private final ArrayList<News> newsList= new ArrayList<>();
    // Set once the first request starts, so the news are fetched only once
    private AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * Arguments go through a Bundle so the position and kind survive the system recreating the
     * fragment.
     */
    public static NewsPage newInstance(int position, String NewsKind) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("NewsKind", NewsKind);
        NewsPage fragment = new NewsPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            NewsKind = getArguments().getString("NewsKind");
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_news, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);
        initRecyclerView();
        if (position == 0) {
            getNews();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new OlisLayoutManager(getActivity()));
        setRecyclerView(mRecyclerView, position);
        // A single null entry is added before any data arrives, so the adapter has one row to show
        // while loading. A recreated view keeps the rows already there.
        if (newsList.isEmpty()) newsList.add(null);
        mRecyclerView.setAdapter(new NewsRecyclerAdapter(getActivity(),newsList,NewsKind));
    }




    public void getNews() {
        // isAdded skips the request when the fragment is not attached. compareAndSet lets only the
        // first call start a request. Any later call, including one after the view is recreated,
        // does nothing, whatever happened to that first request.
        if (isAdded() && fetching.compareAndSet(false, true)) {
            JsonTool.Get( getNewsUrl(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform default charset, and org.json's
                        // XML turns the markup into nested JSON objects.
                        JSONObject data = XML.toJSONObject(new String(responseBody));
                        JSONArray jsonArray;
                        // PEOPO items are read from rss/channel/item and every other kind from
                        // xml/item. If an object along either path is absent, the chained call
                        // throws, the catch below only logs it, and the list keeps its current
                        // rows.
                        if (NewsKind.equals("PEOPO")) {
                            jsonArray=data.optJSONObject("rss").optJSONObject("channel").optJSONArray("item");

                        } else {
                            jsonArray = data.optJSONObject("xml").optJSONArray("item");
                            // For this kind a null item array fetches the previous day's feed
                            // instead of populating.
                            if ("即時新聞".equals(NewsKind)) {
                                if (jsonArray == null) {
                                    loadYesterdayNews();
                                    return;
                                }
                            }
                        }
                            populateNews(jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Only the 即時新聞 kind has a fallback; for any other kind a failed request
                    // leaves the current rows, and since fetching stays true getNews will not send
                    // another request.
                    if (isAdded() && "即時新聞".equals(NewsKind)){
                        loadYesterdayNews();
                    }
                }
            });
        }
    }

    /**
     * Builds the same dated URL as getNewsUrl but one day earlier: the GlobalTimeTool date is
     * moved back a day with Calendar, formatted, and the text before the first space, with every
     * dash removed, becomes the file name suffix. A failure here shows the activity's error
     * dialog.
     */
    private void loadYesterdayNews() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(GlobalTimeTool.getGlobalTimeDate(-1L));
        cal.add(Calendar.DAY_OF_YEAR, -1);
        JsonTool.Get("https://news.broadcaster.example/xml/news_" + GlobalTimeTool.getGlobalTime(cal.getTime().getTime())
                .split(" ")[0].replace("-", "") + ".xml", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject data = XML.toJSONObject(new String(responseBody));
                    JSONArray jsonArray = data.optJSONObject("xml").optJSONArray("item");
                    populateNews(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The cast requires the hosting activity to be a MainActivity.
                if (isAdded() && getActivity() !=null) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Replaces the rows only when the fragment is attached and an array was found; a null array
     * leaves the current rows, including the placeholder, untouched.
     */
    private void populateNews(JSONArray jsonArray) {
        if (isAdded() && getActivity() != null && jsonArray != null) {
            Gson gson = new Gson();
            // Clearing also removes the null placeholder row added in initRecyclerView.
            newsList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into JSON text so Gson can map it to News, and init
                // is called on the result before it is filtered.
                News news = gson.fromJson(String.valueOf(jsonArray.optJSONObject(i)), News.class).init();
                // Items that are not available are dropped, except for the PEOPO kind, which keeps
                // every item.
                if (news.isAvailable() || NewsKind.equals("PEOPO")) {
                    newsList.add(news);
                }
            }
            // After the view is unbound mRecyclerView is null, so the list is still refilled but
            // no refresh is requested.
            if (mRecyclerView != null)
                mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Maps the kind to its feed URL. The 即時新聞 URL carries a date taken from GlobalTimeTool,
     * reduced the same way as in loadYesterdayNews. A kind with no case yields an empty string.
     */
    private String getNewsUrl(){
        String newUrl="";
        switch (NewsKind) {
            case "即時新聞":
                newUrl = "https://news.broadcaster.example/xml/news_" + GlobalTimeTool.getGlobalTime(-1L).split(" ")[0].replace("-", "") + ".xml";
                break;
            case "政治":
                newUrl = "https://news.broadcaster.example/xml/news_cate_1.xml";
                break;
            case "環境":
                newUrl = "https://news.broadcaster.example/xml/news_cate_3.xml";
                break;
            case "全球":
                newUrl = "https://news.broadcaster.example/xml/news_cate_4.xml";
                break;
            case "生活":
                newUrl = "https://news.broadcaster.example/xml/news_cate_5.xml";
                break;
            case "文教科技":
                newUrl = "https://news.broadcaster.example/xml/news_cate_6.xml";
                break;
            case "社會":
                newUrl = "https://news.broadcaster.example/xml/news_cate_7.xml";
                break;
            case "Foreign":
                newUrl = "https://news.broadcaster.example/xml/news_cate_8.xml";
                break;
            case "兩岸":
                newUrl = "https://news.broadcaster.example/xml/news_cate_9.xml";
                break;
            case "產經":
                newUrl = "https://news.broadcaster.example/xml/news_cate_10.xml";
                break;
            case "地方":
                newUrl = "https://news.broadcaster.example/xml/news_cate_11.xml";
                break;
            case "社福人權":
                newUrl = "https://news.broadcaster.example/xml/news_cate_12.xml";
                break;
            case "PEOPO":
                newUrl = "http://www.citizen-news.example/rss-top10";
                break;
        }
        return newUrl;
    }


}
