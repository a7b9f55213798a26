/*
 * Holds the requested pixel sizes for an ad's image, icon and cover assets, with fixed defaults
 * that callers may replace one at a time. The constructor fills all three and the setters ignore
 * null, so each getter always returns a Spec. It also defines string tags for image, icon and
 * video assets.
 */
package com.core.adnsdk;

import java.util.Locale;

public class AdResourceSpec {
    private Spec imageSpec;
    private Spec iconSpec;
    private Spec coverSpec;

    /**
     * Package-private default with density 1, which has no effect on the sizes.
     */
    AdResourceSpec() {
        this(1);
    }

    public AdResourceSpec(float density) {
        // density is not applied; the defaults are fixed px sizes
        initSpecs();
    }

    /**
     * Defaults are doubled base sizes: the image becomes 640x100, the icon 80x80 and the cover
     * 800x600.
     */
    private void initSpecs() {
        this.imageSpec = new Spec((int) (320 * 2.f), (int) (50 * 2.f));
        this.iconSpec = new Spec((int) (40 * 2.f), (int) (40 * 2.f));
        this.coverSpec = new Spec((int) (400 * 2.f), (int) (300 * 2.f));
    }

    public void setImageSpec(Spec spec) {
        if (spec != null) {
            this.imageSpec = spec;
        }
    }

    public void setIconSpec(Spec spec) {
        if (spec != null) {
            this.iconSpec = spec;
        }
    }

    public void setCoverSpec(Spec spec) {
        if (spec != null) {
            this.coverSpec = spec;
        }
    }

    public final Spec getImageSpec() {
        return imageSpec;
    }

    public final Spec getIconSpec() {
        return iconSpec;
    }

    public final Spec getCoverSpec() {
        return coverSpec;
    }

    @Override
    public String toString() {
        return "image: " + imageSpec + ", icon: " + iconSpec + ", cover: " + coverSpec;
    }

    public static final String ADRES_TAG_IMAGE = "main";
    public static final String ADRES_TAG_ICON = "icon";
    public static final String ADRES_TAG_VIDEO = "video";

    /**
     * Mutable width and height pair; a Spec passed to a setter is stored as is, so later changes
     * to it show through the getters.
     */
    public static class Spec {
        private int reqWidth;
        private int reqHeight;

        public Spec(int width, int height) {
            this.reqWidth = width;
            this.reqHeight = height;
        }

        public void setReqWidth(int width) {
            this.reqWidth = width;
        }

        public void setReqHeight(int height) {
            this.reqHeight = height;
        }

        public int getReqWidth() {
            return this.reqWidth;
        }

        public int getReqHeight() {
            return this.reqHeight;
        }

        /**
         * Locale.US keeps the digits ASCII whatever the device locale, giving for example "(640,
         * 100)".
         */
        @Override
        public String toString() {
            return String.format(Locale.US, "(%d, %d)", reqWidth, reqHeight);
        }
    }
}
