/*
 * Wraps RecyclerView so that leaving the window drops the adapter; the three constructors only
 * forward to RecyclerView's own, and all work happens in onDetachedFromWindow.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    @SuppressWarnings("unused")
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Swapping in a null adapter with removeAndRecycleExistingViews true removes and recycles
        // the current item views.
        swapAdapter(null, true);
    }
}
