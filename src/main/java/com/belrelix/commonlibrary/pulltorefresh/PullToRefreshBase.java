/*
 * onReachEnd starts a load only when pull-load and scroll-load are both on, more data is expected,
 * no load is running and a listener is set. Starting a load sets the footer to REFRESHING, which
 * blocks repeats until onPullUpRefreshComplete sets the footer from mLoadFailed and mHasMoreData.
 * So callers set those two flags before they call onPullUpRefreshComplete.
 */
package com.belrelix.commonlibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The project's pull-to-refresh frame (written from its callers): it holds the refreshable view and
 * asks its listener for the next page when the user reaches the end of it (load at the end), with a
 * footer that shows "loading", "no more data" or "failed". The callers turn pull-down refresh off,
 * so pullRefreshEnabled only records their choice.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    protected final FooterLoadingLayout mFooterLayout;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    /**
     * Starts true, so the first time the end is reached can trigger a load.
     */
    private boolean mHasMoreData = true;
    /**
     * Written by setLoadFailed and read only by onPullUpRefreshComplete.
     */
    private boolean mLoadFailed;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Must come first: a subclass's createRefreshableView adds this footer and would get null
        // otherwise.
        mFooterLayout = new FooterLoadingLayout(context);
        // Runs inside this constructor, so the subclass's own field initializers have not run yet
        // when it executes.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public FooterLoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // Only false touches the footer; true leaves it as it is until the next
        // onPullUpRefreshComplete.
        if (!hasMoreData) {
            mFooterLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    /** As every caller uses it: true after a load that came back, false after one that failed. */
    public void setLoadFailed(boolean loadFailed) {
        mLoadFailed = !loadFailed;
    }

    /** Ends a load: the footer shows "failed", "no more data" or returns to its rest state. */
    public void onPullUpRefreshComplete() {
        // Failure wins over the data flag: a failed load with no more data still shows
        // LOAD_FAILED.
        mFooterLayout.setState(mLoadFailed ? ILoadingLayout.State.LOAD_FAILED
                : mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
    }

    /** Called by the subclass when the end of the refreshable view is reached. */
    protected void onReachEnd() {
        // The REFRESHING check stops repeated scroll events from starting a second load. A footer
        // in LOAD_FAILED does not block, so reaching the end again retries; mHasMoreData being
        // false does block.
        if (mPullLoadEnabled && mScrollLoadEnabled && mHasMoreData
                && mFooterLayout.getState() != ILoadingLayout.State.REFRESHING && mRefreshListener != null) {
            // The footer changes before the callback, so a listener that finishes synchronously
            // still leaves the final state that it sets.
            mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
            mRefreshListener.onPullUpToRefresh(this);
        }
    }
}
