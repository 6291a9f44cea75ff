/*
 * Shows a scrolling list of payment history entries and draws any null entry as a loading spinner
 * row. Each bound row gets a colour and icon chosen from words in its status text. Before that,
 * its holder is put back to the look the row had when it was inflated, since holders are reused. A
 * scroll listener added in the constructor asks a LoadMoreListener for more rows near the end of
 * the list, then makes no further request until resetLoading is called.
 */
package app.recharge;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class PaymentHistoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final int VIEW_TYPE_ITEM = 1,VIEW_TYPE_PROGRESS = 0;
    /**
     * Holds the caller's own list, not a copy.
     */
    private ArrayList<PaymentHistoryItem> items = new ArrayList<>();
    private LoadMoreListener loadMoreListener;
    private boolean isLoading;
    private int lastVisiblePosition;
    private int totalItemCount;
    private final int VISIBLE_THRESHOLD = 5;

    /**
     * Paging is attached only if the layout manager is already set and is a LinearLayoutManager.
     */
    public PaymentHistoryAdapter(Context context, ArrayList<PaymentHistoryItem> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        // Load more items when scrolling near the end of a linear list
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 30 rows with the last visible row at position 25 gives 30 <= 30, so
                    // a load is requested; isLoading then blocks repeat requests even when no
                    // listener is set.
                    if (!isLoading && totalItemCount <= (lastVisiblePosition + VISIBLE_THRESHOLD)) {
                        if(loadMoreListener!=null){
                            loadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            });
        }
    }

    /**
     * Row holding only a progress bar, used for null entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        public TextView addedToView, payAmountView, payBalanceView, payNoteView, payTimeView;
        public LinearLayout layout;
        public ImageView image;
        public PaymentHistoryItem item;
        /**
         * Captured once from the freshly inflated row. Backgrounds are kept as ConstantState so
         * each reset builds a new drawable from them, while the icon is kept as the drawable
         * object itself.
         */
        private final Drawable.ConstantState layoutDefault, imageBackgroundDefault;
        private final Drawable imageDefault;

        public PaymentViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.image_layout);
            image = view.findViewById(R.id.image_payment_history);
            addedToView = itemView.findViewById(R.id.tv_added_to);
            payAmountView = itemView.findViewById(R.id.tv_pay_amount);
            payBalanceView = itemView.findViewById(R.id.tv_pay_balance);
            payNoteView = itemView.findViewById(R.id.tv_pay_note);
            payTimeView = itemView.findViewById(R.id.tv_pay_time);
            // A missing background is stored as null and restored as no background.
            layoutDefault = layout.getBackground() != null ? layout.getBackground().getConstantState() : null;
            imageBackgroundDefault = image.getBackground() != null ? image.getBackground().getConstantState() : null;
            imageDefault = image.getDrawable();
        }

        /**
         * Puts back the inflated look, so a recycled row coloured for one status does not carry
         * that colour to a row with another status.
         */
        private void resetPaymentType() {
            layout.setBackground(layoutDefault != null ? layoutDefault.newDrawable() : null);
            image.setBackground(imageBackgroundDefault != null ? imageBackgroundDefault.newDrawable() : null);
            image.setImageDrawable(imageDefault);
        }
    }

    /**
     * Called after a page has been added, so the next scroll near the end can request another.
     */
    public void resetLoading() {
        isLoading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry picks the spinner row.
        return items.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaymentViewHolder) {
            PaymentHistoryItem item = items.get(position);
            String addedTo, payAmount, payBalance, payNote, payTime,status;
            addedTo = item.getAddedTo();
            payAmount = item.getPayAmount();
            payBalance = item.getPayBalance();
            payTime = item.getPayTime();
            payNote = item.getPayNote();
            status = item.getStatus();
            PaymentViewHolder itemViewHolder = (PaymentViewHolder) holder;
            // These checks are not exclusive and are case-sensitive. When several match, the last
            // match wins, in the order transfer, return, Canceled. When none match, the row shows
            // its layout's default colours and icon. A null status throws.
            itemViewHolder.resetPaymentType();
            if(status.contains("transfer")) {
                itemViewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                itemViewHolder.image.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                itemViewHolder.image.setImageResource(R.drawable.payment);
            }
            if(status.contains("return")) {
                itemViewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                itemViewHolder.image.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                itemViewHolder.image.setImageResource(R.drawable.returned);
            }
            if(status.contains("Canceled")) {
                itemViewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                itemViewHolder.image.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                itemViewHolder.image.setImageResource(R.drawable.refund);
            }

            itemViewHolder.addedToView.setText(addedTo);
            itemViewHolder.payAmountView.setText(payAmount);
            itemViewHolder.payBalanceView.setText(payBalance);
            itemViewHolder.payNoteView.setText(payNote);
            itemViewHolder.payTimeView.setText(payTime);
            itemViewHolder.item = item;
        }
        else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // 1 inflates a payment row, and any other type the progress row.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_row_payment_history, parent, false);
            vh = new PaymentViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }
}
