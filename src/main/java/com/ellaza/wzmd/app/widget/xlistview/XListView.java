/*
 * ListView with a pull-down header for refresh and a pull-up or tap footer for loading more.
 * Vertical drags resize the header (its height) at the top or the footer (its content's bottom
 * margin) at the bottom, and a release past the threshold fires IXListViewListener.onRefresh or
 * onLoadMore. Callers end each cycle with stopRefresh or stopLoadMore. The view is its own scroll
 * listener, recording the total item count and forwarding events to the listener given to
 * setOnScrollListener.
 */
package com.ellaza.wzmd.app.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Drag distance is divided by this, so a 90 px finger move changes the header height or footer
	 * margin by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Footer pull, in pixels of bottom margin, past which a release starts loading more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

	private IXListViewListener mListViewListener;
	private AbsListView.OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mArrowView;
	private View mHeaderProgressBar;
	/**
	 * Read from the content's layout parameters, so the header layout must give it a fixed height;
	 * it is both the pull needed to refresh and the height kept open while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterViewContent;
	private TextView mFooterHintView;
	private View mFooterProgressBar;
	/**
	 * False by default, so the footer content stays hidden until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	private float mLastY = -1;
	/**
	 * Taken from onScroll, which counts the header and footer rows too, so the last visible
	 * position equals mTotalItemCount - 1 when the footer row is on screen.
	 */
	private int mTotalItemCount;
	/**
	 * Touches above this y offset are left to child views; at its default of 0 the list may
	 * intercept anywhere.
	 */
	private int mNoScrollY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The override of setOnScrollListener only stores a listener, so the superclass must be
		// called directly to register this view.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView = new LinearLayout(context);
		// The header starts at height 0, collapsed, inside a LinearLayout so setHeaderHeight can
		// cast its parameters to LinearLayout.LayoutParams.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mArrowView = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterViewContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 保证footer最后加入
		if (!mIsFooterReady) {
			// The flag keeps repeated setAdapter calls from adding the footer twice.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
			mFooterViewContent.setOnClickListener(null);
		} else {
			// Enabling also clears any pending load-more and restores the normal footer, and a tap
			// on the footer starts loading just as a pull does.
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterViewContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setNoScrollY(int y) {
		mNoScrollY = y;
	}

	// 首次加载：显示正在刷新的头部
	public void firstRefresh() {
		// Setting mPullRefreshing keeps touch releases from closing the header until stopRefresh
		// or updateBack.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(mHeaderViewHeight);
	}

	// 首次加载完成后收起头部
	public void updateBack() {
		mPullRefreshing = false;
		setHeaderState(STATE_NORMAL);
		resetHeaderHeight();
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			updateBack();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		mArrowView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, so pushing up past a closed header keeps it closed.
		lp.height = height < 0 ? 0 : height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		// During a refresh the header keeps its loading look; otherwise it shows ready once taller
		// than mHeaderViewHeight.
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		// While refreshing, an over-pulled header shrinks back to mHeaderViewHeight (say 130 px
		// down to 60) and a shorter one stays as it is; otherwise the header closes to 0.
		if (mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
			setHeaderHeight(mHeaderViewHeight);
		} else if (!mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = margin < 0 ? 0 : margin;
		mFooterViewContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		setFooterMargin(getFooterMargin() + (int) delta);
		if (mEnablePullLoad && !mPullLoading) {
			// Example: a margin of 40 plus a 15 px pull gives 55, over 50, so the footer shows
			// ready.
			setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// The flag is set before the listener runs, so a stopLoadMore called from inside
		// onLoadMore still resets the footer.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 顶部mNoScrollY内的触摸交给子View(如轮播图)
		if (ev.getY() < mNoScrollY) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN reached this view, the first event seeds mLastY so the first move
		// gives no jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; mLastY is updated on every move, so each delta
			// covers only the latest step.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An open header keeps taking moves in either direction, so dragging back up shrinks
			// it; a closed one opens only on a downward move.
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
				invokeOnScrolling();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1 && mEnablePullLoad
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// Upward moves have a negative deltaY, which is negated so the footer margin
				// grows.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
				invokeOnScrolling();
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the drag and decides whether to refresh
			// or load.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Example: with mHeaderViewHeight 60, releasing at height 75 starts a refresh and
				// the header settles at 60; releasing at 45 closes it.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && !mPullLoading
						&& getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		// The event always reaches ListView too, so ordinary scrolling works alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}
}
