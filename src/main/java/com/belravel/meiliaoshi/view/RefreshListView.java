package com.belravel.meiliaoshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView。条目点击的position从第一条数据算起，不含头布局
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int STATE_PULL_REFRESH = 0;// 下拉刷新
	private static final int STATE_RELEASE_REFRESH = 1;// 松开刷新
	private static final int STATE_REFRESHING = 2;// 正在刷新
	private int mCurrentState = STATE_PULL_REFRESH;
	private TextView mHeaderView;
	private TextView mFooterView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private int startY = -1;
	private boolean isPulling;
	private boolean isLoadingMore;
	private OnRefreshListener mListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = initBar("下拉刷新");
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		addHeaderView(mHeaderView);
		mFooterView = initBar("正在加载...");
		mFooterHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterHeight, 0, 0);
		addFooterView(mFooterView);
		setOnScrollListener(this);
	}

	private TextView initBar(String text) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setTextSize(16);
		bar.setText(text);
		bar.measure(0, 0);
		return bar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				startY = (int) ev.getRawY();
			}
			int dy = (int) ev.getRawY() - startY;
			if (mCurrentState != STATE_REFRESHING && dy > 0 && getFirstVisiblePosition() == 0) {
				isPulling = true;
				int padding = dy / 2 - mHeaderHeight;
				mHeaderView.setPadding(0, padding, 0, 0);
				setState(padding > 0 ? STATE_RELEASE_REFRESH : STATE_PULL_REFRESH);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			if (isPulling) {
				isPulling = false;
				if (mCurrentState == STATE_RELEASE_REFRESH) {
					setState(STATE_REFRESHING);
					mHeaderView.setPadding(0, 0, 0, 0);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mCurrentState == STATE_PULL_REFRESH) {
					mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
				}
				// 下拉过的手势不再当作条目点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mCurrentState = state;
		mHeaderView.setText(state == STATE_PULL_REFRESH ? "下拉刷新"
				: state == STATE_RELEASE_REFRESH ? "松开刷新" : "正在刷新...");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			if (getLastVisiblePosition() == getCount() - 1 && !isLoadingMore && mListener != null) {// 滑到底部
				isLoadingMore = true;
				mFooterView.setPadding(0, 0, 0, 0);
				setSelection(getCount() - 1);
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新或加载更多结束后收起头布局或脚布局
	 */
	public void onRefreshComplete(boolean success) {
		if (isLoadingMore) {
			mFooterView.setPadding(0, -mFooterHeight, 0, 0);
			isLoadingMore = false;
		} else {
			setState(STATE_PULL_REFRESH);
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
