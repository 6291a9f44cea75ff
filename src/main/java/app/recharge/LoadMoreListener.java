package app.recharge;

/**
 * Called by a paged list's adapter when the user has scrolled to its last row.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
