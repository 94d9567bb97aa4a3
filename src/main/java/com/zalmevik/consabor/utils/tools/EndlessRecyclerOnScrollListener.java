/*
 * Subclasses receive onLoadMore with a rising page number each time the list is scrolled to within
 * five items of its end. onScrolled uses the loading flag to block further requests until the
 * adapter's item count grows past the count recorded when the previous page arrived. Page
 * numbering starts at 1, so the first request asks for page 2.
 */
package com.zalmevik.consabor.utils.tools;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView.OnScrollListener for endless scrolling with a RecyclerView
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private LinearLayoutManager mLinearLayoutManager;

    private boolean loading;

    /**
     * Holds an item count, not a page number: the adapter size seen when the last page finished
     * loading.
     */
    private int prev_page;

    private int next_page;

    private List<Integer> mPages;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager mLinearLayoutManager) {
        this.mLinearLayoutManager = mLinearLayoutManager;
        this.mPages = new ArrayList<>();
        // Starting in the loading state means the first scroll only records the current item count
        // before any request can fire.
        this.loading = true;
        this.prev_page = 0;
        this.next_page = 1;
    }


    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleThreshold = 5;
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            // A larger item count shows that the requested page has been appended, which reopens
            // loading.
            if (totalItemCount > prev_page) {
                loading = false;
                prev_page = totalItemCount;
            }
        }

        // For example, 20 items with 6 visible and the first visible at position 9 give 20-6 = 14
        // <= 9+5, so a load starts.
        if (!this.loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            // The counter advances before the skip check, so a skipped page still consumes its
            // number.
            next_page++;
            Log.d(TAG, "onScrolled() called with: next_page = [" + next_page + "]");
            // Skip pages that were already requested
            for (Integer page : mPages) {
                if (page == next_page) {
                    return;
                }
            }

            Log.d(TAG, "onScrolled() called with: next_page = [RUNING]");
            onLoadMore(next_page);
            // Loading stays blocked until the item count exceeds prev_page, so a failed or empty
            // load stops further requests.
            loading = true;
        }
    }

    public abstract void onLoadMore(final int current_page);
}
