/*
 * Gives the app's display name: the string of a given label resource when its id is positive,
 * otherwise the label that the package manager loads for the app.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;

/**
 * The app's display name, as the share text uses it.
 */
public final class AppIdentity {
    private AppIdentity() {
    }

    public static int getNameResId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getName(Context context, int nameResId) {
        if (nameResId > 0) {
            return context.getString(nameResId);
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
