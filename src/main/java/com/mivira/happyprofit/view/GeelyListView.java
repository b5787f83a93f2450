/*
 * A ListView with a pull-down refresh header and a tap-to-load footer, whose rows come from a
 * GeelyListViewAdapter through InnerAdapter. onTouchEvent measures how far the finger has moved
 * since ACTION_DOWN and grows the header by that distance over OFFSET_RATIO. On release it starts
 * a refresh through IXListViewListener.onRefresh if the header passed PULL_REFRESH_DELTA, and the
 * caller ends it with stopRefresh. Tapping the footer calls onLoadMore, and stopLoadMore resets
 * the footer. The adapter calls NotifyDataChanged through GeelyListControll to redraw, and an
 * empty adapter shows a single disabled row.
 */
package com.mivira.happyprofit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

/**
 * 列表控件: 下拉刷新的头部 (xlistview_header)、加载更多的尾部 (xlistview_footer)，
 * 行由 GeelyListViewAdapter 的 FileInfo 生成，列表为空时显示适配器的空列表文字或视图。
 */
public class GeelyListView extends ListView implements GeelyListControll {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this to get the header height, so a 180-pixel drag opens the
	 * header 100 pixels.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Header height in pixels beyond which a release starts a refresh; with the 1.8 ratio, a
	 * refresh needs more than 108 pixels of finger travel.
	 */
	private static final int PULL_REFRESH_DELTA = 60;

	private IXListViewListener mListener;
	private GeelyListViewAdapter mAdapter;
	/**
	 * The single wrapper set as the real ListView adapter; it forwards counts and rows to
	 * mAdapter.
	 */
	private final InnerAdapter mInnerAdapter = new InnerAdapter();

	private View mHeaderView, mHeaderContent, mHeaderArrow, mFooterView, mFooterContent;
	private TextView mHeaderHint, mFooterHint;
	private ProgressBar mHeaderProgress, mFooterProgress;
	/**
	 * Pull refresh and load more both start disabled; the refreshing and loading flags block a
	 * second start until stopRefresh or stopLoadMore runs.
	 */
	private boolean mEnablePullRefresh, mEnablePullLoad, mPullRefreshing, mPullLoading;
	/**
	 * Raw Y at the start of the current gesture; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;

	public GeelyListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public GeelyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The header is added collapsed and opens only while pulling or refreshing.
		setHeaderHeight(0);
		// Added as non-selectable and before any adapter, so it sits above the rows and shifts
		// list positions by one.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Hides the footer content until the caller enables loading more.
		setPullLoadEnable(false);

		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include the header, so subtracting getHeaderViewsCount gives
				// the adapter index. The empty-list row is disabled, so this never runs when there
				// are no files.
				mAdapter.onListItemClicked(mAdapter.getFileByIndex(position - getHeaderViewsCount()));
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * Enabling shows the footer content in its idle state; any loading progress is hidden again
	 * either way.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgress.setVisibility(View.GONE);
	}

	/**
	 * Ends a refresh by restoring the arrow and idle text and collapsing the header; it does
	 * nothing if no refresh is running.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** 绑定适配器; 两个标志存为偏好 isSpinner、isCollection，由 StrategyFilecontentInfo 读取 */
	public void setGeelyListViewAdapter(GeelyListViewAdapter adapter, boolean isSpinner, boolean isCollection) {
		// The two flags are written before the adapter is bound, so anything that reads them while
		// rows are built sees the new values.
		SharedPreferencesUtil.setBoolean(getContext(), "isSpinner", isSpinner);
		SharedPreferencesUtil.setBoolean(getContext(), "isCollection", isCollection);
		mAdapter = adapter;
		// Gives the adapter this view, so it can call NotifyDataChanged when its data changes.
		mAdapter.setListControll(this);
		setAdapter(mInnerAdapter);
		int selected = adapter.getSelectedPosition();
		if (selected >= 0) {
			// The stored position is an adapter index, so the header count is added to reach the
			// matching list row.
			setSelection(selected + getHeaderViewsCount());
		}
	}

	@Override
	public void NotifyDataChanged() {
		mInnerAdapter.notifyDataSetChanged();
	}

	private void startLoadMore() {
		// Ignores taps while loading is disabled or a load is already running.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			// The footer shows the header's loading text string.
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	/**
	 * Heights below zero are clamped to 0, and layout params are created when the view has none
	 * yet.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		}
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no recorded DOWN starts tracking here, which gives this event a delta of
			// zero.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// mLastY is not updated during moves, so deltaY is the total travel since the gesture
			// began, not the change since the last event.
			float deltaY = ev.getRawY() - mLastY;
			// The header follows the finger only when refresh is enabled, no refresh is running,
			// the list is at its first row and the finger has moved down.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && deltaY > 0) {
				setHeaderHeight((int) (deltaY / OFFSET_RATIO));
				mHeaderHint.setText(deltaY / OFFSET_RATIO > PULL_REFRESH_DELTA
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture. For example, a 150-pixel drag gives
			// 150 / 1.8 ≈ 83, which is above 60, so a refresh starts and the header stays open
			// until stopRefresh.
			float pulled = mLastY == -1 ? 0 : (ev.getRawY() - mLastY) / OFFSET_RATIO;
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
				if (pulled > PULL_REFRESH_DELTA) {
					mPullRefreshing = true;
					mHeaderArrow.setVisibility(View.GONE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// A short pull snaps the header closed.
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event is always passed on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 把 GeelyListViewAdapter 的行交给 ListView; 为空时只有一行空列表提示 */
	private class InnerAdapter extends BaseAdapter {

		/**
		 * Every method below checks this first, so the list switches between the empty row and the
		 * real rows on each call.
		 */
		private boolean noFiles() {
			return mAdapter.getFileCount() == 0;
		}

		@Override
		public int getCount() {
			// An empty adapter still yields one row, used for the empty-list message.
			return noFiles() ? 1 : mAdapter.getFileCount();
		}

		@Override
		public Object getItem(int position) {
			return noFiles() ? null : mAdapter.getFileByIndex(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Makes the empty row unclickable, so the item listener never asks for a file that
			// does not exist.
			return !noFiles();
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps the empty row out of view recycling, so it is never
			// handed back as convertView.
			return noFiles() ? IGNORE_ITEM_VIEW_TYPE : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (noFiles()) {
				// 空列表: 适配器的空列表视图 (如有) 和其下的空列表文字
				LinearLayout empty = new LinearLayout(getContext());
				empty.setOrientation(LinearLayout.VERTICAL);
				empty.setGravity(android.view.Gravity.CENTER);
				// The padding is in pixels, not density-independent units.
				empty.setPadding(0, 40, 0, 40);
				View nullView = mAdapter.getNullListView();
				if (nullView != null) {
					empty.addView(nullView);
				}
				TextView text = new TextView(getContext());
				text.setText(mAdapter.getNullListText());
				empty.addView(text);
				return empty;
			}
			FileInfo file = mAdapter.getFileByIndex(position);
			// Only a recycled view that is a ListItem is offered for reuse; anything else is
			// passed as null, so getFileItem receives no view of another kind.
			return file.getFileItem(convertView instanceof ListItem ? convertView : null, mAdapter, file);
		}
	}
}
