/*
 * Hosts a five-tab screen in which each tab button switches a child of an InVisibleViewFlipper,
 * and onCreate fills the five fragment containers once. onCreate initialises the SDKs, binds
 * views, loads a banner ad, then calls API.Basic_data. On success that callback stores settings in
 * the record preferences, fills newsList and videoNewsList, hands them to the news and video
 * fragments, and only then replays the launch intent through onNewIntent. onNewIntent turns push
 * extras "t", "c" and "id" into a detail page, a web dialog or a news category. A Rebound spring
 * hides the banner on the program tab, and onBackPressed closes settings overlays before it pops
 * the back stack.
 */
package com.jalridex.pts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.comscore.Analytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.JJLog;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.ViewFlipper.InVisibleViewFlipper;
import com.jalridex.pts.Dialog.WebViewDialog;
import com.jalridex.pts.Fragment.AboutPTSFragment;
import com.jalridex.pts.Fragment.HeadNewsDetailFragment;
import com.jalridex.pts.Fragment.NewsDetailFragment;
import com.jalridex.pts.Fragment.NewsFragment;
import com.jalridex.pts.Fragment.ProgramFragment;
import com.jalridex.pts.Fragment.ReadKindSettingFragment;
import com.jalridex.pts.Fragment.SettingFragment;
import com.jalridex.pts.Fragment.VideoFragment;
import com.jalridex.pts.Fragment.WowFragment;
import com.jalridex.pts.Model.HeadNews;
import com.jalridex.pts.Page.HeadNewsDetailPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Root view of the layout. addFragment uses the same id, R.id.Root, as the container for
     * pushed pages.
     */
    @BindView(R.id.Root) View mRoot;
    /**
     * Set in initSdks, so it is only meaningful after onCreate has run. It is static so that other
     * classes can read it without holding this activity.
     */
    public static int StatusBarHeight;

    /**
     * The child index equals the tab index used by showTab and TabBarList. onBackPressed treats
     * child 4 as the settings tab.
     */
    public @BindView(R.id.ViewFlipper) InVisibleViewFlipper mViewFlipper;
    /**
     * Filled by the Basic_data callback and passed by reference to NewsFragment and
     * HeadNewsDetailFragment. onNewIntent searches it by idx, so a push for a headline can only be
     * matched after this list has loaded.
     */
    private final ArrayList<HeadNews> newsList = new ArrayList<>();
    /**
     * Same role as newsList, for the video tab. It is searched when a push has category "video".
     */
    private final ArrayList<HeadNews> videoNewsList = new ArrayList<>();

    @BindView(R.id.AdView)
    AdView mAdView;
    /**
     * The list order fixes the indexes used by showTab: 0 news, 1 program, 2 video, 3 wow, 4
     * setting.
     */
    @BindViews({ R.id.TabBarNews, R.id.TabBarProgram, R.id.TabBarVideo, R.id.TabBarWow, R.id.TabBarSetting })
    List<View> TabBarList;


    /**
     * TabBarProgram sets this to true before calling goToday. Because it uses compareAndSet(false,
     * true), the value stays true once it is set.
     */
    private AtomicBoolean goTodayPending = new AtomicBoolean(false);

    /* Activity Life Style */
    @Override public void onPause() { super.onPause(); Analytics.notifyExitForeground(); if (mAdView != null) mAdView.pause(); }
    /**
     * Paired with GoogleTool.easyStart in onStart.
     */
    @Override public void onStop() { super.onStop(); GoogleTool.easyStop(this); }
    @Override public void onStart() { super.onStart(); GoogleTool.easyStart(this); }
    /**
     * Mirrors onPause: it tells Analytics the app entered the foreground and resumes the ad that
     * onPause paused.
     */
    @Override public void onResume() {
        super.onResume(); Analytics.notifyEnterForeground(); if (mAdView != null) mAdView.resume();

    }
    /**
     * The ad is destroyed before super.onDestroy, while the view still belongs to a live activity.
     */
    @Override public void onDestroy () { if (mAdView != null) mAdView.destroy(); super.onDestroy(); }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initSdks();

        // Binding must follow setContentView, because the binding looks up required views in the
        // window and throws if any is missing.
        ButterKnife.bind(this);

        JAVATool.initViewGroupFromXML(mRoot);
        JAVATool.setBehindStatusBar(this, 0);

        mAdView.loadAd(new AdRequest.Builder().build());
        // Marks the news tab directly instead of calling showTab(0). showTab would do nothing
        // while the flipper already shows child 0, so the first tab would never be selected.
        TabBarList.get(0).setSelected(true);
        // Each fragment is tagged with its class name, which every later findFragmentByTag lookup
        // relies on. The fragments start with no headlines; the Basic_data callback delivers them
        // through setHeadNews.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.NewsFragment, new NewsFragment(), NewsFragment.class.getName())
                .replace(R.id.ProgramFragment, new ProgramFragment(), ProgramFragment.class.getName())
                .replace(R.id.VideoFragment, new VideoFragment(), VideoFragment.class.getName())
                .replace(R.id.WowFragment, new WowFragment(), WowFragment.class.getName())
                .replace(R.id.SettingFragment, new SettingFragment(), SettingFragment.class.getName())
                .commitAllowingStateLoss();
        API.Basic_data(MainActivity.this, new JsonTool.OnJsonSuccessListener() {
            @Override public void onSuccess(JSONObject jsonObject) {
                // The isFinishing check stops a late response from touching an activity that is
                // closing.
                if (JAVATool.isJsonCode500(jsonObject) && !isFinishing()) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // optString returns "" for a missing key, so absent fields are stored as empty
                    // strings.
                    JAVATool.getRecordEditor(MainActivity.this)
                            .putString("tel", dataObj.optString("tel"))
                            .putString("url", dataObj.optString("url"))
                            .putString("visit", dataObj.optString("visit"))
                            .apply();

                    // Only a non-empty device_tk overwrites the stored one, so an empty value
                    // keeps the earlier token. onNewIntent appends this token as "did" to web
                    // headline addresses.
                    if (!"".equals(dataObj.optString("device_tk")))
                        JAVATool.getRecordEditor(MainActivity.this)
                                .putString("device_tk", dataObj.optString("device_tk"))
                                .apply();

                    // Each element is converted to a HeadNews by round-tripping it through its
                    // JSON text with Gson.
                    JSONArray newsArray = dataObj.optJSONArray("news");
                    Gson gson = new Gson();
                    for (int i = 0; i < newsArray.length(); i++) {
                        newsList.add(gson.fromJson(newsArray.optJSONObject(i).toString(), HeadNews.class));
                    }

                    // The lookup is by the tag set in onCreate. It returns null if that
                    // transaction has not been applied yet, in which case the fragment does not
                    // receive the list.
                    Fragment newsFragment = getSupportFragmentManager().findFragmentByTag(NewsFragment.class.getName());
                    if (newsFragment != null) {
                        ((NewsFragment) newsFragment).setHeadNews(newsList);
                    }

                    JSONArray videoArray = dataObj.optJSONArray("video_news");
                    for (int i = 0; i < videoArray.length(); i++) {
                        videoNewsList.add(gson.fromJson(videoArray.optJSONObject(i).toString(), HeadNews.class));
                    }

                    Fragment videoFragment = getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getName());
                    if (videoFragment != null) {
                        ((VideoFragment) videoFragment).setHeadNews(videoNewsList);
                    }

                    // Replays the intent that launched the activity, so a push that started the
                    // app is routed only once both lists exist to match its id against. This runs
                    // on every successful response.
                    onNewIntent(MainActivity.this.getIntent());
                }
            }
        });

        // The "push" preference defaults to true, so a fresh install subscribes.
        boolean isReceive = JAVATool.getRecord(getApplicationContext()).getBoolean("push",true);
        if(isReceive) {
            if("prod".equals("dev")){
                //測試版的訂閱
                FirebaseMessaging.getInstance().subscribeToTopic("PTS_android_test");
            }
            else{
                //正式版的訂閱
                FirebaseMessaging.getInstance().subscribeToTopic("PTS_android");
            }
        }
        else{
            // When push is off, both topics are unsubscribed so that neither keeps delivering.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PTS_android");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PTS_android_test");
        }
    }

    /**
     * Reached from the system when a notification reopens the running activity, and from the
     * Basic_data callback. Only intents whose extras contain "t" are routed.
     */
    @Override
    public void onNewIntent(Intent intentNews) {
        super.onNewIntent(intentNews);

        Bundle extras;
        if (intentNews != null && intentNews.getExtras() != null
                && intentNews.getExtras().containsKey("t")) {
            extras = intentNews.getExtras();
            String type = extras.getString("t");
            String cate = extras.getString("c");
            String idx = extras.getString("id");

            Fragment mWebViewDialog = getSupportFragmentManager().findFragmentByTag(WebViewDialog.class.getName());
            // Closes an open web page dialog first, so the new target is not shown behind it.
            if (mWebViewDialog != null) ((WebViewDialog) mWebViewDialog).dismissAllowingStateLoss();

            // popBackStackImmediate runs synchronously, so the NewsDetailFragment check below
            // already sees the stack after the first pop.
            if (getSupportFragmentManager().findFragmentByTag(HeadNewsDetailFragment.class.getName()) != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            if (getSupportFragmentManager().findFragmentByTag(NewsDetailFragment.class.getName()) != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }

            // "2" opens one headline and "3" opens a news category. Any other value only closes
            // the open dialog and detail pages above.
            switch (type) {
                case "2":
                    if ("news".equals(cate)) {
                        for (HeadNews headNews : newsList) {
                            if (headNews.idx.equals(idx)) {
                                // A web headline opens in a dialog with the device token appended.
                                // For example, content "a/b" becomes "a/b?did=T" and "a/b?p=1"
                                // becomes "a/b?p=1&did=T".
                                if ("web".equals(headNews.type)) {
                                    WebViewDialog.showInstance(this,
                                            headNews.content + (headNews.content.contains("?") ? "&" : "?") + "did=" + JAVATool.getRecord(this).getString("device_tk", ""),
                                            headNews.title);
                                } else {
                                    // Other headlines open a pager over the whole list at the
                                    // matched position. false is passed as isAddBackStack.
                                    addFragment(HeadNewsDetailFragment.newInstance(newsList, newsList.indexOf(headNews)), HeadNewsDetailFragment.class.getName(), false);
                                }
                                // Leaves the for loop at the first matching idx, not the switch.
                                break;
                            }
                        }
                        // Switches to the news tab whether or not a match was found. TabBarNews
                        // also sends a view event and may rebuild NewsFragment.
                        TabBarNews();
                    } else if ("video".equals(cate)) {
                        // Video headlines have no web branch and always open the detail pager.
                        for (HeadNews headNews : videoNewsList) {
                            if (headNews.idx.equals(idx)) {
                                addFragment(HeadNewsDetailFragment.newInstance(videoNewsList, videoNewsList.indexOf(headNews)), HeadNewsDetailFragment.class.getName(), false);
                                break;
                            }
                        }
                        TabBarVideo();
                    }
                    break;
                // The category and id go straight to NewsFragment.goNews. The current tab is not
                // changed here.
                case "3":
                    Fragment nFragment = getSupportFragmentManager().findFragmentByTag(NewsFragment.class.getName());
                    if (nFragment != null) {
                        ((NewsFragment) nFragment).goNews(cate, idx);
                    }
                    break;
            }
        }
    }

    private void initSdks() {
        MobileAds.initialize (this, getString(R.string.ADMOB));
        OlisNumber.init(this, 375.0F, 667.0F);
        ImageTool.init(this);
        Fresco.initialize(this);
        ComScoreTool.start(this);
        GoogleTool.InitGATool(this, "UA-XXXXXXXX-X");
        GoogleTool.sendView("新聞");
        // The listener is static, so each onCreate replaces it with one that holds this activity.
        // isFinishing keeps the dialog off an activity that is closing.
        JsonTool.setStaticFailureListener(new JsonTool.OnFailureListener() {
            @Override public void onFailure() { if (!isFinishing()) showErrorDialog(); }
        });
        JJLog.setIsLog(false);

        StatusBarHeight = JAVATool.getStatusBarHeight(this);

        // Registered once per activity, before any fragment is pushed.
        setupBackStackListener();

        registerDevice();

        // Slides the ad banner down out of view while the program tab is shown
        tabSpring = SpringSystem.create().createSpring()
            .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(60, 5))
            .addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    if (mAdView != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
                        // Maps the spring value 0..1 onto a bottom margin of 0..-height. For
                        // example, a 150 px ad at value 0.5 gets margin -75. Overshoot clamping
                        // keeps the margin within that range.
                        params.bottomMargin = (int) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(),
                            0, 1, 0, -mAdView.getMeasuredHeight());
                        // A margin change only takes effect after a layout pass, so one is
                        // requested on every frame.
                        mAdView.requestLayout();
                    }
                }
            })
            .setOvershootClampingEnabled(true);
    }

    /**
     * A Firebase token is saved only when none is stored yet. CreateDevice is called on every
     * onCreate either way.
     */
    private void registerDevice() {
        if ("".equals(JAVATool.getFirebasePush(this)))
            JAVATool.setFirebasePush(this, FirebaseInstanceId.getInstance().getToken());
        API.CreateDevice(MainActivity.this);
    }

    /**
     * Created in initSdks during onCreate, so it already exists when showTab first runs.
     */
    private Spring tabSpring;
    /**
     * Refreshes the news tab host after any result, whatever the request code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult (requestCode, resultCode, intent);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NewsFragment.class.getName());

        if (fragment != null) ((NewsFragment) fragment).mMaterialTabHost.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // On the settings tab, overlays are closed in order: ReadKindSettingFragment first, then
        // AboutPTSFragment, each with a slide-out. Only after both are gone does the back stack
        // pop or the activity close.
        if (mViewFlipper.getDisplayedChild() == 4) {
            Fragment readSetting = getSupportFragmentManager().findFragmentByTag(ReadKindSettingFragment.class.getName());
            if (readSetting != null) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
                        .remove(readSetting).commitAllowingStateLoss();
            } else {
                Fragment mAboutPTS = getSupportFragmentManager().findFragmentByTag(AboutPTSFragment.class.getName());
                if (mAboutPTS != null)
                {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
                            .remove(mAboutPTS).commitAllowingStateLoss();
                }
                else {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getSupportFragmentManager().popBackStack();
                    else
                        super.onBackPressed();
                }
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.TabBarNews) public void TabBarNews() {
        GoogleTool.sendView("新聞");

        // compareAndSet clears the flag as it reads it, so one change of news kinds rebuilds
        // NewsFragment once, with the current newsList.
        if (ReadKindSettingFragment.isNewsKindChanged.compareAndSet(true, false)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.NewsFragment,
                    NewsFragment.newInstance(newsList), NewsFragment.class.getName()).commitAllowingStateLoss();
        }
        showTab(0);
    }
    @OnClick(R.id.TabBarProgram) public void TabBarProgram() {
        GoogleTool.sendView("節目表");
        ComScoreTool.sendView("節目表");
        // The device id is sent hashed with API.md5, and only when one is stored.
        if (JAVATool.isHaveDid(MainActivity.this)){
            JiceSDKTool.sendEvent("programitem", "deviceid", API.md5(JAVATool.getDid(MainActivity.this)));
        }

        showTab(1);
        // goToday runs on every tap, including when the program tab is already shown.
        Fragment mProgramFragment = getSupportFragmentManager().findFragmentByTag(ProgramFragment.class.getName());
        if (mProgramFragment != null) {
            goTodayPending.compareAndSet(false, true);
            ((ProgramFragment) mProgramFragment).goToday();
        }
    }
    @OnClick(R.id.TabBarVideo) public void TabBarVideo() {
        GoogleTool.sendView("精選影音");

        showTab(2);
    }
    @OnClick(R.id.TabBarWow) public void TabBarWow() {
        GoogleTool.sendView("挖寶首頁");

        showTab(3);
    }


    /**
     * Index 4 is the child that onBackPressed treats as the settings tab.
     */
    @OnClick(R.id.TabBarSetting) public void TabBarSetting() {
        GoogleTool.sendView("設定");

        showTab(4);
    }

    private void clearTabSelection() {
        for (View view : TabBarList) {
            view.setSelected(false);
        }
    }

    /**
     * Does nothing when the tab is already shown, so a repeated tap neither restarts the spring
     * nor changes the selection. An end value of 1 hides the ad on the program tab, and 0 brings
     * it back on any other tab.
     */
    private void showTab(int index) {
        if (mViewFlipper.getDisplayedChild() != index) {
            if (index == 1) {
                tabSpring.setEndValue(1);
            } else {
                tabSpring.setEndValue(0);
            }
            clearTabSelection();
            TabBarList.get(index).setSelected(true);
            mViewFlipper.setDisplayedChild(index);
        }
    }

    private void setupBackStackListener()
    {
        // After every push or pop, shows the fragment that JAVATool reports for the last
        // back-stack entry, so the page now on top is visible.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override public void onBackStackChanged() {
                Fragment mFragment = JAVATool.getLastFragmentFromBackEntry(MainActivity.this.getSupportFragmentManager());
                if (mFragment != null){
                    getSupportFragmentManager().beginTransaction().show(mFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /* Normal Method */
    public void addFragment (Fragment fragment, String tag) {
        // Pushes into R.id.Root with slide animations. Unlike the overload below, it passes no
        // back-stack flag.
        JAVATool.addFragmentAddToBackStack(getSupportFragmentManager(), R.id.Root, fragment, tag, R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
    }
    public void addFragment (Fragment fragment, String tag, boolean isAddBackStack) { JAVATool.addFragmentAddToBackStack(getSupportFragmentManager(), R.id.Root, fragment, tag, R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out, isAddBackStack); }

    /* Custom Method */
    public void showErrorDialog() { new AlertDialog.Builder (this).setTitle ("錯誤").setMessage ("無法偵測到網路連線！").setPositiveButton("確認", null).show(); }
}
