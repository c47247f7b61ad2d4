/*
 * The refresh edges a SwipeRefreshLayout can report; only TOP exists.
 */
package com.belrelix.searchhouselibrary.search_house.widget.swipeview;

/**
 * The edge a SwipeRefreshLayout refreshes from.
 */
public enum SwipeRefreshLayoutDirection {
    TOP
}
