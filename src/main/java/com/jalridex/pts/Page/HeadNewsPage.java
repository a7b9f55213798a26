/*
 * Fragment for one headline card inside a list of headline news. It receives the whole list plus
 * an index so that a tap can hand both to the detail screen; bindNews shows the image and title at
 * that index. A tap on the image records an analytics event and then either opens a web item's
 * content as a URL in a dialog or pushes HeadNewsDetailFragment through MainActivity.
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
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.Dialog.WebViewDialog;
import com.jalridex.pts.Fragment.HeadNewsDetailFragment;
import com.jalridex.pts.JiceSDKTool;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.HeadNews;
import com.jalridex.pts.R;

import java.util.ArrayList;

public class HeadNewsPage extends Fragment {
    private ArrayList<HeadNews> newsList;
    private int position;

    /**
     * position must be a valid index into headNewsList; bindNews and Image() both call
     * get(position) with no range check.
     */
    public static HeadNewsPage newInstance(ArrayList<HeadNews> headNewsList, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("HeadNewsList", headNewsList);
        bundle.putInt("position", position);
        HeadNewsPage fragment = new HeadNewsPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newsList = getArguments().getParcelableArrayList("HeadNewsList");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_head_news, container, false);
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
        HeadNews news = newsList.get(position);
        ImageTool.LoadImage(mImage, news.image, true);
        mTitle.setText(news.title);
    }

    @OnClick(R.id.Image)
    public void Image() {
        // The activity is needed for the dialog, the record lookup and the cast, so the tap is
        // dropped while the fragment is detached.
        if (getActivity() == null) return;
        HeadNews news = newsList.get(position);
        JiceSDKTool.sendEvent("topnewsclick", "topnewsid", news.idx + ", " + news.title);
        // The literal comes first so a null type takes the detail-fragment branch instead of
        // throwing; that branch requires the host activity to be MainActivity.
        if ("web".equals(news.type)) {
            // Adds the device token as a did parameter, choosing the separator from the existing
            // URL: "page?x=1" becomes "page?x=1&did=<token>", "page" becomes "page?did=<token>". A
            // missing token gives an empty did value.
            String url = news.content + (news.content.contains("?") ? "&" : "?") +
                    "did=" + JAVATool.getRecord(getActivity()).getString("device_tk", "");
            WebViewDialog.showInstance(getActivity(), url, news.title);
        } else {
            ((MainActivity) getActivity())
                    .addFragment(
                            HeadNewsDetailFragment.newInstance(newsList, position),
                            HeadNewsDetailFragment.class.getName());
        }
    }

    @BindView(R.id.Image)
    ImageView mImage;
    @BindView(R.id.Title)
    TextView mTitle;
}
