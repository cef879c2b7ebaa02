/*
 * Names the states a playlist request can be in: loading, expanding and saving each end in a done,
 * error or cancelled state, alongside UNKNOWN, FRESH, STALE and NOT_FOUND.
 */
package com.ixlerel.dev145147.app654778;

/**
 * The state of a PlaylistManager's last request. The managers store it in their shared preferences
 * by name and read it back with valueOf, so the constant names must stay as they are.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
