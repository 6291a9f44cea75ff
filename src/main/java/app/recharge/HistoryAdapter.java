/*
 * Shows a list of Transaction rows in a RecyclerView and requests more rows as the user nears the
 * end. A null entry in the list is drawn as a spinning progress row instead of a transaction. A
 * scroll listener calls onLoadMore once the last visible row comes within five rows of the end. It
 * then sets loading, and it calls again only after resetLoading clears that flag. The list is kept
 * by reference, so entries the caller adds appear after the adapter is notified.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class HistoryAdapter extends RecyclerView.Adapter {

    private ArrayList<Transaction> transactions = new ArrayList<Transaction>();

    private final Context context;

    /**
     * These view type codes are returned by getItemViewType and tested in onCreateViewHolder. Any
     * code other than typeItem builds a progress row.
     */
    private final int typeItem = 1;
    private final int typeProgress = 0;

    /**
     * How many rows from the end the last visible row may be before more rows are requested.
     */
    private final int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;

    private LoadMoreListener loadMoreListener;

    /**
     * Must be called when a load finishes; until then the scroll listener never calls onLoadMore
     * again.
     */
    public void resetLoading() {
        this.loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    public HistoryAdapter(Context context, ArrayList<Transaction> list, RecyclerView recyclerView) {
        super();

        this.context = context;
        this.transactions = list;

        // The scroll hook is attached only if the layout manager is already a LinearLayoutManager
        // when the adapter is constructed. With no layout manager set yet, or a different kind,
        // onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // asks the listener for more items once while scrolling near the end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example with 20 items: when position 15 is the last one visible, 20 <= 15 +
                    // 5 holds and a load starts; at position 14 it does not. loading is set even
                    // when no listener is set, so a listener added later fires only after
                    // resetLoading.
                    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (transactions != null) ? transactions.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields typeProgress, which onCreateViewHolder turns into the progress_item
        // layout.
        return (transactions.get(position) != null) ? typeItem : typeProgress;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TransactionViewHolder) {

            final Transaction transaction = transactions.get(position);

            final String amount = transaction.getAmount();
            final String balance = transaction.getBalance();
            final String time = transaction.getTime();
            final String note = transaction.getNote();
            final String type = transaction.getType();

            final TransactionViewHolder viewHolder = (TransactionViewHolder) holder;

            // type must not be null, or contains throws. The three checks are not exclusive and
            // run in order. For example, a type containing both "transfer" and "return" ends with
            // the returned color and icon. "Canceled" matches only with that exact capital letter.
            if (type.contains("transfer")) {
                viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                viewHolder.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                viewHolder.icon.setImageResource(R.drawable.payment);
            }
            if (type.contains("return")) {
                viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                viewHolder.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                viewHolder.icon.setImageResource(R.drawable.returned);
            }
            if (type.contains("Canceled")) {
                viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                viewHolder.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                viewHolder.icon.setImageResource(R.drawable.refund);
            }

            viewHolder.amount.setText(amount);
            viewHolder.balance.setText(balance);
            viewHolder.note.setText(note);
            viewHolder.time.setText(time);

            // Keeps the bound transaction on the holder, so code that has the holder can reach
            // that row's data.
            viewHolder.item = transaction;


        } else {
            final ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            // Reached only for progress rows, which onCreateViewHolder built for any view type
            // other than typeItem.
            viewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == typeItem) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_reseller_payment_history, parent, false);
            viewHolder = new TransactionViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public TextView amount, balance, time, note;
        public LinearLayout layout;
        public ImageView icon;
        public Transaction item;

        public TransactionViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.image_layout);
            icon = view.findViewById(R.id.image_rs_payment_history);
            amount = view.findViewById(R.id.tv_pay_amount);
            balance = view.findViewById(R.id.tv_pay_balance);
            note = view.findViewById(R.id.tv_pay_note);
            time = view.findViewById(R.id.tv_pay_time);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

}
