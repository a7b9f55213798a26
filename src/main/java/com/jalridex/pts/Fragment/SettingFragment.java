/*
 * Runs the settings screen. onCreateView inflates and binds the layout, sizes the navigation bar
 * and prepares the push switch, whose state is stored under the record key "push" and mirrored
 * into a Firebase Cloud Messaging topic subscription. Two rows add child fragments into the
 * SettingFragment container. Three others read a URL or phone number from the stored record and
 * act only when that value is non-empty, asking for confirmation before going to a web page.
 */
package com.jalridex.pts.Fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.R;

public class SettingFragment extends Fragment {
    @BindView(R.id.NavigationBar)
    RelativeLayout mNavigationBar;
    @BindView(R.id.PushSwitch)
    Switch mPushSwitch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // Binding must come before the next lines, which read mNavigationBar and mPushSwitch and
        // would otherwise hit null fields.
        ButterKnife.bind(this, v);
        JAVATool.initViewGroupFromXML(v);


        // The height is the status-bar height plus OlisNumber.getPX(44f). For example, a status
        // bar of 63 with getPX giving 132 yields 195.
        mNavigationBar.getLayoutParams().height = MainActivity.StatusBarHeight + OlisNumber.getPX(44f);

        setupPushSwitch();

        return v;
    }

    private void setupPushSwitch(){
        // With no stored "push" value the switch starts checked. The state is set before the
        // listener is attached, so restoring it neither changes the subscription nor rewrites the
        // record.
        mPushSwitch.setChecked(JAVATool.getRecord(getActivity()).getBoolean("push", true));
        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes the preference synchronously, so the stored state is updated
                // before the topic call is made.
                JAVATool.getRecordEditor(getActivity()).putBoolean("push", isChecked).commit();
                if(isChecked){
                    if("dev".equals("prod")){
                        FirebaseMessaging.getInstance().subscribeToTopic("PTS_android_test");
                    }else{
                        FirebaseMessaging.getInstance().subscribeToTopic("PTS_android");
                    }
                }else{
                    // Turning push off unsubscribes from both topics, whichever one was
                    // subscribed, so the device is left on neither.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTS_android");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTS_android_test");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.ReadKindSetting)
    public void ReadKindSetting(){
        // getActivity is null once the fragment is detached, and a late tap is then ignored.
        if(getActivity() != null){
            JAVATool.addFragment(getActivity().getSupportFragmentManager(), R.id.SettingFragment, new ReadKindSettingFragment(),
                    R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @OnClick(R.id.AboutPTS)
    public void AboutPTS(){
        if(getActivity() != null){
            JAVATool.addFragment(getActivity().getSupportFragmentManager(), R.id.SettingFragment, new AboutPTSFragment(),
                    R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @OnClick(R.id.PTSWeb)
    public void PTSWeb(){
        // An absent or empty url means no dialog opens at all. The value is final because the
        // dialog's listener captures it for later use.
        final String url = JAVATool.getRecord(getActivity()).getString("url", "");
        if(!"".equals(url)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("提醒")
                    .setMessage("是否前往公視網站？")
                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The event is sent only when the user confirms, not when the dialog
                            // opens.
                            GoogleTool.sendEvent("設定", "公視網站", "前往");
                            JAVATool.intentToWeb(getActivity(), url);
                        }
                    })
                    .setNegativeButton("先不要", null).show();
        }
    }

    @OnClick(R.id.CallPTS)
    public void CallPTS(){
        String tel = JAVATool.getRecord(getActivity()).getString("tel", "");
        if(!"".equals(tel)){
            // intentToReadyCall reports whether a call could be prepared. On false a notice is
            // shown instead, and the event is logged only on success.
            if(!JAVATool.intentToReadyCall(getActivity(), tel)){
                new AlertDialog.Builder(getActivity())
                        .setTitle("提醒")
                        .setMessage("無法偵測到通話功能！")
                        .setPositiveButton("確定", null)
                        .show();
            }else{
                GoogleTool.sendEvent("設定", "服務電話", "前往");
            }
        }
    }

    @OnClick(R.id.VisitPTS)
    public void VisitPTS(){
        // Follows the same flow as PTSWeb, driven by the "visit" record value.
        final String visitUrl = JAVATool.getRecord(getActivity()).getString("visit", "");
        if(!"".equals(visitUrl)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("提醒")
                    .setMessage("是否前往參觀公視？")
                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            GoogleTool.sendEvent("設定", "參觀公視", "前往");
                            JAVATool.intentToWeb(getActivity(), visitUrl);
                        }
                    })
                    .setNegativeButton("先不要", null).show();
        }
    }
}
