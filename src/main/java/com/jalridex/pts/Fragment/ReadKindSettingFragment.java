/*
 * Lets the user turn ten news categories on or off. Each row shows a name from
 * R.array.NewsKindArray and a check view whose visibility mirrors a boolean preference keyed by
 * that name. A missing preference counts as on. Clicking a row flips both the preference and the
 * check, and raises the static isNewsKindChanged flag.
 */
package com.jalridex.pts.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReadKindSettingFragment extends Fragment {

    /**
     * Set to true on every toggle and never cleared in this class; because it is static, it
     * outlives the fragment instance.
     */
    public static AtomicBoolean isNewsKindChanged = new AtomicBoolean(false);
    @BindView(R.id.NavigationBar)
    RelativeLayout mNavigationBar;
    @BindViews({R.id.ReadKindCheck1, R.id.ReadKindCheck2, R.id.ReadKindCheck3, R.id.ReadKindCheck4, R.id.ReadKindCheck5,
            R.id.ReadKindCheck6, R.id.ReadKindCheck7, R.id.ReadKindCheck8, R.id.ReadKindCheck9, R.id.ReadKindCheck10})
    List<View> CheckList;

    /**
     * Index 0 of this array is never read here: the check at list position i uses newsKinds[i +
     * 1].
     */
    private String[] newsKinds;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_kind_setting, container, false);
        GoogleTool.sendView("閱讀分類設定");
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        //layout
        mNavigationBar.getLayoutParams().height = MainActivity.StatusBarHeight + OlisNumber.getPX(44);
        newsKinds = getResources().getStringArray(R.array.NewsKindArray);

        // The label is the first child of the check's parent. When the fragment has no activity,
        // rows are skipped and keep their layout defaults.
        UPDATE_CHECK:
        for (int i = 0; i < CheckList.size(); i++) {
            View check = CheckList.get(i);
            if (getActivity() == null) {
                continue UPDATE_CHECK;
            }
            TextView newsKind = (TextView) ((ViewGroup) check.getParent()).getChildAt(0);
            newsKind.setText(newsKinds[i + 1]);

            // The default of true means a category stays on until the user turns it off.
            boolean isCheck = JAVATool.getRecord(getActivity()).getBoolean(newsKinds[i + 1], true);
            if (isCheck) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.ReadKind1, R.id.ReadKind2, R.id.ReadKind3, R.id.ReadKind4, R.id.ReadKind5,
            R.id.ReadKind6, R.id.ReadKind7, R.id.ReadKind8, R.id.ReadKind9, R.id.ReadKind10})
    public void ReadKind(View view) {
        isNewsKindChanged.set(true);
        // The tag must be a number from 1 to 10, and parseInt throws on anything else. A tag of 3
        // selects CheckList index 2 and the name newsKinds[3].
        int kind = Integer.parseInt(String.valueOf(view.getTag()));
        View check = CheckList.get(kind - 1);
        // A visible check means the category is on, so the click stores false and hides it;
        // otherwise it stores true and shows it. apply queues the write without blocking.
        if (check.getVisibility() == View.VISIBLE) {
            GoogleTool.sendEvent("閱讀分類設定", newsKinds[kind], "on");
            JAVATool.getRecordEditor(getActivity()).putBoolean(newsKinds[kind], false).apply();
            check.setVisibility(View.GONE);
        } else {
            GoogleTool.sendEvent("閱讀分類設定", newsKinds[kind], "off");
            JAVATool.getRecordEditor(getActivity()).putBoolean(newsKinds[kind], true).apply();
            check.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.Back)
    public void Back() {
        // A detached fragment has no activity to send back to.
        if (getActivity() == null) {
            return;
        }
        getActivity().onBackPressed();
    }

}
