/*
 * Inserts native ad slots from a NativeAdPool between the rows of an existing Adapter and shows
 * both in one ListView. Each Adapter callback first asks the pool whether the position is an ad
 * slot; if it is not, the position is mapped back to an original position and the call is passed
 * to the wrapped adapter. The pool keeps its own copy of the original row count, which is set at
 * construction and refreshed by a DataSetObserver on the wrapped adapter, so the mapping matches
 * that adapter's data. A loaded ad or a change in the wrapped data makes the list redraw, and the
 * lifecycle methods forward to the pool, with onDestroy detaching the observer.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.Logger;
import unnamed.NativeAdLoadListener;
import unnamed.NativeAdPool;

public class NativeAdAdapter extends BaseAdapter {

    private static final String TAG = "NativeAdAdapter";

    private static final AdViewType defaultViewType = AdViewType.CARD_VIDEO;

    private final Adapter originalAdapter;
    private final NativeAdPool adPool;
    private final ListView listView;

    public NativeAdAdapter(@NonNull Activity activity, @NonNull ListView listView,
                           @NonNull Adapter originalAdapter,
                           @NonNull String placeId, @NonNull String channelId, @NonNull AdViewType adViewType) {
        this.listView = listView;
        this.originalAdapter = originalAdapter;
        // The pool is built before the null check, so the setters and lifecycle methods still have
        // a pool to forward to when originalAdapter is null.
        adPool = new NativeAdPool(activity, listView, placeId, channelId, adViewType);

        if (originalAdapter == null) {
            Logger.error(TAG, "originalAdapter should not be null");
        } else {
            // Instance field initializers run before this constructor body, so dataSetObserver is
            // already set here even though it is declared further down.
            originalAdapter.registerDataSetObserver(dataSetObserver);

            adPool.setLoadListener(new NativeAdLoadListener() {
                @Override
                public void onAdLoaded() {
                    Logger.debug(TAG, "NativeAdListener onAdLoaded");
                    // A newly loaded ad changes what the slot positions return, so the list is
                    // told to re-query getCount and getView.
                    notifyDataSetChanged();
                }
            });

            // The count is seeded here so the pool can place slots before the wrapped adapter
            // sends its first change notification.
            adPool.setOriginalCount(originalAdapter.getCount());
        }
    }

    public NativeAdAdapter(@NonNull Activity activity, @NonNull ListView listView,
                           @NonNull Adapter originalAdapter,
                           @NonNull String placeId, @NonNull String channelId) {
        this(activity, listView, originalAdapter, placeId, channelId, defaultViewType);
    }

    public void setTestMode(boolean isDebugModel) {
        adPool.setTestMode(isDebugModel);
    }

    public void setAdListener(@Nullable AdPoolListener adListener) {
        adPool.setAdListener(adListener);
    }

    public void setAdRenderer(@NonNull AdRenderer adRenderer, @NonNull AdViewType adViewType) {
        adPool.setAdRenderer(adRenderer, adViewType);
    }

    /**
     * Both values go straight to the pool, and getCount and the position mapping use them from
     * then on.
     */
    public void setFrequency(int firstInterval, int interval) {
        adPool.setFirstInterval(firstInterval);
        adPool.setInterval(interval);
    }

    public void setRecyclerListener(AbsListView.RecyclerListener selfRecyclerListener) {
        adPool.setRecyclerListener(selfRecyclerListener);
    }

    public void setOnScrollListener(@Nullable AbsListView.OnScrollListener onScrollListener) {
        adPool.setOnScrollListener(onScrollListener);
    }

    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener onItemClickListener) {
        adPool.setOnItemClickListener(onItemClickListener);
    }

    public boolean isAdSlot(int adapterPosition) {
        return adPool.isAdSlot(adapterPosition);
    }

    public void setCheckHardwareAccelerated(boolean isCheck) {
        adPool.setCheckHardwareAccelerated(isCheck);
    }

    public boolean hasAd(int adPosition) {
        return adPool.hasAd(adPosition);
    }

    public int getOriginalPosition(int adapterPosition) {
        return adPool.getOriginalPosition(adapterPosition);
    }

    @Override
    public int getCount() {
        if (originalAdapter == null) {
            return 0;
        }

        // The pool returns the total row count, with the ad slots added to the wrapped adapter's
        // current count.
        return adPool.getAdjustedCount(originalAdapter.getCount());
    }

    @Override
    public Object getItem(int adapterPosition) {

        if (originalAdapter == null) {
            return null;
        }

        // A non-null result marks an ad slot, and a null result means the position belongs to the
        // wrapped adapter and must be mapped.
        Object item = adPool.getAdItem(adapterPosition);
        if (item == null) {
            int originalPosition = adPool.getOriginalPosition(adapterPosition);
            item = originalAdapter.getItem(originalPosition);
        }

        return item;
    }

    @Override
    public long getItemId(int adapterPosition) {
        if (originalAdapter == null) {
            return 0;
        }

        Object item = adPool.getAdItem(adapterPosition);
        if (item != null) {
            // The id comes from the ad object's identity hash, negated, so it stays with that ad
            // object rather than with the row position.
            return -System.identityHashCode(item);
        } else {
            int originalPosition = adPool.getOriginalPosition(adapterPosition);
            return originalAdapter.getItemId(originalPosition);
        }
    }

    @Override
    public View getView(int adapterPosition, View convertView, ViewGroup parent) {
        if (originalAdapter == null) {
            return null;
        }

        // The same convertView can reach either branch, and ListView keeps recycled views apart
        // through getItemViewType.
        View nativeAdView = adPool.getAdView(adapterPosition, convertView, parent);
        if (nativeAdView == null) {
            int originalPosition = adPool.getOriginalPosition(adapterPosition);
            nativeAdView = originalAdapter.getView(originalPosition, convertView, parent);
        }

        return nativeAdView;
    }

    @Override
    public int getItemViewType(int adapterPosition) {
        if (originalAdapter == null) {
            return 0;
        }

        int adViewType = adPool.getAdViewType(adapterPosition);
        if (adViewType != 0) {
            // The pool numbers ad types from 1, with 0 meaning no ad, and they are placed after
            // the original types; with 3 original types (0 to 2), ad type 1 becomes 3 and ad type
            // 2 becomes 4, which fits the count of 5 that getViewTypeCount returns when the pool
            // reports 2 ad types.
            return originalAdapter.getViewTypeCount() - 1 + adViewType;
        }

        int originalPosition = adPool.getOriginalPosition(adapterPosition);
        return originalAdapter.getItemViewType(originalPosition);
    }

    @Override
    public int getViewTypeCount() {
        if (originalAdapter == null) {
            return 1; // always return non-zero
        }

        return originalAdapter.getViewTypeCount() + adPool.getAdViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        // Since && binds tighter than ||, a non-null adapter counts as empty only when it has no
        // rows and the pool also holds no ads.
        return originalAdapter == null || originalAdapter.isEmpty() && adPool.isPoolEmpty();
    }

    @Override
    public boolean hasStableIds() {
        if (originalAdapter == null) {
            return false;
        }
        // Only the wrapped adapter's answer is used, so the ids made for ad rows do not change
        // this result.
        return originalAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        if (originalAdapter == null) {
            return true;
        }

        // A plain Adapter that is not a ListAdapter counts as having every item enabled.
        return (!(originalAdapter instanceof ListAdapter) || ((ListAdapter) originalAdapter).areAllItemsEnabled());
    }

    @Override
    public boolean isEnabled(int adapterPosition) {
        if (originalAdapter == null) {
            return true;
        }

        // Ad slots are always enabled, while a wrapped row is enabled only if the wrapped adapter
        // is a ListAdapter that enables it, so rows of a plain Adapter report false here.
        return (isAdSlot(adapterPosition) ||
                ((originalAdapter instanceof ListAdapter &&
                        ((ListAdapter) originalAdapter).isEnabled(adPool.getOriginalPosition(adapterPosition)))));
    }

    // //////////////////////////////////////
    // 监听 listAdapter 刷新列表

    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() { // 数据有变动（添加、删除）时回调
            if (originalAdapter != null) {
                Logger.debug(TAG, "mOriginalAdapter onChanged: " + originalAdapter.getCount());
                // The pool's count is updated before the notification, so getCount and the
                // position mapping already see the new data when the list re-queries.
                adPool.setOriginalCount(originalAdapter.getCount());
            }

            NativeAdAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is passed on as it is, without updating the pool's count.
            NativeAdAdapter.this.notifyDataSetInvalidated();
        }
    };

    ////////////////////////////////////////////////////////
    // 生命周期，转发给广告池

    public void onResume() {
        adPool.onResume();
    }

    public void onPause() {
        adPool.onPause();
    }

    public void onDestroy() {
        // Unregistering stops the wrapped adapter from calling back into this adapter, and into a
        // destroyed pool, after teardown.
        if (originalAdapter != null)
            originalAdapter.unregisterDataSetObserver(dataSetObserver);

        if (adPool != null)
            adPool.destroy();
    }
}
