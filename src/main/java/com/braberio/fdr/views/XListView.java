package com.braberio.fdr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braberio.fdr.R;

/**
 * ListView with a pull-down header and a load-more footer. The header is list position 0, so
 * item positions start at 1. Pulling the list down at its top by more than the header's height and
 * letting go calls onRefresh; a tap on the footer calls onLoadMore while loading is enabled.
 * The caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
	// 手指移动距离与头部拉出距离之比
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderView;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private int mHeaderHeight;
	// 头部已拉出的高度
	private float mPull;
	private float mLastY = -1;
	private boolean mRefreshing;

	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		setHeaderPull(0);
		// Neither header nor footer is an item, so taps on them reach no OnItemClickListener.
		addHeaderView(mHeaderView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mLoading && mListener != null) {
					mLoading = true;
					mFooterHint.setVisibility(View.GONE);
					mFooterProgressBar.setVisibility(View.VISIBLE);
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderPull(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows pull pixels of the header (a negative top padding hides the rest) and the hint that
	 * fits: release to refresh once the whole header is out.
	 */
	private void setHeaderPull(float pull) {
		mHeaderView.setPadding(0, (int) pull - mHeaderHeight, 0, 0);
		if (mRefreshing) {
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.GONE);
			boolean ready = pull > mHeaderHeight;
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (mPull > 0 || deltaY > 0)) {
				mPull = Math.max(0, mPull + deltaY / OFFSET_RATIO);
				setHeaderPull(mPull);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手：拉出整个头部则刷新，否则收回
			mLastY = -1;
			if (!mRefreshing && mPull > mHeaderHeight && mListener != null) {
				mRefreshing = true;
				setHeaderPull(mHeaderHeight);
				mListener.onRefresh();
			} else if (!mRefreshing && mPull > 0) {
				setHeaderPull(0);
			}
			mPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
