/*
 * Shows one module's detail screen. It has a pager of WowPage fragments, one per video entry, that
 * auto-scrolls every 3 seconds, and two image switchers that cycle through the module's main and
 * actor styles. A row of styled buttons opens dialogs, a web view or a camera fragment. The module
 * data travels as a parcelable argument from newInstance to onCreate. onCreateView then binds the
 * views before setupViews and setupSwitchers use them. The rotation runnables share mainIndex and
 * actorIndex with the loaders that preload the next back image, and onDestroyView cancels them
 * along with the pager's auto-scroll.
 */
package com.jalridex.pts.Fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.Dialog.ActorDialog;
import com.jalridex.pts.Dialog.AlarmDialog;
import com.jalridex.pts.Dialog.StoreDialog;
import com.jalridex.pts.Dialog.WebViewDialog;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.Page.WowPage;
import com.jalridex.pts.R;
import com.jalridex.pts.View.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class WowDetailFragment extends Fragment {

    /**
     * Read from the arguments in onCreate. Every setup and click method dereferences it, so it
     * must be set before onCreateView runs.
     */
    private ModuleDetail moduleDetail;
    /**
     * Used only as the header passed to ActorDialog.
     */
    private String actHeader;
    /**
     * Filled by ButterKnife.bind in onCreateView. In each B/F pair, the B view gets a style
     * entry's background image and the F view its front image.
     */
    @BindView(R.id.BackColor) View mBackColor;
    @BindView(R.id.ViewPager) AutoScrollViewPager mViewPager;
    @BindView(R.id.CirclePageIndicator) CirclePageIndicator mCirclePageIndicator;
    @BindView(R.id.MainImage) View mMainImage;
    /**
     * Two background ImageViews alternate here. While child 0 is shown, the next image is loaded
     * into mMainImageB2; otherwise it goes into mMainImageB1.
     */
    @BindView(R.id.MainViewSwitcher) ViewSwitcher mMainViewSwitcher;
    @BindView(R.id.MainImageB1) ImageView mMainImageB1;
    @BindView(R.id.MainImageB2) ImageView mMainImageB2;
    @BindView(R.id.MainImageF) SimpleDraweeView mMainImageF;
    @BindView(R.id.LineB) SimpleDraweeView mLineB;
    @BindView(R.id.LineF) SimpleDraweeView mLineF;
    @BindView(R.id.AlarmB) SimpleDraweeView mAlarmB;
    @BindView(R.id.AlarmF) SimpleDraweeView mAlarmF;
    @BindView(R.id.CameraB) SimpleDraweeView mCameraB;
    @BindView(R.id.CameraF) SimpleDraweeView mCameraF;
    @BindView(R.id.PointB) SimpleDraweeView mPointB;
    @BindView(R.id.PointF) SimpleDraweeView mPointF;
    @BindView(R.id.ActorViewSwitcher) ViewSwitcher mActorViewSwitcher;
    @BindView(R.id.ActorB1) ImageView mActorB1;
    @BindView(R.id.ActorB2) ImageView mActorB2;
    @BindView(R.id.ActorF) SimpleDraweeView mActorF;
    @BindView(R.id.StoreB) SimpleDraweeView mStoreB;
    @BindView(R.id.StoreF) SimpleDraweeView mStoreF;

    /**
     * Runs both rotation tasks. The same instance must be used in onDestroyView so removeCallbacks
     * finds the posted runnables.
     */
    private final Handler handler = new Handler();
    /**
     * Each index points at the style entry to show on the next flip, not the one on screen. It
     * wraps to 0 after the last entry.
     */
    private int mainIndex = 0, actorIndex = 0;
    /**
     * Each run flips the switcher and reschedules itself through rotateMainImage(false).
     */
    private final Runnable mainRotateTask = new Runnable() {
        @Override
        public void run() {
            rotateMainImage(false);
        }
    };
    private final Runnable actorRotateTask = new Runnable() {
        @Override
        public void run() {
            rotateActorImage(false);
        }
    };

    /**
     * The values go into the arguments bundle rather than fields so the framework can restore them
     * when it recreates the fragment.
     */
    public static WowDetailFragment newInstance(ModuleDetail moduleDetail, String actHeader) {
        Bundle args = new Bundle();
        args.putParcelable("moduleDetail", moduleDetail);
        args.putString("act_header", actHeader);
        WowDetailFragment fragment = new WowDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            moduleDetail = getArguments().getParcelable("moduleDetail");
            actHeader = getArguments().getString("act_header");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports a screen view each time the view is created, not only once per fragment.
        GoogleTool.sendView("挖寶內頁");
        View view = inflater.inflate(R.layout.fragment_wow_detail, container, false);
        // The status bar stays hidden while this view exists; onDestroyView shows it again.
        if (getActivity() != null) JAVATool.hideStatusBar(getActivity());
        // Must run before any @BindView field is touched, including the setup calls below.
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);
        // The background must be a colour string that Color.parseColor accepts, such as #RRGGBB;
        // it throws IllegalArgumentException otherwise.
        mBackColor.setBackgroundColor(Color.parseColor(moduleDetail.module.background));
        setupViews();
        setupSwitchers();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Both rotation tasks reschedule themselves, so they must be cancelled here before the
        // views are released; so must the pager's auto-scroll, which setupViews starts again.
        handler.removeCallbacks(mainRotateTask);
        handler.removeCallbacks(actorRotateTask);
        mViewPager.stopAutoScroll();
        if (getActivity() != null) JAVATool.showStatusBar(getActivity());
        super.onDestroyView();
    }

    private void setupViews() {
        // The adapter copies the video list at construction, so later changes to moduleVideo are
        // not seen by the pager.
        mViewPager.setAdapter(new VideoPagerAdapter(getChildFragmentManager(), moduleDetail.moduleVideo));
        mViewPager.setInterval(3000);
        mViewPager.startAutoScroll();
        mCirclePageIndicator.setViewPager(mViewPager);
        // The radius is half the pixel size from OlisNumber.getPX(7), which makes that size the
        // dot diameter.
        mCirclePageIndicator.setRadius(OlisNumber.getPX(7) / 2f);
        // These are ARGB values: unselected dots are half-transparent white, the selected dot is
        // opaque white, and alpha 0 hides the stroke.
        mCirclePageIndicator.setPageColor(0x88ffffff);
        mCirclePageIndicator.setFillColor(0xffffffff);
        mCirclePageIndicator.setStrokeColor(0x00ffffff);
    }

    private void setupSwitchers() {
        // When the incoming child finishes animating, the next image is loaded into the now hidden
        // child. The following flip then reveals an image that has had the whole interval to load.
        mMainViewSwitcher.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadMainBackImage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mActorViewSwitcher.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadActorBackImage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The first call loads entry 0 directly and preloads entry 1. There is no animation to
        // trigger the listener yet.
        rotateMainImage(true);
        rotateActorImage(true);
        // Each button uses only the first entry of its style list. An empty list leaves both
        // layers unset.
        if (!moduleDetail.moduleStyles.link.isEmpty()) {
            mLineB.setImageURI(moduleDetail.moduleStyles.link.get(0).background);
            mLineF.setImageURI(moduleDetail.moduleStyles.link.get(0).front);
        }
        if (!moduleDetail.moduleStyles.clock.isEmpty()) {
            mAlarmB.setImageURI(moduleDetail.moduleStyles.clock.get(0).background);
            mAlarmF.setImageURI(moduleDetail.moduleStyles.clock.get(0).front);
        }
        if (!moduleDetail.moduleStyles.photo.isEmpty()) {
            mCameraB.setImageURI(moduleDetail.moduleStyles.photo.get(0).background);
            mCameraF.setImageURI(moduleDetail.moduleStyles.photo.get(0).front);
        }
        if (!moduleDetail.moduleStyles.activity.isEmpty()) {
            mPointB.setImageURI(moduleDetail.moduleStyles.activity.get(0).background);
            mPointF.setImageURI(moduleDetail.moduleStyles.activity.get(0).front);
        }
        if (!moduleDetail.moduleStyles.plot.isEmpty()) {
            mStoreB.setImageURI(moduleDetail.moduleStyles.plot.get(0).background);
            mStoreF.setImageURI(moduleDetail.moduleStyles.plot.get(0).front);
        }
    }

    /**
     * Example with three main entries: reset shows entry 0 in B1, sets mainIndex to 1, preloads
     * entry 1 into B2, and posts the task. Five seconds later the flip shows entry 1, mainIndex
     * becomes 2, and the animation end loads entry 2 into B1. The next flip shows entry 2 and
     * wraps mainIndex to 0. The front image is set only on reset. With one entry nothing is
     * scheduled; with none nothing happens.
     */
    private void rotateMainImage(boolean isReset) {
        if (!moduleDetail.moduleStyles.main.isEmpty()) {
            if (isReset) {
                ImageTool.LoadImage(mMainImageB1, moduleDetail.moduleStyles.main.get(mainIndex).background);
                mMainImageF.setImageURI(moduleDetail.moduleStyles.main.get(mainIndex).front);
            } else flipMainSwitcher();
            if (moduleDetail.moduleStyles.main.size() > 1) {
                mainIndex++;
                if (mainIndex >= moduleDetail.moduleStyles.main.size()) mainIndex = 0;
                // On reset no flip has run, so the animation listener never fires; the preload has
                // to happen here instead.
                if (isReset) loadMainBackImage();
                handler.postDelayed(mainRotateTask, 5000);
            }
        }
    }

    private void flipMainSwitcher() {
        if (mMainViewSwitcher.getDisplayedChild() == 0) mMainViewSwitcher.showNext();
        else mMainViewSwitcher.showPrevious();
    }

    /**
     * Uses mainIndex, which rotateMainImage has already advanced past the shown entry. It does
     * nothing once unbind has nulled the switcher field.
     */
    private void loadMainBackImage() {
        if (mMainViewSwitcher != null)
            if (mMainViewSwitcher.getDisplayedChild() == 0)
                ImageTool.LoadImage(mMainImageB2, moduleDetail.moduleStyles.main.get(mainIndex).background);
            else ImageTool.LoadImage(mMainImageB1, moduleDetail.moduleStyles.main.get(mainIndex).background);
    }

    /**
     * Same cycle as rotateMainImage, but for the actor styles, with a 3000 ms interval instead of
     * 5000.
     */
    private void rotateActorImage(boolean isReset) {
        if (!moduleDetail.moduleStyles.actor.isEmpty()) {
            if (isReset) {
                ImageTool.LoadImage(mActorB1, moduleDetail.moduleStyles.actor.get(actorIndex).background);
                mActorF.setImageURI(moduleDetail.moduleStyles.actor.get(actorIndex).front);
            } else flipActorSwitcher();
            if (moduleDetail.moduleStyles.actor.size() > 1) {
                actorIndex++;
                if (actorIndex >= moduleDetail.moduleStyles.actor.size()) actorIndex = 0;
                if (isReset) loadActorBackImage();
                handler.postDelayed(actorRotateTask, 3000);
            }
        }
    }

    private void flipActorSwitcher() {
        if (mActorViewSwitcher.getDisplayedChild() == 0) mActorViewSwitcher.showNext();
        else mActorViewSwitcher.showPrevious();
    }

    /**
     * It does nothing once unbind has nulled the switcher field.
     */
    private void loadActorBackImage() {
        if (mActorViewSwitcher != null)
            if (mActorViewSwitcher.getDisplayedChild() == 0)
                ImageTool.LoadImage(mActorB2, moduleDetail.moduleStyles.actor.get(actorIndex).background);
            else ImageTool.LoadImage(mActorB1, moduleDetail.moduleStyles.actor.get(actorIndex).background);
    }

    @OnClick(R.id.Back)
    public void Back() {
        if (getActivity() != null) getActivity().onBackPressed();
    }

    /**
     * titles is built in moduleLink order, so the dialog's which index selects the matching link
     * and title. An empty list shows the not-yet-open dialog instead.
     */
    @OnClick(R.id.Link)
    public void Link() {
        if (!moduleDetail.moduleLink.isEmpty()) {
            final String[] titles = new String[moduleDetail.moduleLink.size()];
            for (int i = 0; i < moduleDetail.moduleLink.size(); ++i)
                titles[i] = moduleDetail.moduleLink.get(i).title;
            if (getActivity() != null)
                new AlertDialog.Builder(getActivity())
                        .setTitle("前往")
                        .setItems(titles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The event is logged with the module id and the chosen link
                                // before the web view opens.
                                GoogleTool.sendEvent("挖寶連結", "點擊", moduleDetail.module._module + "," + moduleDetail.moduleLink.get(which).link);
                                WebViewDialog.showInstance(getActivity(), moduleDetail.moduleLink.get(which).link, titles[which]);
                            }
                        })
                        .setPositiveButton("取消", null)
                        .show();
        } else showComingSoonDialog();
    }

    @OnClick(R.id.Alarm)
    public void Alarm() {
        GoogleTool.sendView("挖寶鬧鐘");
        // An empty clock list shows the not-yet-open dialog instead of AlarmDialog.
        if (!moduleDetail.moduleClock.isEmpty())
            AlarmDialog.showInstance(getActivity(), moduleDetail.moduleClock, moduleDetail.module);
        else showComingSoonDialog();
    }

    /**
     * Asks for the CAMERA permission through TedPermission, with the rationale and denied texts
     * set on the request below. A denial does nothing here.
     */
    @OnClick(R.id.Camera)
    public void Camera() {
        GoogleTool.sendView("挖寶相框");
        if (!moduleDetail.modulePhoto.isEmpty()) {
            if (getActivity() != null)
                TedPermission.with(getActivity())
                        .setPermissions(android.Manifest.permission.CAMERA)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Only the first watermark style is used; with none the photo
                                // has no watermark, as other buttons leave an empty style unset.
                                final String watermarkURL = moduleDetail.moduleStyles.watermark.isEmpty() ? null : moduleDetail.moduleStyles.watermark.get(0).front;
                                // The host activity must be a MainActivity for this cast to work.
                                // The camera fragment receives the module id, the photo entries
                                // and the watermark URL.
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).addFragment(WowCameraFragment.newInstance(moduleDetail.module._module, moduleDetail.modulePhoto, watermarkURL), WowCameraFragment.class.getName());
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                            }
                        })
                        .setRationaleTitle("提醒")
                        .setRationaleMessage("需要授權「相機」相關權限，以使用此功能。")
                        .setRationaleConfirmText("確認")
                        .setDeniedTitle("提醒")
                        .setDeniedMessage("需要授權「相機」相關權限，才可使用此功能。")
                        .setDeniedCloseButtonText("關閉")
                        .setGotoSettingButtonText("前往設定")
                        .check();
        } else showComingSoonDialog();
    }

    @OnClick(R.id.Point)
    public void Point() {
        // Unlike the other buttons, this has no empty check. It always opens the module link, with
        // the stored device_tk value (empty if absent) appended as the did query parameter.
        GoogleTool.sendEvent("挖寶集點", "點擊", moduleDetail.module._module + "," + moduleDetail.module.link);
        if (getActivity() != null)
            WebViewDialog.showInstance(getActivity(), moduleDetail.module.link + "?did=" + JAVATool.getRecord(getActivity()).getString("device_tk", ""), " ");
    }

    @OnClick(R.id.Actor)
    public void Actor() {
        GoogleTool.sendView("挖寶演員");
        // An empty actor list shows the not-yet-open dialog instead.
        if (!moduleDetail.moduleActor.isEmpty())
            ActorDialog.showInstance(getActivity(), actHeader, moduleDetail.moduleActor, moduleDetail.module._module);
        else showComingSoonDialog();
    }

    @OnClick(R.id.Store)
    public void Store() {
        GoogleTool.sendView("挖寶劇情");
        // Only the first plot entry is passed to StoreDialog. The click event is sent only when
        // one exists.
        if (!moduleDetail.modulePlot.isEmpty()) {
            GoogleTool.sendEvent("挖寶劇情", "點擊", moduleDetail.module._module);
            StoreDialog.showInstance(getActivity(), moduleDetail.modulePlot.get(0));
        } else showComingSoonDialog();
    }

    /**
     * Shared fallback for every button whose entry list is empty. It is skipped when the fragment
     * is detached.
     */
    private void showComingSoonDialog() {
        if (getActivity() != null)
            new AlertDialog.Builder(getActivity())
                    .setTitle("提醒")
                    .setMessage("此功能尚未開放！")
                    .setPositiveButton("確認", null)
                    .show();
    }

    /**
     * Declared as an inner class so getItem can read the enclosing fragment's module id.
     */
    class VideoPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<ModuleDetail.ModuleVideoEntity> videoEntries = new ArrayList<>();

        VideoPagerAdapter(FragmentManager fm, List<ModuleDetail.ModuleVideoEntity> moduleVideo) {
            super(fm);
            videoEntries.addAll(moduleVideo);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            // Each page gets the module id and its own video entry.
            return WowPage.newInstance(moduleDetail.module._module, videoEntries.get(position));
        }

        @Override
        public int getCount() {
            return videoEntries.size();
        }
    }

}
