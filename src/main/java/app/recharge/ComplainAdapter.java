/*
 * Shows a pageable list of complaints in a RecyclerView: each non-null list entry becomes a
 * complaint row, and each null entry becomes a spinning progress row. A scroll listener, set up in
 * the constructor, asks the registered LoadMoreListener for more data when the user nears the end.
 * It then asks for nothing more until the caller invokes finishLoading. Tapping a complaint row
 * opens ChatActivity for that complaint, passing the static ComplainActivity.userKey along with
 * the complaint id. The list is held by reference, so the caller adds or removes entries
 * (including the null placeholder) and notifies the adapter itself.
 */
package app.recharge;

import android.content.Context;
import android.content.Intent;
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

import fendaRia.v4.sbspremium_demo.ChatActivity;
import fendaRia.v4.sbspremium_demo.ComplainActivity;
import fendaRia.v4.sbspremium_demo.R;

public class ComplainAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The constructor replaces this with its argument; if that argument is null, getItemCount
     * reports zero rows.
     */
    private ArrayList<Complain> complains = new ArrayList<>();
    private final int VIEW_TYPE_COMPLAIN = 1;
    private final int VIEW_TYPE_PROGRESS = 0;
    /**
     * Sets how close to the end a load is triggered: with 20 items, last visible position 15 fires
     * (20 <= 15 + 5), while position 14 does not (20 > 19).
     */
    private final int VISIBLE_THRESHOLD = 5;
    /**
     * Both counters are refreshed on every scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    /**
     * True from the moment a load is requested until finishLoading runs; while true, scrolling
     * never calls onLoadMore again.
     */
    private boolean loadingMore;
    private LoadMoreListener loadMoreListener;
    @Override
    public int getItemViewType(final int position) {
        Complain complain = complains.get(position);
        return (complain != null) ? VIEW_TYPE_COMPLAIN : VIEW_TYPE_PROGRESS;

    }

    public class ComplainViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imageLayout;
        public ImageView complainImage;
        public TextView subjectView;
        public TextView senderView;
        public TextView timeView;
        public TextView statusView;
        /**
         * Assigned on every bind, so the click handler reads the complaint this recycled holder
         * currently shows, not the one it was created for.
         */
        public Complain complain;

        public ComplainViewHolder(View view) {
            super(view);
            imageLayout = view.findViewById(R.id.image_layout);
            complainImage = view.findViewById(R.id.image_complain);
            subjectView = view.findViewById(R.id.tv_sub);
            senderView = view.findViewById(R.id.tv_sender);
            timeView = view.findViewById(R.id.tv_complain_time);
            statusView = view.findViewById(R.id.tv_complain_status);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ComplainActivity();
                    // The user key is read from a static field on ComplainActivity, so that field
                    // must already hold a value before any row is tapped.
                    String userKey = ComplainActivity.userKey;
                    String complainId = complain.getComplainId();
                    Intent i = new Intent(context, ChatActivity.class);
                    i.putExtra("KEY_userKey", userKey);
                    i.putExtra("KEY_complainId", complainId);
                    context.startActivity(i);
                }
            });
        }
    }

    public static class ComplainProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ComplainProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
    public ComplainAdapter(Context context, ArrayList<Complain> complains, RecyclerView recyclerView) {
        this.context = context;
        this.complains = complains;
        // Paging is wired only when the layout manager is a LinearLayoutManager, which includes
        // GridLayoutManager as a subclass; with any other manager the list never asks for more
        // items.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final  LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // request the next page once the end of the list comes near
                    if (!loadingMore && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is raised after the callback returns, and even when no listener
                        // is set, so finishLoading has to run after onLoadMore returns, usually
                        // once the new page has arrived.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    /**
     * Re-arms the scroll trigger; until this is called, no further onLoadMore callback happens.
     */
    public void finishLoading() {
        this.loadingMore = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.complains != null) {
            return this.complains.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Holder type follows getItemViewType, so complaint holders always sit at non-null entries
        // and every other holder is the progress footer.
        if(holder instanceof ComplainAdapter.ComplainViewHolder) {
            Complain complain = complains.get(index);

            String complainSource = complain.getComplainId();
            String subject = complain.getSubject();
            String message = complain.getMessage();
            String staff = complain.getStaff();
            String time = complain.getTime();
            int status = complain.getStatus();

            ComplainViewHolder c = ((ComplainViewHolder) holder);
            c.imageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
            c.complainImage.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
            c.complainImage.setImageResource(R.drawable.billpay );
            c.subjectView.setText(subject);
            c.senderView.setText(time);
            c.timeView.setText(staff);
            // Status codes 1 to 5 each set a label, text size and colour; any other value sets
            // nothing on statusView here.
            if(status == 1) {
                c.statusView.setText("Open");
                c.statusView.setTextSize(10);
                c.statusView.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
            }
            if(status == 2) {
                c.statusView.setText("Answered");
                c.statusView.setTextSize(10);
                c.statusView.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
            }
            if(status == 3) {
                c.statusView.setText("In Progress");
                c.statusView.setTextSize(10);
                c.statusView.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
            }
            if(status == 4) {
                c.statusView.setText("On Hold");
                c.statusView.setTextSize(10);
                c.statusView.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
            }
            if(status == 5) {
                c.statusView.setText("Close");
                c.statusView.setTextSize(11);

                c.statusView.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
            }
            // Stored so the click listener opens this complaint; a holder that has never been
            // bound has no complaint yet.
            c.complain = complain;
        } else {
            // Reached only for null entries, where the footer just shows an indeterminate spinner.
            ComplainProgressViewHolder pvh = (ComplainProgressViewHolder) holder;
            pvh.progressBar.setIndeterminate(true);
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType: 1 inflates a complaint row, and any other value
        // inflates the progress footer layout.
        if(viewType == VIEW_TYPE_COMPLAIN) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_complain, parent, false);
            holder = new ComplainViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            holder = new ComplainProgressViewHolder(view);
        }
        return holder;
    }

}
