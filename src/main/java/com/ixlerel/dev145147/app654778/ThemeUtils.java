/*
 * Reads colours and resource ids from a context's theme, and converts the fixed panel width into
 * pixels for the screen's density. The colour getters read the theme of the context they are
 * given, so pass a themed one, such as a context from getThemedContext.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Colours and theme values that the screens read from their themes.
 */
public final class ThemeUtils {
    /** The column width, in dp, that a grid of panels aims for. */
    private static final int MIN_PANEL_WIDTH_DP = 300;

    private ThemeUtils() {
    }

    /** The resource that a theme attribute points to, or 0 when the theme does not set it. */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so resourceId holds the final resource the attribute
        // points to.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static Context getThemedContext(Context context, int theme) {
        return new ContextThemeWrapper(context, theme);
    }

    public static int getPrimaryTextColor(Context themed) {
        // The fallback -1 is 0xFFFFFFFF, opaque white.
        return getColor(themed, android.R.attr.textColorPrimary, -1);
    }

    public static int getSecondaryTextColor(Context themed, int fallback) {
        return getColor(themed, android.R.attr.textColorSecondary, fallback);
    }

    public static int resolveColor(Context context, int attr) {
        return getColor(context, attr, -1);
    }

    public static boolean useDynamicColumns(Context context) {
        return true;
    }

    public static int getMinPanelWidth(Context context) {
        // For example, 300 dp at density 2.0 is 600 pixels.
        return Math.round(MIN_PANEL_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    private static int getColor(Context context, int attr, int fallback) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }
}
