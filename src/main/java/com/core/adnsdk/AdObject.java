/*
 * Holds one ad's placement data, media resources and trackers, and reports its lifecycle events
 * (click, impression, view, activation, watch quartiles, per-second progress marks) to
 * CentralManager.onAdEvent and, for most of them, to the session's primary analytics. The view and
 * watch recorders act only once each, while recordClick, recordImpression and recordActivation
 * report on every call. State crosses process or copy boundaries through a Parcel whose write and
 * read orders must match, and copyStateFrom moves event state between instances. Resources go
 * through two stages: downloadResources shares one ResourceStore download among several Contexts,
 * and loadResources waits for it when needed before asking the AdViewLoader for bitmaps sized by
 * buildRequestMap and fitDimension. getVastVideoXml builds once and caches a VAST 2.0 document
 * that merges the tracker factory's URLs with first-party tracking URLs.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.MainThread;

import com.soldelia.management.AdImageCondition;
import com.soldelia.management.AdViewLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AdEvent;
import unnamed.AdEventType;
import unnamed.AdLog;
import unnamed.AdPlacementData;
import unnamed.DownloadManager;
import unnamed.ResourceStore;
import unnamed.TrackerFactory;
import unnamed.TrackingUrlBuilder;
import unnamed.VastDocument;
import unnamed.VastLinearNode;
import unnamed.VastMediaFile;
import unnamed.VastTracking;
import unnamed.VastVideoClicks;
import unnamed.VideoAdTrackerFactory;

/**
 * Entity class representing the data of an ad.
 */
public class AdObject implements Parcelable {
    // placement id of the ad
    private String placeId = null;

    // name of this ad placement
    private String placeName = null;

    // Creative id which is associated with this ad
    private String creativeId = null;

    // Campaign id which is associated with this ad
    private String campaignId = null;

    // Group id which is associated with this ad
    private String groupId = null;
    
    // title of this ad
    private String adTitle = null;

    // sub-title of this ad
    private String adSubTitle = null;

    // description of this ad
    private String adDescription = null;

    // call-to-action of this ad
	private String adCtaText = null;
    
    // score of this ad
    private double adScore = -1;
    
    // ad display times, -1 denotes that this ad doesn't been initialized
    private long adViewTimes = -1;

    // image resource of this ad
    private AdImage adImage = null;
    
    // icon resource of this ad
    private AdImage adIcon = null;

    // video resource of this ad
    private AdVideo adVideo = null;

    // cover image of this ad
    private AdImage adCover = null;
    
    /**
     * Trigger of the ad; its action URL becomes the VAST click-through, so getVastVideoXml needs
     * it to be non-null.
     */
    private Trigger adTrigger = null;

    // landing url of this ad
    private String destinationUrl = null;

    // primary trackers of this ad
    private List<Tracker> trackers = new ArrayList<Tracker>();

    // session of this ad
    private Session session;

    // 曝光条件
    private ImpressionCondition impressionCondition;

    // secondary trackers of this ad
    private List<Tracker> secondaryTrackers;

    // flag to record activation event of this ad
    private boolean activated = false;

    // flag to record watched (100%) event of this ad
    private boolean watched = false;

    // flag to record click event of this ad
    private boolean clicked = false;

    // flag to record impression event of this ad
    private boolean impressed = false;

    // flag to record viewed event of this ad, viewed is more specified than impression.
    private boolean viewed = false;

    // flag to record watch0 event of this ad
    private boolean watch0 = false;

    // flag to record watch25 event of this ad
    private boolean watch25 = false;

    // flag to record watch50 event of this ad
    private boolean watch50 = false;

    // flag to record watch75 event of this ad
    private boolean watch75 = false;

    // Map to record which progress events (in seconds) have occurred
    private HashMap<Integer, Boolean> progressMap;

    // 显示视频时候是否需要循环播放
    private boolean looping = true;

    // 如果视频未开始播放时是否需要显示封面图片
    private boolean needShowCoverImage = true;

    // 播放视频时是否静音
    private boolean muted = true;

    // 播放视频的位置。
    private int playbackPosition = 0;

    // 开始播放视频的时间
    private long playStartTime = -1;

    // 播放视频的总时间
    private long totalWatchTime = 0;

    /**
     * Returned by getPlayTimeout; stays at 5000 unless a parcel restores another value, since
     * nothing else in this class assigns it.
     */
    private long playTimeout = 5000;

    // 播放进度的间隔时间
    private long progressInterval = 3000;

    // 缓存的vast视频xml
    private String vastVideoXml = null;

    /**
     * True while a download started by downloadResources is in flight, so a second caller joins it
     * instead of starting another; cleared on finish, on failure, or when the last waiting Context
     * cancels.
     */
    private boolean downloading = false;
    /**
     * The callback given to ResourceStore for the current download, kept so
     * cancelDownloadResources can hand the same instance to cancelDownload.
     */
    private DownloadBatchListener downloadBatchListener = null;
    /**
     * Listeners waiting on the one shared download, one per Context; registering again for the
     * same Context replaces the earlier listener.
     */
    private HashMap<Context, DownloadListener> downloadListeners = new HashMap<Context, DownloadListener>();
    
    /**
     * Pixel density read from CentralManager in initFromState rather than from the parcel.
     */
    private float density = 0.0f;
    /**
     * A Context present here counts as loading for isLoadingResources; notifyLoadFinished delivers
     * results only while the Context's entry is still here.
     */
    private HashMap<Context, LoadListenerBridge> loadListeners = new HashMap<Context, LoadListenerBridge>();

    /**
     * Obtained in initFromState and not parceled, so every instance must pass through
     * initFromState before any load call.
     */
    private AdViewLoader adViewLoader;
    /**
     * Screen size captured at construction; fitDimension shrinks requested bitmap sizes to fit
     * inside it.
     */
    private Point screenSize;

    /**
     * Constructor for parcelable
     */
    public AdObject(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, including groupId before
        // campaignId; changing one side without the other shifts every later field.
        placeId = in.readString();
        placeName = in.readString();
        creativeId = in.readString();
        groupId = in.readString();
        campaignId = in.readString();
        adTitle = in.readString();
        adSubTitle = in.readString();
        adDescription = in.readString();
        adCtaText = in.readString();
        adScore = in.readDouble();
        adViewTimes = in.readLong();
        adImage = in.readParcelable(AdImage.class.getClassLoader());
        adIcon = in.readParcelable(AdImage.class.getClassLoader());
        adVideo = in.readParcelable(AdVideo.class.getClassLoader());
        adCover = in.readParcelable(AdImage.class.getClassLoader());
        adTrigger = in.readParcelable(Trigger.class.getClassLoader());
        destinationUrl = in.readString();
        impressionCondition = in.readParcelable(ImpressionCondition.class.getClassLoader());
        // Tracker lists are rebuilt through Tracker.CREATOR into fresh ArrayLists.
        trackers =  new ArrayList<Tracker>();
        in.readTypedList(trackers, Tracker.CREATOR);
        secondaryTrackers = new ArrayList<Tracker>();
        in.readTypedList(secondaryTrackers, Tracker.CREATOR);
        session = in.readParcelable(Session.class.getClassLoader());
        // Flags travel as ints, and only the value 1 reads back as true.
        activated = in.readInt() == 1;
        clicked = in.readInt() == 1;
        impressed = in.readInt() == 1;
        watched = in.readInt() == 1;
        viewed = in.readInt() == 1;
        watch0 = in.readInt() == 1;
        watch25 = in.readInt() == 1;
        watch50 = in.readInt() == 1;
        watch75 = in.readInt() == 1;
        progressMap = new HashMap<Integer, Boolean>();
        // The progress map arrives as a count followed by that many key and value pairs.
        int len = in.readInt();
        for (int i = 0;i < len;i++) {
            int key = in.readInt();
            boolean value = in.readInt() == 1;
            progressMap.put(key, value);
        }
        looping = in.readInt() == 1;
        needShowCoverImage = in.readInt() == 1;
        muted = in.readInt() == 1;
        playbackPosition = in.readInt();
        playStartTime = in.readLong();
        totalWatchTime = in.readLong();
        playTimeout = in.readLong();
        progressInterval = in.readLong();
        // Restoring the cached XML lets a parcel copy return the same VAST document without
        // rebuilding it.
        vastVideoXml = in.readString();
        // Session link, loader, screen size and density are not parceled, so they are set up again
        // here.
        initFromState();
    }

    /**
     * Constructor for creating ad object from parsed placement data
     *
     * @param placementId indicates which placement is this ad targeting for
     * @param placeName name of the placement
     * @param placeMentData parsed placement data
     */
    AdObject(String placementId, String placeName, AdPlacementData placeMentData) {
        // Builds an ad from parsed placement data; placementId must not be null, since equals is
        // called on it.
        AdLog.debug("AdObject", "AdObject init(" + this + ")");

        placeId = placementId;
        // A mismatch is only logged, and the placementId argument is kept as the ad's placement
        // id.
        if (!placeId.equals(placeMentData.getPlacementId())) {
            AdLog.warn("AdObject", "placementId is not the same");
        }
        this.placeName = placeName;
        session = placeMentData.getSession();
        creativeId = placeMentData.getCreativeId();
        groupId = placeMentData.getGroupId();
        campaignId = placeMentData.getCampaignId();
        destinationUrl = placeMentData.getDestinationUrl();
        adTrigger = placeMentData.getTrigger();
        adTitle = placeMentData.getTitle();
        adSubTitle = placeMentData.getSubTitle();
        adDescription = placeMentData.getDescription();
        adCtaText = placeMentData.getCtaText();
        adScore = placeMentData.getScore();
        adViewTimes = placeMentData.getViewTimes();
        adImage = placeMentData.getImage();
        adIcon = placeMentData.getIcon();
        adVideo = placeMentData.getVideo();
        adCover = placeMentData.getCover();
        
        // Each present resource has its content path set against the shared resource path, which
        // ResourceStore checks and the bitmap loads later read.
        String resPath = CentralManager.getInstance().getResourcePath();
        if (adImage != null) {
            adImage.updateContentPath(resPath);
        }
        if (adIcon != null) {
            adIcon.updateContentPath(resPath);
        }
        if (adVideo != null) {
            adVideo.updateContentPath(resPath);
        }
        if (adCover != null) {
             adCover.updateContentPath(resPath);
        }
        impressionCondition = placeMentData.getImpressionCondition();
        trackers = placeMentData.getTrackers();
        secondaryTrackers = placeMentData.getSecondaryTrackers();
        progressMap = new HashMap<Integer, Boolean>();
        
        // A progress interval of -1 from the placement data means unset and falls back to 3000.
        progressInterval = placeMentData.getProgressInterval();
        if (progressInterval == -1) {
            progressInterval = 3000;
        }
        
        initFromState();
    }

    /**
     * Shared by both constructors; it links the session back to this ad, so the session must be
     * non-null here.
     */
    private void initFromState() {
        session.setAdObject(this);
        adViewLoader = CentralManager.getInstance().getAdViewLoader(); 
        // 获取设备宽高
        int screenWidth = SDKController.getInstance().getDeviceInfo().getCurrentScreenWidth();
        int screenHeight = SDKController.getInstance().getDeviceInfo().getCurrentScreenHeight();
        screenSize = new Point();
        screenSize.x = screenWidth;
        screenSize.y = screenHeight;
        // 获取像素密度
        density = CentralManager.getInstance().getDensity();
    }

    /**
     * Get placement id
     *
     * @return placement id
     */
    public String getPlaceId() {
        return placeId;
    }

    /**
     * 获取推广项目名称
     *
     * @return PlaceName
     */
    public String getPlaceName() {
        return placeName;
    }

    /**
     * Get creative id
     *
     * @return creative id
     */
    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Get group id
     *
     * @return group id
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Get campaign id
     *
     * @return campaign id
     */
    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Get title of this ad
     * @return ad title
     */
    public String getAdTitle() {
        return adTitle;
    }

    /**
     * Get sub-title of ad object
     * @return ad sub-title
     */
    public String getAdSubTitle() {
        return adSubTitle;
    }

    /**
     * Get description of ad object
     * @return summary
     */
    public String getAdDescription() {
        return adDescription;
    }

    /**
     * 获取广告的callToAction文案
     *
     * @return CallToAction文案
     */
	public String getAdCtaText() {
		return adCtaText;
	}

    /**
     * Get relevance score of ad object
     *
     * @return score
     */
    public Double getAdScore() {
        // Returns the score boxed as a Double.
        return adScore;
    }

    /**
     * Get number of times ad has been viewed
     *
     * @return views number
     */
    public long getAdViewTimes() {
        return adViewTimes;
    }

    /**
     * Get the ad trigger of this object
     *
     * @return ad trigger
     */
    public Trigger getAdTrigger() {
        return adTrigger;
    }

    /**
     * Get session corresponding to this ad
     *
     * @return session
     */
    public Session getSession() {
        return session;
    }

    /**
     * Get ad resources: icon, image, video and cover, if present
     *
     * @return ad resources
     */
    public ArrayList<AdResource> getResources() {
        // Collects resources in the order icon, image, video, cover and skips absent ones; the
        // list is empty when the ad has none, and isResourcesDownloaded walks this same list.
        ArrayList<AdResource> toReturn = new ArrayList<AdResource>();
        if (adIcon != null) {
            toReturn.add(adIcon);
        }
        if (adImage != null) {
            toReturn.add(adImage);
        }
        if (adVideo != null) {
            toReturn.add(adVideo);
        }
        if (adCover != null) {
            toReturn.add(adCover);
        }
        return toReturn;
    }
    
    /**
     * Get impress condition for ad impression
     * @return impression condition
     */
    public ImpressionCondition getImpressionCondition() {
        return impressionCondition;
    }

    /**
     * Get primary trackers of the ad object
     *
     * @return primary trackers
     */
    public List<Tracker> getTrackers() {
        return trackers;
    }

    /**
     * Get secondary trackers of the ad object
     *
     * @return secondary trackers
     */
    public List<Tracker> getSecondaryTrackers() {
        return secondaryTrackers;
    }

    /**
     * Get landing url of ad object
     * @return destination url
     */
    public String getAdDestinationURL() {
        return destinationUrl;
    }

    /**
     * Null when the ad has no main image.
     */
    public String getImageUrl() {
        return adImage != null ? adImage.getUrl() : null;
    }

    public String getIconUrl() {
        return adIcon != null ? adIcon.getUrl() : null;
    }
    
    /**
     * Image dimensions fall back to 0 when there is no main image.
     */
    public int getImageWidth() {
        return adImage != null ? adImage.getWidth() : 0;
    }
    public int getImageHeight() {
        return adImage != null? adImage.getHeight() : 0;
    }

    /**
     * Width divided by height as floats, for example 1200 by 628 gives about 1.91; 0 when there is
     * no image.
     */
    public float getImageRatio() {
        return adImage != null ? ((float)(adImage.getWidth()) / adImage.getHeight()) : 0;
    }

    /**
     * get width of video resource
     * NOTE: caller receives 0 if there is no video resource
     * @return video width
     */
    public int getVideoWidth() {
        return adVideo != null ? adVideo.getWidth() : 0;
    }
    /**
     * get height of video resource
     * NOTE: caller receives 0 if there is no video resource
     * @return video height
     */
    public int getVideoHeight() {
        return adVideo != null ? adVideo.getHeight() : 0;
    }
    
    /**
     * Same ratio as getImageRatio but for the video, for example 1280 by 720 gives about 1.78.
     */
    public float getVideoRatio() {
        return adVideo != null ? ((float)(adVideo.getWidth()) / adVideo.getHeight()) : 0;   
    }
    
    /**
     * get video length in milliseconds
     * NOTE: caller receives 0 if there is no video resource
     * @return video duration
     */
    public long getVideoLength() {
        // The video length is scaled by 1000 to milliseconds and truncated, so 15.5 becomes 15500.
        return adVideo != null ? (long)(adVideo.getLength() * 1000) : 0;
    }
    
    /**
     * get url of video file
     * NOTE: caller receives null if there is no video resource
     * @return video url
     */
    public String getVideoUrl() {
        return adVideo != null ? adVideo.getUrl() : null;
    }

    /**
     *
     * @return 中心图片
     */
    public AdImage getAdImageResource() {
        return adImage;
    }

    /**
     *
     * @return icon图标
     */
    public AdImage getAdIconResource() {
        return adIcon;
    }
    /**
     *
     * @return video视频
     */
    public AdVideo getAdVideoResource() {
        return adVideo;
    }

    /**
     * Cover image shown before video playback; buildCacheMap files it under the "video" key.
     */
    public AdImage getAdCoverResource() {
        return adCover;
    }

    /**
     * Get whether this ad has been clicked or not
     *
     * @return clicked status
     */
    public boolean isClicked() {
        return clicked;
    }

    /**
     * Set clicked status of this ad
     */
    void recordClick() {
        // Not guarded, so each call reports a click. It then fills in a missing impression and
        // watch0, so a click is never reported without them. The order is click, then impression,
        // then watch0.
        clicked = true;
        CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_CLICK));

        // 上传Analytics
        getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.CLICK);

        if(!isImpressed()) {
            recordImpression();
        }
        
        if(!isWatch0()) {
            recordWatch0();
        }
    }
    
    // 视频静音播放
    void setMuted(boolean muted) {
        this.muted = muted;
    }
    
    // 是否静音播放视频
    public boolean isMuted() {
        return muted;
    }

    // 记录播放的位置
    void setPlaybackPosition(int pos) {
        playbackPosition = pos;
    }

    // 开始播放视频的位置
    public int getPlaybackPosition() {
        return playbackPosition;
    }
    
    // 开始播放视频的时间
    public long getPlayStartTime() {
        return playStartTime;
    }
    
    // 设置开始播放视频的时间
    public void setPlayStartTime(long startTime) {
        playStartTime = startTime;
    }
    
    // 重置开始播放视频的时间
    public void resetPlayStartTime() {
        playStartTime = -1;
    }
    
    // 累计播放时间
    public void accumulateWatchTime(long curTime) {
        // Adds the time since playStartTime when a start is set and the clock has not gone
        // backwards, for example start 10000 and now 14500 adds 4500. The total is capped at one
        // hour (3600000). playStartTime is left unchanged, so callers must move or reset it
        // between calls or the same span is counted twice.
        if (playStartTime != -1 && curTime >= playStartTime) {
            totalWatchTime += curTime - playStartTime;
            // 最多不超过1小时
            if (totalWatchTime > 60 * 60 * 1000) {
                totalWatchTime = 60 * 60 * 1000;
            }
        }
    }
    
    // 返回累计时间
    public long getTotalWatchTime() {
        return totalWatchTime;
    }
    
    // 播放超时时间
    public long getPlayTimeout() {
        return playTimeout;
    }
    
    /**
     * Interval from the placement data, or 3000 when the data gave -1.
     */
    long getProgressInterval() {
        return progressInterval;
    }

    /**
     * Get whether this ad has been impressed or not
     *
     * @return impressed status
     */
    public boolean isImpressed() {
        return impressed;
    }

    /**
     * Set impressed status of this ad
     */
    public void recordImpression() {
        // Not guarded against repeats; recordClick checks isImpressed before calling it.
        impressed = true;
        CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_IMPRESSION));
        getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.IMPRESSION);
    }

    /**
     * Get whether this ad has been viewed or not
     *
     * @return viewed status
     */
    public boolean isViewed() {
        return viewed;
    }
    /**
     * Set viewed status of this ad
     */
    void recordViewed() {
        // Reports the view only the first time.
        if (!viewed) {
            viewed = true;
            CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_VIEW));
            getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.VIEW);
        }
    }
    
    // 设置是否循环播放
    void setLooping(boolean isLooping) {
        looping = isLooping;
    }
    
    // 是否循环播放
    public boolean isLooping() {
        return looping;
    }
    
    // 在播放视频时是否显示封面图片
    void setNeedShowCoverImage(boolean isNeedShowCoverImage) {
        needShowCoverImage = isNeedShowCoverImage;
    }
    
    // 是否需要在播放视频时显示封面图片
    public boolean isNeedShowCoverImage() {
        return needShowCoverImage;
    }
    
    /**
     * Get whether this ad has been activated or not
     *
     * @return activated status
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Set activation status of this ad
     */
    void recordActivation() {
        // Not guarded, so every call reports a conversion to analytics.
        activated = true;
        CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_ACTION));
        getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.CONVERT);
    }

    /**
     * Get whether this ad has been watched or not
     *
     * @return watched status
     */
    public boolean isWatched() {
        return watched;
    }

    /**
     * Set watched status of this ad
     */
    void recordWatched() {
        // Marks every 3-second progress point up to the video length, then the final whole second.
        // For 10000 ms, lastMark is 3, so marks 0, 3, 6 and 9 are recorded, then 10. For 9000 ms
        // the final 9 is a repeat that recordProgress skips. The step here is a fixed 3 seconds
        // and does not read progressInterval.
        if (!watched) {
            watched = true;
            // 记录所有的播放进度
            int lastMark = (int)(getVideoLength() / 3000L);
            for (int i = 0; i <= lastMark; i++) {
                recordProgress(i * 3);
            }
            recordProgress((int)(getVideoLength() / 1000L));  
            CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_WATCH_100));
            getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.WATCH, 100);
        }
    }

    /**
     * Get whether the watch0 event of this ad has been recorded
     *
     * @return watch0 status
     */
    public boolean isWatch0() {
        return watch0;
    }

    /**
     * Set watch0 status of this ad
     */
    void recordWatch0() {
        if (!watch0) {
            watch0 = true;
            CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_WATCH_0));
            getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.WATCH, 0);
        }
    }

    /**
     * Get whether the watch25 event of this ad has been recorded
     *
     * @return watch25 status
     */
    public boolean isWatch25() {
        return watch25;
    }
    
    /**
     * Set watch25 status of this ad
     */
    void recordWatch25() {
        if (!watch25) {
            watch25 = true;
            CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_WATCH_25));
            getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.WATCH, 25);
        }
    }

    /**
     * Get whether the watch50 event of this ad has been recorded
     *
     * @return watch50 status
     */
    public boolean isWatch50() {
        return watch50;
    }

    /**
     * Set watch50 status of this ad
     */
    void recordWatch50() {
        if (!watch50) {
            watch50 = true;
            CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_WATCH_50));
            getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.WATCH, 50);
        }
    }

    /**
     * Get whether the watch75 event of this ad has been recorded
     *
     * @return watch75 status
     */
    public boolean isWatch75() {
        return watch75;
    }

    /**
     * Set watch75 status of this ad
     */
    void recordWatch75() {
        if (!watch75) {
            watch75 = true;
            CentralManager.getInstance().onAdEvent(this, new AdEvent(AdEventType.EVENT_WATCH_75));
            getSession().getPrimaryAnalytics().track(FundamentalAnalytics.Event.WATCH, 75);
        }
    }
    
    /**
     * Progress is in whole seconds. Each second value is reported once, and a true entry in
     * progressMap marks it as reported. Unlike the other recorders, this one does not send
     * anything to the primary analytics.
     */
    void recordProgress(int progress) {
        if (progressMap.get(progress) == null || progressMap.get(progress).booleanValue() == false) {
            AdEvent event = new AdEvent(AdEventType.EVENT_WATCH_PROGRESS);
            event.setProgress(progress);
            CentralManager.getInstance().onAdEvent(this, event);
            progressMap.put(progress, true);
        }
    }

    /**
     * p is in milliseconds, and every 3-second mark at or below it is recorded, for example p 7500
     * gives lastMark 2 and marks 0, 3 and 6. Nothing happens when p exceeds the video length, so
     * with no video only p 0 or less records anything.
     */
    void recordProgressUpTo(long p) {
        if (p <= getVideoLength()) {
            int lastMark = (int)(p / 3000L);
            for (int i = 0; i <= lastMark; i++) {
                recordProgress(i * 3);
            }
        }
    }

    /**
     * Returns the live map rather than a copy; copyStateFrom reads another ad's map through it.
     */
    Map<Integer, Boolean> getProgressMap() {
        return progressMap;
    }

    /**
     * Takes over event flags, progress marks, looping, muting and playback position from another
     * instance. needShowCoverImage, playStartTime, totalWatchTime and all identity and resource
     * fields are left as they are. Clearing first drops any marks that exist only on this object.
     */
    void copyStateFrom(AdObject adObject) {
        // impression
        this.impressed = adObject.isImpressed();
        // view
        this.viewed = adObject.isViewed();
        // progress
        this.progressMap.clear();
        Map<Integer, Boolean> progressMap = adObject.getProgressMap();
        for (Integer p : progressMap.keySet()) {
            Boolean b = progressMap.get(p);
            this.progressMap.put(p, b);
        }
        // watch0
        this.watch0 = adObject.isWatch0();
        // watch25
        this.watch25 = adObject.isWatch25();
        // watch50
        this.watch50 = adObject.isWatch50();
        // watch75
        this.watch75 = adObject.isWatch75();
        // watch
        this.watched = adObject.isWatched();
        // action
        this.activated = adObject.isActivated();
        // click
        this.clicked = adObject.isClicked();
        // loop
        this.looping = adObject.isLooping();
        // muted
        this.muted = adObject.isMuted();
        // playback position
        this.playbackPosition = adObject.getPlaybackPosition();
    }
    
    /**
     * writeValue stores the class name with the parcelable data, and readValue uses it to find
     * CREATOR and run the Parcel constructor, yielding a separate AdObject. setDataPosition(0)
     * rewinds the parcel so reading starts at the beginning, and recycle returns it to the pool
     * once the read is done.
     */
    AdObject copyViaParcel() {
        Parcel p = Parcel.obtain();
        p.writeValue(this);
        p.setDataPosition(0);

        AdObject adObject = (AdObject) p.readValue(AdObject.class.getClassLoader());
        p.recycle();

        return adObject;
    }
    
    
    
    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. Listener maps, the
     * downloading flag and the loader are not written, so a copy starts with no pending download
     * or load.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(placeName);
        dest.writeString(creativeId);
        dest.writeString(groupId);
        dest.writeString(campaignId);
        dest.writeString(adTitle);
        dest.writeString(adSubTitle);
        dest.writeString(adDescription);
        dest.writeString(adCtaText);
        dest.writeDouble(adScore);
        dest.writeLong(adViewTimes);
        dest.writeParcelable(adImage, flags);
        dest.writeParcelable(adIcon, flags);
        dest.writeParcelable(adVideo, flags);
        dest.writeParcelable(adCover, flags);
        dest.writeParcelable(adTrigger, flags);
        dest.writeString(destinationUrl);
        dest.writeParcelable(impressionCondition, flags);
        dest.writeTypedList(trackers);
        dest.writeTypedList(secondaryTrackers);
        dest.writeParcelable(session, flags);
        dest.writeInt(activated ? 1 : 0);
        dest.writeInt(clicked ? 1 : 0);
        dest.writeInt(impressed ? 1 : 0);
        dest.writeInt(watched ? 1 : 0);
        dest.writeInt(viewed ? 1 : 0);
        dest.writeInt(watch0 ? 1 : 0);
        dest.writeInt(watch25 ? 1 : 0);
        dest.writeInt(watch50 ? 1 : 0);
        dest.writeInt(watch75 ? 1 : 0);
        // HashMap iteration order does not matter here, since the pairs are put back into a map on
        // read.
        dest.writeInt(progressMap.size());
        for (Map.Entry<Integer, Boolean> entry : progressMap.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeInt(entry.getValue() ? 1 : 0);
        }
        dest.writeInt(looping ? 1 : 0);
        dest.writeInt(needShowCoverImage ? 1 : 0);
        dest.writeInt(muted ? 1 : 0);
        dest.writeInt(playbackPosition);
        dest.writeLong(playStartTime);
        dest.writeLong(totalWatchTime);
        dest.writeLong(playTimeout);
        dest.writeLong(progressInterval);
        dest.writeString(vastVideoXml);
    }

    /**
     * Used by readValue in copyViaParcel and by any Parcel reader of AdObject.
     */
    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }

        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }
    };

    /**
     * Converts milliseconds to HH:MM:SS and drops the leftover milliseconds, for example 3725400
     * becomes 01:02:05; hours do not wrap at 24.
     */
    String formatDuration(long duration) {
        int h = (int)(duration / 1000 / 3600);
        int m = (int)((duration / 1000) % 3600 / 60);
        int s = (int)(((duration / 1000) % 3600) % 60);
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }

    /**
     * Same as formatDuration plus three millisecond digits, for example 3725400 becomes
     * 01:02:05.400.
     */
    private String formatDurationMillis(long duration) {
        int millis = (int)(duration % 1000);
        int h = (int)(duration / 1000 / 3600);
        int m = (int)((duration / 1000) % 3600 / 60);
        int s = (int)(((duration / 1000) % 3600) % 60);
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", h, m, s, millis);
    }

    /**
     * Creates one VAST progress tracking per 3-second mark, each with its offset and a factory URL
     * for that second, mirroring the marks recordWatched and recordProgressUpTo report.
     */
    private List<VastTracking> buildProgressTrackers(TrackerFactory trackerFactory) {
        List<VastTracking> trackers = new ArrayList<VastTracking>();
        int lastMark = (int)(getVideoLength() / 3000L);
        // 跟踪所有的播放进度
        for (int i = 0; i <= lastMark; i++) {
            int progress = i * 3;
            AdEvent event = new AdEvent(AdEventType.EVENT_WATCH_PROGRESS);
            event.setProgress(progress);
            String timeOffset = formatDurationMillis(progress * 1000);
            String url = trackerFactory.buildUrl(placeId, placeName, this, event);
            trackers.add(new VastTracking("progress", timeOffset, url));   
        }
        // 如果结尾不在跟踪的进度上，则需要拼接上结尾的播放进度
        if (lastMark * 3 != getVideoLength() / 1000L) {
            int progress = (int)(getVideoLength() / 1000L);
            AdEvent event = new AdEvent(AdEventType.EVENT_WATCH_PROGRESS);
            event.setProgress(progress);
            String timeOffset = formatDurationMillis(progress * 1000);
            String url = trackerFactory.buildUrl(placeId, placeName, this, event);
            trackers.add(new VastTracking("progress", timeOffset, url));       
        }
        return trackers;
    }

    /**
     * The result is cached after the first build and also carried through parcels, so later
     * changes to trackers or factory state do not reach an already built document.
     */
    public String getVastVideoXml() {
        if (vastVideoXml != null) {
            return vastVideoXml;
        }

        VastDocument document = new VastDocument();
        document.setVersion("2.0");
        // The document id and the linear node id both come from the user key for this placement.
        document.setId(SDKController.getInstance().getUserKey(placeId));
        document.setAdSystem("SampleVendor");
        document.setAdTitle(getAdTitle());
        document.setDescription(getAdDescription());

        VastLinearNode linearNode = new VastLinearNode();
        linearNode.setDuration(formatDuration(getVideoLength()));
        linearNode.setId(SDKController.getInstance().getUserKey(placeId));

        // With no tracker factory for the placement, the document gets only the first-party
        // trackers added below.
        TrackerFactory trackerFactory = CentralManager.getInstance().getResourceState(placeId);
        if (trackerFactory != null) {
            // The impression is tied to a progress offset of one second and the view to three
            // seconds.
            linearNode.addTracking(new VastTracking("progress", "00:00:01.000", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_IMPRESSION))));
            linearNode.addTracking(new VastTracking("progress", "00:00:03.000", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_VIEW))));
            linearNode.addTracking(new VastTracking("clickEvent", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_CLICK))));
            linearNode.addTracking(new VastTracking("start", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_WATCH_0))));
            linearNode.addTracking(new VastTracking("firstQuartile", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_WATCH_25))));
            linearNode.addTracking(new VastTracking("midpoint", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_WATCH_50))));
            linearNode.addTracking(new VastTracking("thirdQuartile", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_WATCH_75))));
            linearNode.addTracking(new VastTracking("complete", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_WATCH_100))));
            // Only the video tracker factory gets the mute, unmute, replay, fullscreen and
            // collapse events.
            if (trackerFactory instanceof VideoAdTrackerFactory) {
                linearNode.addTracking(new VastTracking("mute", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_MUTE))));
                linearNode.addTracking(new VastTracking("unmute", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_UNMUTE))));
                linearNode.addTracking(new VastTracking("replay", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_REPLAY))));
                linearNode.addTracking(new VastTracking("fullscreen", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_FULLSCREEN))));
                linearNode.addTracking(new VastTracking("collapse", "", trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_LEAVE_FULLSCREEN))));
            }
            List<VastTracking> progressTrackers = buildProgressTrackers(trackerFactory);
            for (int i = 0; i < progressTrackers.size(); i++) {
                linearNode.addTracking(progressTrackers.get(i));
            }
            // Extra impression URLs share the one-second offset, and extra click URLs become
            // further clickEvent trackings.
            for (String s : trackerFactory.buildExtraUrls(placeId, placeName, this, new AdEvent(AdEventType.EVENT_IMPRESSION))) {
                linearNode.addTracking(new VastTracking("progress", "00:00:01.000", s)); 
            }
            for (String s : trackerFactory.buildExtraUrls(placeId, placeName, this, new AdEvent(AdEventType.EVENT_CLICK))) {
                linearNode.addTracking(new VastTracking("clickEvent", "", s)); 
            }
        }     
        
        // First-party tracking URLs are added whether or not a factory exists, so a factory-backed
        // document lists both sets for each event.
        linearNode.addTracking(new VastTracking("progress", "00:00:01.000", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.IMPRESSION)));
        linearNode.addTracking(new VastTracking("progress", "00:00:03.000", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.VIEW)));
        linearNode.addTracking(new VastTracking("clickEvent", "", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.CLICK)));
        linearNode.addTracking(new VastTracking("start", "", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.WATCH0)));
        linearNode.addTracking(new VastTracking("firstQuartile", "", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.WATCH25)));
        linearNode.addTracking(new VastTracking("midpoint", "", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.WATCH50)));
        linearNode.addTracking(new VastTracking("thirdQuartile", "", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.WATCH75)));
        linearNode.addTracking(new VastTracking("complete", "", TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.WATCH100)));
        document.setLinear(linearNode);

        VastVideoClicks videoClicks = new VastVideoClicks();
        // The click-through comes from the trigger's action URL; the factory click URL goes in
        // first and the first-party click URL after it.
        videoClicks.setClickThrough(getAdTrigger().getActionUrl());
        if (trackerFactory != null) {
            videoClicks.addClickTracking(trackerFactory.buildUrl(placeId, placeName, this, new AdEvent(AdEventType.EVENT_CLICK)));
        } 
        videoClicks.addClickTracking(TrackingUrlBuilder.build(placeId, placeName, creativeId, groupId, campaignId, FundamentalAnalytics.TrackingEvent.CLICK)); // 添加第一方点击
        linearNode.setVideoClicks(videoClicks);

        // A single progressive mp4 media file; with no video its width and height are "0" and its
        // URL is null.
        VastMediaFile mediaFile = new VastMediaFile();
        mediaFile.setId("1");
        mediaFile.setDelivery("progressive");
        mediaFile.setType("video/mp4");
        mediaFile.setWidth(String.format(Locale.US, "%d", getVideoWidth()));
        mediaFile.setHeight(String.format(Locale.US, "%d", getVideoHeight()));
        mediaFile.setUrl(getVideoUrl());
        linearNode.addMediaFile(mediaFile);

        vastVideoXml = document.toXml(0);

        return vastVideoXml;
    }

    /**
     * Requires a video resource, since its content path and size are read without a null check.
     */
    public boolean isVideoDownloaded() {
        ResourceStore resourceStore = CentralManager.getInstance().getResourceStore();
        AdResource resource = getAdVideoResource();
        return resourceStore.isDownloaded(resource.getContentPath(), resource.getSize());
    }

    /**
     * isDownloaded is evaluated before the running result for every resource, so all files are
     * checked; the result is true when the ad has no resources.
     */
    public boolean isResourcesDownloaded() {
        ResourceStore resourceStore = CentralManager.getInstance().getResourceStore();

        boolean downloaded = true;
        List<AdResource> resources = getResources();
        for (AdResource resource : resources) {
            downloaded = resourceStore.isDownloaded(resource.getContentPath(), resource.getSize()) && downloaded;
        }

        return downloaded;
    }
    
    /**
     * Registers the listener under its Context and starts a download only if none is running. It
     * returns true only when this call started the download, and false when it joined a running
     * one or got a null argument; a joined listener is still notified. The batch listener keeps
     * the application Context, so its callbacks are posted through a main-looper Handler.
     */
    @MainThread
    public boolean downloadResources(Context context, final DownloadListener listener) {
        boolean result = false;
        if (context != null && listener != null) {
            downloadListeners.put(context, listener);
            if (!downloading) {
                ResourceStore resourceStore = CentralManager.getInstance().getResourceStore();
                downloading = true;
                downloadBatchListener = new DownloadBatchListener(context.getApplicationContext());
                resourceStore.download(this, downloadBatchListener);
                result = true;
            } else {
                result = false;
            }
        }
        
        return result;
    }

    /**
     * Removes the caller's listener and cancels the shared download process once no listener is left
     *
     * @param context caller's context
     */
    public void cancelDownloadResources(Context context) {
        // Removing the last listener cancels the shared download and resets the state, so the next
        // downloadResources call starts a new download.
        downloadListeners.remove(context);
        // The shared download is cancelled only once no other caller still waits on it
        if (downloadListeners.isEmpty()) {
            CentralManager.getInstance().getResourceStore().cancelDownload(this, downloadBatchListener);
            downloadBatchListener = null;
            downloading = false;
        }
    }

    /**
     * Each waiting Context goes through cancelLoadResources, which drops both its load and
     * download entries; the shared download stops once the last one is removed.
     */
    void cancelAllDownloads() {
        // iterate over a copy, cancelLoadResources removes entries from the map
        Iterator<Context> iterator = new ArrayList<Context>(downloadListeners.keySet()).iterator();
        while (iterator.hasNext()) {
            Context context= iterator.next();
            cancelLoadResources(context);
        }
    }
    
    /**
     * True only from registration with the loader until the result is handed over or cancelled,
     * not while the load still waits on a download.
     */
    public boolean isLoadingResources(Context context) {
        return loadListeners.containsKey(context);
    }

    /**
     * Returns false when an argument is null or the Context is already loading. When resources are
     * missing it joins or starts the download and returns false even though a load follows. The
     * runnable runs on success and on failure alike, so the loader is asked for bitmaps either
     * way.
     */
    public boolean loadResources(final Context context, final LoadListener listener) {
        boolean result = false;
        if (context != null && listener != null) {
            if (!loadListeners.containsKey(context)) {
                if (!isResourcesDownloaded()) {
                    // 先下载资源，下载结束后再加载
                    downloadResources(context, new RunnableDownloadListener(new Runnable() {
                        @Override
                        public void run() {
                            LoadListenerBridge loadListenerBridge = new LoadListenerBridge(context, listener);
                            loadListeners.put(context, loadListenerBridge);
                            adViewLoader.displayAdView(context, loadListenerBridge);
                        }
                    }));
                } else {
                    // With everything on disk, the result is whatever displayAdView reports.
                    LoadListenerBridge loadListenerBridge = new LoadListenerBridge(context, listener);
                    loadListeners.put(context, loadListenerBridge);
                    result = adViewLoader.displayAdView(context, loadListenerBridge);
                }
            } else {
                result = false;
            }
        }
        
        return result;
    }

    /**
     * Cancels loading and downloading of resources for the caller
     *
     * @param context caller's context
     */
    public void cancelLoadResources(final Context context) {
        // The load entry is removed first, so a late notifyLoadFinished for this Context finds no
        // entry and skips the callback; then the download entry is dropped and the loader is told
        // to stop.
        LoadListenerBridge loadListenerBridge = loadListeners.get(context);
        loadListeners.remove(context);
        cancelDownloadResources(context);
        // 然后在取消掉 adViewLoader 的流程
        if (loadListenerBridge != null) {
            adViewLoader.cancelDisplayAdView(loadListenerBridge);
        }
    }

    /**
     * Covers only Contexts registered for loading; a Context still waiting on its download has no
     * load entry yet and is not reached here.
     */
    void cancelAllLoads() {
        // iterate over a copy, cancelLoadResources removes entries from the map
        Iterator<Context> iterator = new ArrayList<Context>(loadListeners.keySet()).iterator();
        while (iterator.hasNext()) {
            Context context= iterator.next();
            cancelLoadResources(context);
        }
    }

    /**
     * The bitmaps come back only through the return value, because SyncLoaderListener.onFinished
     * does nothing; this path does not touch loadListeners.
     */
    public HashMap<String, Bitmap> loadResourcesSync(Context context) {
        return adViewLoader.loadAdView(context, new SyncLoaderListener(context));
    }

    /**
     * The volatile flag makes a cancel made on another thread visible when the posted callback
     * runs, and notifyLoadFinished then calls cleanUp instead of onFinished. The default cleanUp
     * does nothing.
     */
    public static abstract class CancellableLoadListener implements LoadListener {
        private volatile boolean cancelled = false;
        public CancellableLoadListener() {
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cleanUp(AdObject adObject) {
        }
    }
    
    /**
     * Receives bitmaps keyed by the names buildCacheMap uses, "main", "icon" and "video", on the
     * Context's main thread.
     */
    public static abstract interface LoadListener {
        public abstract void onFinished(AdObject adObject, HashMap<String, Bitmap> results);
    }
    
    /**
     * Both callbacks are posted to the main thread by DownloadBatchListener.
     */
    public interface DownloadListener {
        public void onFailed(AdObject adObject);
        public void onFinished(AdObject adObject);
    }
    
    /**
     * Runs the same runnable on finish and on failure, so loadResources continues whatever the
     * download outcome.
     */
    class RunnableDownloadListener implements DownloadListener {
        private Runnable runnable;
        RunnableDownloadListener(Runnable r) {
            runnable = r;
        }

        @Override
        public void onFinished(AdObject adObject) {
            runnable.run();
        }

        @Override
        public void onFailed(AdObject adObject) {
            runnable.run();
        }
    }
    
    /**
     * Adapts loader callbacks to this ad: onCache and onPrepare say which files to load and at
     * what size, and onFinished passes results on with the Context the bridge was registered
     * under.
     */
    class LoadListenerBridge implements AdViewLoader.AdViewLoaderListener {
        private Context context = null;
        private LoadListener listener = null;

        LoadListenerBridge(Context context, LoadListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public AdViewLoader.AdViewCacheMap onCache() {
            return buildCacheMap();
        }

        @Override
        public AdViewLoader.AdViewRequestMap onPrepare(AdViewLoader.AdViewCacheMap cacheMap) {
            return buildRequestMap(cacheMap);
        }

        @Override
        public void onFinished(AdViewLoader.AdViewResponseMap responseMap) {
            notifyLoadFinished(context, listener, responseMap);
        }
    }
    
    /**
     * Ignores the list it is given and notifies this ad's waiting listeners.
     */
    class DownloadBatchListener implements DownloadManager.DownloadCallback {
        private Context context;
        DownloadBatchListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadFinished(List<AdObject> adObjects) {
            runOnUiThread(context, new Runnable() {
                @Override
                public void run() {
                    // Listeners are copied and the map cleared, and downloading is reset, before
                    // any listener runs. A listener that calls downloadResources again then starts
                    // a fresh download, and its new registration is not wiped by the clear.
                    List<DownloadListener> list = new ArrayList<DownloadListener>();
                    Iterator<Context> iterator = downloadListeners.keySet().iterator();
                    while (iterator.hasNext()) {
                        Context context= iterator.next();
                        list.add(downloadListeners.get(context));
                    }
                    downloadListeners.clear();
                    downloading = false;
                    for (DownloadListener downloadListener : list) {
                        downloadListener.onFinished(AdObject.this);
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed(List<AdObject> adObjects) {
            runOnUiThread(context, new Runnable() {
                @Override
                public void run() {
                    // Same hand-off as on success, calling onFailed instead.
                    List<DownloadListener> list = new ArrayList<DownloadListener>();
                    Iterator<Context> iterator = downloadListeners.keySet().iterator();
                    while (iterator.hasNext()) {
                        Context context= iterator.next();
                        list.add(downloadListeners.get(context));
                    }
                    downloadListeners.clear();
                    downloading = false;
                    for (DownloadListener downloadListener : list) {
                        downloadListener.onFailed(AdObject.this);
                    }
                }
            });
        }
    }

    /**
     * Listener used by loadResourcesSync; the results are returned by the loader directly.
     */
    class SyncLoaderListener implements AdViewLoader.AdViewLoaderListener {
        private Context context = null;
        
        SyncLoaderListener(Context context) {
            this.context = context;
        }

        @Override
        public AdViewLoader.AdViewCacheMap onCache() {
            return buildCacheMap();
        }

        @Override
        public AdViewLoader.AdViewRequestMap onPrepare(AdViewLoader.AdViewCacheMap cacheMap) {
            return buildRequestMap(cacheMap);
        }

        /**
         * Intentionally empty, since loadResourcesSync takes the results from loadAdView's return
         * value.
         */
        @Override
        public void onFinished(AdViewLoader.AdViewResponseMap resultMap) {
        }
    }
    
    /**
     * Maps each present image's key to its file path; the cover is filed under "video", and the
     * video file itself is never loaded as a bitmap.
     */
    private AdViewLoader.AdViewCacheMap buildCacheMap() {
        AdViewLoader.AdViewCacheMap cacheMap = adViewLoader.obtainCacheMap();
        if (getAdImageResource() != null) {
            cacheMap.put("main", getAdImageResource().getContentPath());
        }
        if (getAdIconResource() != null) {
            cacheMap.put("icon", getAdIconResource().getContentPath());
        }
        if (getAdCoverResource() != null) {
            cacheMap.put("video", getAdCoverResource().getContentPath());
        }
        return cacheMap;
    }
    
    /**
     * Returns null when given no cache map. Each cached key gets a target size from the
     * placement's resource spec, or from the default spec when the placement has none. The cover
     * is fitted with isNeedFitMaster false, while the image and icon use true.
     */
    private AdViewLoader.AdViewRequestMap buildRequestMap(AdViewLoader.AdViewCacheMap cacheMap) {
        AdViewLoader.AdViewRequestMap requestMap = null;
        if (cacheMap != null) {
            requestMap = adViewLoader.obtainRequestMap();
            AdResourceSpec resourceSpec = CentralManager.getInstance().getAdResourceSpec(getPlaceId());
            if (resourceSpec == null) {
                AdLog.warn("AdObject", "No ad resource spec, try to use default ad resource spec");
                resourceSpec = CentralManager.getInstance().getDefaultAdResourceSpec();
            }
            if (cacheMap.get("main") != null) {
                // Dimensions are read from the file on disk, so the resource must already be
                // downloaded for its size to be known.
                Point contentSize = BitmapUtils.getBitmapDimension(getAdImageResource().getContentPath());
                Point newSize = fitDimension(contentSize, new Point(resourceSpec.getImageSpec().getReqWidth(), resourceSpec.getImageSpec().getReqHeight()), true, true, true);
                requestMap.put("main", AdImageCondition.obtainAdImageCondition(getAdImageResource().getContentPath(), newSize.x, newSize.y));
            }
            if (cacheMap.get("icon") != null) {
                Point contentSize = BitmapUtils.getBitmapDimension(getAdIconResource().getContentPath());
                Point newSize = fitDimension(contentSize, new Point(resourceSpec.getIconSpec().getReqWidth(), resourceSpec.getIconSpec().getReqHeight()), true, true, true);
                requestMap.put("icon", AdImageCondition.obtainAdImageCondition(getAdIconResource().getContentPath(), newSize.x, newSize.y));
            }
            if (cacheMap.get("video") != null) {
                Point contentSize = BitmapUtils.getBitmapDimension(getAdCoverResource().getContentPath());
                Point newSize = fitDimension(contentSize, new Point(resourceSpec.getCoverSpec().getReqWidth(), resourceSpec.getCoverSpec().getReqHeight()), false, true, true);
                requestMap.put("video", AdImageCondition.obtainAdImageCondition(getAdCoverResource().getContentPath(), newSize.x, newSize.y));
            }
        }
        return requestMap;
    }
    
    /**
     * The requested size is fitted to the content's aspect ratio, then shrunk to the screen if
     * wider or taller, then capped at the original size so nothing is upscaled.
     */
    private Point fitDimension(Point contentSize, Point askSize, boolean isNeedFitMaster, boolean isLimitByScreen, boolean isLimitByContent) {
        Point newSize = new Point(askSize.x, askSize.y);
        newSize = BitmapUtils.calculateFitDimension(contentSize.x, contentSize.y, newSize.x, newSize.y, isNeedFitMaster);
        // 不超过屏幕尺寸
        if (isLimitByScreen && (screenSize.x < newSize.x || screenSize.y < newSize.y)) {
            // The screen fit always passes true as isNeedFitMaster, whatever the caller passed for
            // the first fit.
            newSize = BitmapUtils.calculateFitDimension(newSize.x, newSize.y, screenSize.x, screenSize.y, true);
        }
        // 不超过原图尺寸
        if (isLimitByContent && (contentSize.x < newSize.x || contentSize.y < newSize.y)) {
            // Both dimensions are replaced together, so exceeding the content in either one yields
            // the original size, for example a 1000 by 750 result for 800 by 600 content becomes
            // 800 by 600.
            newSize.x = contentSize.x;
            newSize.y = contentSize.y;
        }
        return newSize;
    }

    /**
     * Activity.runOnUiThread runs at once when already on the UI thread, while the Handler branch
     * always posts for later; a non-Activity Context must be non-null to reach its main looper.
     */
    private void runOnUiThread(Context context, final Runnable runnable) {
        // 在主线程中执行
        if (runnable != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        runnable.run();
                    }
                });
            } else {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(runnable);
            }
        }
    }
    
    /**
     * Delivers only while the Context is still registered. It copies the response into a plain
     * HashMap before posting, and removes the entry right away, so the Context can start a new
     * load even before the callback runs.
     */
    private void notifyLoadFinished(Context context, final LoadListener listener, AdViewLoader.AdViewResponseMap responseMap) {
        if (loadListeners.containsKey(context)) {
            if (listener != null) {
                final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
                if (responseMap != null) {
                    for (String key : responseMap.keySet()) {
                        bitmaps.put(key, responseMap.get(key));
                    }
                }
                runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        // The cancel flag is checked on the UI thread at delivery, so a cancel
                        // made after the results arrived but before the callback runs still leads
                        // to cleanUp.
                        if (listener instanceof AdObject.CancellableLoadListener) {
                            AdObject.CancellableLoadListener cancellableListener = (AdObject.CancellableLoadListener)listener;
                            if (cancellableListener.isCancelled()) {
                                // 清理
                                cancellableListener.cleanUp(AdObject.this);
                            } else {
                                listener.onFinished(AdObject.this, bitmaps);
                            }
                        } else {
                            listener.onFinished(AdObject.this, bitmaps);
                        }
                    }
                });
            }
        }
        loadListeners.remove(context);
    }
}
