/*
 * Contract for a pull-to-refresh loading view: callers set and read its State, ask for the content
 * height in pixels, and pass it the pull amount through onPull while the user pulls.
 * Implementations decide how each state and pull value is drawn.
 */
package com.belrelix.commonlibrary.pulltorefresh;

/**
 * 加载布局接口.
 */
public interface ILoadingLayout {
    /**
     * NONE is only the starting value and RESET the idle one; a drag passes PULL_TO_REFRESH and
     * then RELEASE_TO_REFRESH at the threshold, NO_MORE_DATA and LOAD_FAILED report how a load
     * ended, and LOADING is deprecated.
     */
    enum State {
        /**
         * Initial state
         */
        NONE,

        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh function.
         */
        RESET,

        /**
         * When the UI is in a state which means that the user has started
         * Pull-to-Refresh by dragging the content, but has not achieved the
         * 'release to refresh' threshold.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is in a state which means that the user has pulled enough
         * for it to trigger a refresh on release.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,

        /**
         * When the UI is currently overscrolling, caused by a fling gesture.
         */
        @Deprecated LOADING,

        /**
         * No more data state
         */
        NO_MORE_DATA,

        /**
         * When the load is failed caused by the network or somethings
         */
        LOAD_FAILED
    }

    /**
     * set state.
     *
     * @param state one of {@link State}
     */
    void setState(State state);

    /**
     * get current state.
     *
     * @return a {@link State} object
     */
    State getState();

    /**
     * height of content layout.
     *
     * @return height in pixel
     */
    int getContentSize();

    /**
     * when pull to refresh.
     *
     * @param scaleOfLayout {@link ILoadingLayout#getContentSize()}
     */
    void onPull(float scaleOfLayout);
}
