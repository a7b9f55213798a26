/*
 * Fragment showing one headline news item in full: image, date, title and body text. The item
 * arrives as a parcelable argument set by newInstance and is read in onCreate; onCreateView binds
 * the views first and only then calls loadContent, which needs the bound fields.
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

import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.Model.HeadNews;
import com.jalridex.pts.R;

public class HeadNewsDetailPage extends Fragment {
    private HeadNews news;

    public static HeadNewsDetailPage newInstance(HeadNews news) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("headNews", news);
        HeadNewsDetailPage fragment = new HeadNewsDetailPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // news stays null when no arguments were set, and loadContent would then throw; create
            // the fragment through newInstance.
            news = getArguments().getParcelable("headNews");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_head_news_detail, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);
        loadContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 初始化內容
     */
    private void loadContent() {
        ImageTool.LoadImage(mImage, news.image, true);
        mDate.setText(news.getDate());
        mTitle.setText(news.title);
        // The body comes from the content field; HeadNewsPage treats that same field as a URL when
        // the item's type is web.
        mDescription.setText(news.content);
    }

    @BindView(R.id.Image)
    ImageView mImage;
    @BindView(R.id.Title)
    TextView mTitle;
    @BindView(R.id.Date)
    TextView mDate;
    @BindView(R.id.Description)
    TextView mDescription;
}
