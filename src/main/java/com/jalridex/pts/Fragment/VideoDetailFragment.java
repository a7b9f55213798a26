/*
 * Shows one video playlist: a header with the Video's image, title, count and last-update date, a
 * two-column grid of its entries, and a banner ad. newInstance stores the Video in the arguments
 * and onCreate reads it back. onCreateView binds the views, fills the header and requests the
 * first page. loadVideos fetches pages by token and appends them to videoDetails, the list the
 * adapter reads, while the loading flag lets only one request run at a time.
 */
package com.jalridex.pts.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.API;
import com.jalridex.pts.Adapter.VideoDetailRecyclerAdapter;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.Video;
import com.jalridex.pts.Model.VideoDetail;
import com.jalridex.pts.R;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends Fragment {

    // argument key for the video passed to this fragment
    private static final String ARG_VIDEO = "video";

    /**
     * Null unless the fragment was made through newInstance. onCreateView and loadVideos
     * dereference it without a check.
     */
    private Video video;
    /**
     * Null for the first request, then holds the token from the last response. It and videoDetails
     * belong to the fragment, so they outlive a recreated view.
     */
    private String nextPageToken;

    @BindView(R.id.TopLayout)
    View mTopLayout;
    @BindView(R.id.Image)
    ImageView mImage;
    @BindView(R.id.Back)
    ImageView mBack;
    @BindView(R.id.Title)
    TextView mTitle;
    @BindView(R.id.Total)
    TextView mTotal;
    @BindView(R.id.LastUpdate)
    TextView mLastUpdate;
    @BindView(R.id.AdView)
    AdView mAdView;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;

    /**
     * The adapter is given this very list, so rows appear by appending here and notifying the
     * adapter. Assigning a new list to this field would leave the adapter on the old one.
     */
    private LinkedList<VideoDetail> videoDetails = new LinkedList<>();
    /**
     * Set while a request is in flight and left set once paging is over. compareAndSet(false,
     * true) claims it, so two triggers cannot start two requests.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    @Override
    public void onPause() {
        // The view field is null before binding, so a pause before the layout exists is skipped.
        // The ad pauses before the fragment does and resumes after it.
        AdView mAdView = this.mAdView;
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdView mAdView = this.mAdView;
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        AdView mAdView = this.mAdView;
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public static VideoDetailFragment newInstance(Video video) {
        Bundle args = new Bundle();
        // Video must be Parcelable to go into the arguments, which are kept when the fragment is
        // recreated.
        args.putParcelable(ARG_VIDEO, video);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            video = getArguments().getParcelable(ARG_VIDEO);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_video_detail, container, false);

        GoogleTool.sendView("影音詳情");
        GoogleTool.sendEvent("影音詳情", "觀看", video.idx + ", " + video.title);

        ButterKnife.bind(this, v);
        JAVATool.initViewGroupFromXML(v);


        ((RelativeLayout.LayoutParams)mBack.getLayoutParams()).topMargin = MainActivity.StatusBarHeight + OlisNumber.getPX(10f);

        setupRecyclerView();
        bindVideoInfo();
        // On a recreated view with rows already loaded, the flag decides what happens. If it is
        // set (a request pending or paging done), the fetch is skipped and the new adapter just
        // shows the kept rows.
        if(loading.compareAndSet(false, true)){
            loadVideos();
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupRecyclerView(){
        // Uses two columns. getExtraLayoutSpace returns 300, so items up to 300 pixels beyond the
        // visible area are laid out ahead of scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2){
            @Override
            public int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(new VideoDetailRecyclerAdapter(getActivity(), videoDetails));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // totalDy sums every scroll step, so the header follows the content. Scrolling
                // down 120 then 50 puts it at -170, and scrolling back up returns it to 0.
                totalDy += dy;
                mTopLayout.setTranslationY(-totalDy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, first visible position 8, 4 children shown and 12 items gives 12 >=
                // 12, so the last row is on screen.
                if (layoutManager.findFirstVisibleItemPosition() + layoutManager.getChildCount() >= layoutManager.getItemCount()){ // 剛剛滑到底
                    if(loading.compareAndSet(false, true)){ // 沒在讀取資料才讀取
                        loadVideos();
                    }
                }
            }
        });
    }

    private void bindVideoInfo(){
        ImageTool.LoadImage(mImage, video.image);
        mTitle.setText(video.title);
        mTotal.setText(video.total + " 部影片");
        // The value is split on "-" into year, month and day. Integer.valueOf drops leading zeros,
        // so a month "07" shows as 7. Fewer than three parts throws; a video without a date shows none.
        if (video.last_update != null) mLastUpdate.setText("最後更新於 " + video.last_update.split("-")[0] + "." + Integer.valueOf(video.last_update.split("-")[1]) + "." + Integer.valueOf(video.last_update.split("-")[2]));
    }

    private void loadVideos(){
        // The playlist id is everything after the first "list=", so "watch?list=ABC&x=1" gives
        // "ABC&x=1". With no "list=", indexOf returns -1 and the id is the url from index 4 on.
        final String playListId = video.url.substring(video.url.indexOf("list=") + 5);
        API.getVideoList(playListId, nextPageToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the fragment was detached or its views unbound, and
                // touching views then would fail, so the reply is dropped.
                if(!isAdded() || mTotal == null){
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // optString gives an empty string when the key is absent, i.e. on the last
                    // page, which then ends the paging below.
                    nextPageToken = obj.optString("nextPageToken");
                    JSONObject pageInfo = obj.optJSONObject("pageInfo");
                    pageInfo.optString("totalResults");
                    mTotal.setText(pageInfo.optString("totalResults"));
                    JSONArray array = obj.optJSONArray("items");
                    if(array != null){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            JSONObject snippet = item.optJSONObject("snippet");
                            // Each item contributes its snippet's resourceId.videoId, thumbnails
                            // object, title and publishedAt, in that order, and is passed through
                            // init().
                            videoDetails.add(new VideoDetail(
                                    snippet.optJSONObject("resourceId").optString("videoId"),
                                    snippet.optJSONObject("thumbnails"),
                                    snippet.optString("title"),
                                    snippet.optString("publishedAt")).init());
                        }

                        if(mRecyclerView != null) {
                            // New rows sit at the end. With 20 rows and 10 arriving, size is 30
                            // and the insert starts at 20 for 10 rows.
                            mRecyclerView.getAdapter().notifyItemRangeInserted(videoDetails.size() - array.length(), array.length());
                            // The flag is released only while more results remain. Once the count
                            // matches totalResults, or no next page is given (the total may count
                            // hidden entries), loading stays true and no further pages are
                            // requested.
                            if(!nextPageToken.isEmpty() && videoDetails.size() != pageInfo.optInt("totalResults")) {
                                loading.set(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The error dialog is shown only while the fragment is attached, and the cast
                // requires the host to be a MainActivity.
                if(isAdded() && getActivity() != null){
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }
        });
    }

    @OnClick(R.id.Back)
    public void Back(){
        // Leaves by delegating to the activity's back handling, and does nothing once detached.
        if(getActivity() != null){
            getActivity().onBackPressed();
        }
    }
}
