/*
 * Lists the card kinds a caller can pass to AdCardView's constructor.
 */
package com.core.adnsdk;

public enum AdCardType {
    CARD,
    CARD_VIDEO
}
