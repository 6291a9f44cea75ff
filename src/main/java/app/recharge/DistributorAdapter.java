/*
 * Shows a paged list of distributor entries, each with a name, a mobile number and a two-line
 * address. Null entries in the list are shown as loading spinners. A scroll listener added in the
 * constructor calls the registered load-more listener when the last visible row comes within five
 * rows of the end. After that it makes no further calls until finishLoading is called. The owner
 * adds rows, or a null spinner row, to the same list it passed in and then notifies the adapter.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class DistributorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The constructor replaces this with the caller's own list, so the caller's later changes show
     * up after a notify call.
     */
    private ArrayList<Distributor> items = new ArrayList<>();

    private boolean loading;
    private int totalItemCount;
    private int lastVisible;

    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    private final int visibleThreshold = 5;
    private LoadMoreListener loadMoreListener;

    public DistributorAdapter(Context context, ArrayList<Distributor> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        // The listener is attached only if the layout manager is a LinearLayoutManager when the
        // adapter is built, so the manager must be set first.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();

                    // Example: with 10 rows and last visible position 5, 10 <= 5 + 5 holds and
                    // onLoadMore runs; at position 4 it does not. The flag is set even without a
                    // listener, which blocks later requests until finishLoading.
                    if (!loading && totalItemCount <= lastVisible + visibleThreshold) {
                        if (loadMoreListener != null)
                            loadMoreListener.onLoadMore();
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the spinner row shown while the next page loads.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_distributor, parent, false);
            holder = new DistributorHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DistributorHolder) {
            Distributor item = items.get(position);

            String name = item.getName();
            String mobile = item.getMobile();
            String city = item.getCity();
            String area = item.getArea();
            String ad = item.getAddress();
            String state = item.getState();


            DistributorHolder h = (DistributorHolder) holder;
            h.nameText.setText(name);

            h.mobileText.setText(mobile);

            // The address is built as "city, area" on the first line and "address, state" on the
            // second. Java string joining turns any null part into the text "null".
            String address = city + ", " + area + "\n" + ad + ", " + state;
            h.addressText.setText(address);
            h.item = item;
        } else {
            ProgressHolder h = (ProgressHolder) holder;
            h.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Call this after a page has been added so that scrolling can request the next one.
     */
    public void finishLoading() {
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public class DistributorHolder extends RecyclerView.ViewHolder {
        public TextView nameText, mobileText, addressText;
        public Distributor item;
        public DistributorHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            mobileText = itemView.findViewById(R.id.tv_mobile);
            addressText = itemView.findViewById(R.id.tv_address);
        }
    }

    public static class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }
}
