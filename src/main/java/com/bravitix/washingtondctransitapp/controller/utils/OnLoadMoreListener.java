package com.bravitix.washingtondctransitapp.controller.utils;

/**
 * Called by the list adapters when the end of a list scrolls into view.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
