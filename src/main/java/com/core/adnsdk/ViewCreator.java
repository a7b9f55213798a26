/*
 * Builds and sizes the Android view trees that show ads: banner and card layouts, interstitial,
 * full-screen, expand-screen and reward screens. The size helpers getBannerSize, getCardSize and
 * pickByWidthBracket turn a pixel area plus device info into pixel sizes, margins and text sizes.
 * The create*Binder methods add views to a caller's RelativeLayout and return a binder holding the
 * generated view ids. The create*View methods also start resource loading on an AdObject with one
 * of the nested LoadListener classes, which fills in the views, registers click views with
 * CentralManager and reports the ad as shown. The update*Layout methods recompute the letterbox
 * border for the current screen and change only margins and player layout on views that a matching
 * create call built earlier.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Pair;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabetra.reflection.ResFinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.BorderedTextView;
import unnamed.ErrorUtils;
import unnamed.ExpandScreenViews;
import unnamed.FullScreenViews;
import unnamed.Logger;

/**
 * Holds only static factories and nested helper types and keeps no instance state. Each call works
 * from its arguments plus the device info from SDKController and the shared CentralManager.
 */
public class ViewCreator {

    /**
     * Returns (width, height) in pixels for a banner with a 6.4:1 shape, fitted into maxWidth x
     * maxHeight, where a bound of 0 means no limit on that side. Example, phone in landscape at
     * density 2: height is 120 px and width 768 px; with maxWidth 600 the width clamp gives 120 *
     * 600 / 768 = 93 px high and 600 px wide; with maxHeight 0 the result is (600, 93).
     */
    public static Pair<Integer, Integer> getBannerSize(Context context, int maxWidth, int maxHeight) {
        // The tablet flag and orientation come from the shared device info, so the result depends
        // on the device state at call time as well as on the arguments.
        SDKDeviceInfo deviceInfo = SDKController.requireInstance().getDeviceInfo();
        int bannerHeight;
        int bannerWidth;
        if (deviceInfo.isTablet()) {
            // Tablets use a fixed height of 75 dp in portrait and 60 dp otherwise. The width
            // is derived from it, e.g. 75 dp at density 2 gives 150 x 960 px.
            if (deviceInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                bannerHeight = ErrorUtils.dpToPx(context, 75.0F);
                bannerWidth = (int) (bannerHeight * 6.4F);
            } else {
                bannerHeight = ErrorUtils.dpToPx(context, 60.0F);
                bannerWidth = (int) (bannerHeight * 6.4F);
            }
        } else if (deviceInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Phones in portrait fill maxWidth and derive the height from it. Example: 1080
            // px / 6.4 = 168 px.
            bannerHeight = (int) (maxWidth / 6.4F);
            // In phone portrait the caller's maxHeight is replaced by 75 dp converted to pixels,
            // so the final height clamp below uses this cap even when the caller passed 0. Example
            // at density 3: the cap is 225 px, and 1080 / 6.4 = 168 px stays under it.
            maxHeight = ErrorUtils.dpToPx(context, 75.0F);
            // When the derived height is over the cap, the height is cut to the cap but the width
            // stays at maxWidth, so the result is wider than 6.4:1. Example at density 2: 1440 /
            // 6.4 = 225 px is over 150 px, giving 1440 x 150.
            if (bannerHeight > maxHeight) {
                bannerHeight = maxHeight;
                bannerWidth = maxWidth;
            } else {
                bannerWidth = maxWidth;
            }
        } else {
            bannerHeight = ErrorUtils.dpToPx(context, 60.0F);
            bannerWidth = (int) (bannerHeight * 6.4F);
        }
        // Width clamp that keeps the ratio, with integer division truncating. Example, tablet
        // landscape at density 2: 120 x 768 with maxWidth 700 gives height 120 * 700 / 768 = 109
        // and width 700.
        if (bannerWidth > maxWidth && maxWidth != 0) {
            bannerHeight = bannerHeight * maxWidth / bannerWidth;
            bannerWidth = maxWidth;
        }
        // Height clamp that scales the width by the same factor; the returned height is maxHeight
        // itself. Example: 700 x 109 with maxHeight 100 gives width 700 * 100 / 109 = 642, so the
        // result is (642, 100).
        if (bannerHeight > maxHeight && maxHeight != 0) {
            bannerWidth = bannerWidth * maxHeight / bannerHeight;
        } else {
            // maxHeight is reused to hold the final height because the return statement reads
            // maxHeight, not bannerHeight.
            maxHeight = bannerHeight;
        }
        return new Pair<>(bannerWidth, maxHeight);
    }

    /**
     * Returns (width, height) in pixels for a 16:9 (640x360) card that fits the given area. The
     * card is capped at 400 dp tall in portrait and 300 dp otherwise. A zero height gives a
     * 0 x 0 card.
     */
    public static Pair<Integer, Integer> getCardSize(Context context, int width, int height) {
        // Only the orientation is read from the device info; it picks the height cap further down.
        SDKDeviceInfo deviceInfo = SDKController.requireInstance().getDeviceInfo();
        int cardWidth;
        // Fit a 640x360 card into the given area
        if ((float) width / height > 1) {
            // The area is wider than tall, so the card takes the full height and derives its
            // width. Example: 1080 x 500 gives 640 * 500 / 360 = 888 px wide.
            cardWidth = 640 * height / 360;
        } else {
            // The area is square or taller than wide, so the card takes the full width and derives
            // its height. Example: 720 x 1280 gives height 360 * 720 / 640 = 405, width 720.
            height = 360 * width / 640;
            cardWidth = width;
        }
        int maxHeight;
        if (deviceInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            maxHeight = ErrorUtils.dpToPx(context, 400.0F);
        } else {
            maxHeight = ErrorUtils.dpToPx(context, 300.0F);
        }
        // Covers areas wider than tall but narrower than 16:9, where the derived width is larger
        // than the area. Example: 1000 x 800 gives cardWidth 1777, so the height becomes 1000 *
        // 800 / 1777 = 450 and the width stays 1000.
        if (cardWidth > width && width != 0) {
            height = width * height / cardWidth;
        } else {
            width = cardWidth;
        }
        // Applies the orientation cap last and scales the width by the same factor. Example,
        // portrait at density 2 with a cap of 800 px: 1440 x 810 becomes 1440 * 800 / 810 = 1422
        // wide and 800 high.
        if (height > maxHeight && maxHeight != 0) {
            width = width * maxHeight / height;
            height = maxHeight;
        }
        return new Pair<>(width, height);
    }

    // Picks a size by the view's width in dp; between 155 and 340 dp the medium value is scaled down.
    private static float pickByWidthBracket(float dpWidth, float dpHeight,
                                            float smallWidthValue, float mediumWidthValue, float largeWidthValue) {
        // Every caller in this class passes 0 as smallWidthValue, so below 155 dp each size,
        // margin, padding and text size built from this helper comes out as 0.
        if (dpWidth < 155.0F) {
            return smallWidthValue;
        } else if (dpWidth >= 155.0F && dpWidth < 340.0F) {
            // Scales linearly toward the medium value as the width nears 340 dp. Example: 250 dp
            // with a medium value of 45 gives 250 / 340 * 45 = 33.1.
            return dpWidth / 340.0F * mediumWidthValue;
        } else {
            // From 340 dp up to, but not including, 600 dp the medium value is used unchanged; at
            // 600 dp and above the large value is used.
            return dpWidth >= 340.0F && dpWidth < 600.0F ? mediumWidthValue : largeWidthValue;
        }
    }

    /**
     * Converts pixel sizes to dp by dividing by density, then applies the same 155 dp width
     * threshold as the small bracket of pickByWidthBracket. Example: 300 px at density 2 is 150
     * dp, which counts as small.
     */
    public static boolean isSmallScreenScaled(float width, float height, float density) {
        return isSmallScreen(width / density, height / density);
    }

    /**
     * Only the width decides; dpHeight does not affect the result.
     */
    public static boolean isSmallScreen(float dpWidth, float dpHeight) {
        return dpWidth < 155.0F;
    }

    /**
     * Adds three children to layoutView in this order: background image, video player, then the
     * loading image, which is drawn over the other two because it is added last. Returns them in a
     * map under the keys that both banner binder factories read back.
     */
    private static HashMap<String, View> buildBannerViews(RelativeLayout layoutView, int width, int height) {
        Logger.debug("ViewCreator", "buildBannerLayout");
        Context context = layoutView.getContext();
        ErrorUtils.getDensity(layoutView.getContext());
        ImageView background = new ImageView(layoutView.getContext());
        VideoPlayer videoPlayer = new VideoPlayer(layoutView.getContext());
        // Ids come from ErrorUtils.generateViewId so that the binder returned by the factories can
        // find these views by id.
        background.setId(ErrorUtils.generateViewId());
        videoPlayer.setId(ErrorUtils.generateViewId());
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Banner size is computed from the width and height passed in by the caller; see
        // getBannerSize for the clamping rules.
        Pair<Integer, Integer> bannerSize = getBannerSize(context, width, height);
        int bannerWidth = bannerSize.first;
        int bannerHeight = bannerSize.second;
        RelativeLayout.LayoutParams backgroundLp = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        // The player is 16:9 at the banner's height, e.g. a 150 px banner gives a 266 px wide
        // player. With only vertical centering it stays at the left edge of a wider banner.
        RelativeLayout.LayoutParams videoPlayerLp = new RelativeLayout.LayoutParams((int) (bannerHeight * 16.0F / 9.0F),
                bannerHeight);
        videoPlayerLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        videoPlayer.setGravity(Gravity.CENTER);
        backgroundLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutView.addView(background, backgroundLp);
        layoutView.addView(videoPlayer, videoPlayerLp);
        ImageView loading = new ImageView(context);
        loading.setId(ErrorUtils.generateViewId());
        // Placeholder bitmap from the resource pool, sized like the banner, which covers the
        // banner area until content is shown.
        loading.setImageBitmap(ResFinder.getBitmapFromResPool("default_no_banner.png"));
        loading.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        loadingLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutView.addView(loading, loadingLp);
        // The keys used here must match the lookups in createBannerBinder and
        // createRecyclerBannerBinder.
        HashMap<String, View> views = new HashMap<>();
        views.put("background", background);
        views.put("videoPlayer", videoPlayer);
        views.put("loading", loading);
        return views;
    }

    /**
     * Builds the banner views into layoutView and returns a BannerViewBinder holding the ids of
     * the background, player and loading views.
     */
    public static BannerViewBinder createBannerBinder(RelativeLayout layoutView, int width, int height) {
        HashMap<String, View> views = buildBannerViews(layoutView, width, height);
        ImageView background = (ImageView) views.get("background");
        VideoPlayer videoPlayer = (VideoPlayer) views.get("videoPlayer");
        ImageView loading = (ImageView) views.get("loading");
        return new BannerViewBinder.Builder(0).mainImageId(background.getId()).videoPlayerId(videoPlayer.getId())
                .loadingId(loading.getId()).build();
    }

    /**
     * Same view tree as createBannerBinder; only the returned binder type differs.
     */
    public static RecyclerBannerViewBinder createRecyclerBannerBinder(RelativeLayout layoutView, int width, int height) {
        HashMap<String, View> views = buildBannerViews(layoutView, width, height);
        ImageView background = (ImageView) views.get("background");
        VideoPlayer videoPlayer = (VideoPlayer) views.get("videoPlayer");
        ImageView loading = (ImageView) views.get("loading");
        return new RecyclerBannerViewBinder.Builder(0).mainImageId(background.getId()).videoPlayerId(videoPlayer.getId())
                .loadingId(loading.getId()).build();
    }

    /**
     * Builds a card whose player fills the fitted card size, with the call-to-action in the
     * top-right corner and the count-down in the bottom-left corner, then adds a loading image
     * over them. Text sizes, paddings and margins scale with the card's width in dp through
     * pickByWidthBracket.
     */
    private static HashMap<String, View> buildCardViews(RelativeLayout layoutView, int width, int height) {
        Logger.debug("ViewCreator", "buildRecyclerCardLayout");
        Context context = layoutView.getContext();
        float density = ErrorUtils.getDensity(layoutView.getContext());
        TextView title = new TextView(context);
        TextView subtitle = new TextView(context);
        BorderedTextView action = new BorderedTextView(context);
        ImageView iconImage = new ImageView(context);
        VideoPlayer videoPlayer = new VideoPlayer(context);
        TextView countDown = new TextView(layoutView.getContext());
        RelativeLayout expandLayout = new RelativeLayout(layoutView.getContext());
        ImageView expand = new ImageView(layoutView.getContext());
        LinearLayout textLayout = new LinearLayout(context);
        title.setId(ErrorUtils.generateViewId());
        subtitle.setId(ErrorUtils.generateViewId());
        action.setId(ErrorUtils.generateViewId());
        iconImage.setId(ErrorUtils.generateViewId());
        videoPlayer.setId(ErrorUtils.generateViewId());
        countDown.setId(ErrorUtils.generateViewId());
        expandLayout.setId(ErrorUtils.generateViewId());
        expand.setId(ErrorUtils.generateViewId());
        textLayout.setId(ErrorUtils.generateViewId());
        // The card size comes from getCardSize, so a zero height passed in leads to a 0 x 0 card.
        Pair<Integer, Integer> cardSize = getCardSize(context, width, height);
        int cardWidth = cardSize.first;
        int cardHeight = cardSize.second;
        // The dp values feed pickByWidthBracket. Example: a 720 px card at density 2 is 360 dp, so
        // the medium values are used unchanged.
        int widthDp = (int) (cardWidth / density);
        int heightDp = (int) (cardHeight / density);
        RelativeLayout.LayoutParams videoPlayerLp = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams textLayoutLp = new RelativeLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7F);
        LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.3F);
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Square box for the expand control; at 360 dp and density 2 it is 45 * 2 = 90 px per
        // side.
        RelativeLayout.LayoutParams expandLayoutLp = new RelativeLayout.LayoutParams(
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 45.0F, 50.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 45.0F, 50.0F) * density));
        RelativeLayout.LayoutParams expandLp = new RelativeLayout.LayoutParams(
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 21.0F, 23.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 19.0F, 21.0F) * density));
        textLayout.setBackgroundColor(Color.parseColor("#af000000"));
        // The title is stacked above the subtitle.
        textLayout.setOrientation(LinearLayout.VERTICAL);
        action.setBorderWidth(1.0F);
        action.setBorderColor(Color.parseColor("#FFFFFF"));
        action.setFillColor(Color.parseColor("#C0000000"));
        // The radius is passed as returned, without multiplying by density, unlike the margins
        // below.
        action.setCornerRadius(pickByWidthBracket(widthDp, heightDp, 0.0F, 5.0F, 6.0F));
        // Padding values are used as raw pixels; they are not multiplied by density.
        action.setPadding((int) pickByWidthBracket(widthDp, heightDp, 0.0F, 12.0F, 15.0F),
                (int) pickByWidthBracket(widthDp, heightDp, 0.0F, 10.0F, 11.0F),
                (int) pickByWidthBracket(widthDp, heightDp, 0.0F, 12.0F, 15.0F),
                (int) pickByWidthBracket(widthDp, heightDp, 0.0F, 10.0F, 11.0F));
        action.setGravity(Gravity.CENTER);
        // TextView.setTextSize(float) takes scaled-pixel units, so these text sizes are not
        // multiplied by density.
        action.setTextSize(pickByWidthBracket(widthDp, heightDp, 0.0F, 13.0F, 14.0F));
        action.setTextColor(Color.parseColor("#FFFFFF"));
        action.setFilters(new InputFilter[]{new CharacterInputFilter(14)});
        countDown.setTextSize(pickByWidthBracket(widthDp, heightDp, 0.0F, 12.0F, 13.0F));
        countDown.setTextColor(Color.parseColor("#FFFFFF"));
        title.setFilters(new InputFilter[]{new CharacterInputFilter(40, true)});
        videoPlayerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The text strip sits on the video's bottom edge.
        textLayoutLp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        textLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Pins the action to the top-right corner of the video.
        actionLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        actionLp.addRule(RelativeLayout.ALIGN_RIGHT, videoPlayer.getId());
        // Margins are in dp times density. Example at 250 dp and density 2: 250 / 340 * 8 = 5.9
        // dp, which becomes 11 px.
        actionLp.setMargins(0, (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density), 0);
        countDownLp.setMargins((int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density), 0, 0,
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density));
        // Pins the count-down to the bottom-left corner of the video.
        countDownLp.addRule(RelativeLayout.ALIGN_LEFT, videoPlayer.getId());
        countDownLp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        expandLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        expandLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        expandLayoutLp.setMargins(0, 0, (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density));
        expandLayoutLp.addRule(RelativeLayout.ALIGN_RIGHT, videoPlayer.getId());
        // The expand button sits above the text strip.
        expandLayoutLp.addRule(RelativeLayout.ABOVE, textLayout.getId());
        // Mute control placement and size inside the player, scaled by the same width brackets.
        videoPlayer.setMuteMargin((int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density), 0, 0);
        videoPlayer.setMuteSize((int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 19.0F, 21.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 17.0F, 19.0F) * density));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(15.0F);
        title.setSingleLine(true);
        title.setLines(1);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setTextColor(Color.WHITE);
        subtitle.setTextSize(10.0F);
        subtitle.setSingleLine(true);
        subtitle.setLines(1);
        textLayout.setGravity(Gravity.CENTER);
        // Keeps the text strip at least 40 dp tall even when title and subtitle are short.
        textLayout.setMinimumHeight((int) (density * 40.0F));
        textLayout.addView(title, titleLp);
        textLayout.addView(subtitle, subtitleLp);
        // Order sets drawing order: player first, then the action and count-down over it, then the
        // loading image over all of them.
        layoutView.addView(videoPlayer, videoPlayerLp);
        layoutView.addView(action, actionLp);
        layoutView.addView(countDown, countDownLp);
        ImageView loading = new ImageView(context);
        loading.setId(ErrorUtils.generateViewId());
        loading.setImageBitmap(ResFinder.getBitmapFromResPool("default_no_card.png"));
        loading.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The loading image uses the same fitted card size as the player so that it covers it
        // exactly.
        RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        loadingLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutView.addView(loading, loadingLp);
        // Only these four entries are stored, so only the action, player, loading and count-down
        // ids can reach the card binders.
        HashMap<String, View> views = new HashMap<>();
        views.put("action", action);
        views.put("videoPlayer", videoPlayer);
        views.put("loading", loading);
        views.put("countDown", countDown);
        return views;
    }

    /**
     * Builds the card views into layoutView and returns a CardViewBinder built from the
     * call-to-action, player, loading and count-down ids.
     */
    public static CardViewBinder createCardBinder(RelativeLayout layoutView, int width, int height) {
        HashMap<String, View> views = buildCardViews(layoutView, width, height);
        TextView title = (TextView) views.get("title");
        TextView subtitle = (TextView) views.get("subtitle");
        TextView action = (TextView) views.get("action");
        ImageView iconImage = (ImageView) views.get("iconImage");
        VideoPlayer videoPlayer = (VideoPlayer) views.get("videoPlayer");
        ImageView loading = (ImageView) views.get("loading");
        TextView countDown = (TextView) views.get("countDown");
        ViewGroup expandLayout = (ViewGroup) views.get("expandLayout");
        ImageView expand = (ImageView) views.get("expand");
        // The Builder chain needs the action, player, loading and count-down views to be present
        // in the map, since getId is called on each.
        return new CardViewBinder.Builder(0).callToActionId(action.getId()).videoPlayerId(videoPlayer.getId())
                .loadingId(loading.getId()).countDownId(countDown.getId()).build();
    }

    /**
     * Same view tree as createCardBinder; only the returned binder type differs.
     */
    public static RecyclerCardViewBinder createRecyclerCardBinder(RelativeLayout layoutView, int width, int height) {
        HashMap<String, View> views = buildCardViews(layoutView, width, height);
        ImageView mainImage = (ImageView) views.get("mainImage");
        TextView title = (TextView) views.get("title");
        TextView subtitle = (TextView) views.get("subtitle");
        TextView action = (TextView) views.get("action");
        ImageView iconImage = (ImageView) views.get("iconImage");
        VideoPlayer videoPlayer = (VideoPlayer) views.get("videoPlayer");
        ImageView loading = (ImageView) views.get("loading");
        TextView countDown = (TextView) views.get("countDown");
        ViewGroup expandLayout = (ViewGroup) views.get("expandLayout");
        ImageView expand = (ImageView) views.get("expand");
        return new RecyclerCardViewBinder.Builder(0).callToActionId(action.getId()).videoPlayerId(videoPlayer.getId())
                .loadingId(loading.getId()).countDownId(countDown.getId()).build();
    }

    /**
     * Builds an interstitial layout with a rounded image filling width x height, a player placed
     * inside it at 2/5 of the width from its top, and a count-down at the image's left edge level
     * with the player's bottom. Sizes scale with the width in dp through pickByWidthBracket.
     */
    public static InterstitialViewBinder createInterstitialBinder(RelativeLayout layoutView, int width, int height) {
        float density = ErrorUtils.getDensity(layoutView.getContext());
        View mainImage = new RoundedCornerImageView(layoutView.getContext());
        VideoPlayer videoPlayer = new VideoPlayer(layoutView.getContext());
        BorderedTextView action = new BorderedTextView(layoutView.getContext());
        TextView countDown = new TextView(layoutView.getContext());
        mainImage.setId(ErrorUtils.generateViewId());
        videoPlayer.setId(ErrorUtils.generateViewId());
        action.setId(ErrorUtils.generateViewId());
        countDown.setId(ErrorUtils.generateViewId());
        // The player is 2 dp narrower than the image, 1 dp per side. Example: 600 px at density 2
        // gives 596 px.
        int videoWidth = width - (int) (2.0F * 1.0F * density);
        // Both dp values come from the width and height the caller passed, not from a fitted size.
        int widthDp = (int) (width / density);
        int heightDp = (int) (height / density);
        action.setBorderWidth(1.0F);
        action.setBorderColor(Color.parseColor("#FFFFFF"));
        action.setFillColor(Color.parseColor("#C0000000"));
        action.setCornerRadius(pickByWidthBracket(widthDp, heightDp, 0.0F, 5.0F, 6.0F));
        action.setPadding((int) pickByWidthBracket(widthDp, heightDp, 0.0F, 18.0F, 22.0F),
                (int) pickByWidthBracket(widthDp, heightDp, 0.0F, 9.0F, 10.0F),
                (int) pickByWidthBracket(widthDp, heightDp, 0.0F, 18.0F, 22.0F),
                (int) pickByWidthBracket(widthDp, heightDp, 0.0F, 9.0F, 10.0F));
        action.setGravity(Gravity.CENTER);
        action.setTextSize(pickByWidthBracket(widthDp, heightDp, 0.0F, 13.0F, 14.0F));
        action.setTextColor(Color.parseColor("#FFFFFF"));
        action.setFilters(new InputFilter[]{new CharacterInputFilter(14)});
        // mainImage is held as a View; each branch casts it to its concrete type and applies the
        // same stroke, white color, radius and center crop.
        if (mainImage instanceof RoundedCornerImageView) {
            RoundedCornerImageView roundedImage = (RoundedCornerImageView) mainImage;
            roundedImage.setStrokeWidth(1.0F);
            roundedImage.setStrokeColor(Color.WHITE);
            roundedImage.setRadius(pickByWidthBracket(widthDp, heightDp, 0.0F, 6.0F, 8.0F));
            roundedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (mainImage instanceof GifView) {
            GifView gifView = (GifView) mainImage;
            gifView.setStrokeWidth(1.0F);
            gifView.setStrokeColor(Color.WHITE);
            gifView.setRadius(pickByWidthBracket(widthDp, heightDp, 0.0F, 6.0F, 8.0F));
            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        countDown.setTextSize(pickByWidthBracket(widthDp, heightDp, 0.0F, 12.0F, 13.0F));
        countDown.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams mainImageLp = new RelativeLayout.LayoutParams(width, height);
        RelativeLayout.LayoutParams videoPlayerLp = new RelativeLayout.LayoutParams(videoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top offset scales with the width, e.g. a 600 px wide image puts the player 240 px below
        // its top.
        videoPlayerLp.setMargins(0, width * 2 / 5, 0, 0);
        // That margin is measured from the image's top edge.
        videoPlayerLp.addRule(RelativeLayout.ALIGN_TOP, mainImage.getId());
        videoPlayerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mainImageLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        actionLp.addRule(RelativeLayout.ALIGN_BOTTOM, mainImage.getId());
        actionLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        actionLp.setMargins(0, 0, 0, (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 22.0F, 27.0F) * density));
        countDownLp.setMargins((int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density), 0, 0,
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density));
        countDownLp.addRule(RelativeLayout.ALIGN_LEFT, mainImage.getId());
        // The count-down's left edge follows the image while its bottom edge follows the player.
        countDownLp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        // Mute control margins inside the player; the top margin uses a smaller bracket (6 or 10
        // dp) than the left one.
        videoPlayer.setMuteMargin((int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 12.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 6.0F, 10.0F) * density), 0, 0);
        videoPlayer.setMuteSize((int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 19.0F, 21.0F) * density),
                (int) (density * pickByWidthBracket(widthDp, heightDp, 0.0F, 17.0F, 19.0F)));
        // Added in drawing order: image, then player over it, then the count-down over both.
        layoutView.addView(mainImage, mainImageLp);
        layoutView.addView(videoPlayer, videoPlayerLp);
        layoutView.addView(countDown, countDownLp);
        // The returned binder carries the image, player and count-down ids.
        return new InterstitialViewBinder.Builder(0).mainImageId(mainImage.getId()).videoPlayerId(videoPlayer.getId())
                .countDownId(countDown.getId()).build();
    }

    /**
     * Replaces whatever ad is in layout with a new interstitial: cleans the old one, creates an ad
     * view through the renderer, adds the close button and count-down text, then starts loading
     * fallbackAd's resources. The layout stays hidden until BaseLoadListener renders the ad and
     * makes it visible. Returns the InterstitialViewHolder the renderer stored as the ad view's
     * tag.
     */
    public static InterstitialViewHolder createInterstitialView(Context context, RelativeLayout layout, int width,
                                                                int height, InterstitialParams params) {
        AdObject adObject = params.adObject;
        AdObject fallbackAd = params.fallbackAd;
        AdRenderer renderer = params.renderer;
        Runnable closeAction = params.closeAction;
        String countDownFormat = params.countDownFormat;
        long countDownMillis = params.countDownMillis;
        DelayedShowCloseListener listener = params.listener;
        // Clears the previous ad only if the layout has a child and an ad object was given; that
        // ad is destroyed through CentralManager unless it is the same object as fallbackAd, which
        // is loaded again below.
        if (layout.getChildAt(0) != null && adObject != null) {
            renderer.cleanAdView(layout.getChildAt(0), adObject);
            if (adObject != fallbackAd) {
                CentralManager.getInstance().destroyAd(adObject);
            }
        }
        // Emptying the layout makes the new ad view child 0, which BaseLoadListener and the next
        // call of this method read back.
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
        // In landscape, shrink the width by the aspect ratio
        if (width > height) {
            // A landscape area is narrowed by its own aspect ratio. Example: 1920 x 1080 gives
            // 1080 / 1920 * 1080 = 607 px wide.
            width = (int) ((float) height / width * height);
        }
        float density = ErrorUtils.getDensity(layout.getContext());
        Pair<Integer, Integer> size = new Pair<>(width, height);
        // The ad is 30 dp narrower than the area, and its height loses 20 dp and then another 27
        // dp. Example, 1080 x 1920 at density 2: adWidth 1020, areaHeight 1880, adHeight 1826,
        // widthDp 510, so medium bracket values apply.
        int adWidth = size.first - (int) (30.0F * density);
        int areaHeight = size.second - (int) (20.0F * density);
        int adHeight = areaHeight - (int) (20.0F * density + 7.0F * density);
        int widthDp = (int) (adWidth / density);
        int heightDp = (int) (areaHeight / density);
        // context is cast to Activity, so passing a non-Activity context throws ClassCastException
        // here.
        View adView = renderer.createAdView((Activity) context, layout, new AdInterstitialSpec(adWidth, adHeight));
        // An id is needed for the ALIGN and ABOVE rules that reference adView below.
        if (adView.getId() == View.NO_ID) {
            adView.setId(ErrorUtils.generateViewId());
        }
        // The holder is read from the ad view's tag, so the renderer is expected to have stored an
        // InterstitialViewHolder there.
        InterstitialViewHolder holder = (InterstitialViewHolder) adView.getTag();
        ImageView closeBtn = new ImageView(layout.getContext());
        TextView countDownTextView = new TextView(layout.getContext());
        closeBtn.setId(ErrorUtils.generateViewId());
        countDownTextView.setId(ErrorUtils.generateViewId());
        closeBtn.setImageBitmap(ResFinder.getBitmapFromResPool("ic_close.png"));
        // The bracket value is truncated to an int before it is used as the text size.
        countDownTextView.setTextSize((int) pickByWidthBracket(widthDp, heightDp, 0.0F, 11.0F, 12.0F));
        countDownTextView.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams adViewLp = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // Square close button, e.g. 20 dp at widths of 600 dp and up, 16 dp at 340 to 599 dp, and
        // smaller below that.
        RelativeLayout.LayoutParams closeBtnLp = new RelativeLayout.LayoutParams(
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 16.0F, 20.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 16.0F, 20.0F) * density));
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (closeAction != null) {
            // The ad is pushed under the close button only when a close button will be added.
            adViewLp.addRule(RelativeLayout.BELOW, closeBtn.getId());
        }
        adViewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        closeBtnLp.setMargins(0, (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 10.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 6.0F, 7.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 6.0F, 7.0F) * density));
        // The close button's right edge lines up with the ad view's right edge, at the top of the
        // parent.
        closeBtnLp.addRule(RelativeLayout.ALIGN_RIGHT, adView.getId());
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        countDownLp.setMargins(0, (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 8.0F, 10.0F) * density),
                (int) (pickByWidthBracket(widthDp, heightDp, 0.0F, 6.0F, 7.0F) * density),
                (int) (density * pickByWidthBracket(widthDp, heightDp, 0.0F, 6.0F, 7.0F)));
        // The count-down sits above the ad at its right edge, the same corner as the close button,
        // which it stands in for while the button is hidden.
        countDownLp.addRule(RelativeLayout.ABOVE, adView.getId());
        countDownLp.addRule(RelativeLayout.ALIGN_RIGHT, adView.getId());
        // Added first into the emptied layout, so the ad view is child 0 as the load listener
        // expects.
        layout.addView(adView, adViewLp);
        if (closeAction != null) {
            layout.addView(closeBtn, closeBtnLp);
        }
        layout.addView(countDownTextView, countDownLp);
        // Starts hidden; startCloseCountDown shows it only when a close action and a non-zero
        // count-down are set.
        countDownTextView.setVisibility(View.INVISIBLE);
        // The hit area grows by half the button's size on each side. Example: a 40 px button gets
        // 20 px extra per side, an 80 x 80 px hit area.
        expandTouchArea(layout, closeBtn, closeBtnLp.width / 2, closeBtnLp.height / 2);
        // The placement spec uses the area width and height after the landscape narrowing, not the
        // smaller ad size.
        AdResourceSpec.Spec spec = new AdResourceSpec.Spec(width, height);
        CentralManager.getInstance().setPlacementSpec(fallbackAd.getPlaceId(), spec);
        // Any load already running on fallbackAd is cancelled before a new one is started with a
        // listener bound to this layout.
        fallbackAd.cancelLoadResources(context);
        fallbackAd.loadResources(context, new BaseLoadListener(renderer, layout));
        // Without a close action there is no close button, no click handler and no count-down, so
        // the count-down text stays invisible.
        if (closeAction != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAction.run();
                }
            });
            // Runs after the button is added and wired, so when the count-down ends the button
            // becomes visible and already responds to clicks.
            startCloseCountDown(context, closeBtn, countDownTextView, countDownFormat, countDownMillis, listener);
        }
        return holder;
    }

    // Hides the close button until the count-down has elapsed
    private static void startCloseCountDown(Context context, ImageView closeBtn, TextView countDownTextView,
                                            String countDownFormat, long countDownMillis,
                                            DelayedShowCloseListener listener) {
        // A zero count-down skips the countdown entirely, leaving the button enabled and visible
        // as soon as it is added.
        if (closeBtn != null && countDownMillis != 0L) {
            closeBtn.setEnabled(false);
            closeBtn.setVisibility(View.INVISIBLE);
            if (countDownTextView != null) {
                // Shows whole seconds by integer division, so 5500 ms shows 5; the format must
                // accept one long argument.
                countDownTextView.setText(String.format(Locale.US, countDownFormat, countDownMillis / 1000L));
                countDownTextView.setVisibility(View.VISIBLE);
            }
            // The handler is bound to the main looper because the runnable changes view visibility
            // and text.
            Handler handler = new Handler(Looper.getMainLooper());
            // The first tick comes 500 ms later; constructing CountDownRunnable calls the
            // listener's onStart right away, before that tick.
            handler.postDelayed(new CountDownRunnable(handler, closeBtn, countDownTextView, countDownFormat,
                    System.currentTimeMillis(), countDownMillis, listener), 500L);
        }
    }

    /**
     * Enlarges the area that sends touches to child by extraWidth on the left and right and
     * extraHeight on top and bottom, by installing a TouchDelegate on parent.
     */
    public static void expandTouchArea(View parent, View child, int extraWidth, int extraHeight) {
        // Posted so it runs after the pending layout pass; before layout, getHitRect would report
        // an empty rectangle.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                child.getHitRect(rect);
                rect.left -= extraWidth;
                rect.right += extraWidth;
                rect.top -= extraHeight;
                rect.bottom += extraHeight;
                // A view has only one TouchDelegate, so this replaces any delegate set on parent
                // earlier.
                parent.setTouchDelegate(new TouchDelegate(rect, child));
            }
        });
    }

    /**
     * Builds a new full-screen RelativeLayout with a hidden video player, a count-down at the
     * player's bottom-left, a call-to-action at its top-right and a centered progress spinner,
     * then starts loading the ad's resources. FullScreenLoadListener hides the spinner and shows
     * the player when loading ends. Returns the layout with a binder holding the player, action
     * and count-down ids.
     */
    public static FullScreenViews createFullScreenView(Context context, FullScreenParams params) {
        AdObject adObject = params.adObject;
        int orientation = params.orientation;
        boolean stuckToBorder = params.stuckToBorder;
        float density = ErrorUtils.getDensity(context);
        int screenWidth = SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth();
        int screenHeight = SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight();
        int width;
        // A landscape request forces landscape sizes whatever the current rotation: the longer side
        // becomes the width and the shorter side the height.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = Math.max(screenWidth, screenHeight);
            screenHeight = Math.min(screenWidth, screenHeight);
        } else {
            width = screenWidth;
        }
        // Fits the ad's video size into the screen area using BitmapUtils.calculateFitDimension.
        Point videoSize = BitmapUtils.calculateFitDimension(adObject.getVideoWidth(), adObject.getVideoHeight(), width,
                screenHeight, true);
        // Each side of the border is half of the space left around the fitted video. Example:
        // screen 1920 x 1080 with video 1440 x 1080 gives 240 px left and right and 0 top and
        // bottom.
        Rect border = new Rect((width - videoSize.x) / 2, (screenHeight - videoSize.y) / 2, (width - videoSize.x) / 2,
                (screenHeight - videoSize.y) / 2);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Being clickable, the root consumes touches that reach it, so they do not fall through to
        // views behind the full-screen layout.
        layout.setClickable(true);
        VideoPlayer videoPlayer = new VideoPlayer(context);
        videoPlayer.setId(ErrorUtils.generateViewId());
        RelativeLayout.LayoutParams videoPlayerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoPlayerLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        videoPlayerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout.addView(videoPlayer, videoPlayerLp);
        // Hidden until FullScreenLoadListener sets up the video and makes it visible.
        videoPlayer.setVisibility(View.GONE);
        videoPlayer.setMuteMargin((int) (12.0F * density), (int) (12.0F * density), 0, 0);
        videoPlayer.enableFullScreenMode();
        // The player is told the screen and video sizes only in stuck-to-border mode; otherwise it
        // just fills the parent.
        if (stuckToBorder) {
            videoPlayer.updateLayout(width, screenHeight, videoSize.x, videoSize.y);
        }
        videoPlayer.setStuck2VideoBorder(stuckToBorder);
        TextView countDown = new TextView(context);
        countDown.setId(ErrorUtils.generateViewId());
        countDown.setTextSize(13.0F);
        countDown.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In stuck-to-border mode the border is added so the count-down sits in the video's corner
        // rather than the screen's. Example at density 2 with a 240 px left border: 24 + 240 = 264
        // px left margin.
        if (stuckToBorder) {
            countDownLp.setMargins((int) (12.0F * density) + border.left, 0, 0, (int) (12.0F * density + border.bottom));
        } else {
            countDownLp.setMargins((int) (12.0F * density), 0, 0, (int) (12.0F * density));
        }
        countDownLp.addRule(RelativeLayout.ALIGN_LEFT, videoPlayer.getId());
        countDownLp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        layout.addView(countDown, countDownLp);
        BorderedTextView action = new BorderedTextView(context);
        action.setId(ErrorUtils.generateViewId());
        action.setBorderWidth(1.0F);
        action.setBorderColor(Color.parseColor("#FFFFFF"));
        action.setFillColor(Color.parseColor("#C0000000"));
        action.setCornerRadius(6.0F);
        // Padding is in raw pixels and text size in scaled pixels, so neither goes through density
        // here.
        action.setPadding(15, 11, 15, 11);
        action.setGravity(Gravity.CENTER);
        action.setTextSize(14.0F);
        action.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLp.addRule(RelativeLayout.ALIGN_TOP, videoPlayer.getId());
        actionLp.addRule(RelativeLayout.ALIGN_RIGHT, videoPlayer.getId());
        if (stuckToBorder) {
            // Same corner rule as the count-down: the top and right borders move the action onto
            // the video's top-right corner.
            actionLp.setMargins(0, (int) (12.0F * density) + border.top, (int) (density * 12.0F) + border.right, 0);
        } else {
            actionLp.setMargins(0, (int) (12.0F * density), (int) (density * 12.0F), 0);
        }
        layout.addView(action, actionLp);
        // The spinner container fills the screen and centers the spinner; it is added last, so it
        // is drawn over the player.
        LinearLayout progressLayout = new LinearLayout(context);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setVisibility(View.VISIBLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressLayout.addView(progressBar);
        layout.addView(progressLayout);
        // Any running load on the ad is cancelled before a new one starts with a listener holding
        // these views.
        adObject.cancelLoadResources(context);
        adObject.loadResources(context, new FullScreenLoadListener(progressBar, layout, videoPlayer, countDown, action));
        return FullScreenViews.create(layout,
                new FullScreenVideoViewBinder.Builder(0).videoPlayerId(videoPlayer.getId()).callToActionId(action.getId())
                        .countDownId(countDown.getId()).build());
    }

    /**
     * Re-applies border-based margins after the screen size or orientation changes, using the
     * views made by createFullScreenView. Margins are changed on the existing LayoutParams objects
     * and take effect when those views are next laid out.
     */
    public static void updateFullScreenLayout(Context context, FullScreenParams params, FullScreenViews views) {
        AdObject adObject = params.adObject;
        int orientation = params.orientation;
        boolean stuckToBorder = params.stuckToBorder;
        float density = ErrorUtils.getDensity(context);
        int screenWidth = SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth();
        int screenHeight = SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight();
        // Unlike the create method, the swap writes back into screenWidth, so the later border and
        // player update use the landscape sizes.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int max = Math.max(screenWidth, screenHeight);
            screenHeight = Math.min(screenWidth, screenHeight);
            screenWidth = max;
        }
        Point videoSize = BitmapUtils.calculateFitDimension(adObject.getVideoWidth(), adObject.getVideoHeight(),
                screenWidth, screenHeight, true);
        Rect border = new Rect((screenWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2,
                (screenWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2);
        RelativeLayout layoutView = (RelativeLayout) views.layoutView;
        VideoPlayer videoPlayer = views.videoPlayer;
        TextView countDown = views.countDownTextView;
        TextView action = views.callToActionTextView;
        // Each view is checked for null, so a FullScreenViews without some of them is skipped in
        // part rather than failing.
        if (action != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) action.getLayoutParams();
            if (stuckToBorder) {
                layoutParams.setMargins(0, (int) (12.0F * density) + border.top, (int) (12.0F * density) + border.right, 0);
            } else {
                layoutParams.setMargins(0, (int) (12.0F * density), (int) (12.0F * density), 0);
            }
        }
        if (countDown != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countDown.getLayoutParams();
            if (stuckToBorder) {
                layoutParams.setMargins((int) (12.0F * density) + border.left, 0, 0, (int) (density * 12.0F + border.bottom));
            } else {
                layoutParams.setMargins((int) (12.0F * density), 0, 0, (int) (density * 12.0F));
            }
        }
        // The player's layout is refreshed only in stuck-to-border mode, matching the create
        // method.
        if (videoPlayer != null && stuckToBorder) {
            videoPlayer.updateLayout(screenWidth, screenHeight, videoSize.x, videoSize.y);
        }
    }

    /**
     * Builds the same full-screen player, count-down, action and spinner tree as
     * createFullScreenView, plus a collapse control at the player's bottom-right that runs
     * closeAction when clicked. ExpandLoadListener finishes the setup once resources load. Returns
     * the layout with a binder holding the collapse, player, action and count-down ids.
     */
    public static ExpandScreenViews createExpandScreenView(Context context, ExpandParams params) {
        AdObject adObject = params.adObject;
        int orientation = params.orientation;
        boolean stuckToBorder = params.stuckToBorder;
        Runnable closeAction = params.closeAction;
        float density = ErrorUtils.getDensity(context);
        int screenWidth = SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth();
        int screenHeight = SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight();
        int width;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = Math.max(screenWidth, screenHeight);
            screenHeight = Math.min(screenWidth, screenHeight);
        } else {
            width = screenWidth;
        }
        Point videoSize = BitmapUtils.calculateFitDimension(adObject.getVideoWidth(), adObject.getVideoHeight(), width,
                screenHeight, true);
        Rect border = new Rect((width - videoSize.x) / 2, (screenHeight - videoSize.y) / 2, (width - videoSize.x) / 2,
                (screenHeight - videoSize.y) / 2);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setClickable(true);
        VideoPlayer videoPlayer = new VideoPlayer(context);
        videoPlayer.setId(ErrorUtils.generateViewId());
        RelativeLayout.LayoutParams videoPlayerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoPlayerLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        videoPlayerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout.addView(videoPlayer, videoPlayerLp);
        videoPlayer.setVisibility(View.GONE);
        videoPlayer.setMuteMargin((int) (12.0F * density), (int) (12.0F * density), 0, 0);
        videoPlayer.enableFullScreenMode();
        if (stuckToBorder) {
            videoPlayer.updateLayout(width, screenHeight, videoSize.x, videoSize.y);
        }
        videoPlayer.setStuck2VideoBorder(stuckToBorder);
        TextView countDown = new TextView(context);
        countDown.setId(ErrorUtils.generateViewId());
        countDown.setTextSize(13.0F);
        countDown.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (stuckToBorder) {
            countDownLp.setMargins((int) (12.0F * density) + border.left, 0, 0, (int) (12.0F * density + border.bottom));
        } else {
            countDownLp.setMargins((int) (12.0F * density), 0, 0, (int) (12.0F * density));
        }
        countDownLp.addRule(RelativeLayout.ALIGN_LEFT, videoPlayer.getId());
        countDownLp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        layout.addView(countDown, countDownLp);
        BorderedTextView action = new BorderedTextView(context);
        action.setId(ErrorUtils.generateViewId());
        action.setBorderWidth(1.0F);
        action.setBorderColor(Color.parseColor("#FFFFFF"));
        action.setFillColor(Color.parseColor("#C0000000"));
        action.setCornerRadius(6.0F);
        action.setPadding(15, 11, 15, 11);
        action.setGravity(Gravity.CENTER);
        action.setTextSize(14.0F);
        action.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLp.addRule(RelativeLayout.ALIGN_TOP, videoPlayer.getId());
        actionLp.addRule(RelativeLayout.ALIGN_RIGHT, videoPlayer.getId());
        if (stuckToBorder) {
            actionLp.setMargins(0, (int) (12.0F * density) + border.top, (int) (12.0F * density) + border.right, 0);
        } else {
            actionLp.setMargins(0, (int) (12.0F * density), (int) (12.0F * density), 0);
        }
        layout.addView(action, actionLp);
        RelativeLayout collapseLayout = new RelativeLayout(context);
        collapseLayout.setId(ErrorUtils.generateViewId());
        ImageView collapseIcon = new ImageView(context);
        collapseIcon.setId(ErrorUtils.generateViewId());
        collapseIcon.setImageBitmap(ResFinder.getBitmapFromResPool("ic_video_scale_down.png"));
        // The collapse area is a 50 dp square; the 23 x 21 dp icon inside it sits 12 dp from that
        // square's bottom and right, so the touch area is larger than the icon.
        RelativeLayout.LayoutParams collapseLayoutLp = new RelativeLayout.LayoutParams((int) (50.0F * density),
                (int) (50.0F * density));
        RelativeLayout.LayoutParams collapseIconLp = new RelativeLayout.LayoutParams((int) (23.0F * density),
                (int) (21.0F * density));
        collapseLayoutLp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        collapseLayoutLp.addRule(RelativeLayout.ALIGN_RIGHT, videoPlayer.getId());
        // In stuck-to-border mode the right and bottom borders shift the collapse control onto the
        // video's corner; otherwise it keeps zero margins.
        if (stuckToBorder) {
            collapseLayoutLp.setMargins(0, 0, border.right, border.bottom);
        }
        // Places the icon in the target's bottom-right corner.
        collapseIconLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        collapseIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        collapseIconLp.setMargins(0, 0, (int) (12.0F * density), (int) (density * 12.0F));
        collapseLayout.addView(collapseIcon, collapseIconLp);
        // closeAction is read when the click happens; a null action makes the click do nothing.
        collapseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeAction != null) {
                    closeAction.run();
                }
            }
        });
        layout.addView(collapseLayout, collapseLayoutLp);
        LinearLayout progressLayout = new LinearLayout(context);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setVisibility(View.VISIBLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressLayout.addView(progressBar);
        layout.addView(progressLayout);
        adObject.cancelLoadResources(context);
        // Cancels any running load, then starts one whose listener holds the spinner, layout,
        // player, count-down and action.
        adObject.loadResources(context, new ExpandLoadListener(progressBar, layout, videoPlayer, countDown, action));
        return ExpandScreenViews.create(layout,
                new ExpandScreenVideoViewBinder.Builder(0).collapseLayoutId(collapseLayout.getId())
                        .videoPlayerId(videoPlayer.getId()).callToActionId(action.getId())
                        .countDownId(countDown.getId()).build());
    }

    /**
     * Same margin and player refresh as updateFullScreenLayout, plus the collapse control's
     * margins for the views made by createExpandScreenView.
     */
    public static void updateExpandScreenLayout(Context context, ExpandParams params, ExpandScreenViews views) {
        AdObject adObject = params.adObject;
        int orientation = params.orientation;
        boolean stuckToBorder = params.stuckToBorder;
        float density = ErrorUtils.getDensity(context);
        int screenWidth = SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth();
        int screenHeight = SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int max = Math.max(screenWidth, screenHeight);
            screenHeight = Math.min(screenWidth, screenHeight);
            screenWidth = max;
        }
        Point videoSize = BitmapUtils.calculateFitDimension(adObject.getVideoWidth(), adObject.getVideoHeight(),
                screenWidth, screenHeight, true);
        Rect border = new Rect((screenWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2,
                (screenWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2);
        RelativeLayout layoutView = (RelativeLayout) views.layoutView;
        VideoPlayer videoPlayer = views.videoPlayer;
        TextView countDown = views.countDownTextView;
        TextView action = views.callToActionTextView;
        RelativeLayout collapseLayout = views.collapseLayout;
        if (action != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) action.getLayoutParams();
            if (stuckToBorder) {
                layoutParams.setMargins(0, (int) (12.0F * density) + border.top, (int) (12.0F * density) + border.right, 0);
            } else {
                layoutParams.setMargins(0, (int) (12.0F * density), (int) (12.0F * density), 0);
            }
        }
        if (countDown != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countDown.getLayoutParams();
            if (stuckToBorder) {
                layoutParams.setMargins((int) (12.0F * density) + border.left, 0, 0, (int) (density * 12.0F + border.bottom));
            } else {
                layoutParams.setMargins((int) (12.0F * density), 0, 0, (int) (density * 12.0F));
            }
        }
        if (videoPlayer != null && stuckToBorder) {
            videoPlayer.updateLayout(screenWidth, screenHeight, videoSize.x, videoSize.y);
        }
        if (collapseLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collapseLayout.getLayoutParams();
            // Collapse margins change only in stuck-to-border mode; otherwise whatever margins
            // were set before stay in place.
            if (stuckToBorder) {
                layoutParams.setMargins(0, 0, border.right, border.bottom);
            }
        }
    }

    /**
     * Builds a reward layout in layoutView: a player filling the parent, a count-down at its
     * bottom-left with 12 dp margins and a full-size image added last and kept invisible. Returns
     * a RewardViewBinder with the image, player and count-down ids.
     */
    public static RewardViewBinder createRewardBinder(RelativeLayout layoutView, int width, int height) {
        float density = ErrorUtils.getDensity(layoutView.getContext());
        ImageView mainImage = new ImageView(layoutView.getContext());
        VideoPlayer videoPlayer = new VideoPlayer(layoutView.getContext());
        TextView countDown = new TextView(layoutView.getContext());
        BorderedTextView action = new BorderedTextView(layoutView.getContext());
        mainImage.setId(ErrorUtils.generateViewId());
        videoPlayer.setId(ErrorUtils.generateViewId());
        countDown.setId(ErrorUtils.generateViewId());
        action.setId(ErrorUtils.generateViewId());
        countDown.setTextSize(13.0F);
        countDown.setTextColor(Color.parseColor("#FFFFFF"));
        action.setBorderWidth(1.0F);
        action.setBorderColor(Color.parseColor("#FFFFFF"));
        action.setFillColor(Color.parseColor("#C0000000"));
        action.setCornerRadius(6.0F);
        action.setPadding(15, 11, 15, 11);
        action.setGravity(Gravity.CENTER);
        action.setTextSize(14.0F);
        action.setTextColor(Color.parseColor("#FFFFFF"));
        // The call-to-action gets the same styling as the full-screen one, including raw pixel
        // padding and an input filter.
        action.setFilters(new InputFilter[]{new CharacterInputFilter(14)});
        RelativeLayout.LayoutParams videoPlayerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams mainImageLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoPlayerLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        videoPlayerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        countDownLp.setMargins((int) (12.0F * density), 0, 0, (int) (12.0F * density));
        countDownLp.addRule(RelativeLayout.ALIGN_LEFT, videoPlayer.getId());
        countDownLp.addRule(RelativeLayout.ALIGN_BOTTOM, videoPlayer.getId());
        actionLp.addRule(RelativeLayout.ALIGN_RIGHT, mainImage.getId());
        actionLp.addRule(RelativeLayout.ALIGN_BOTTOM, mainImage.getId());
        actionLp.setMargins(0, 0, (int) (12.0F * density), (int) (12.0F * density));
        videoPlayer.setMuteMargin((int) (12.0F * density), (int) (density * 12.0F), 0, 0);
        layoutView.addView(videoPlayer, videoPlayerLp);
        layoutView.addView(countDown, countDownLp);
        // Added after the player and count-down, so the image is drawn over them once it is made
        // visible.
        layoutView.addView(mainImage, mainImageLp);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hidden at first; the image starts invisible over the player.
        mainImage.setVisibility(View.INVISIBLE);
        videoPlayer.enableFullScreenMode();
        return new RewardViewBinder.Builder(0).mainImageId(mainImage.getId()).videoPlayerId(videoPlayer.getId())
                .countDownId(countDown.getId()).build();
    }

    /**
     * Replaces the layout's content with a reward ad view created by the renderer at the caller's
     * width and height, applies border-aware count-down margins and player settings, then starts
     * loading the ad. RewardLoadListener makes the layout visible once resources load. Returns the
     * RewardViewHolder taken from the ad view's tag.
     */
    public static RewardViewHolder createRewardView(Context context, RelativeLayout layout, int width, int height,
                                                    RewardParams params) {
        AdObject adObject = params.adObject;
        AdRenderer renderer = params.renderer;
        int orientation = params.orientation;
        boolean stuckToBorder = params.stuckToBorder;
        // The layout is forced to fill its parent, and it stays hidden until the load listener
        // shows it.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
        float density = ErrorUtils.getDensity(layout.getContext());
        int screenWidth = SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth();
        int screenHeight = SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight();
        int maxWidth;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            maxWidth = Math.max(screenWidth, screenHeight);
            screenHeight = Math.min(screenWidth, screenHeight);
        } else {
            maxWidth = screenWidth;
        }
        // Fitted video size and border are worked out for the screen, not for the width and height
        // passed in.
        Point videoSize = BitmapUtils.calculateFitDimension(adObject.getVideoWidth(), adObject.getVideoHeight(), maxWidth,
                screenHeight, true);
        Rect border = new Rect((maxWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2,
                (maxWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2);
        // The caller's width and height go to the renderer unchanged as the ad size.
        Pair<Integer, Integer> size = new Pair<>(width, height);
        int adWidth = size.first;
        int adHeight = size.second;
        // context is cast to Activity, so a non-Activity context throws ClassCastException here.
        View adView = renderer.createAdView((Activity) context, layout, new AdRewardSpec(adWidth, adHeight));
        // An id is given only when the renderer left the view without one.
        if (adView.getId() == View.NO_ID) {
            adView.setId(ErrorUtils.generateViewId());
        }
        // The holder is dereferenced a few lines below, so the renderer must store a
        // RewardViewHolder as the ad view's tag.
        RewardViewHolder holder = (RewardViewHolder) adView.getTag();
        RelativeLayout.LayoutParams adViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adViewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Added first into the emptied layout, so the ad view is child 0, which RewardLoadListener
        // reads back.
        layout.addView(adView, adViewLp);
        VideoPlayer videoPlayer = holder.videoPlayer;
        TextView countDownTextView = holder.countDownTextView;
        if (countDownTextView != null) {
            // The holder's count-down is expected to have RelativeLayout params; the margins
            // follow the same border rule as the full-screen screen.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countDownTextView.getLayoutParams();
            if (stuckToBorder) {
                layoutParams.setMargins((int) (12.0F * density) + border.left, 0, 0, (int) (density * 12.0F + border.bottom));
            } else {
                layoutParams.setMargins((int) (12.0F * density), 0, 0, (int) (density * 12.0F));
            }
        }
        if (videoPlayer != null) {
            if (stuckToBorder) {
                videoPlayer.updateLayout(maxWidth, screenHeight, videoSize.x, videoSize.y);
            }
            // Stuck-to-border mode is always passed on to the player, while its layout is updated
            // only when that mode is on.
            videoPlayer.setStuck2VideoBorder(stuckToBorder);
        }
        // The placement spec uses the caller's width and height for this ad's place id.
        AdResourceSpec.Spec spec = new AdResourceSpec.Spec(width, height);
        CentralManager.getInstance().setPlacementSpec(adObject.getPlaceId(), spec);
        adObject.cancelLoadResources(context);
        adObject.loadResources(context, new RewardLoadListener(renderer, layout));
        return holder;
    }

    /**
     * Refreshes the count-down margins and, in stuck-to-border mode, the player layout for the
     * current screen, using the views in the holder from createRewardView.
     */
    public static void updateRewardLayout(Context context, RewardParams params, RewardViewHolder holder) {
        AdObject adObject = params.adObject;
        int orientation = params.orientation;
        boolean stuckToBorder = params.stuckToBorder;
        float density = ErrorUtils.getDensity(context);
        int screenWidth = SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth();
        int screenHeight = SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int max = Math.max(screenWidth, screenHeight);
            screenHeight = Math.min(screenWidth, screenHeight);
            screenWidth = max;
        }
        Point videoSize = BitmapUtils.calculateFitDimension(adObject.getVideoWidth(), adObject.getVideoHeight(),
                screenWidth, screenHeight, true);
        Rect border = new Rect((screenWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2,
                (screenWidth - videoSize.x) / 2, (screenHeight - videoSize.y) / 2);
        RelativeLayout layoutView = (RelativeLayout) holder.layoutView;
        VideoPlayer videoPlayer = holder.videoPlayer;
        TextView countDownTextView = holder.countDownTextView;
        if (countDownTextView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countDownTextView.getLayoutParams();
            if (stuckToBorder) {
                layoutParams.setMargins((int) (12.0F * density) + border.left, 0, 0, (int) (density * 12.0F + border.bottom));
            } else {
                layoutParams.setMargins((int) (12.0F * density), 0, 0, (int) (density * 12.0F));
            }
        }
        if (videoPlayer != null && stuckToBorder) {
            videoPlayer.updateLayout(screenWidth, screenHeight, videoSize.x, videoSize.y);
        }
    }

    /**
     * Inputs for createInterstitialView, set once by InterstitialParamsBuilder and read directly
     * by the outer class.
     */
    static final class InterstitialParams {
        private AdObject adObject;
        private AdObject fallbackAd;
        private AdRenderer renderer;
        private Runnable closeAction;
        private String countDownFormat;
        private long countDownMillis;
        private DelayedShowCloseListener listener;

        InterstitialParams(InterstitialParamsBuilder builder) {
            this.adObject = builder.adObject;
            this.fallbackAd = builder.fallbackAd;
            this.renderer = builder.renderer;
            this.closeAction = builder.closeAction;
            this.countDownFormat = builder.countDownFormat;
            this.countDownMillis = builder.countDownMillis;
            this.listener = builder.listener;
        }

        static final class InterstitialParamsBuilder {
            private AdObject adObject;
            private AdObject fallbackAd;
            private AdRenderer renderer;
            private Runnable closeAction;
            private String countDownFormat;
            private long countDownMillis;
            private DelayedShowCloseListener listener;

            /**
             * Defaults leave out the close action, the format and the listener, and set 0 ms,
             * which together give an interstitial with no close button and no count-down.
             */
            InterstitialParamsBuilder(AdObject adObject, AdObject fallbackAd, AdRenderer renderer) {
                this.adObject = adObject;
                this.fallbackAd = fallbackAd;
                this.renderer = renderer;
                this.closeAction = null;
                this.countDownFormat = null;
                this.countDownMillis = 0L;
                this.listener = null;
            }

            final InterstitialParamsBuilder setCloseAction(Runnable closeAction) {
                this.closeAction = closeAction;
                return this;
            }

            final InterstitialParamsBuilder setCountDownFormat(String countDownFormat) {
                this.countDownFormat = countDownFormat;
                return this;
            }

            /**
             * Milliseconds; 0 makes startCloseCountDown do nothing.
             */
            final InterstitialParamsBuilder setCountDownMillis(long countDownMillis) {
                this.countDownMillis = countDownMillis;
                return this;
            }

            final InterstitialParamsBuilder setListener(DelayedShowCloseListener listener) {
                this.listener = listener;
                return this;
            }

            /**
             * Each call builds a new params object from the builder's values at that moment.
             */
            InterstitialParams build() {
                return new InterstitialParams(this);
            }
        }
    }

    /**
     * Inputs for createFullScreenView and updateFullScreenLayout. Orientation defaults to portrait
     * and stuck-to-border to false.
     */
    static final class FullScreenParams {
        private AdObject adObject;
        private int orientation;
        private boolean stuckToBorder;

        FullScreenParams(FullScreenParams.FullScreenParamsBuilder builder) {
            this.adObject = builder.adObject;
            this.orientation = builder.orientation;
            this.stuckToBorder = builder.stuckToBorder;
        }

        static final class FullScreenParamsBuilder {
            private AdObject adObject;
            private int orientation;
            private boolean stuckToBorder;

            FullScreenParamsBuilder(AdObject adObject) {
                this.adObject = adObject;
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.stuckToBorder = false;
            }

            /**
             * Only SCREEN_ORIENTATION_LANDSCAPE changes the sizing; any other value uses the
             * screen sizes as they are.
             */
            final FullScreenParams.FullScreenParamsBuilder setOrientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            final FullScreenParams.FullScreenParamsBuilder setStuckToBorder(boolean stuckToBorder) {
                this.stuckToBorder = stuckToBorder;
                return this;
            }

            FullScreenParams build() {
                return new FullScreenParams(this);
            }
        }
    }

    /**
     * Inputs for createExpandScreenView and updateExpandScreenLayout, set once through
     * ExpandParamsBuilder.
     */
    static final class ExpandParams {
        private AdObject adObject;
        private int orientation;
        private boolean stuckToBorder;
        private Runnable closeAction;

        ExpandParams(ExpandParams.ExpandParamsBuilder builder) {
            this.adObject = builder.adObject;
            this.orientation = builder.orientation;
            this.stuckToBorder = builder.stuckToBorder;
            this.closeAction = builder.closeAction;
        }

        static final class ExpandParamsBuilder {
            private AdObject adObject;
            private int orientation;
            private boolean stuckToBorder;
            private Runnable closeAction;

            /**
             * With the default null close action, the collapse control does nothing when clicked.
             */
            ExpandParamsBuilder(AdObject adObject) {
                this.adObject = adObject;
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.stuckToBorder = false;
                this.closeAction = null;
            }

            /**
             * Only SCREEN_ORIENTATION_LANDSCAPE swaps the screen sides; other values keep them as
             * reported.
             */
            final ExpandParams.ExpandParamsBuilder setOrientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            final ExpandParams.ExpandParamsBuilder setStuckToBorder(boolean stuckToBorder) {
                this.stuckToBorder = stuckToBorder;
                return this;
            }

            final ExpandParams.ExpandParamsBuilder setCloseAction(Runnable closeAction) {
                this.closeAction = closeAction;
                return this;
            }

            ExpandParams build() {
                return new ExpandParams(this);
            }
        }
    }

    /**
     * Inputs for the reward view. Defaults are portrait and not stuck.
     */
    static final class RewardParams {
        private AdObject adObject;
        private AdRenderer renderer;
        private int orientation;
        private boolean stuckToBorder;

        RewardParams(RewardParams.RewardParamsBuilder builder) {
            this.adObject = builder.adObject;
            this.renderer = builder.renderer;
            this.orientation = builder.orientation;
            this.stuckToBorder = builder.stuckToBorder;
        }

        static final class RewardParamsBuilder {
            private AdObject adObject;
            private AdRenderer renderer;
            private int orientation;
            private boolean stuckToBorder;

            RewardParamsBuilder(AdObject adObject, AdRenderer renderer) {
                this.adObject = adObject;
                this.renderer = renderer;
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.stuckToBorder = false;
            }

            /**
             * Only SCREEN_ORIENTATION_LANDSCAPE makes the longer screen side the width; other
             * values keep the reported sides.
             */
            final RewardParams.RewardParamsBuilder setOrientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            final RewardParams.RewardParamsBuilder setStuckToBorder(boolean stuckToBorder) {
                this.stuckToBorder = stuckToBorder;
                return this;
            }

            RewardParams build() {
                return new RewardParams(this);
            }
        }
    }

    /**
     * Callbacks from CountDownRunnable: onStart once when it is created, onMiddle on each tick
     * before the deadline, and onEnd once when the deadline has passed.
     */
    public interface DelayedShowCloseListener {
        void onStart();

        void onMiddle();

        void onEnd();
    }

    /**
     * Ticks every 500 ms on the given handler until the wall clock passes startMillis +
     * countDownMillis, updating the seconds text on each tick and then enabling and showing the
     * close button.
     */
    static class CountDownRunnable implements Runnable {
        private final Handler handler;
        private final ImageView closeBtn;
        private final TextView countDownTextView;
        private final String countDownFormat;
        private final long startMillis;
        private final long countDownMillis;
        private final DelayedShowCloseListener listener;

        CountDownRunnable(Handler handler, ImageView closeBtn, TextView countDownTextView,
                          String countDownFormat, long startMillis, long countDownMillis,
                          DelayedShowCloseListener listener) {
            this.handler = handler;
            this.closeBtn = closeBtn;
            this.countDownTextView = countDownTextView;
            this.countDownFormat = countDownFormat;
            this.startMillis = startMillis;
            this.countDownMillis = countDownMillis;
            this.listener = listener;
            // Fires from the constructor, so onStart runs when the count-down is scheduled, before
            // the first tick.
            if (this.listener != null) {
                this.listener.onStart();
            }
        }

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // The test is strictly greater, so a tick that lands exactly on the deadline still
            // shows 0 and posts once more. Example: start 10000, 5000 ms; the tick at 15000 shows
            // 0, the tick at 15500 ends it.
            if (now > this.startMillis + this.countDownMillis) {
                this.closeBtn.setEnabled(true);
                this.closeBtn.setVisibility(View.VISIBLE);
                if (this.countDownTextView != null) {
                    this.countDownTextView.setVisibility(View.INVISIBLE);
                }

                if (this.listener != null) {
                    this.listener.onEnd();
                }
            } else {
                if (this.countDownTextView != null) {
                    // Remaining seconds are truncated, e.g. 4600 ms shows 4.
                    long remaining = this.startMillis + this.countDownMillis - now;
                    this.countDownTextView.setText(String.format(Locale.US, this.countDownFormat, remaining / 1000L));
                    this.countDownTextView.setVisibility(View.VISIBLE);
                }

                if (this.listener != null) {
                    this.listener.onMiddle();
                }

                // Posts itself again on the same handler; the chain ends only when a tick finds
                // the deadline passed and does not post again.
                this.handler.postDelayed(this, 500L);
            }
        }
    }

    /**
     * Finishes an interstitial once its resources load: renders into the layout's first child,
     * registers its click views and shows the layout. The layout is held by a weak reference, so a
     * load that ends after the layout is gone does nothing.
     */
    static class BaseLoadListener implements AdObject.LoadListener {
        private final AdRenderer renderer;
        private final WeakReference<View> layoutRef;

        BaseLoadListener(AdRenderer renderer, View layout) {
            this.renderer = renderer;
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onFinished(AdObject adObject, HashMap<String, Bitmap> resources) {
            RelativeLayout layout = (RelativeLayout) this.layoutRef.get();
            if (layout != null && this.renderer != null) {
                // Child 0 is the ad view that createInterstitialView added first to the emptied
                // layout.
                View adView = layout.getChildAt(0);
                ArrayList<View> clickViews = new ArrayList<>();
                // The renderer fills clickViews, which are then registered with CentralManager.
                this.renderer.renderAdView(adView, adObject, clickViews, resources);
                // The layout is shown and the ad reported only when the ad view has a tag;
                // otherwise it stays hidden.
                if (adView.getTag() != null) {
                    BaseViewHolder holder = (BaseViewHolder) adView.getTag();
                    if (holder != null) {
                        CentralManager.getInstance().registerViews(adObject, (ViewGroup) holder.layoutView, clickViews);
                    }

                    layout.setVisibility(View.VISIBLE);
                    CentralManager.getInstance().notifyAdShown(adObject);
                }
            }
        }
    }

    /**
     * Finishes a reward ad like BaseLoadListener, but casts the tag to RewardViewHolder and turns
     * video looping off before showing the layout.
     */
    static class RewardLoadListener implements AdObject.LoadListener {
        private final AdRenderer renderer;
        private final WeakReference<View> layoutRef;

        RewardLoadListener(AdRenderer renderer, View layout) {
            this.renderer = renderer;
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onFinished(AdObject adObject, HashMap<String, Bitmap> resources) {
            RelativeLayout layout = (RelativeLayout) this.layoutRef.get();
            if (layout != null && this.renderer != null) {
                View adView = layout.getChildAt(0);
                ArrayList<View> clickViews = new ArrayList<>();
                this.renderer.renderAdView(adView, adObject, clickViews, resources);
                if (adView.getTag() != null) {
                    RewardViewHolder holder = (RewardViewHolder) adView.getTag();
                    // Looping is off so that the reward video plays once, unlike the looping
                    // players set up for the expand and full-screen screens.
                    holder.videoPlayer.setLooping(false);
                    CentralManager.getInstance().registerViews(adObject, (ViewGroup) holder.layoutView, clickViews);
                    layout.setVisibility(View.VISIBLE);
                    CentralManager.getInstance().notifyAdShown(adObject);
                }
            }
        }
    }

    /**
     * Finishes the expand screen: hides the spinner, sets up and shows the looping video, fills
     * the call-to-action and reports the ad shown. All five views are held weakly, and nothing
     * happens unless each is still reachable.
     */
    static class ExpandLoadListener implements AdObject.LoadListener {
        private final WeakReference<View> barRef;
        private final WeakReference<View> layoutRef;
        private final WeakReference<View> playerRef;
        private final WeakReference<View> countDownRef;
        private final WeakReference<View> actionRef;

        ExpandLoadListener(View bar, View layout, View player, View countDown, View action) {
            this.barRef = new WeakReference<>(bar);
            this.layoutRef = new WeakReference<>(layout);
            this.playerRef = new WeakReference<>(player);
            this.countDownRef = new WeakReference<>(countDown);
            this.actionRef = new WeakReference<>(action);
        }

        @Override
        public void onFinished(AdObject adObject, HashMap<String, Bitmap> resources) {
            ProgressBar pb = (ProgressBar) this.barRef.get();
            RelativeLayout layout = (RelativeLayout) this.layoutRef.get();
            VideoPlayer videoPlayer = (VideoPlayer) this.playerRef.get();
            TextView countDown = (TextView) this.countDownRef.get();
            BorderedTextView callToAction = (BorderedTextView) this.actionRef.get();
            if (pb != null && layout != null && videoPlayer != null && countDown != null && callToAction != null) {
                pb.setVisibility(View.GONE);
                // The player is set up with the resource stored under the key "video" in the
                // loaded map.
                videoPlayer.setup(adObject, resources.get("video"));
                videoPlayer.setCountDownTextView(countDown);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setLooping(true);
                List<View> clickViews = new ArrayList<>();
                // The action is shown and made clickable only when the ad has non-empty text;
                // otherwise it is made invisible and keeps its space in the layout.
                if (adObject.getAdCtaText() != null && !adObject.getAdCtaText().equals("")) {
                    callToAction.setText(adObject.getAdCtaText());
                    callToAction.setVisibility(View.VISIBLE);
                    clickViews.add(callToAction);
                } else {
                    callToAction.setVisibility(View.INVISIBLE);
                }

                // Registers the whole layout with whatever click views were collected, which may
                // be an empty list.
                CentralManager.getInstance().registerViews(adObject, layout, clickViews);
                CentralManager.getInstance().notifyAdShown(adObject);
            }
        }
    }

    /**
     * Same steps as ExpandLoadListener, used by the full-screen screen: spinner hidden, looping
     * video shown, call-to-action filled only for non-empty text, views registered and the ad
     * reported shown.
     */
    static class FullScreenLoadListener implements AdObject.LoadListener {
        private final WeakReference<View> barRef;
        private final WeakReference<View> layoutRef;
        private final WeakReference<View> playerRef;
        private final WeakReference<View> countDownRef;
        private final WeakReference<View> actionRef;

        FullScreenLoadListener(View bar, View layout, View player, View countDown, View action) {
            this.barRef = new WeakReference<>(bar);
            this.layoutRef = new WeakReference<>(layout);
            this.playerRef = new WeakReference<>(player);
            this.countDownRef = new WeakReference<>(countDown);
            this.actionRef = new WeakReference<>(action);
        }

        @Override
        public void onFinished(AdObject adObject, HashMap<String, Bitmap> resources) {
            ProgressBar pb = (ProgressBar) this.barRef.get();
            RelativeLayout layout = (RelativeLayout) this.layoutRef.get();
            VideoPlayer videoPlayer = (VideoPlayer) this.playerRef.get();
            TextView countDown = (TextView) this.countDownRef.get();
            BorderedTextView callToAction = (BorderedTextView) this.actionRef.get();
            // If any of the five weakly held views has been collected, the loaded resources are
            // ignored and the spinner stays.
            if (pb != null && layout != null && videoPlayer != null && countDown != null && callToAction != null) {
                pb.setVisibility(View.GONE);
                videoPlayer.setup(adObject, resources.get("video"));
                videoPlayer.setCountDownTextView(countDown);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setLooping(true);
                List<View> clickViews = new ArrayList<>();
                // An empty or null text leaves the action invisible and out of the click views.
                if (adObject.getAdCtaText() != null && !adObject.getAdCtaText().equals("")) {
                    callToAction.setText(adObject.getAdCtaText());
                    callToAction.setVisibility(View.VISIBLE);
                    clickViews.add(callToAction);
                } else {
                    callToAction.setVisibility(View.INVISIBLE);
                }

                CentralManager.getInstance().registerViews(adObject, layout, clickViews);
                CentralManager.getInstance().notifyAdShown(adObject);
            }
        }
    }
}
