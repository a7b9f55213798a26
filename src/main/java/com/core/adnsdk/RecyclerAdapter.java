/*
 * Wraps another RecyclerView adapter and interleaves ad rows at adapter positions set by a start
 * position and an interval. Ads arrive asynchronously from CentralManager into a pending queue.
 * getItemViewType and preloadVisibleAds request slots; the actual insertion is posted to the
 * main-looper handler, which takes a queued ad, records it in adsByPosition and positionByAd, and
 * notifies the insertion. Content rows are mapped back to the wrapped adapter's indices through
 * getOriginalPosition, and ad rows are drawn by renderers keyed by AdViewType, with
 * AdRenderListener filling views and AdLoadListener preparing a replacement ad. The data observer
 * forwards wrapped-adapter changes after dropping ads past the new item count, and onResume,
 * onPause and onDestroy drive impressions and release.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import junit.framework.Assert;

import unnamed.AdLayoutType;
import unnamed.BannerRenderer;
import unnamed.CardRenderer;
import unnamed.Logger;
import unnamed.PlacedAd;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Used by the five-argument constructor; the constructor's switch maps it to the CARD_VIDEO
   * layout.
   */
  private static final AdViewType DEFAULT_VIEW_TYPE = AdViewType.CARD_VIDEO;

  private final String placeId;
  private final AdLayoutType adLayoutType;
  /**
   * Added to the interval so that frequency is the step between consecutive ad positions, counting
   * the ad row itself.
   */
  private final int minAdGap = 1;
  private final int noAdValue = 0;

  private Activity activity;
  private Handler handler;
  private RecyclerView.Adapter originalAdapter;
  private RecyclerView recyclerView;
  private CentralManager centralManager;
  private AdPoolListener adListener = null;
  /**
   * With the default frequency of 5, ads go at positions 3, 8, 13 and so on, leaving four content
   * rows between ads.
   */
  private int startPosition = 3;
  private int frequency = minAdGap + 4;
  /**
   * Set by onResume and cleared by onPause; onAdWatched only swaps in a new ad while this is true.
   */
  private boolean resumed;

  /**
   * Last item count seen from the wrapped adapter; removeAdsFrom returns at once when the count
   * has not changed, so notifications that keep the count do no ad cleanup.
   */
  private int cachedItemCount;

  /**
   * FIFO of ads delivered by onAdReady that have not yet been placed in a slot; placement and the
   * onAdWatched swap both take ads from its head.
   */
  private final Queue<AdObject> pendingAds = new LinkedList<>();
  /**
   * Iteration order of this map defines the numeric ad view types, so getItemViewType and
   * getAdViewTypeForItemType only agree while its key set is not changed between creating and
   * binding rows.
   */
  private final HashMap<AdViewType, RecyclerAdRenderer> renderers = new HashMap<>();

  // ads are kept by adapter position; this treemap must stay sorted by key.
  private final TreeMap<Integer, PlacedAd> adsByPosition = new TreeMap<>();
  private final HashMap<AdObject, Integer> positionByAd = new HashMap<>(); // access the position of adobject

  /**
   * Per adapter position: true once a fetch was issued for the slot, set to false when the posted
   * insertion places an ad there.
   */
  private final TreeMap<Integer, Boolean> loadingPositions = new TreeMap<>();
  /**
   * Delayed registerViews runnables per ad, so cleanUpNativeAdView can cancel a registration that
   * has not run yet.
   */
  private final HashMap<AdObject, Runnable> pendingRenders = new HashMap<>();

  private boolean scrolling;
  // visible range of adapter positions, -1 when unknown
  private int firstVisiblePosition;
  private int lastVisiblePosition;

  /**
   * Dragging and settling both report a scroll start to CentralManager; only the idle state
   * reports a stop.
   */
  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
      super.onScrolled(view, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
      super.onScrollStateChanged(view, newState);
      scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
        centralManager.notifyScrollStarted(placeId);
      } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
        centralManager.notifyScrollStarted(placeId);
      } else {
        centralManager.notifyScrollStopped(placeId);
      }
    }
  };

  /**
   * Every callback first drops ads whose wrapped position no longer exists, then re-announces the
   * change using this adapter's positions.
   */
  private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      super.onChanged();
      if (originalAdapter != null) {
        removeAdsFrom(originalAdapter.getItemCount());
      }
      notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      super.onItemRangeChanged(positionStart, itemCount);
      if (originalAdapter != null) {
        removeAdsFrom(originalAdapter.getItemCount());
      }
      // The start index is shifted past the ads at or before it; for ads at 3 and 8, wrapped index
      // 7 becomes adapter position 9.
      notifyItemRangeChanged(getAdapterPosition(positionStart), itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
      super.onItemRangeChanged(positionStart, itemCount, payload);
      if (originalAdapter != null) {
        removeAdsFrom(originalAdapter.getItemCount());
      }
      notifyItemRangeChanged(getAdapterPosition(positionStart), itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      super.onItemRangeInserted(positionStart, itemCount);
      if (originalAdapter != null) {
        removeAdsFrom(originalAdapter.getItemCount());
      }
      notifyItemRangeInserted(getAdapterPosition(positionStart), itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      super.onItemRangeRemoved(positionStart, itemCount);
      if (originalAdapter != null) {
        removeAdsFrom(originalAdapter.getItemCount());
      }
      notifyItemRangeRemoved(getAdapterPosition(positionStart), itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      super.onItemRangeMoved(fromPosition, toPosition, itemCount);
      if (originalAdapter != null) {
        removeAdsFrom(originalAdapter.getItemCount());
      }
      // A move is announced as a full refresh instead of translating its two endpoints.
      notifyDataSetChanged();
    }
  };

  public RecyclerAdapter(@NonNull Activity activity, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.Adapter originalAdapter,
                         @NonNull String unitId, @NonNull String appId) {
    this(activity, recyclerView, originalAdapter, unitId, appId, DEFAULT_VIEW_TYPE);
  }

  /**
   * Renderers are installed before the placement is requested, then the listener, data observer
   * and scroll listener are attached, and the first fetch is posted to the main looper.
   */
  public RecyclerAdapter(@NonNull Activity activity, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.Adapter originalAdapter,
                         @NonNull String unitId, @NonNull String appId, @NonNull AdViewType viewType) {
    this.activity = activity;
    this.handler = new Handler(Looper.getMainLooper());
    this.originalAdapter = originalAdapter;
    this.recyclerView = recyclerView;
    switch (viewType) {
      case CARD:
        adLayoutType = AdLayoutType.CARD;
        break;
      case CARD_VIDEO:
        adLayoutType = AdLayoutType.CARD_VIDEO;
        break;
      case BANNER:
        adLayoutType = AdLayoutType.BANNER;
        break;
      case BANNER_VIDEO:
        adLayoutType = AdLayoutType.BANNER_VIDEO;
        break;
      default:
        adLayoutType = AdLayoutType.CARD_VIDEO;
        break;
    }

    // Installs the BANNER_VIDEO and CARD_VIDEO renderers; the next call then installs a fresh
    // renderer for the chosen layout, and when that type is already present setAdRenderer resets
    // and releases the one just made, which is harmless here because no ads are placed yet.
    registerDefaultRenderers();
    RecyclerAdRenderer defaultAdRenderer = createRenderer(adLayoutType);
    AdViewType defaultAdViewType = toAdViewType(adLayoutType);
    setAdRenderer(defaultAdRenderer, defaultAdViewType);

    centralManager = CentralManager.getInstance(activity);
    placeId = centralManager.requestAdWithPriority(activity, unitId, appId, adLayoutType, 1);
    Logger.debug("RecyclerAdapter", "adInfoType = " + adLayoutType + ", placeId = " + placeId);

    // Returning here leaves no listener, observer, scroll listener or fetch; the overridden
    // adapter methods check for a null wrapped adapter and report zero items.
    if (this.originalAdapter == null) {
      Logger.error("RecyclerAdapter", "originalAdapter should not be null");
      return;
    }
    centralManager.setListener(placeId, new CentralManager.CentralManagerListener() {
      @Override
      public void onAdReady(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onAdReady");
        pendingAds.add(ad);
        // A newly arrived ad can go straight into a visible empty slot without waiting for the
        // next getItemViewType call.
        preloadVisibleAds(); // place pending ads into visible ad slots
      }

      @Override
      public void onAdShown(AdObject ad) {
        // do nothing
      }

      @Override
      public void onAdError(AdObject ad, ErrorMessage error) {
        Logger.debug("RecyclerAdapter", "onAdError: " + error);
        // indexOfAd gives -1 for an ad that is not placed in any slot.
        if (adListener != null)
          adListener.onError(indexOfAd(ad), error);
      }

      @Override
      public void onAdClicked(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onAdClicked");
        if (adListener != null)
          adListener.onAdClicked(indexOfAd(ad));
      }

      @Override
      public void onAdFinished(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onAdFinished");
        if (adListener != null)
          adListener.onAdFinished(indexOfAd(ad));
      }

      @Override
      public void onAdReleased(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onAdReleased");
        if (adListener != null)
          adListener.onAdReleased(indexOfAd(ad));
      }

      // If the listener asks for it, replace the watched ad with the next pending one at the same position.
      @Override
      public boolean onAdWatched(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onAdWatched");
        boolean res = false;
        if (adListener != null)
          res = adListener.onAdWatched(indexOfAd(ad));
        if (res && resumed) {
          final int position = indexOfAd(ad); // position cached before clean up
          // With nothing queued the current ad keeps its slot and its impression is not paused.
          if (!hasPendingAds() || centralManager == null) // do not clean up the view when pool is empty
            return res;
          centralManager.pauseImpression(ad); // pause current one.
          // try to put another 'ad' into position
          final AdObject nextAd = pendingAds.poll(); // get another AdObject
          final PlacedAd placedAd = adsByPosition.get(position);
          if (adListener != null)
            adListener.onAdLoaded(position, nextAd);
          // The current ad's state is reset and its pending resource load cancelled before the
          // next ad starts loading with the same listener.
          placedAd.resetState();
          placedAd.getAdObject().cancelLoadResources(activity);
          AdLoadListener nextAdLoadListener = (AdLoadListener) placedAd.getLoadListener();
          nextAdLoadListener.setPosition(position);
          nextAd.loadResources(activity, nextAdLoadListener);
        }
        return res;
      }

      @Override
      public void onAdImpressed(AdObject ad) {
        if (adListener != null)
          adListener.onAdImpressed(indexOfAd(ad));
      }

      @Override
      public void onVideoPaused(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onVideoPaused");
      }

      @Override
      public void onVideoStarted(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onVideoStarted");
      }

      @Override
      public void onVideoFinished(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onVideoFinished");
      }

      @Override
      public void onVideoError(AdObject ad) {
        Logger.debug("RecyclerAdapter", "onVideoError");
      }
    });

    this.originalAdapter.registerAdapterDataObserver(dataObserver);
    cachedItemCount = this.originalAdapter.getItemCount();
    scrolling = false;
    firstVisiblePosition = -1;
    lastVisiblePosition = -1;
    this.recyclerView.addOnScrollListener(scrollListener);
    setTestMode(false);
    // Posted, so the first fetch runs on the main looper after the constructor has returned.
    handler.post(new Runnable() {
      @Override
      public void run() {
        centralManager.fetchAd(placeId);
      }
    });
  }

  public void setTestMode(boolean isTest) {
    centralManager.setTestMode(placeId, isTest);
  }

  public void setAdListener(@Nullable AdPoolListener adListener) {
    this.adListener = adListener;
  }

  /**
   * Both banner layouts use BannerRenderer; card layouts and anything else use CardRenderer.
   */
  private RecyclerAdRenderer createRenderer(@NonNull AdLayoutType nativeAdLayout) {
    switch (nativeAdLayout) {
      case BANNER:
      case BANNER_VIDEO:
        return new BannerRenderer();
      case CARD:
      case CARD_VIDEO:
      default:
        return new CardRenderer();
    }
  }

  private void registerDefaultRenderers() {
    setAdRenderer(createRenderer(AdLayoutType.BANNER_VIDEO), AdViewType.BANNER_VIDEO);
    setAdRenderer(createRenderer(AdLayoutType.CARD_VIDEO), AdViewType.CARD_VIDEO);
  }

  /**
   * Null arguments are ignored. Replacing a renderer first clears every placed ad and refreshes
   * the list, so no view made by the old renderer is still bound when it is released; the new
   * renderer is initialised with the activity.
   */
  public void setAdRenderer(@NonNull RecyclerAdRenderer recyclerAdRenderer, @NonNull AdViewType adViewType) {
    if (recyclerAdRenderer == null || adViewType == null) {
      return;
    }

    if (renderers.get(adViewType) != null) {
      reset();
      notifyDataSetChanged();
      renderers.get(adViewType).release();
    }

    renderers.put(adViewType, recyclerAdRenderer);
    recyclerAdRenderer.init(activity);

  }

  private AdViewType toAdViewType(@NonNull AdLayoutType adLayoutType) {
    switch (adLayoutType) {
      case CARD:
        return AdViewType.CARD;
      case CARD_VIDEO:
        return AdViewType.CARD_VIDEO;
      case BANNER:
        return AdViewType.BANNER;
      case BANNER_VIDEO:
        return AdViewType.BANNER_VIDEO;
      default:
        return AdViewType.CARD_VIDEO;
    }
  }

  /**
   * Returns the adapter position recorded for the ad, or -1 when it is not placed.
   */
  private int indexOfAd(AdObject ad) {
    Integer position = positionByAd.get(ad);
    return position == null ? -1 : position.intValue();
  }

  /**
   * Either half may throw on a negative value; a change to either resets all placed ads.
   */
  public void setFrequency(int startPosition, int interval) {
    setStartPosition(startPosition);
    setAdFrequency(interval);
  }

  /**
   * A negative value throws before the field changes, so the previous start stays in effect; a
   * real change resets all ads because their positions were computed for the old layout.
   */
  private void setStartPosition(int startPosition) {
    if (startPosition < 0) {
      throw new IllegalStateException("Failed to set starting position: value was negative. The default value " + this.startPosition
        + " was used instead");
    } else if (startPosition != this.startPosition) {
      reset();
      notifyDataSetChanged();
      this.startPosition = startPosition;
    }
  }

  private void setAdFrequency(int interval) {
    if (interval < 0) {
      throw new IllegalStateException("Failed to set frequency: value was negative. The default value " + this.frequency + " was used instead");
    }
    // Setting the interval to 0 causes ads to be shown exclusively at startPosition
    int frequency = (interval == 0) ? -1 : interval + 1;
    if (frequency != this.frequency) {
      reset();
      notifyDataSetChanged();
      this.frequency = frequency;
    }
  }

  /**
   * Works on this adapter's positions. With start 3 and frequency 5, position 8 gives (8 - 3) % 5
   * == 0 and is a slot, position 6 is not, and every position below 3 is not.
   */
  public boolean isAdSlot(int position) {
    if (position < startPosition) {
      return false;
    } else if (frequency == -1) {
      return position == startPosition;
    } else {
      return (position - startPosition) % frequency == 0;
    }
  }

  public void setCheckHardwareAccelerated(boolean needDetermine) {
    centralManager.setPlacementFlag(placeId, needDetermine);
  }

  public boolean hasAd(int position) {
    return adsByPosition.get(position) != null;
  }

  /**
   * Ad rows get the negated identity hash of their PlacedAd; content rows get the wrapped
   * adapter's id at the mapped index.
   */
  @Override
  public long getItemId(int position) {
    if (originalAdapter == null) {
      return 0L;
    } else {
      PlacedAd ad = adsByPosition.get(position);
      if (ad != null) {
        return -System.identityHashCode(ad);
      } else {
        int originalPosition = getOriginalPosition(position);
        return originalAdapter.getItemId(originalPosition);
      }
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (originalAdapter == null) {
      return 0;
    }

    // Side effect: an empty slot asks for an ad. The insertion is posted, so on this call the row
    // still reports the wrapped adapter's type until notifyItemInserted rebinds it.
    requestAdAt(position); // insert ad to particular location
    final PlacedAd placedAd = adsByPosition.get(position);
    if (placedAd != null) {
      int count = 0;
      for (AdViewType adViewType : renderers.keySet()) {
        if (placedAd.getAdViewType() == adViewType) {
          // ad view types start at 1000000, above the original adapter's types
          return 1000000 + count;
        }
        count++;
      }
    }

    int originalPosition = getOriginalPosition(position);

    return originalAdapter.getItemViewType(originalPosition);
  }

  /**
   * Inverse of the numbering in getItemViewType: the counter starts one below 1000000 and is
   * incremented before the comparison, so the first key matches 1000000. Types below that, or past
   * the number of renderers, give null.
   */
  private AdViewType getAdViewTypeForItemType(int itemType) {
    if (itemType >= 1000000) {
      int count = 999999;
      for (AdViewType adViewType : renderers.keySet()) {
        count++;
        if (count == itemType) return adViewType;
      }
    }
    return null;
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    // check whether this view is AdView
    if (isAdView(holder.itemView)) {
      // The position stored at bind time locates the PlacedAd even though the holder's current
      // adapter position may already differ.
      RecyclerBaseViewHolder adViewHolder = ((RecyclerBaseViewHolder) holder);
      int oriPosition = adViewHolder.getOriPosition();
      final PlacedAd nativeAd = adsByPosition.get(oriPosition);
      cleanUpNativeAdView(nativeAd);
      adViewHolder.setOriPosition(-1);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(originalAdapter == null) {
      return null;
    }

    // Types below 1000000 belong to the wrapped adapter and are created by it unchanged.
    if (viewType < 1000000) {
      return originalAdapter.onCreateViewHolder(parent, viewType);
    }
    RecyclerAdRenderer adRenderer = renderers.get(getAdViewTypeForItemType(viewType));
    // The renderer's view carries its ViewHolder as the tag, which isAdView and
    // cleanUpNativeAdView also rely on.
    return (RecyclerView.ViewHolder) adRenderer.createAdView(activity, parent, new AdBaseSpec()).getTag();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if(originalAdapter == null) {
      return;
    }
    Logger.debug("RecyclerAdapter", "onBindViewHolder: position = " + position);
    int viewType = holder.getItemViewType();
    if (viewType < 1000000) {
      // Content rows are translated to the wrapped index, skipping the ads placed before them.
      int originalPosition = getOriginalPosition(position);
      originalAdapter.onBindViewHolder(holder, originalPosition);
      return;
    }

    RecyclerBaseViewHolder recyclerHolder = (RecyclerBaseViewHolder) holder;
    final PlacedAd nativeAd = adsByPosition.get(position);
    // Unbinding first makes a rebind of the same slot, such as one triggered by notifyItemChanged,
    // render again, because renderNativeAd returns early for a bound ad.
    cleanUpNativeAdView(nativeAd);

    final PlacedAd placedAd = adsByPosition.get(position);
    if (placedAd != null) {
      // A next ad exists only after AdLoadListener has finished loading one for this slot; the old
      // ad is then destroyed and the new one takes its place.
      AdObject ad = placedAd.getNextAd();
      if (ad != null) {
        cleanUpNativeAdView(placedAd);
        centralManager.destroyAd(placedAd.getAdObject());
        placedAd.useNextAd();
        placedAd.resetState(); // reset
        // Records the new ad's position so indexOfAd and the assertion in renderNativeAd see this
        // slot.
        positionByAd.put(placedAd.getAdObject(), position); // update position for loaded ads
      }
      Logger.debug("RecyclerAdapter", "getAdView: nativeAd is not null");
      RecyclerAdRenderer recyclerAdRenderer = renderers.get(placedAd.getAdViewType());

      if (recyclerAdRenderer == null) {
        Logger.error("RecyclerAdapter", "getAdView: Non supported view type = " + placedAd.getAdViewType());
      } else {
        recyclerHolder.setOriPosition(position); // set position to recycle
        renderNativeAd(position, placedAd, recyclerHolder.itemView, recyclerAdRenderer);
      }
    }
  }

  private void renderNativeAd(int position, PlacedAd placedAd, View adView, RecyclerAdRenderer recyclerAdRenderer) {
    if (placedAd == null || placedAd.isBound())
      return;

    final AdObject nativeAd = placedAd.getAdObject();

    // positionByAd must agree with the position being bound; junit's Assert throws
    // AssertionFailedError otherwise.
    Assert.assertEquals("The position of AdObject is not equal.", indexOfAd(nativeAd), position);

    // Marked bound before loading starts so a second bind of the same slot does not start a
    // duplicate load.
    placedAd.setBound(true);
    placedAd.prepareForBind();
    placedAd.setAdView(adView);
    // Any earlier load is cancelled so only the render listener, now aimed at this position,
    // receives the result.
    nativeAd.cancelLoadResources(activity);
    AdRenderListener adRenderListener = (AdRenderListener) placedAd.getRenderListener();
    adRenderListener.setPosition(position);
    if (!nativeAd.loadResources(activity, adRenderListener)) {
      // resources are not ready yet: show the loading state
      recyclerAdRenderer.loadingAdView(adView, nativeAd);
    }
  }

  /**
   * Only bound ads are touched. A delayed view registration that has not run is cancelled instead
   * of unregistering; otherwise views already registered with CentralManager are unregistered. The
   * renderer then cleans the view, which is detached, its holder's stored position cleared and the
   * resource load cancelled.
   */
  private void cleanUpNativeAdView(PlacedAd placedAd) {
    if (placedAd == null || !placedAd.isBound())
      return;

    placedAd.setBound(false);
    final AdObject nativeAd = placedAd.getAdObject();
    if (pendingRenders.get(nativeAd) != null) {
      handler.removeCallbacks(pendingRenders.get(nativeAd));
      pendingRenders.remove(nativeAd);
    } else {
      centralManager.unregisterView(nativeAd);
    }

    Logger.debug("RecyclerAdapter", "cleanUpNativeAdView: gc = " + placedAd.getAdViewType());
    RecyclerAdRenderer recyclerAdRenderer = renderers.get(placedAd.getAdViewType());

    if (recyclerAdRenderer == null) {
      Logger.error("RecyclerAdapter", "cleanUpNativeAdView: Non supported view type = " + placedAd.getAdViewType());
      // Without a renderer the view is detached without renderer cleanup.
      placedAd.setAdView(null);
      return;
    }

    View adView = placedAd.getAdView();
    if (adView == null) {
      Logger.error("RecyclerAdapter", "view is null");
      return;
    }

    recyclerAdRenderer.cleanAdView(adView, nativeAd);
    placedAd.setAdView(null);
    if (adView.getTag() != null) ((RecyclerBaseViewHolder) adView.getTag()).setOriPosition(-1);
    nativeAd.cancelLoadResources(activity);
  }

  private boolean isAdView(View view) {
    return view != null && view.getTag() != null && isTagSupported(view.getTag());
  }

  public boolean isTagSupported(@NonNull Object tag) {
    return tag instanceof RecyclerBaseViewHolder;
  }

  @Override
  public int getItemCount() {
    // Each placed ad adds one row to the wrapped adapter's count.
    return originalAdapter == null ? 0 : originalAdapter.getItemCount() + adsByPosition.size();
  }

  // try to insert ad at position
  private boolean requestAdAt(int position) {
    // Only an ad slot that holds no ad yet asks for one.
    if (isAdSlot(position) && adsByPosition.get(position) == null) {
      return insertAdAt(position);
    }
    return false;
  }

  private boolean hasPendingAds() {
    return !pendingAds.isEmpty();
  }

  /**
   * Returns true when an insertion was posted, not when it happened: the posted run checks again
   * and may find the slot filled or the queue drained by an earlier run.
   */
  private boolean insertAdAt(final int position) {
    boolean ret = false;
    if (!pendingAds.isEmpty()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Repeated getItemViewType calls can post several runs for the same position; only the
          // first that still finds the slot empty and an ad queued places it.
          if (adsByPosition.get(position) == null && !pendingAds.isEmpty()) {
            final AdObject nativeAd = pendingAds.poll();
            final PlacedAd placedAd = new PlacedAd(nativeAd, adLayoutType, new AdRenderListener(), new AdLoadListener());
            adsByPosition.put(position, placedAd);
            positionByAd.put(placedAd.getAdObject(), position);
            // Marks the slot as no longer waiting on a fetch.
            loadingPositions.put(position, false);
            notifyItemInserted(position);
            if (adListener != null)
              adListener.onAdLoaded(indexOfAd(placedAd.getAdObject()), placedAd.getAdObject());
          }
        }
      });
      ret = true;
    }

    // fetch a new ad once for a slot that has not requested one yet
    if (!loadingPositions.containsKey(position) || !loadingPositions.get(position)) {
      // The true flag stays until the posted insertion clears it, so repeated layout passes over a
      // still-empty slot do not fire extra fetches.
      loadingPositions.put(position, true);
      centralManager.fetchAd(placeId);
    }
    return ret;
  }

  /**
   * Takes the smallest and largest adapter positions among attached children, skipping children
   * without one; both stay -1 when none qualify.
   */
  private void updateVisibleRange() {
    int childCount = recyclerView.getChildCount();

    int firstVisiblePosition = Integer.MAX_VALUE;
    int lastVisiblePosition = Integer.MIN_VALUE;
    for (int childIndex = 0; childIndex < childCount; childIndex++) {
      View child = recyclerView.getChildAt(childIndex);
      int childPosition = recyclerView.getChildAdapterPosition(child);

      if (childPosition < 0) {
        // child has no adapter position
        continue;
      }
      if (childPosition < firstVisiblePosition) {
        firstVisiblePosition = childPosition;
      }
      if (childPosition > lastVisiblePosition) {
        lastVisiblePosition = childPosition;
      }
    }

    this.firstVisiblePosition = (firstVisiblePosition == Integer.MAX_VALUE) ? -1 : firstVisiblePosition;
    this.lastVisiblePosition = (lastVisiblePosition == Integer.MIN_VALUE) ? -1 : lastVisiblePosition;
  }

  private void preloadVisibleAds() {
    updateVisibleRange();

    // With an unknown range of -1 to -1 the loop runs once at -1 and the check below skips it.
    for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
      if (position >= 0) {
        requestAdAt(position);
      }
    }
  }

  public int getOriginalPosition(int position) {
    // Subtracts the ads placed before the position. With ads at 3 and 8, position 10 maps to 8 and
    // position 5 to 4; positions below startPosition cannot have ads before them and pass through.
    return (adsByPosition.isEmpty() || position < startPosition) ? position : position - adsByPosition.subMap(0, position).size();
  }

  // the adapter position of a wrapped adapter's index: each ad at or before it pushes it one further
  private int getAdapterPosition(int originalPosition) {
    // Keys ascend, so each increment can bring the next ad key within reach. With ads at 3 and 8,
    // index 7 passes 3 to become 8, then passes 8 to become 9.
    int position = originalPosition;
    for (Integer adPosition : adsByPosition.keySet()) {
      if (adPosition <= position) position++;
    }
    return position;
  }

  public void onResume() {
    // Resumes impressions for every placed ad and re-enables the swap in onAdWatched.
    resumed = true;
    if (centralManager != null) {
      for (Map.Entry<Integer, PlacedAd> entry : adsByPosition.entrySet()) {
        centralManager.resumeImpression(entry.getValue().getAdObject());
      }
    }
  }

  public void onPause() {
    resumed = false;
    if (centralManager != null) {
      for (Map.Entry<Integer, PlacedAd> entry : adsByPosition.entrySet()) {
        centralManager.pauseImpression(entry.getValue().getAdObject());
      }
    }
  }

  public void onDestroy() {
    // Runs first, while centralManager and the handler are still set, because it destroys ads and
    // cancels pending registrations through them.
    reset();
    if (originalAdapter != null) {
      originalAdapter.unregisterAdapterDataObserver(dataObserver);
      originalAdapter = null;
    }

    if (recyclerView != null) {
      recyclerView.removeOnScrollListener(scrollListener);
      recyclerView = null;
    }

    pendingAds.clear();
    adListener = null;

    for (AdViewType adViewType : renderers.keySet()) {
      renderers.get(adViewType).release();
    }

    if (centralManager != null) {
      centralManager.releaseResources(placeId);
      centralManager = null;
    }

    if (handler != null) {
      // Drops every posted insertion, initial fetch and delayed view registration still queued.
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    activity = null;
    System.gc();
  }

  /**
   * Unbinds and destroys every placed ad and cancels both of its listeners, then empties all
   * position maps. Queued ads stay for later slots, and nothing is notified, so callers follow
   * with notifyDataSetChanged.
   */
  public void reset() {
    for (Map.Entry<Integer, PlacedAd> entry : adsByPosition.entrySet()) {
      PlacedAd placedAd = entry.getValue();
      cleanUpNativeAdView(placedAd);
      if (placedAd != null) {
        centralManager.destroyAd(placedAd.getAdObject());
        placedAd.getRenderListener().cancel();
        placedAd.getLoadListener().cancel();
      }
    }

    adsByPosition.clear();
    positionByAd.clear();
    loadingPositions.clear();
    pendingRenders.clear();
  }

  // get original position from specific treemap (start with index 0)
  public int getOriginalPosition(TreeMap<Integer, Boolean> adsByOriginalPosition, int position) {
    return (adsByPosition.isEmpty() || position < startPosition) ? position : position - adsByOriginalPosition.subMap(0, position).size();
  }

  // drop ads whose original position lies beyond the new item count
  private void removeAdsFrom(int newOriginalCount) {
    // Do nothing if there is no change
    if (cachedItemCount == newOriginalCount) {
      return;
    }

    // snapshot of the current ad positions
    TreeMap<Integer, Boolean> adsByOriginalPosition = new TreeMap<>();
    for (Integer adapterPosition : adsByPosition.keySet()) {
      adsByOriginalPosition.put(adapterPosition, true);
    }

    // Remove all ads that would be beyond the current data set size
    Iterator<Map.Entry<Integer, PlacedAd>> adIterator = adsByPosition.entrySet().iterator();
    int dropped = 0;
    while (adIterator.hasNext()) {
      Map.Entry<Integer, PlacedAd> entry = adIterator.next();
      int originalPosition = getOriginalPosition(adsByOriginalPosition, entry.getKey());
      if (originalPosition >= newOriginalCount) {
        PlacedAd placedAd = entry.getValue();
        cleanUpNativeAdView(placedAd);
        if (placedAd != null) {
          centralManager.destroyAd(placedAd.getAdObject());
          placedAd.getRenderListener().cancel();
          placedAd.getLoadListener().cancel();
        }
        // keys ascend, so each earlier removal has already moved this row up by one
        notifyItemRemoved(entry.getKey() - dropped++);
        adIterator.remove();
      }
    }

    // positionByAd values are adapter positions and are filtered with the same mapping.
    Iterator<Map.Entry<AdObject, Integer>> positionIterator = positionByAd.entrySet().iterator();
    while (positionIterator.hasNext()) {
      int originalPosition = getOriginalPosition(adsByOriginalPosition, positionIterator.next().getValue());
      if (originalPosition >= newOriginalCount) {
        positionIterator.remove();
      }
    }

    Iterator<Map.Entry<Integer, Boolean>> loadingIterator = loadingPositions.entrySet().iterator();
    while (loadingIterator.hasNext()) {
      int originalPosition = getOriginalPosition(adsByOriginalPosition, loadingIterator.next().getKey());
      if (originalPosition >= newOriginalCount) {
        loadingIterator.remove();
      }
    }

    // Stored so that the next notification with the same count returns early.
    cachedItemCount = newOriginalCount;
  }

  // renders the ad view once its resources are loaded
  class AdRenderListener extends AdObject.CancellableLoadListener {
    private int position;

    private AdRenderListener() {}

    void setPosition(int position) {
      this.position = position;
    }

    @Override
    public void onFinished(final AdObject ad, HashMap<String, Bitmap> bitmaps) {
      PlacedAd placedAd = adsByPosition.get(position);
      if (placedAd == null) { // placedAd does not exist
        CentralManager.getInstance().destroyAd(ad);
        return;
      }
      RecyclerAdRenderer recyclerAdRenderer = renderers.get(placedAd.getAdViewType());
      View adView = placedAd.getAdView();
      final ArrayList clickViews = new ArrayList<>();

      recyclerAdRenderer.renderAdView(adView, ad, clickViews, bitmaps);
      final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) adView.getTag();
      if (holder != null) {
        final Runnable runnable = new Runnable() {
          @Override
          public void run() {
            pendingRenders.remove(ad);
            CentralManager.getInstance().registerViews(ad, (ViewGroup) holder.itemView, clickViews);
          }
        };
        pendingRenders.put(ad, runnable);
        // Until the runnable runs it stays in pendingRenders, where cleanUpNativeAdView cancels it
        // instead of unregistering.
        handler.postDelayed(runnable, 200);
      }
      CentralManager.getInstance().notifyAdShown(ad); // notify AdView is shown

    }

    @Override
    public void cleanUp(AdObject ad) {
      CentralManager.getInstance().destroyAd(ad);
    }
  }

  /**
   * Loads a replacement ad for a slot after onAdWatched. On success it stores the ad as the slot's
   * next ad, fetches another to refill the queue and requests a rebind so onBindViewHolder swaps
   * it in; when the slot has been cleared the ad is destroyed.
   */
  class AdLoadListener extends AdObject.CancellableLoadListener {
    private int position;

    private AdLoadListener() {}

    void setPosition(int position) {
      this.position = position;
    }

    @Override
    public void onFinished(AdObject ad, HashMap<String, Bitmap> bitmaps) {
      PlacedAd placedAd = adsByPosition.get(position);
      if (placedAd == null) {
        CentralManager.getInstance().destroyAd(ad);
      } else {
        placedAd.setNextAd(ad); // queue the loaded ad as the next one for this slot
        centralManager.fetchAd(placeId);
        notifyItemChanged(position); // rebind so the next ad is swapped in
      }
    }

    @Override
    public void cleanUp(AdObject ad) {
      CentralManager.getInstance().destroyAd(ad);
    }
  }
}
