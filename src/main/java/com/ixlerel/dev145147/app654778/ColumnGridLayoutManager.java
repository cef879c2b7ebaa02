package com.ixlerel.dev145147.app654778;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Standard {@link GridLayoutManager} that will dynamically set the number of
 * columns in the grid based on the width of the RecyclerView. The number of
 * columns is based on a desired column width.
 *
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * The reference is weak so this manager does not keep a detached RecyclerView alive.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
	protected int spanCount;

	public ColumnGridLayoutManager(Context context, int columns) {
		super(context, columns);
	}

	/**
	 * This picks the span count n, from defaultSpanCount up to defaultSpanCount + 8, whose width
	 * parentWidth / n comes closest to idealColumnWidth. The search stops once the distance grows.
	 * For example, with width 1080, minPanelWidth 600 and default 2, idealColumnWidth is 300. The
	 * widths are 540, 360, 270, 216, with distances 240, 60, 30, 84, so the result is 4.
	 */
	protected final int computeSpanCount(int defaultSpanCount) {
		final RecyclerView rv = recyclerViewRef.get();
		if (rv == null) {
			return defaultSpanCount;
		}
		// Every call made while the width is zero adds another listener. Each listener removes
		// itself after running once.
		if (rv.getWidth() == 0) {
			// We can't measure it yet because the layout has not happened, so
			// we attach a layout change listener and do it later.
			rv.getViewTreeObserver().addOnGlobalLayoutListener(
					new ColumnLayoutListener(rv));
			return defaultSpanCount;
		}

		// only adapt the span count to the container width when enabled
		// for this context
		boolean useDynamicColumns = ThemeUtils.useDynamicColumns(rv.getContext());
		if (!useDynamicColumns) {
			return defaultSpanCount;
		}

		int parentWidth = rv.getWidth();
		
		// work out the number of columns whose width comes closest to the
		// desired (approximate) column width
		Context context = rv.getContext();
		int minPanelWidth = ThemeUtils.getMinPanelWidth(context);
		// defaultSpanCount must be positive, or this division and the ones in the loop fail.
		int idealColumnWidth = minPanelWidth / defaultSpanCount;

		int bestNumColumns = defaultSpanCount;
		int bestColumnVariance = Integer.MAX_VALUE;
		int lastColumnVariance = Integer.MAX_VALUE;

		// span count optimization based on column count variance where 
		// min == selected span count and max == selected span count + 8
		for (int i = 0; i < 9; i++) {
			int currentNumColumns = defaultSpanCount + i;

			int currentColumnWidth = parentWidth / currentNumColumns;
			int currentColumnVariance = Math.abs(currentColumnWidth - idealColumnWidth);

			if (currentColumnVariance < bestColumnVariance) {
				bestColumnVariance = currentColumnVariance;
				bestNumColumns = currentNumColumns;

			} else if (currentColumnVariance > lastColumnVariance) {
				break;
			}
			
			lastColumnVariance = currentColumnVariance;
		}
		
		return bestNumColumns;
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		// Maintain a weak reference to the RecyclerView and refresh the column
		// count
		recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView recyclerView,
			RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(recyclerView, recycler);
		// Release the reference to the RecyclerView
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// The super constructor calls this method, so spanCount is set before the constructor body
		// runs. The recomputes set the grid's count through super, so spanCount keeps the count
		// asked for and each recompute starts from it.
		this.spanCount = spanCount;
	}

	protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		public ColumnLayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			final View view = recyclerView;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				//noinspection deprecation
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
		}
	}
}
