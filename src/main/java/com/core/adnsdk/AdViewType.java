package com.core.adnsdk;

public enum AdViewType {
    /**
     * Display a banner
     */
    BANNER,

    /**
     * Display a banner with video clip
     */
    BANNER_VIDEO,

    /**
     * Display a card
     */
    CARD,

    /**
     * Display a card with video clip
     */
    CARD_VIDEO
}
