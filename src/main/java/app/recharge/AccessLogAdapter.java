/*
 * Binds a list of access log entries to a RecyclerView, showing a non-null entry as a text row and
 * a null entry as a progress-spinner row. When the list uses a LinearLayoutManager, a scroll
 * listener calls the load-more listener once the last visible position comes within five of the
 * item count. It then sets loadingMore, so later scrolls return early while that flag stays true.
 * Tapping a row opens a non-cancelable dialog that repeats the row's IP, time, event and activity,
 * and only its close button dismisses it.
 */
package app.recharge;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class AccessLogAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Refreshed from the layout manager on every scroll callback, not from the list size directly.
     */
    private int totalItemCount;
    private ArrayList<AccessLogItem> logs;
    /**
     * Set once a load-more request is made; while true the scroll listener returns before asking
     * again.
     */
    private boolean loadingMore;
    private LoadMoreListener loadMoreListener;
    private int lastVisiblePosition;
    /**
     * View type for a real log row; getItemViewType returns this for non-null entries and
     * typeProgress for null ones.
     */
    private final int typeItem = 1;
    private final int typeProgress = 0;
    /**
     * Rows left below the last visible one before loading is asked for: with 30 items, last
     * visible 25 gives 30 > 30 false and triggers, while last visible 24 gives 30 > 29 and
     * returns.
     */
    private final int loadThreshold = 5;

    public class AccessLogViewHolder extends RecyclerView.ViewHolder {
        public TextView activityText;
        public TextView eventText;
        public TextView ipText;
        /**
         * Set on every bind, so a recycled holder's click listener always reads the entry that
         * holder currently shows.
         */
        public AccessLogItem selectedLog;
        public TextView timeText;

        class DetailsClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Values are read at click time from selectedLog, not captured at bind time.
                String ip = selectedLog.getIp();
                String time = selectedLog.getTime();
                String event = selectedLog.getEvent();
                String activity = selectedLog.getActivity();
                final Dialog dialog = new Dialog(view.getContext());
                // The feature must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_details_access_logs);
                // Full size first, then after show the height is narrowed to wrap content while
                // width stays matching the parent.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Back press and outside touches do not close the dialog; the close button below
                // is the only dismiss path here.
                dialog.setCancelable(false);
                dialog.show();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                // Copying the current attributes keeps everything else the window has and changes
                // only width and height.
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
                TextView ipView = dialog.findViewById(R.id.tv_ip_address);
                TextView timeView = dialog.findViewById(R.id.tv_logs_time);
                TextView eventView = dialog.findViewById(R.id.tv_event);
                TextView activityView = dialog.findViewById(R.id.tv_activity);
                ((Button) dialog.findViewById(R.id.btn_logs_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        dialog.dismiss();
                    }
                });
                ipView.setText(ip);
                timeView.setText(time);
                eventView.setText(event);
                activityView.setText(activity);
            }
        }

        public AccessLogViewHolder(View view) {
            super(view);
            this.ipText = view.findViewById(R.id.tv_logs_ip);
            this.timeText = view.findViewById(R.id.tv_logs_time);
            this.eventText = view.findViewById(R.id.tv_event);
            this.activityText = view.findViewById(R.id.tv_logs_activity);
            // One listener is made per holder and reused across binds, relying on selectedLog for
            // the current entry.
            view.setOnClickListener(new DetailsClickListener());
        }
    }

    /**
     * Holder for null entries in the list, shown as a spinner row at the end while more entries
     * load.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    public AccessLogAdapter(Context context, ArrayList<AccessLogItem> arrayList, RecyclerView recyclerView) {
        this.context = context;
        this.logs = arrayList;
        // Only a LinearLayoutManager gets the scroll-based loading; with any other manager no
        // scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView2, int dx, int dy) {
                    super.onScrolled(recyclerView2, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // ask for more entries once the end of the list comes near
                    if (loadingMore || totalItemCount > lastVisiblePosition + loadThreshold) {
                        return;
                    }
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so the check does not
                    // repeat on every scroll.
                    loadingMore = true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        if (logs != null) {
            return logs.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; callers add null to the list to show the spinner.
        return this.logs.get(position) != null ? this.typeItem : this.typeProgress;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not an AccessLogViewHolder was made for a null entry, so it only
        // needs its spinner set.
        if (!(holder instanceof AccessLogViewHolder)) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            return;
        }
        AccessLogItem accessLogItem = this.logs.get(position);
        String ip = accessLogItem.getIp();
        String time = accessLogItem.getTime();
        String event = accessLogItem.getEvent();
        String activity = accessLogItem.getActivity();
        AccessLogViewHolder accessLogViewHolder = (AccessLogViewHolder) holder;
        accessLogViewHolder.ipText.setText(ip);
        accessLogViewHolder.eventText.setText(event);
        accessLogViewHolder.activityText.setText(activity);
        accessLogViewHolder.timeText.setText(time);
        accessLogViewHolder.selectedLog = accessLogItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type other than typeItem inflates the progress layout.
        if (viewType == this.typeItem) {
            return new AccessLogViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_access_logs, viewGroup, false));
        }
        return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false));
    }
}
