/*
 * Fragment that shows one News item in full and, for video items, plays the video on tap. The item
 * arrives through newInstance as a parcelable argument, so the isVideo and videoid values set by
 * News.init travel with it. bindNews fills the date line, title, image and plain-text description;
 * taps on the image or the Play overlay both go to Play().
 */
package com.jalridex.pts.Page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.API;
import com.jalridex.pts.Model.News;
import com.jalridex.pts.R;

public class NewsDetailPage extends Fragment {
    private News news;

    public static NewsDetailPage newInstance(News news) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("news", news);
        NewsDetailPage fragment = new NewsDetailPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            news = getArguments().getParcelable("news");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_news_detail, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);
        bindNews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 資料繫結
     */
    private void bindNews() {
        // The date line is getDate() alone, or joined to the program name with a middle dot, e.g.
        // 今天・<program>.
        if (JAVATool.isStringEmpty(news.program))
            mDate.setText(news.getDate());
        else mDate.setText(news.getDate() + "・" + news.program);
        mTitle.setText(news.title);

        ImageTool.LoadImage(mImage, news.image, true);
        // Only ever switched to visible here; for non-video items the overlay keeps whatever
        // visibility the layout gives it.
        if (news.isVideo) mPlay.setVisibility(View.VISIBLE);

        mDescription.setText(news.description);
    }

    @OnClick({R.id.Image, R.id.Play})
    public void Play() {
        // Taps on a non-video item do nothing; for videos an analytics event with id, title and
        // video id is sent before API.showVideo receives the video id.
        if (news.isVideo){
            GoogleTool.sendEvent("新聞內容", "影片", news.newsId + ", " + news.title + ", " + news.videoid);
            API.showVideo(getActivity(), news.videoid);
        }
    }

    @BindView(R.id.Image)
    ImageView mImage;
    @BindView(R.id.Play)
    View mPlay;
    @BindView(R.id.Title)
    TextView mTitle;
    @BindView(R.id.Date)
    TextView mDate;
    @BindView(R.id.Description)
    TextView mDescription;
}
