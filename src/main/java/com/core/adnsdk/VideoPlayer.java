/*
 * Embeds an ad's video in an app screen as a RelativeLayout that stacks a video view, a mute
 * button and a cover image. setup binds an AdObject: it decodes a cover bitmap, attaches click and
 * media listeners, and registers the player with CentralManager under the ad's place id.
 * requestPlayback posts to a main-thread handler and runs updatePlayback only while the window is
 * active; updatePlayback decides whether to (re)load the video and records viewed and
 * quarter-progress marks on the ad. Media callbacks in mediaListener update the loading, started,
 * paused, completed and errored flags, switch between cover and video, and notify PlaybackListener
 * objects. clean saves position and mute state to the ad, detaches everything and resets state
 * before the player is reused.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabetra.reflection.ResFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AdEvent;
import unnamed.AdEventType;
import unnamed.ErrorUtils;
import unnamed.Logger;
import unnamed.MediaPlayer;
import unnamed.MediaPlayerListener;
import unnamed.VideoView;

/**
 * Per-view flags live here, while position, mute, looping and watch marks are kept on the
 * AdObject, so they survive clean and travel with the ad when it is handed to an expanded or
 * full-screen player.
 */
public class VideoPlayer extends RelativeLayout {

    /**
     * Copied from the ad in setup, written back to the ad by mute, unmute and clean, and read by
     * updateMuteIcon to choose the icon.
     */
    private boolean muted; // 默认是静音播放
    private boolean clickToMuteEnabled; // 默认点击播放内容可静音/发声
    private boolean looping; // 默认不循环播放
    private boolean muteEnabled;
    private boolean countDownEnabled; // 默认启动倒计时
    private boolean expandEnabled; // 默认启动展开按钮
    private boolean fullScreenMode = false; // 默认启动半屏播放模式
    private boolean muteAnimated; // 静音状态按钮是否启动动画

    /**
     * Set by requestReplay and cleared by the next updatePlayback that reaches the reload branch
     * with a video resource bound.
     */
    private boolean restartPending; // 强制进行重新的播放
    /**
     * loading is set only when play is issued before the first start, and stays set until
     * onMediaPlayerStarted or onMediaPlayerFinished. started runs from the start callback to the
     * finish callback. completed becomes true only on a finish without error. Together they form
     * the reload test in updatePlayback.
     */
    private boolean loading; // 视频的状态信息，防止重复加载
    private boolean started; // 视频的状态信息，防止重复加载
    private boolean paused; // 视频的状态信息，视频已暂停
    private boolean completed;// 视频的状态信息，完全播放结束
    private boolean errored; // 视频的状态信息，播放失败

    private boolean stuckToBorder;

    /**
     * Starts false and follows window focus and window visibility. A posted playback request
     * checks it when it runs, not when it is posted, so requests made before the window is shown
     * are dropped.
     */
    private boolean windowActive; // 播放器不在窗口当中，一切媒体的播放暂停操作均不允许被执行

    private StateListDrawable muteIcon;
    private AnimationDrawable soundWaveAnimation;
    private BitmapDrawable mutedIcon;

    /**
     * Read from SDKController in resetState, with -1 meaning no limit. retryCount increases once
     * per errored finish. Example: with a limit of 3, after the third error every updatePlayback
     * returns before doing anything.
     */
    private int maxRetryCount; // 最大重试次数
    private int retryCount; // 当前重试次数

    private int backgroundColor = Color.BLACK; // 视频背景颜色

    private Drawable originalBackground; // 原始背景，用于清理的时候恢复基本设置

    /**
     * resetState clears this list, so listeners added before clean must be added again for the
     * next ad.
     */
    private List<PlaybackListener> listeners = new ArrayList<PlaybackListener>(); // 广告事件监听对象集合

    private VideoView videoView; // 内容视图
    private ImageView coverImage; // 广告封面图片
    private RelativeLayout muteContainer; // 声音控制按钮容器
    private ImageView muteButton; // 控制声音开关按钮
    private TextView countDownView; // 倒计时按钮视图
    private ViewGroup expandContainer; // 展开屏幕按钮容器
    private ImageView expandButton; // 展开屏幕按钮图标

    private AdObject ad; // 广告数据模型
    private AdVideo adVideo; // 广告视频资源

    /**
     * Bound to the main looper, so playback requests, countdown ticks and resume tasks run on the
     * UI thread whatever thread asks for them. cancelCountDown empties its whole queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Every constructor runs init first, because setup and onMeasure use the child views that init
     * creates.
     */
    public VideoPlayer(Context context) {
        super(context, null);
        init(context);
    }

    public VideoPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Passing -1 for both bounds makes setup decode the cover at full size.
     */
    public VideoPlayer(final Context context, final AdObject ad) {
        super(context);
        init(context);
        setup(ad, -1, -1);
    }

    /**
     * if you do not expect the small cover image too big, this constructor might be supplemented
     */
    public VideoPlayer(final Context context, final AdObject ad, int maxWidth, int maxHeight) {
        // Any bound that is zero or negative also falls back to a full-size decode in setup.
        super(context);
        init(context);
        setup(ad, maxWidth, maxHeight);
    }

    /**
     * Gives the player the ad's aspect ratio (width divided by height). Width comes from height
     * times the ratio, is clamped by the width spec, and height is then derived from that width.
     * Example: ratio 1.778, height 360, width spec AT_MOST 1080 gives width
     * (int)(360*1.778+0.5)=640, min(640,1080)=640, and height (int)(640*0.5625+0.5)=360. With no
     * ad, or a ratio of 0, the view measures 0 by 0 and takes no space until setup supplies a
     * ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { // 控制video载体大小形状
        if (ad != null && ad.getVideoRatio() != 0) {
            final float ratioWidthDivHeight = ad.getVideoRatio();
            final float ratioHeightDivWidth = 1 / ratioWidthDivHeight;

            int currentWidth = 0;
            int currentHeight = 0;

            // 下面做了播放样式调整,这里是判断计算高度还是宽度
            if (fullScreenMode) {
                // different from default mode, in full screen mode, we had better show video with fit aspect ratio
                // THUS, video maybe not scaled to full size of screen like default mode
                currentWidth = SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth();
                currentHeight = SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight();
                Point videoSrcDimension = BitmapUtils.calculateFitDimension(ad.getVideoWidth(), ad.getVideoHeight(),
                        currentWidth, currentHeight, true); // 计算当前屏幕所能展现的最大边际
                // In full-screen mode the player is sized to the whole screen while the video
                // child gets the fitted dimension, and both children are centered, so any area the
                // video does not fill shows the player's background color.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.getMode(widthMeasureSpec));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.getMode(heightMeasureSpec));

                LayoutParams videoViewLp = (LayoutParams) videoView.getLayoutParams();
                videoViewLp.width = videoSrcDimension.x;
                videoViewLp.height = videoSrcDimension.y;
                videoView.setLayoutParams(videoViewLp);
            } else {
                currentWidth = MeasureSpec.getSize(widthMeasureSpec);
                currentHeight = MeasureSpec.getSize(heightMeasureSpec);
            }

            // The result is written into this view's own layout params before the parent measure,
            // so the size applies on the following layout pass; the specs passed to super stay
            // unchanged.
            int desiredWidth = measureDimension((int) (currentHeight * ratioWidthDivHeight + 0.5f), widthMeasureSpec);
            getLayoutParams().width = desiredWidth;
            getLayoutParams().height = (int) (desiredWidth * ratioHeightDivWidth + 0.5f);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
        }
    }

    /**
     * EXACTLY returns the spec size, AT_MOST returns the smaller of desired and spec, and
     * UNSPECIFIED returns the desired size. Example: desired 640 with AT_MOST 500 gives 500, and
     * with EXACTLY 500 it also gives 500.
     */
    private int measureDimension(int desiredSize, int measureSpec) { // 根据测量规格修正期望尺寸
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;

        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(desiredSize, specSize);

        }

        return result;
    }

    /**
     * Stores the color so updateViews can reapply it each time it runs; updateViews sets the
     * background through this same method.
     */
    @Override
    public void setBackgroundColor(int color) { // 用于设置背景颜色
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    public void setCoverImageScaleType(ImageView.ScaleType scaleType) { // 用于设置封面图片展示模式
        if (coverImage != null) {
            coverImage.setScaleType(scaleType);
        }
    }

    /**
     * resetState runs before createViews so that the updateViews call at the end of createViews
     * sees muted and muteAnimated both true and shows the muted icon.
     */
    private void init(final Context context) { // layout的核心初始化方法
        // initial.....
        resetState();

        // create sub views.....
        createViews(context);
    }

    /**
     * Runs from init and again at the end of clean. A cleaned player is therefore back to muted,
     * not looping, all controls enabled and full-screen mode off, with no listeners and a retry
     * count of zero.
     */
    private void resetState() { // 初始化各个配置参数
        this.clickToMuteEnabled = true;
        this.muted = true;
        this.looping = false;
        this.muteEnabled = true;
        this.countDownEnabled = true;
        this.expandEnabled = true;
        this.fullScreenMode = false;
        this.muteAnimated = true;
        this.stuckToBorder = false;

        this.listeners.clear();
        this.restartPending = false;
        this.loading = false;
        this.started = false;
        this.paused = false;
        this.completed = false;
        this.errored = false;

        this.maxRetryCount = SDKController.requireInstance().getVideoRetryCount();
        this.retryCount = 0;
    }

    /**
     * A cover is decoded only when the ad has a cover resource whose path is non-empty and whose
     * file exists. Otherwise null is passed on, and setup(ad, cover) then leaves the current cover
     * image untouched.
     */
    public void setup(final AdObject ad, int maxWidth, int maxHeight) { // 用于给一些基础的数据进行配置
        Bitmap cover = null;
        AdResource coverResource = ad != null ? ad.getAdCoverResource() : null;
        if (coverResource != null &&
                !coverResource.getContentPath().isEmpty() &&
                new File(coverResource.getContentPath()).exists()) {
            if (maxWidth > 0 && maxHeight > 0) { // 这里计算一下最大允许能解析的封面图片大小,限制封面图片大小是为了防止OOM
                Point adSize = BitmapUtils.getBitmapDimension(coverResource.getContentPath()); // 1.检查原始尺寸
                Point maxSize = BitmapUtils.getBitmapDimension(adSize, new Point(maxWidth, maxHeight), false, true); // 2.检查支持显示最大尺寸
                cover = BitmapUtils.decodeBitmapFromFile(coverResource.getContentPath(), maxSize.x, maxSize.y); // 3.配合原始尺寸进行合理的缩放解析图片
            } else {
                cover = BitmapFactory.decodeFile(coverResource.getContentPath());
            }
        }
        setup(ad, cover);
    }

    /**
     * The warning does not stop the rebinding; old references are simply overwritten. The mute and
     * looping choices stored on the ad replace the local ones. Video and cover click handlers and
     * the media listener are attached only when the ad has a video resource, so an ad without one
     * gets no playback callbacks.
     */
    public void setup(final AdObject ad, final Bitmap cover) { // 绑定用户参数配置
        // warn if the player was not cleaned up
        if (this.ad != null || adVideo != null) {
            Logger.warn("VideoPlayer", "you need to clean up video player before reuse it, or it may have memory leaks");
        }

        // then set reference.....
        this.ad = ad;
        this.adVideo = null;
        if (this.ad != null) {
            this.adVideo = this.ad.getAdVideoResource();
            // clean removes this same place-id entry; any rebinding without clean leaves the
            // earlier entry in place.
            CentralManager.getInstance().addVideoPlayer(this.ad.getPlaceId(), this);
            this.muted = this.ad.isMuted();
            this.looping = this.ad.isLooping();
        }

        // set cover image
        if (cover != null && coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.setImageBitmap(cover);
        }

        if (adVideo != null) {
            if (videoView != null) {
                videoView.setMediaPlayerListener(mediaListener);
                videoView.setOnClickListener(videoClickListener);
            }
            if (coverImage != null) {
                coverImage.setOnClickListener(coverClickListener);
            }
            // A new ad can carry a different video ratio, and onMeasure reads it only on a new
            // measure pass.
            requestLayout();
        }

        updateViews(); // 统一刷新各个子界面布局
    }

    /**
     * Children are added in z-order: video at the bottom, then the mute container, then the cover
     * on top. The cover therefore hides the mute button until onMediaPlayerStarted makes the cover
     * invisible. The background is captured before updateViews applies the color, so clean can
     * restore the original.
     */
    @SuppressWarnings("deprecation")
    private void createViews(final Context context) { // 创建最基础的VideoView容器
        // set up video cover image
        coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // set up mute button container
        muteContainer = new RelativeLayout(getContext());
        muteButton = new ImageView(getContext());

        // set up content view
        videoView = new VideoView(getContext());
        // Looping is not delegated to the video view; onMediaPlayerFinished restarts playback
        // itself when looping is set.
        videoView.setLooping(false);
        // A generated id lets the video take part in RelativeLayout rules that refer to sibling
        // ids.
        videoView.setId(ErrorUtils.generateViewId());

        // save original background
        originalBackground = getBackground();

        if (videoView != null) {
            LayoutParams videoViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(videoView, videoViewLayout);

            // hide video at start, the cover image is shown until playback starts
            videoView.setVisibility(View.INVISIBLE);
        }

        // The null checks build each drawable once per instance, since createViews is only reached
        // from init.
        if (muteIcon == null) {
            BitmapDrawable voiceOn = new BitmapDrawable(context.getResources(), ResFinder.getBitmapFromResPool("ic_video_voice_on.png"));
            BitmapDrawable voiceOff = new BitmapDrawable(context.getResources(), ResFinder.getBitmapFromResPool("ic_video_voice_off_2.png"));

            // The selected state shows the voice-on image and any other state shows voice-off;
            // updateMuteIcon selects the button when not muted in the non-animated style.
            muteIcon = new StateListDrawable();
            muteIcon.addState(new int[]{android.R.attr.state_selected}, voiceOn);
            muteIcon.addState(new int[]{}, voiceOff);
        }

        if (soundWaveAnimation == null) {
            BitmapDrawable green1 = new BitmapDrawable(context.getResources(), ResFinder.getBitmapFromResPool("ic_video_voice_green_1.png"));
            BitmapDrawable green2 = new BitmapDrawable(context.getResources(), ResFinder.getBitmapFromResPool("ic_video_voice_green_2.png"));
            BitmapDrawable green3 = new BitmapDrawable(context.getResources(), ResFinder.getBitmapFromResPool("ic_video_voice_green_3.png"));

            // Three frames of 250 ms each make a 750 ms cycle that repeats because the drawable is
            // not one-shot; setVisible(true, false) marks it visible without restarting it.
            soundWaveAnimation = new AnimationDrawable();
            soundWaveAnimation.addFrame(green1, 250);
            soundWaveAnimation.addFrame(green2, 250);
            soundWaveAnimation.addFrame(green3, 250);
            // Without this visible flag, start would have no visible drawable to animate until the
            // view sets it.
            soundWaveAnimation.setVisible(true, false);
        }

        if (mutedIcon == null) { // 静音状态图标
            mutedIcon = new BitmapDrawable(context.getResources(), ResFinder.getBitmapFromResPool("ic_video_voice_off_2.png"));
        }

        // continue set up mute button ------是用于显示开关的布局
        if (muteContainer != null) {
            // Sizes are in dp converted with the screen density. Example: at density 2.0 the
            // container is 100 by 100 px, the icon 44 by 40 px, and the icon sits 16 px from the
            // top and left.
            float scale = ErrorUtils.getScreenDensity(getContext());
            LayoutParams muteButtonLayout = new LayoutParams((int) (50 * scale), (int) (50 * scale));
            LayoutParams muteIconLayout = new LayoutParams((int) (22 * scale), (int) (20 * scale));
            muteButtonLayout.addRule(ALIGN_PARENT_TOP, TRUE);
            muteButtonLayout.addRule(ALIGN_PARENT_LEFT, TRUE);
            muteIconLayout.addRule(ALIGN_PARENT_TOP, TRUE);
            muteIconLayout.addRule(ALIGN_PARENT_LEFT, TRUE);

            // default margin, top and left we keep it, because later, we may reset its value
            Rect muteIconMargin = new Rect();
            muteIconMargin.set(8, 8, 0, 0);
            muteIconLayout.setMargins((int) (muteIconMargin.left * scale), (int) (muteIconMargin.top * scale),
                    (int) (muteIconMargin.right * scale), (int) (muteIconMargin.bottom * scale));

            if (muteButton != null) {
                muteContainer.addView(muteButton, muteIconLayout);
            }

            // The container sits in the top-left corner; updateLayout later shifts it so it stays
            // inside the video area.
            addView(muteContainer, muteButtonLayout);
            // Hidden until playback starts; onMediaPlayerStarted shows it only when muteEnabled is
            // set.
            muteContainer.setVisibility(View.INVISIBLE);
        }

        if (coverImage != null) {
            LayoutParams coverLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            coverLayout.addRule(CENTER_IN_PARENT, TRUE);
            addView(coverImage, coverLayout);
        }

        // At this point no ad is bound, so updateViews leaves the cover visible and sets the muted
        // icon.
        updateViews();
    }


    /*
     * UI access methods
     */
    public void setMuteEnabled(boolean enabled) { // 用于展示视频静音状态开关按钮
        // Applied at once, but pausing hides the container whatever this flag says, and the next
        // start applies the flag again.
        muteEnabled = enabled;
        if (muteContainer != null) {
            muteContainer.setVisibility(muteEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Values are in pixels. When they equal the current size nothing happens; otherwise
     * updateViewLayout tells the container to lay the button out again.
     */
    public void setMuteSize(int width, int height) { // 设置静音状态开关按钮大小参数
        if (muteButton != null) {
            LayoutParams lp = (LayoutParams) muteButton.getLayoutParams();
            boolean needUpdate = !(width == lp.width && height == lp.height);

            if (muteContainer != null && needUpdate) {
                lp.width = width;
                lp.height = height;
                muteContainer.updateViewLayout(muteButton, lp);
            }
        }
    }

    /**
     * Margins are changed on the existing params without a layout request, so they show only on
     * the next layout pass.
     */
    public void setMuteMargin(int left, int top, int right, int bottom) { // 设置静音状态开关按钮布局参数
        Rect muteMargin = new Rect(left, top, right, bottom);
        if (muteButton != null) {
            LayoutParams lp = (LayoutParams) muteButton.getLayoutParams();
            lp.setMargins(muteMargin.left, muteMargin.top, muteMargin.right, muteMargin.bottom);
        }
    }

    /**
     * Read only by updateMuteIcon, so the new style appears at the next refresh from setup, start,
     * resume or stop.
     */
    public void setMuteAnimated(boolean muteAnimated) { // 静音状态开关按钮 -> 做了一些动画
        this.muteAnimated = muteAnimated;
    }

    public void setExpandEnabled(boolean enabled) { // 用于展示放大播放窗口
        // Visibility and the enabled state move together, so a hidden expand control cannot
        // receive clicks. onMediaPlayerStarted calls this again to restore the controls that a
        // pause disabled.
        expandEnabled = enabled;
        if (expandContainer != null) {
            expandContainer.setVisibility(expandEnabled ? View.VISIBLE : View.INVISIBLE);
            expandContainer.setEnabled(enabled);
        }
        if (expandButton != null) {
            expandButton.setVisibility(expandEnabled ? View.VISIBLE : View.INVISIBLE);
            expandButton.setEnabled(enabled);
        }
    }

    /**
     * The image view belongs to the caller and is not added to this layout. It starts hidden and
     * disabled until setExpandEnabled runs, usually from the start callback.
     */
    public void setExpandImageView(ImageView imageView) { // 保存一个放大按钮,并且设置一些初始化界面样式
        expandButton = imageView;
        if (expandButton != null) {
            expandButton.setImageBitmap(ResFinder.getBitmapFromResPool("ic_video_scale_up.png"));
            expandButton.setEnabled(false);
            expandButton.setVisibility(View.INVISIBLE);
            expandButton.setOnClickListener(expandClickListener);
        }
    }

    /**
     * The container and the image share expandClickListener, so a tap on either opens the expanded
     * player.
     */
    public void setExpandImageView(ViewGroup container, ImageView imageView) { // 保存一个放大按钮容器,并且利用 setExpandImageView 设置放大按钮
        expandContainer = container;
        if (expandContainer != null) {
            expandContainer.setEnabled(false);
            expandContainer.setVisibility(View.INVISIBLE);
            expandContainer.setOnClickListener(expandClickListener);
        }

        setExpandImageView(imageView);
    }

    /**
     * Centers the leftover space to find where the video starts. Example: container 1080 by 800
     * and video 1080 by 608 give left max(0,0)=0 and top max(96,0)=96. Only left and top are used,
     * and the change shows on the next layout pass.
     */
    public void updateLayout(int containerWidth, int containerHeight, int videoWidth, int videoHeight) { // 根据视频尺寸与容器尺寸,布局静音按钮展示的位置范围,使能保持在视频界面的左上角
        Rect muteOffset = new Rect(
                Math.max((containerWidth - videoWidth) / 2, 0),
                Math.max((containerHeight - videoHeight) / 2, 0),
                Math.max((containerWidth - videoWidth) / 2, 0),
                Math.max((containerHeight - videoHeight) / 2, 0));

        if (muteContainer != null) {
            LayoutParams lp = (LayoutParams) muteContainer.getLayoutParams();
            lp.setMargins(muteOffset.left, muteOffset.top, 0, 0);
        }
    }

    /**
     * Like the mute flag, pausing hides the countdown regardless, and the start callback restores
     * it from this flag.
     */
    public void setCountDownEnabled(boolean enabled) { // 设置倒计时显示与否
        countDownEnabled = enabled;
        if (countDownView != null) {
            countDownView.setVisibility(countDownEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Pending ticks are removed before a new one is posted, so repeated calls never run two
     * countdown loops on the same handler. The view stays hidden until playback starts.
     */
    public void setCountDownTextView(TextView textView) { // 设置倒计时显示,并且每隔1S 计数一次
        countDownView = textView;
        if (countDownView != null) {
            countDownView.setText(getCountDownText());
            handler.removeCallbacks(countDownTask);
            countDownView.setVisibility(View.INVISIBLE);
            handler.post(countDownTask);
        }
    }

    void setStuck2VideoBorder(boolean stuck) {
        stuckToBorder = stuck;
    }

    /**
     * The cover is hidden only when an ad is bound and says it needs no cover; with no ad the
     * cover stays visible. The mute click handler is attached again each time because clean
     * removes it.
     */
    private void updateViews() { // 刷新或者构建 组件容器
        setBackgroundColor(backgroundColor);

        if (ad != null && !ad.isNeedShowCoverImage()) { // 是否展示初始图片,用于播放时候填充空当
            if (coverImage != null) {
                coverImage.setVisibility(View.INVISIBLE);
            }
        } else {
            if (coverImage != null) {
                coverImage.setVisibility(View.VISIBLE);
            }
        }

        if (muteContainer != null) {
            muteContainer.setOnClickListener(muteClickListener);
        }

        updateMuteIcon();
    }

    /**
     * In the animated style, stop followed by start restarts the sound-wave animation from its
     * first frame, since start alone does nothing while the animation is already running.
     */
    private void updateMuteIcon() { // 设置静音按钮图标,添加了动画效果
        if (muteButton == null) {
            return;
        }
        if (!muteAnimated) {
            muteButton.setImageDrawable(muteIcon);
            muteButton.setSelected(!muted);

        } else {
            if (muted) {
                muteButton.setImageDrawable(mutedIcon);

            } else {
                muteButton.setImageDrawable(soundWaveAnimation);
                soundWaveAnimation.stop();
                soundWaveAnimation.start();
            }
        }
    }

    public void setClickToMute(boolean enable) { // 设置是否允许用户去静音
        // Checked by the video, cover and mute-button click handlers; expand clicks are not
        // affected.
        clickToMuteEnabled = enable;
    }


    /*
     * Playback methods
     */
    void addListener(PlaybackListener listener) { // 添加监听回调事件
        // Null and duplicate listeners are ignored, so each listener gets one callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(PlaybackListener listener) { // 移除监听回调事件
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Expects a fraction from 0 to 1. Each mark is recorded once because the ad's flags guard it,
     * and the thresholds add up. Example: a first call with 0.8 records 0, 25, 50 and 75 percent
     * together. 100 percent is recorded separately on a successful finish.
     */
    private void reportProgress(float percentage) { // 根据百分比,记录视频的播放进度
        if (!ad.isWatch0()) {
            Logger.info("VideoPlayer", "video progression: 0%");
            ad.recordWatch0();
        }
        if (percentage >= 0.25 && !ad.isWatch25()) {
            Logger.info("VideoPlayer", "video progression: 25%");
            ad.recordWatch25();
        }
        if (percentage >= 0.5 && !ad.isWatch50()) {
            Logger.info("VideoPlayer", "video progression: 50%");
            ad.recordWatch50();
        }
        if (percentage >= 0.75 && !ad.isWatch75()) {
            Logger.info("VideoPlayer", "video progression: 75%");
            ad.recordWatch75();
        }
    }

    /**
     * Saved on the ad as well, so the choice travels with it to any player that later binds it
     * through setup.
     */
    void setLooping(boolean looping) {
        this.looping = looping;
        if (ad != null) {
            ad.setLooping(looping);
        }
    }

    /**
     * replay becomes newSources in updatePlayback, which forces the reload test to pass.
     */
    public void requestPlayback(final boolean replay) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (windowActive) {
                    updatePlayback(replay);
                }
            }
        });
    }

    /**
     * The next play call receives the -1 position stored here.
     */
    void requestReplay() { // does not replay immediately, the next playback update restarts the video
        if (ad != null) {
            ad.setPlaybackPosition(-1);
        }
        restartPending = true;
    }

    /**
     * Does nothing without an ad or video view, or once the retry limit is reached. Otherwise it
     * may start or reload playback, then records viewed state and progress from the video's
     * current position.
     */
    private void updatePlayback(boolean newSources) {
        if (ad == null || videoView == null) {
            return;
        }
        // -1 turns the limit off. Example: limit 2 and retryCount 2 stop every further attempt
        // until clean resets the count.
        if (maxRetryCount != -1 && retryCount >= maxRetryCount) {
            return;
        }

        // Playback reloads on a forced request, before the 0% mark exists, after an error, after
        // requestReplay, while a load is still waiting to start, or during unfinished playback.
        // After a normal finish none of these holds unless a replay is forced, so the video stays
        // finished.
        if (newSources
                || !ad.isWatch0()
                || errored
                || restartPending
                || (loading && !started)
                || (started && !completed)) {

            if (adVideo != null) {
                errored = false;
                restartPending = false;

                // An unfinished, unpaused, ready video is left running; any other case plays from
                // the position saved on the ad, using the ad's mute setting.
                if (started && !completed && !paused && videoView.isReady()) {
                    // video is already playing, nothing to reload

                } else {
                    videoView.play(adVideo, ad.isMuted(), ad.getPlaybackPosition());
                    // While loading is true and started is false, every later update issues play
                    // again until the start callback arrives.
                    if (!started) {
                        loading = true;
                    }
                }
            }
        }

        // The ad is marked viewed once, the first time the position reaches its progress interval
        // during playback.
        if (videoView.isPlaying() && (videoView.getCurrentPosition() >= ad.getProgressInterval()) && !ad.isViewed()) {
            ad.recordViewed();
        }
        // These steps run on every call, even when nothing was reloaded, so repeated
        // requestPlayback calls are what drive progress recording.
        ad.recordProgressUpTo(videoView.getCurrentPosition());

        reportProgress(videoView.getCurrentPercentage());
    }

    /**
     * The same resume task is built once and reused. Unlike requestPlayback, it does not check
     * windowActive before resuming.
     */
    public void startPlayback() {
        if (resumeTask == null) {
            resumeTask = new Runnable() {
                @Override
                public void run() {
                    if (ad != null && videoView != null) {
                        videoView.resume(true);
                    }
                }
            };
        }
        handler.post(resumeTask);
    }

    void mute() { // 静音事件执行,静音状态下媒体播放不会产生声音
        // When the video is not ready the call changes nothing, not even the local flag or the ad,
        // so the ad's stored setting is what the next play uses.
        if (videoView != null && videoView.isReady()) {
            muted = true;
            if (ad != null) {
                ad.setMuted(muted);
            }
            videoView.mute();
        }
    }

    void unmute() { // 播放事件执行,激活媒体播放声音
        if (videoView != null && videoView.isReady()) {
            muted = false;
            if (ad != null) {
                ad.setMuted(muted);
            }
            videoView.unmute();
        }
    }

    /**
     * Takes the orientation the device reports at the moment of the call.
     */
    void expand(boolean useDialogFragment, boolean muted) { // 根据用户的配置,打开全屏播放模式.这个配置就是放大按钮,主要用于区别竖屏播放模式
        expandScreen(useDialogFragment, SDKController.requireInstance().getDeviceInfo().getOrientation(), muted);
    }

    void expandScreen(boolean useDialogFragment, int orientation, boolean muted) { // 全屏播放模式
        // Saving first makes the ad carry the current position to the expanded player.
        saveProgress();

        if (!useDialogFragment) {
            CentralManager.getInstance().playVideoInExpandScreen(ad, orientation, muted);

        } else {
            // The fragment path casts the context to Activity, so it needs a player created with
            // an Activity context. commitAllowingStateLoss lets the transaction commit even after
            // the activity has saved its state.
            FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
            transaction.add(ExpandScreenVideoFragment.newInstance(new ExpandScreenVideoConfig
                    .Builder(ad)
                    .setOrientation(orientation)
                    .setMuted(muted)
                    .build()), "expand_screen");
            transaction.commitAllowingStateLoss();
        }
    }

    void showFullScreen(boolean useDialogFragment, int orientation, boolean muted) { // 展示全屏播放模式-> 自动铺满全屏播放
        // Works like expandScreen, but routes to the full-screen player and uses the "full_screen"
        // fragment tag.
        saveProgress();

        if (!useDialogFragment) {
            CentralManager.getInstance().playVideoInFullScreen(ad, orientation, muted);

        } else {
            FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
            transaction.add(FullScreenVideoFragment.newInstance(new FullScreenVideoConfig
                    .Builder(ad)
                    .setOrientation(orientation)
                    .setMuted(muted)
                    .build()), "full_screen");
            transaction.commitAllowingStateLoss();
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPlaying() {
        // These getters return false or zero when there is no video view, so callers never need a
        // null check.
        return videoView != null ? videoView.isPlaying() : false;
    }

    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    public int getVideoLength() {
        return videoView != null ? videoView.getLength() : 0;
    }

    public float getCurrentPercentage() {
        return videoView != null ? videoView.getCurrentPercentage() : 0;
    }

    void setVolume(float left, float right) { // 主要是设置媒体声音大小
        // Ignored until the video view is ready, like mute and unmute.
        if (videoView != null && videoView.isReady()) {
            videoView.setVolume(left, right);
        }
    }

    void saveProgress() {
        if (ad != null && videoView != null) {
            ad.setPlaybackPosition(videoView.getCurrentPosition());
        }
    }

    /**
     * Called when the window becomes visible or regains focus, so a mute setting written to the ad
     * while this window was inactive is applied here.
     */
    void syncMuteState() {
        if (ad != null) {
            if (ad.isMuted()) {
                mute();

            } else {
                unmute();
            }
        }
    }


    /*
     * private methods
     */
    private final View.OnClickListener videoClickListener = new View.OnClickListener() {
        // The mute or unmute event goes to CentralManager before the change, so it is reported
        // even if the video is not ready and unmute or mute does nothing. The cover and
        // mute-button handlers below behave the same way.
        @Override
        public void onClick(final View view) { // 视频点击事件,选择是否允许静音/撤销静音
            if (!clickToMuteEnabled) {
                return;
            }

            if (muted) {
                CentralManager.getInstance().onAdEvent(ad, new AdEvent(AdEventType.EVENT_UNMUTE));
                unmute();
            } else {
                CentralManager.getInstance().onAdEvent(ad, new AdEvent(AdEventType.EVENT_MUTE));
                mute();
            }
        }
    };

    private final OnClickListener coverClickListener = new OnClickListener() { // 封面点击事件,选择是否允许静音/撤销静音
        @Override
        public void onClick(View v) {
            if (!clickToMuteEnabled) {
                return;
            }

            if (muted) {
                CentralManager.getInstance().onAdEvent(ad, new AdEvent(AdEventType.EVENT_UNMUTE));
                unmute();
            } else {
                CentralManager.getInstance().onAdEvent(ad, new AdEvent(AdEventType.EVENT_MUTE));
                mute();
            }
        }
    };

    private final OnClickListener muteClickListener = new OnClickListener() {// 静音按钮事件,选择是否允许静音/撤销静音
        @Override
        public void onClick(View v) {
            if (!clickToMuteEnabled) {
                return;
            }

            if (muted) {
                CentralManager.getInstance().onAdEvent(ad, new AdEvent(AdEventType.EVENT_UNMUTE));
                unmute();
            } else {
                CentralManager.getInstance().onAdEvent(ad, new AdEvent(AdEventType.EVENT_MUTE));
                mute();
            }
        }
    };

    private final OnClickListener expandClickListener = new OnClickListener() {// 放大按钮事件,打开展开播放
        @Override
        public void onClick(View v) {
            // The expanded player always opens muted through CentralManager, whatever the current
            // mute state.
            CentralManager.getInstance().onAdEvent(ad, new AdEvent(AdEventType.EVENT_FULLSCREEN));
            expand(false, true);
        }
    };

    // 定时器回掉
    private final Runnable countDownTask = new Runnable() { // 广告播放倒计时回掉
        // Reschedules itself every 1000 ms while a text view is set and an ad is bound. Once clean
        // clears the ad or cancelCountDown empties the handler, the loop stops.
        @Override
        public void run() {
            if (countDownView != null) {
                countDownView.setText(getCountDownText());
                if (ad != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    private Runnable resumeTask; // 广告恢复播放回掉

    /**
     * Callbacks from the video view, wired in setup and removed in clean.
     */
    private MediaPlayerListener mediaListener = new MediaPlayerListener() { // 所属内容"视频播放"状态监听,主要是内容播放状态发生变化后,所做的一些动作
        // Clears the paused and completed flags, shows the video over the cover, and reapplies the
        // mute, countdown and expand settings that a pause or error had hidden.
        @Override
        public void onMediaPlayerStarted(MediaPlayer mediaPlayer) {
            if (ad == null || videoView == null) {
                return;
            }
            Logger.debug("VideoPlayer", "video status: onMediaPlayerStarted");

            started = true;
            loading = false;
            paused = false;
            completed = false;

            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
            }
            if (coverImage != null) {
                coverImage.setVisibility(View.INVISIBLE);
            }

            if (muteContainer != null) {
                if (muteEnabled) {
                    muteContainer.setVisibility(View.VISIBLE);
                } else {
                    muteContainer.setVisibility(View.INVISIBLE);
                }
            }

            // set up mute icon.......
            updateMuteIcon();
            if (countDownView != null) {
                setCountDownEnabled(countDownEnabled);
                countDownView.setText(getCountDownText());
            }
            setExpandEnabled(expandEnabled);

            for (PlaybackListener listener : (listeners)) {
                listener.onAdStarted(VideoPlayer.this, ad);
            }
        }

        @Override
        public void onMediaPlayerPaused(MediaPlayer mediaPlayer) {
            if (ad == null || videoView == null) {
                return;
            }
            paused = true;
            ad.setPlaybackPosition(videoView.getCurrentPosition());
            Logger.debug("VideoPlayer", "video status: onMediaPlayerPaused");

            if (ad.isNeedShowCoverImage()) {
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
                if (videoView != null) {
                    videoView.setVisibility(View.INVISIBLE);
                }
            }
            if (muteContainer != null) {
                muteContainer.setVisibility(View.INVISIBLE);
            }
            if (countDownView != null) {
                countDownView.setVisibility(View.INVISIBLE);
            }
            if (expandContainer != null) {
                expandContainer.setVisibility(View.INVISIBLE);
                expandContainer.setEnabled(false);
            }
            if (expandButton != null) {
                expandButton.setVisibility(View.INVISIBLE);
                expandButton.setEnabled(false);
            }

            for (PlaybackListener listener : listeners) {
                listener.onAdPaused(VideoPlayer.this, ad);
            }
        }

        // The errored parameter hides the field of the same name, which is why the field is
        // written through VideoPlayer.this. On success the position goes back to 0 so a replay
        // starts from the beginning, and reportProgress(1f) fills in any quarter marks that were
        // skipped. On error the retry count rises, and updatePlayback checks it against the limit.
        @Override
        public void onMediaPlayerFinished(MediaPlayer mp, boolean errored) { // 播放结束或出错
            if (ad == null || videoView == null) {
                return;
            }

            Logger.debug("VideoPlayer", "video status: onMediaPlayerFinished");

            loading = false;
            started = false;
            paused = false;

            if (!errored) {
                completed = true;
                ad.setPlaybackPosition(0);

                if (videoView.getCurrentPosition() >= ad.getProgressInterval() && !ad.isViewed()) {
                    ad.recordViewed();
                }

                // get sure all percentage is reported......
                reportProgress(1f);
                if (!ad.isWatched()) {
                    Logger.info("VideoPlayer", "video progression: 100%");
                    ad.recordWatched();
                }

            } else {
                if (ad.isNeedShowCoverImage() && coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
                if (countDownView != null) {
                    countDownView.setVisibility(View.INVISIBLE);
                }

                VideoPlayer.this.errored = true;
                VideoPlayer.this.retryCount++;
            }

            if (!errored) {
                for (PlaybackListener listener : listeners) {
                    listener.onAdCompleted(VideoPlayer.this, ad);
                }
            } else {
                for (PlaybackListener listener : listeners) {
                    listener.onAdError(VideoPlayer.this, ad, null);
                }
            }

            // replay when looping
            if (looping) {
                // The forced reload restarts from position 0 after success, or retries after an
                // error within the retry limit.
                updatePlayback(looping);
            }
        }

        @Override
        public void onMediaPlayerResumed(MediaPlayer mp) {
            updateMuteIcon();

            for (PlaybackListener listener : listeners) {
                listener.onPlaybackResumed(VideoPlayer.this);
            }
        }

        @Override
        public void onMediaPlayerStopped(MediaPlayer mp) {
            updateMuteIcon();

            for (PlaybackListener listener : listeners) {
                listener.onPlaybackPaused(VideoPlayer.this);
            }
        }
    };

    /**
     * Time left is clamped at zero and split into minutes and seconds. Example: duration 95000 ms
     * and position 30000 ms leave 65000 ms, which shows as "01:05". Locale.US keeps the digits
     * ASCII.
     */
    private String getCountDownText() { // 设置倒计时
        String countDownText = "00:00";
        if (ad != null && videoView != null) {
            int timeLeftInMs = videoView.getDuration() - videoView.getCurrentPosition();
            timeLeftInMs = timeLeftInMs >= 0 ? timeLeftInMs : 0;
            int minute = timeLeftInMs / 1000 / 60;
            int second = (timeLeftInMs / 1000) % 60;
            countDownText = String.format(Locale.US, "%02d:%02d", minute, second);
        }
        return countDownText;
    }

    /**
     * Read by onMeasure; resetState turns it off, so after clean it must be enabled again.
     */
    void enableFullScreenMode() { // 放开横竖屏播放模式
        fullScreenMode = true;
    }

    /**
     * removeCallbacksAndMessages(null) empties the whole handler queue, which also drops pending
     * playback requests and resume tasks.
     */
    private void cancelCountDown() {// 取消播放倒计时
        handler.removeCallbacks(countDownTask);
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("deprecation")
    public void clean() {
        // A zero position is not written, so a clean before playback keeps any position already
        // saved on the ad. The mute state is stored before the ad reference is cleared.
        if (ad != null) {
            if (videoView != null && videoView.getCurrentPosition() != 0) {
                ad.setPlaybackPosition(videoView.getCurrentPosition());
            }
            ad.setMuted(muted);
        }

        if (muteContainer != null) {
            muteContainer.setOnClickListener(null);
        }
        if (muteButton != null) {
            muteButton.setImageDrawable(null);
        }
        if (coverImage != null) {
            coverImage.setOnClickListener(null);
            coverImage.setImageDrawable(null);
            coverImage.setVisibility(View.INVISIBLE);
        }
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
            videoView.setOnClickListener(null);
            videoView.setMediaPlayerListener(null);
            videoView.clean();
        }

        // setBackground exists only from API 16; older versions use the deprecated setter.
        if (VersionUtils.hasJellyBean()) {
            setBackground(originalBackground);
        } else {
            setBackgroundDrawable(originalBackground);
        }

        if (ad != null) {
            CentralManager.getInstance().removeVideoPlayer(ad.getPlaceId(), this);
        }

        // The countdown view is kept but reset, while the expand views are released and must be
        // supplied again through setExpandImageView.
        if (countDownView != null) {
            countDownView.setText("00:00");
        }
        if (expandContainer != null) {
            expandContainer.setOnClickListener(null);
            expandContainer = null;
        }
        if (expandButton != null) {
            expandButton.setImageDrawable(null);
            expandButton.setOnClickListener(null);
            expandButton = null;
        }

        cancelCountDown();
        ad = null;
        adVideo = null;
        // Runs last, so the defaults, including the empty listener list, hold for the next setup.
        resetState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            windowActive = false;
        } else {
            windowActive = true;
            syncMuteState();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Visibility changes set the same flag; states other than VISIBLE, GONE and INVISIBLE
        // leave it as it is.
        switch (visibility) {
            case View.VISIBLE:
                windowActive = true;
                syncMuteState();
                break;
            case View.GONE:
            case View.INVISIBLE:
                windowActive = false;
                break;
            default:
                // do nothing
                break;
        }

    }

    /**
     * Called from mediaListener: started, paused, completed and error come with the ad, while
     * resumed and playback-paused come from the resume and stop callbacks. This class always
     * passes null as errorMessage.
     */
    interface PlaybackListener {
        void onAdStarted(VideoPlayer source, AdObject ad);

        void onPlaybackResumed(VideoPlayer source);

        void onAdPaused(VideoPlayer source, AdObject ad);

        void onPlaybackPaused(VideoPlayer source);

        void onAdCompleted(VideoPlayer source, AdObject ad);

        void onAdError(VideoPlayer source, AdObject ad, String errorMessage);
    }
}
