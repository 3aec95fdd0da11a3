/*
 * Lays an adapter's views out in one row and scrolls them by placing them again at an offset, not
 * by scrolling the view itself. Touch events go from dispatchTouchEvent to the gesture detector. A
 * drag adds to mScrollX, and a fling starts the Scroller, whose position computeScroll copies back
 * into mScrollX. Both paths request layout. onLayout then clamps mScrollX to 0..mMaxX and places
 * the children from -mScrollX. Adapter changes set mChanged, and the next onLayout rebuilds every
 * child from the adapter.
 */
package com.braberio.fdr.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * AdapterView that lays its adapter's views side by side in one row, scrolled and flung
 * horizontally; a tap on a view calls the OnItemClickListener. Every item view is added, none is
 * recycled, so it suits the short lists it is given.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter and the data observer; onLayout rebuilds all children only while it is
	 * true and clears it first.
	 */
	private boolean mChanged;
	// 已滚动的距离和最大滚动距离
	private int mScrollX;
	/**
	 * Total measured width of the children minus this view's width, never below 0. For example,
	 * three 200px children in a 500px view give 100.
	 */
	private int mMaxX;
	private Scroller mScroller;
	private GestureDetector mGesture;

	/**
	 * Both callbacks only mark the data as changed and defer the rebuild to onLayout, so several
	 * notifications before one layout cause one rebuild.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling. Returning true makes the detector report the down
				// as handled, so dispatchTouchEvent reports it consumed and later move events keep
				// arriving.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a scrolling parent from taking over the gesture once a horizontal drag has
				// begun.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which moves the row left. It
				// is not clamped here; onLayout clamps it.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocityX but must
				// raise mScrollX. The range 0..mMaxX comes from the last layout, and invalidate
				// leads to computeScroll.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index is used as the adapter position. This holds because
						// onLayout adds exactly one child per item, in adapter order, and recycles
						// none.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left edge; onLayout then rebuilds for it.
		mScrollX = 0;
		mChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mChanged) {
			// 数据变化时重新取出全部子视图并测量
			mChanged = false;
			// The InLayout variants avoid requesting a new layout while this one runs.
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// A null convertView is passed each time, so the adapter creates a fresh view for
				// every item.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				// Width is measured UNSPECIFIED, so a WRAP_CONTENT child takes its natural width.
				// Height uses the view's exact height. Children are measured only on a rebuild.
				child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
						getChildMeasureSpec(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY), 0, params.height));
			}
		}
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		mMaxX = Math.max(0, width - (right - left));
		// Clamps after every layout. For example, mScrollX 150 with mMaxX 100 becomes 100, and a
		// negative drag result becomes 0.
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));
		// With mScrollX 100, the first 200px child spans -100..100 and the next starts at 100.
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame copies its x and requests layout. postInvalidate
		// schedules another draw, so computeScroll runs again until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
			requestLayout();
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, then the detector sees every event, so taps and drags over
		// children still scroll or click the row.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
