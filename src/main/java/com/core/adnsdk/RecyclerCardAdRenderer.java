/*
 * Renders card-style ads into views described by a RecyclerCardViewBinder, in several stages.
 * createAdView inflates the layout and stores a RecyclerCardViewHolder as the view's tag, and
 * loadingAdView shows the loading image. renderAdView fills the views from an AdObject and a
 * bitmap map keyed "main", "icon" and "video", and cleanAdView clears them for reuse. The last
 * three methods read the holder back from the tag and do nothing when the tag is null. Most
 * optional views are null-checked before use, and the title layout params captured at creation are
 * state shared across every later render.
 */
package com.core.adnsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.reflection.ResFinder;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ErrorUtils;

public class RecyclerCardAdRenderer implements RecyclerAdRenderer {
    private final RecyclerCardViewBinder binder;

    /**
     * Applied to the video player's cover image in createAdView; nothing in this class changes it
     * from CENTER_CROP.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Reassigned by each createAdView call whose layout has a title, so it holds the params of the
     * most recently created title, and renderAdView applies that object to whichever title it
     * fills.
     */
    private ViewGroup.LayoutParams titleLayoutParams;

    public RecyclerCardAdRenderer(final RecyclerCardViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public View createAdView(Context context, ViewGroup group, AdBaseSpec spec) {
        // Passing false for attachToRoot uses the parent only to resolve layout params; the caller
        // attaches the returned view.
        View view = LayoutInflater.from(context).inflate(binder.layoutId, group, false);
        RecyclerCardViewHolder holder = RecyclerCardViewHolder.createFromBinder(view, binder);
        // The holder rides on the tag, and the other lifecycle methods cast the tag back, so it
        // must stay a RecyclerCardViewHolder.
        view.setTag(holder);
        if (holder.loadingImageView == null) {
            // No loading view in the layout: add a default placeholder image
            ImageView loadingView = new ImageView(context);
            loadingView.setId(ErrorUtils.generateViewId());
            loadingView.setScaleType(ImageView.ScaleType.FIT_XY);
            loadingView.setAdjustViewBounds(true);
            loadingView.setImageBitmap(ResFinder.getBitmapFromResPool("default_no_card.png"));
            // The root is cast to ViewGroup below, so a layout whose root is a plain View throws
            // ClassCastException here; the placeholder spans the width and keeps its own height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup) holder.layoutView).addView(loadingView, params);
            holder.loadingImageView = loadingView;
        }
        // The loading image and the call to action both start hidden; loadingAdView later reveals
        // the loading image, and renderAdView reveals the call to action once its text is known.
        if (holder.loadingImageView != null) {
            holder.loadingImageView.setVisibility(View.INVISIBLE);
        }
        if (holder.callToActionTextView != null) {
            holder.callToActionTextView.setVisibility(View.INVISIBLE);
        }
        if (holder.videoPlayer != null) {
            holder.videoPlayer.setCoverImageScaleType(scaleType);
        }
        if (holder.titleTextView != null) {
            titleLayoutParams = holder.titleTextView.getLayoutParams();
        }
        return view;
    }

    @Override
    public void loadingAdView(View view, AdObject object) {
        // A null tag makes this a no-op, while a tag of another type would throw
        // ClassCastException.
        RecyclerCardViewHolder holder = (RecyclerCardViewHolder) view.getTag();
        if (holder != null) {
            if (holder.loadingImageView != null) {
                holder.loadingImageView.setVisibility(View.VISIBLE);
            }
            if (holder.callToActionTextView != null) {
                holder.callToActionTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void renderAdView(View view, AdObject object, ArrayList<View> clickableViews, HashMap<String, Bitmap> bitmaps) {
        RecyclerCardViewHolder holder = (RecyclerCardViewHolder) view.getTag();
        if (holder != null) {
            ImageView mainImageView = holder.mainImageView;
            ImageView iconImageView = holder.iconImageView;
            TextView titleTextView = holder.titleTextView;
            TextView subTitleTextView = holder.subTitleTextView;
            TextView descriptionTextView = holder.descriptionTextView;
            TextView callToActionTextView = holder.callToActionTextView;
            TextView countDownTextView = holder.countDownTextView;
            ViewGroup expandLayoutView = holder.expandLayoutView;
            ImageView expandImageView = holder.expandImageView;
            VideoPlayer videoPlayer = holder.videoPlayer;
            // The root is always clickable, and each child that gets filled below is added too, so
            // one ad can contribute several entries to the caller's list.
            clickableViews.add(holder.layoutView);
            if (mainImageView != null) {
                // A GifView first tries to play the file at the image resource's content path and
                // falls back to the static "main" bitmap only when loadGifFile returns false; with
                // no image resource, the GifView is left untouched.
                if (mainImageView instanceof GifView) {
                    if (object.getAdImageResource() != null) {
                        GifView gifView = (GifView) mainImageView;
                        if (!gifView.loadGifFile(object.getAdImageResource().getContentPath())) {
                            gifView.setImageBitmap(bitmaps.get("main"));
                        }
                    }
                } else if (object.getAdImageResource() != null) {
                    mainImageView.setImageBitmap(bitmaps.get("main"));
                } else {
                    mainImageView.setImageDrawable(null);
                }
                clickableViews.add(mainImageView);
            }
            if (iconImageView != null) {
                // GONE rather than INVISIBLE, so a card without an icon gives up the icon's space.
                if (object.getAdIconResource() != null) {
                    iconImageView.setImageBitmap(bitmaps.get("icon"));
                    iconImageView.setVisibility(View.VISIBLE);
                } else {
                    iconImageView.setImageDrawable(null);
                    iconImageView.setVisibility(View.GONE);
                }
                clickableViews.add(iconImageView);
            }
            // Video is wired only when both the player view and a video resource exist; the
            // count-down and expand views are passed through without a null check.
            if (videoPlayer != null && object.getAdVideoResource() != null) {
                videoPlayer.setup(object, bitmaps.get("video"));
                videoPlayer.setCountDownTextView(countDownTextView);
                // The two-argument form is used when the layout has an expand container, and the
                // expand image passed with it may itself be null.
                if (expandLayoutView != null) {
                    videoPlayer.setExpandImageView(expandLayoutView, expandImageView);
                } else {
                    videoPlayer.setExpandImageView(expandImageView);
                }
            }
            // The title is set only when the text is non-empty; unlike the subtitle and
            // description it is never hidden, so an empty title keeps its current text and
            // visibility.
            if (titleTextView != null && object.getAdTitle() != null && !object.getAdTitle().equals("")) {
                // setFilters replaces any filters from the layout and must run before setText,
                // because TextView passes text through its filters as the text is set.
                titleTextView.setFilters(new InputFilter[]{new CharacterInputFilter(40, true)});
                titleTextView.setText(object.getAdTitle());
                clickableViews.add(titleTextView);
                // Reapplies the params captured in createAdView.
                titleTextView.setLayoutParams(titleLayoutParams);
            }
            if (subTitleTextView != null) {
                if (object.getAdSubTitle() != null && !object.getAdSubTitle().equals("")) {
                    subTitleTextView.setText(object.getAdSubTitle());
                    clickableViews.add(subTitleTextView);
                    subTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    subTitleTextView.setVisibility(View.GONE);
                }
            }
            if (descriptionTextView != null) {
                if (object.getAdDescription() != null && !object.getAdDescription().equals("")) {
                    descriptionTextView.setText(object.getAdDescription());
                    clickableViews.add(descriptionTextView);
                    descriptionTextView.setVisibility(View.VISIBLE);
                } else {
                    descriptionTextView.setVisibility(View.GONE);
                }
            }
            // A null CTA text leaves the view as it was, which is INVISIBLE after createAdView or
            // cleanAdView; an empty text hides it with INVISIBLE so that its space stays reserved.
            if (callToActionTextView != null && object.getAdCtaText() != null) {
                if (!object.getAdCtaText().equals("")) {
                    callToActionTextView.setFilters(new InputFilter[]{new CharacterInputFilter(14)});
                    callToActionTextView.setText(object.getAdCtaText());
                    callToActionTextView.setVisibility(View.VISIBLE);
                    clickableViews.add(callToActionTextView);
                } else {
                    callToActionTextView.setVisibility(View.INVISIBLE);
                }
            }
            // Hiding the loading image last marks the render as finished; cleanAdView and
            // loadingAdView show it again.
            if (holder.loadingImageView != null) {
                holder.loadingImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void cleanAdView(View view, AdObject object) {
        // Reverses renderAdView so the view can be reused: images, text and video are cleared and
        // the loading image becomes visible again; the icon, subtitle and description visibility
        // set by the render is left as it is until the next render sets it again.
        RecyclerCardViewHolder holder = (RecyclerCardViewHolder) view.getTag();
        if (holder != null) {
            ImageView mainImageView = holder.mainImageView;
            ImageView iconImageView = holder.iconImageView;
            TextView titleTextView = holder.titleTextView;
            TextView subTitleTextView = holder.subTitleTextView;
            TextView descriptionTextView = holder.descriptionTextView;
            TextView callToActionTextView = holder.callToActionTextView;
            VideoPlayer videoPlayer = holder.videoPlayer;
            if (mainImageView != null) {
                // A GifView is released through its own clean method rather than by clearing its
                // drawable.
                if (mainImageView instanceof GifView) {
                    ((GifView) mainImageView).clean();
                } else {
                    mainImageView.setImageDrawable(null);
                }
            }
            if (iconImageView != null) {
                iconImageView.setImageDrawable(null);
            }
            if (videoPlayer != null) {
                videoPlayer.clean();
            }
            if (titleTextView != null) {
                titleTextView.setText(null);
            }
            if (subTitleTextView != null) {
                subTitleTextView.setText(null);
            }
            if (descriptionTextView != null) {
                descriptionTextView.setText(null);
            }
            if (callToActionTextView != null) {
                callToActionTextView.setText(null);
                callToActionTextView.setVisibility(View.INVISIBLE);
            }
            if (holder.loadingImageView != null) {
                holder.loadingImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void release() {
    }
}
