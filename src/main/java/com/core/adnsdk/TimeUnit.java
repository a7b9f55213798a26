/*
 * Lists six named levels as plain constants with no fields or methods.
 */
package com.core.adnsdk;

public enum TimeUnit {
    DEFAULT,
    SHORT,
    NORMAL,
    LONG,
    STOP,
    MEDIATION
}
