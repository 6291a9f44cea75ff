/*
 * Feeds a RecyclerView with payment rows and endless-scroll paging. A null entry in the list
 * becomes a spinner row. A scroll listener calls the LoadMoreListener once the last visible row is
 * within five of the end, then stays quiet until resetLoading is called. Each payment row holder
 * keeps the drawables its layout was inflated with, and binding puts them back before colouring
 * the row by keywords in the item's type, so a recycled row does not keep an earlier row's look.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class PaymentHistoryAdapter2 extends RecyclerView.Adapter{

    /**
     * Replaced in the constructor by the caller's own list object, not a copy, so entries the
     * caller adds or removes there are the ones shown once the adapter is notified.
     */
    private ArrayList<PaymentItem> items = new ArrayList<>(); ;
    private final Context context;
    /**
     * Refreshed by the scroll listener on every scroll event; nothing else reads them.
     */
    private int totalItemCount, lastVisibleItem;
    /**
     * A non-null entry maps to viewTypeItem and a null entry to viewTypeProgress, and that value
     * picks the layout in onCreateViewHolder.
     */
    private final int viewTypeItem = 1, viewTypeProgress = 0;
    /**
     * Set once a next page has been requested and cleared only by resetLoading, so scrolling near
     * the end does not fire onLoadMore on every scroll event.
     */
    private boolean loading;
    /**
     * With 20 items, a request fires once the last visible position reaches 15, since 20 <= 15 +
     * 5.
     */
    private final int threshold = 5;
    private LoadMoreListener loadMoreListener;


    /**
     * Must be called after a load-more request has been handled; until then no further onLoadMore
     * calls are made.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * May be left null; reaching the end then still sets loading, with no request made.
     */
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The recycler's layout manager must already be set and be a LinearLayoutManager or a
     * subclass; otherwise no scroll listener is added and onLoadMore never fires.
     */
    public PaymentHistoryAdapter2(Context context, ArrayList<PaymentItem> items, final RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition() ;
                    // Ask for the next page once the end of the list comes within the threshold
                    if(!loading && totalItemCount <= lastVisibleItem + threshold){
                        if(loadMoreListener != null){
                            loadMoreListener.onLoadMore();
                        }
                        loading = true ;
                    }
                }
            });
        }
    }




    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry is drawn as a spinner row instead of a payment row.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if(holder instanceof PaymentHolder){


            PaymentItem item = items.get(position);
            String addedBy = item.getAddedBy();
            String amount = item.getAmount();
            String balance = item.getBalance();
            String time = item.getTime();
            String note  = item.getNote();
            String type = item.getType();

            PaymentHolder pmhHolder = (PaymentHolder) holder;
            // Holders are reused, so the layout's original background and image go back on first.
            // fromState builds a new Drawable each time, so rows never share one drawable
            // instance.
            pmhHolder.layout.setBackground(fromState(pmhHolder.layoutBackground));
            pmhHolder.paymentImage.setBackground(fromState(pmhHolder.imageBackground));
            pmhHolder.paymentImage.setImageDrawable(fromState(pmhHolder.defaultImage));

            // The three checks are independent and case-sensitive. When a type contains more than
            // one keyword, the last matching check wins, so "Canceled" overrides "return", which
            // overrides "transfer".
            if (type.contains("transfer")){
                pmhHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                pmhHolder.paymentImage.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                // Colours and images are set only when a keyword matches; otherwise the row shows
                // the look from its layout.
                pmhHolder.paymentImage.setImageResource(R.drawable.payment);
            }
            if (type.contains("return")){
                pmhHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                pmhHolder.paymentImage.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                pmhHolder.paymentImage.setImageResource(R.drawable.returned);
            }
            if (type.contains("Canceled")){
                pmhHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                pmhHolder.paymentImage.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                pmhHolder.paymentImage.setImageResource(R.drawable.refund);
            }


            pmhHolder.addedByText.setText(addedBy);
            pmhHolder.amountText.setText(amount);
            pmhHolder.balanceText.setText(balance);
            pmhHolder.noteText.setText(note);
            pmhHolder.timeText.setText(time);
            // Stores the bound item on the holder; after recycling, this field points at the most
            // recently bound row.
            pmhHolder.item = item;

        } else {
            ((ProgressHolder)holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // Any view type other than viewTypeItem gets the progress layout.
        if(viewType == viewTypeItem){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_received_history, parent, false);
            holder = new PaymentHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressHolder(view);
        }

        return holder;
    }


    /**
     * Returns a shareable description of the drawable, or null when the view had none, so that
     * fromState can build fresh copies later.
     */
    private static Drawable.ConstantState stateOf(Drawable drawable) {
        return drawable != null ? drawable.getConstantState() : null;
    }

    private static Drawable fromState(Drawable.ConstantState state) {
        return state != null ? state.newDrawable() : null;
    }

    /**
     * Row holder for null list entries; binding only sets its bar to indeterminate.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Caches the row's views and the drawables its layout was inflated with.
     */
    public class PaymentHolder extends RecyclerView.ViewHolder {

        public TextView addedByText, amountText, balanceText, noteText, timeText;
        public LinearLayout layout;
        public ImageView paymentImage;
        public PaymentItem item;
        private Drawable.ConstantState layoutBackground, imageBackground, defaultImage;

        public PaymentHolder(View itemView) {
            super(itemView);



            layout = itemView.findViewById(R.id.image_layout);
            paymentImage = itemView.findViewById(R.id.image_payment_history);
            // Captured at creation, before any binding changes these views, so they hold the look
            // defined in item_row_received_history. A missing drawable is stored as null and put
            // back as null.
            layoutBackground = stateOf(layout.getBackground());
            imageBackground = stateOf(paymentImage.getBackground());
            defaultImage = stateOf(paymentImage.getDrawable());

            addedByText = itemView.findViewById(R.id.tv_added_by);
            amountText = itemView.findViewById(R.id.tv_pay_amount);
            balanceText = itemView.findViewById(R.id.tv_pay_balance);
            noteText = itemView.findViewById(R.id.tv_pay_note);
            timeText = itemView.findViewById(R.id.tv_pay_time);


        }

    }


}
