/*
 * Base for the player screens. onCreate runs the subclass's setContentView hook first, so that the
 * toolbar lookup after it finds the layout's view. When the subclass enables the toolbar and the
 * layout has one, it becomes the action bar, with an up arrow only when a parent is both reachable
 * and named. onPostCreate then resolves the theme's colorPrimary and reports it, with an unknown
 * text colour, through onToolbarSwatchReady. The home item finishes the screen and does not start
 * a parent.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Locale;

/**
 * The base of the player screens: it sets the content view through the {@link #setContentView()} hook, puts the
 * layout's toolbar up as the action bar, and hands the toolbar colours to {@link #onToolbarSwatchReady}.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Sets the screen's layout; called from {@link #onCreate}, before anything looks up a view. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    /** Called with the toolbar's background and text colours; -1 stands for a colour that is not known. */
    protected abstract void onToolbarSwatchReady(int backgroundColor, int textColor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // findViewById gives null when the layout has no view with this id, and the check below
        // allows for that.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
            // Both conditions must hold: a reachable screen with an empty parent array gets no up
            // arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable() && getParentClassNamesArray().length > 0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TypedValue primary = new TypedValue();
        // resolveAttribute returns false when the theme has no colorPrimary, and -1 is passed in
        // that case, which onToolbarSwatchReady reads as unknown.
        boolean known = getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        onToolbarSwatchReady(known ? primary.data : -1, -1);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /** Ads are loaded by the screens themselves; nothing is delayed here. */
    public void onDelayedAdLoad() {
    }

    /** The screens inflate their menu first and return this. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean inflateDefault) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns to
        // whatever screen is below in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether the app's theme is of the named kind. */
    public static class ThemeChecker {
        public boolean matches(Context context, String themeName) {
            int theme = context.getApplicationInfo().theme;
            // A theme id of 0 means the application sets none, so the name that is compared is
            // empty.
            String name = theme != 0 ? context.getResources().getResourceEntryName(theme) : "";
            // The match is by substring and ignores case: themeName "dark" matches an entry name
            // "AppTheme.Dark". Locale.ROOT keeps the lowercasing independent of the device
            // language.
            return name.toLowerCase(Locale.ROOT).contains(themeName.toLowerCase(Locale.ROOT));
        }
    }
}
