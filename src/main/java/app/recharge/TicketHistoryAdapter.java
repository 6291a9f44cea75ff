/*
 * Shows a paged ticket history list in a RecyclerView and opens a full-width detail dialog when a
 * row is tapped. Null entries in the ticket list stand for a loading row: getItemViewType maps
 * them to a progress spinner and real tickets to a ticket row. A scroll listener added in the
 * constructor asks a LoadMoreListener for more data as the end of the list draws near, and it
 * sends no further request until the caller calls finishLoading. Each ticket row shows its fields
 * and a status label coloured by status code. Its logo comes from a downloaded image file, or is
 * drawn as a text logo when that file is absent.
 */
package app.recharge;

import com.amulyakhare.textdrawable.TextDrawable;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

/**
 * Uses the raw adapter type because it serves two holder kinds, TicketViewHolder and
 * ProgressViewHolder, which onBindViewHolder tells apart with instanceof.
 */
public class TicketHistoryAdapter extends RecyclerView.Adapter {
    private String serverBrand = "";
    private ArrayList<TicketItem> tickets = new ArrayList<>();

    /**
     * Values returned by getItemViewType: 1 for a real ticket, 0 for a null entry.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    private final Context context;

    private final String prefName = "MyPref";
    private final SharedPreferences.Editor prefsEditor;
    private final SharedPreferences prefs;

    /**
     * Scroll state: the two counts are refreshed on every scroll event, and isLoading stays true
     * from a load-more trigger until finishLoading resets it.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;
    /**
     * A request fires once the last visible position is within this many rows of the item count.
     */
    private final int visibleThreshold = 5;
    private final Boolean isDataLoaded = Boolean.FALSE;

    private LoadMoreListener loadMoreListener;
    private String address = "";
    private String fullName = "";
    private final String downloadDir;
    private final DatabaseHelper databaseHelper;


    public TicketHistoryAdapter(Context context,
                                ArrayList<TicketItem> tickets,
                                RecyclerView recyclerView) {
        this.context = context;
        this.tickets = tickets;
        //get SharedPreferences and settings
        prefsEditor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        // The brand falls back to "none", so without a stored brand, logos are looked up in a
        // "none" folder under the public Downloads directory. The path stays fixed for the
        // adapter's lifetime.
        String brand = prefs.getString("KEY_brand", "none");
        //get downloadDir
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/" + brand;

        // The listener is attached only if the RecyclerView already has a LinearLayoutManager when
        // the adapter is built. Set the layout manager first, or load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            // Example: with 20 items and last visible position 15, 20 <= 15 + 5
                            // holds, so one request is sent; a last visible position of 14 or less
                            // does not trigger. isLoading is set even when no listener is
                            // registered, so later scrolls stay quiet until finishLoading is
                            // called.
                            if (!isLoading
                                    && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {

                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                                isLoading = true;
                            }
                        }
                    });
        }
        //read profile values from sharedPreferences
        serverBrand = prefs.getString("KEY_server_brand", "");
        address = prefs.getString("KEY_address", "");
        fullName = prefs.getString("KEY_fullName", "");

        // Built once per adapter and queried on each bind of a row with a positive service id.
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Call this once the requested page has been added, so that the next scroll near the end can
     * request another; until then the scroll listener sends nothing.
     */
    public void finishLoading() {
        isLoading = false;
    }

    /**
     * May be set after construction, because the scroll listener reads this field on each trigger;
     * with a null listener a trigger only sets isLoading.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * Holder for a ticket row. Its string fields are filled from the bound ticket only when the
     * row is tapped, and they feed the detail dialog.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout imageLayout;
        public ImageView ticketImage;
        public TextView titleText;
        public TextView fromText;
        public TextView numberText;
        public TextView toText;
        public TextView dateText;
        public TextView outDateText;
        public TextView noteText;
        public TextView detailsText;
        public TextView statusText;
        public TextView timeText;
        /**
         * Set at the end of onBindViewHolder and read by the click listener, so a tap shows the
         * ticket currently bound to this reused row.
         */
        public TicketItem ticket;

        public String ticketRef = "";
        public String ticketCode = "";
        public String sender = "";
        public String provider = "";
        public String fromCity = "";
        public String toCity = "";
        public String travelDate = "";
        public String outDate = "";
        public String number = "";
        public String note = "";
        public String details = "";
        public String updateDate = "";
        public String time = "";
        public int status = 0;

        public TicketViewHolder(View v) {
            super(v);

            imageLayout = v.findViewById(R.id.image_layout);
            ticketImage = v.findViewById(R.id.image_ticket_history);
            titleText = v.findViewById(R.id.tv_ticket_title);
            numberText = v.findViewById(R.id.tv_ticket_number);
            fromText = v.findViewById(R.id.tv_ticket_from);
            toText = v.findViewById(R.id.tv_ticket_to);
            dateText = v.findViewById(R.id.tv_ticket_date);
            outDateText = v.findViewById(R.id.tv_ticket_out);
            noteText = v.findViewById(R.id.tv_ticket_note);
            detailsText = v.findViewById(R.id.tv_ticket_details);
            timeText = v.findViewById(R.id.tv_ticket_time);
            statusText = v.findViewById(R.id.tv_ticket_status);


            // The listener is created once per holder and reads the ticket field at tap time, so
            // rebinding the holder needs no new listener.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ticketRef = ticket.getTicketRef();
                    ticketCode = ticket.getTicketCode();
                    sender = ticket.getSender();
                    // The provider shown in the dialog is the ticket's title.
                    provider = ticket.getTitle();
                    number = ticket.getNumber();
                    fromCity = ticket.getFromCity();
                    toCity = ticket.getToCity();
                    travelDate = ticket.getTravelDate();
                    outDate = ticket.getOutDate();
                    note = ticket.getNote();
                    details = ticket.getDetails();
                    updateDate = ticket.getUpdateDate();
                    time = ticket.getTime();
                    status = ticket.getStatus();

                    final Dialog dialog = new Dialog(context);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.dialog_details_ticket);
                    // The window is first sized to fill the screen. After show(), the attributes
                    // below keep the full width but switch the height to wrap the content, and
                    // that is the size that stays.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // Not cancelable: the back key and taps outside the dialog do not close it, so
                    // only the two buttons below dismiss it.
                    dialog.setCancelable(false);
                    dialog.show();

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(layoutParams);

                    TextView tvSender = dialog.findViewById(R.id.tv_sender);
                    TextView tvProvider = dialog.findViewById(R.id.tv_provider);
                    TextView tvNumber = dialog.findViewById(R.id.tv_number);
                    TextView tvFromCity = dialog.findViewById(R.id.tv_fly_from);
                    TextView tvToCity = dialog.findViewById(R.id.tv_fly_to);
                    TextView tvDate = dialog.findViewById(R.id.tv_from_date);
                    TextView tvOutDate = dialog.findViewById(R.id.tv_out_date);
                    TextView tvNote = dialog.findViewById(R.id.tv_note);
                    TextView tvStatus = dialog.findViewById(R.id.tv_status);
                    TextView tvDetails = dialog.findViewById(R.id.tv_details);
                    TextView tvUpdate = dialog.findViewById(R.id.tv_update_date);

                    Button btnClose = dialog.findViewById(R.id.btn_close);
                    Button btnSend = dialog.findViewById(R.id.btn_send);

                    tvSender.setText(sender);
                    tvProvider.setText(provider);
                    tvNumber.setText(number);
                    tvFromCity.setText(fromCity);
                    tvToCity.setText(toCity);
                    tvDate.setText(travelDate);
                    tvOutDate.setText(outDate);
                    tvNote.setText(note);
                    tvDetails.setText(details);
                    tvUpdate.setText(updateDate);

                    // Status codes map to dialog labels: 0 Open, 1 Processing, 2 Hold, 3 and 5
                    // closed, 4 Complete, each with its own colour resource. Any other code leaves
                    // tvStatus as the inflated layout set it.
                    if (status == 0) {
                        tvStatus.setText("Open");
                        tvStatus.setTextColor
                                (
                                        ContextCompat.getColor(context,R.color.pending_color)
                                );
                    }

                    if (status == 1) {
                        tvStatus.setText("Processing");
                        tvStatus.setTextColor
                                (
                                        ContextCompat.getColor(context,R.color.processed_color)
                                );
                    }

                    if (status == 2) {
                        tvStatus.setText("Hold");
                        tvStatus.setTextColor
                                (
                                        ContextCompat.getColor(context,R.color.failed_color)
                                );

                    }

                    if (status == 3 || status == 5) {
                        tvStatus.setText("closed");
                        tvStatus.setTextColor
                                (
                                        ContextCompat.getColor(context,R.color.canceled_color)
                                );

                    }

                    if (status == 4) {
                        tvStatus.setText("Complete");
                        tvStatus.setTextColor
                                (
                                        ContextCompat.getColor(context,R.color.completed_color)
                                );
                    }


                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The send button only dismisses the dialog, the same as close.
                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Row shown for a null list entry; binding only switches its bar to indeterminate mode.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemCount() {
        // Null entries count too, so each loading row takes up one position.
        return tickets != null ? tickets.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets the progress view type, e.g. the list [t1, t2, null] yields two ticket
        // rows followed by one spinner.
        return tickets.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {

        // The holder's class, not the view type, picks the branch: any holder that is not a
        // TicketViewHolder is cast to ProgressViewHolder.
        if (holder instanceof TicketViewHolder) {

            TicketItem ticket = tickets.get(position);

            String title = ticket.getTitle();
            String number = ticket.getNumber();
            String from = ticket.getFromCity();
            String to = ticket.getToCity();
            String date = ticket.getTravelDate();
            String outDate = ticket.getOutDate();
            String note = ticket.getNote();
            String details = ticket.getDetails();
            final int status = ticket.getStatus();
            String updateDate = ticket.getUpdateDate();
            String time = ticket.getTime();
            // ticketRef holds the service id, used below as the key for the image lookup; the
            // fallback logo name comes from the service name.
            int ticketRef = ticket.getServiceId();
            final String logoStr = ticket.getServiceName();

            //get viewHolder
            final TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
            ticketViewHolder.titleText.setText(title);
            ticketViewHolder.fromText.setText(from);
            ticketViewHolder.numberText.setText(number);
            ticketViewHolder.toText.setText(to);
            ticketViewHolder.dateText.setText(date);
            ticketViewHolder.outDateText.setText(outDate);
            ticketViewHolder.noteText.setText(note);
            ticketViewHolder.detailsText.setText(details);

            // Row labels differ from the dialog's: 0 OPEN, 1 Processing, 2 HOLD, 3 and 5 Cancel, 4
            // Complete in a slightly larger size. A code with no branch sets none of the status or
            // time views.
            if (status == 0) {
                ticketViewHolder.timeText.setText(updateDate);
                ticketViewHolder.statusText.setText("OPEN");
                ticketViewHolder.statusText.setTextSize(10);
                ticketViewHolder.statusText.setTextColor
                        (
                                ContextCompat.getColor(context,R.color.pending_color)
                        );

            }

            if (status == 1) {
                ticketViewHolder.timeText.setText(updateDate);
                ticketViewHolder.statusText.setText("Processing");
                ticketViewHolder.statusText.setTextSize(10);
                ticketViewHolder.statusText.setTextColor
                        (
                                ContextCompat.getColor(context,R.color.processed_color)
                        );

            }

            if (status == 2) {
                ticketViewHolder.detailsText.setText(details);
                ticketViewHolder.timeText.setText(updateDate);
                ticketViewHolder.statusText.setText("HOLD");
                ticketViewHolder.statusText.setTextSize(10);
                ticketViewHolder.statusText.setTextColor
                        (
                                ContextCompat.getColor(context,R.color.failed_color)
                        );

            }

            if (status == 3 || status == 5) {
                ticketViewHolder.detailsText.setText(details);
                // Only the closed and complete branches make the time view visible; the other
                // branches set its text but leave its visibility as it was.
                ticketViewHolder.timeText.setVisibility(View.VISIBLE);
                ticketViewHolder.timeText.setText(updateDate);
                ticketViewHolder.statusText.setText("Cancel");
                ticketViewHolder.statusText.setTextSize(10);
                ticketViewHolder.statusText.setTextColor
                        (
                                ContextCompat.getColor(context,R.color.canceled_color)
                        );

            }

            if (status == 4) {
               ticketViewHolder.detailsText.setText(details);
                ticketViewHolder.timeText.setVisibility(View.VISIBLE);
                ticketViewHolder.timeText.setText(updateDate);
                ticketViewHolder.statusText.setText("Complete");
                ticketViewHolder.statusText.setTextSize(11);
                ticketViewHolder.statusText.setTextColor
                        (
                                ContextCompat.getColor(context,R.color.completed_color)
                        );

            }

            // The logo is looked up only for a positive service id; for zero or less, the image
            // view is left as it was.
            if(ticketRef > 0 ) {
                //get image name
                String ref = String.valueOf(ticketRef);
                Cursor cursor = databaseHelper.queryServiceRequirements(ref);
                String imageName = "";
                // If several rows match, the loop keeps column 6 of the last one; with no matching
                // row, imageName stays empty.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        imageName = cursor.getString(6);
                    }
                }
                // The cursor is closed before any file access, so each bind opens and releases its
                // own query.
                cursor.close();

                // A name shorter than three characters counts as missing, and the file name is
                // built from the service name instead: lower case, spaces removed, plus ".png",
                // e.g. "Air Line" becomes "airline.png".
                if(imageName.length() < 3 ) {
                    imageName = logoStr.toLowerCase().replaceAll(" ", "") + ".png";

                }
                String filePath = downloadDir + "/" + imageName;
                File fileImg = new File(filePath);
                // A downloaded file at downloadDir/imageName is decoded and shown; otherwise a
                // text logo is drawn.
                if (fileImg.exists()) {
                    ((TicketViewHolder) holder).ticketImage
                            .setImageBitmap(BitmapFactory.decodeFile(filePath));
                }
                else {
                    String val = ticket.getServiceName()
                            .replaceAll(" ", "");
                    // up to three letters of the name make the text logo
                    String out = val.substring(0, Math.min(3, val.length()));
                    // toUpperCase in the config turns e.g. "Air" from "AirLine" into "AIR". A name
                    // with fewer than three letters after removing spaces uses all of its letters,
                    // and an empty one gives an empty logo.
                    TextDrawable imageLogo = TextDrawable.builder()
                            .beginConfig()
                            .textColor(Color.WHITE)
                            .useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                            .toUpperCase()
                            .endConfig()
                            .buildRect(out, 0);
                    // The layout and the image view both get the billpay colour as the background
                    // behind the text logo.
                    ticketViewHolder.imageLayout
                            .setBackgroundColor
                                (
                                        ContextCompat.getColor(context,R.color.billpay_color)
                                );

                    ticketViewHolder.ticketImage
                            .setBackgroundColor
                                (
                                        ContextCompat.getColor(context,R.color.billpay_color)
                                );

                    ticketViewHolder.ticketImage.setImageDrawable(imageLogo);
                }
            }
            //set item
            ticketViewHolder.ticket = ticket;

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        // The view type from getItemViewType picks the layout: viewTypeItem inflates a ticket row,
        // and any other value inflates the progress row.
        RecyclerView.ViewHolder viewHolder;

        //inflate layout and return the holder
        if (viewType == viewTypeItem) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_ticket_history, parent, false);
            viewHolder = new TicketViewHolder(v);
        } else {
            //inflate progress layout
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            viewHolder = new TicketHistoryAdapter.ProgressViewHolder(v);
        }
        return viewHolder;
    }
}
