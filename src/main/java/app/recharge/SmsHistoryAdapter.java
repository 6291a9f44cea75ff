/*
 * Feeds a RecyclerView with SMS history rows and the same endless-scroll paging. Null entries
 * become spinner rows, and a scroll listener calls the LoadMoreListener within five rows of the
 * end until resetLoading re-arms it. Binding labels and colours each row by its numeric status.
 * For a positive id it looks up an image file name through DatabaseHelper and loads that file from
 * a brand folder under Downloads, falling back to a text tile built from the operator name.
 * Tapping a row marks its item read and opens a dialog with the full details.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v4.sbspremium_demo.R;

public class SmsHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Replaced in the constructor by the caller's own list object, so the caller's later additions
     * are shown once the adapter is notified.
     */
    private ArrayList<SmsHistoryItem> items = new ArrayList<>(); ;
    /**
     * Used for colour lookups and as the context of the details dialog.
     */
    private Context context;
    /**
     * Written and read only inside the scroll listener.
     */
    private int totalItemCount, lastVisibleItem;
    private final int viewTypeItem = 1, viewTypeProgress = 0;
    /**
     * Set when a next page is requested and cleared only by resetLoading, so onLoadMore fires once
     * per page rather than on every scroll event.
     */
    private boolean loading;
    /**
     * With 30 items, a request fires once the last visible position reaches 25, since 30 <= 25 +
     * 5.
     */
    private final int threshold = 5;
    private LoadMoreListener loadMoreListener;
    /**
     * Built once from the KEY_brand preference in MyPref, defaulting to "none". A brand of x gives
     * <Downloads>/x, and image files are looked up directly inside it.
     */
    private final String downloadPath;
    /**
     * Opened once per adapter and queried on each bind of a row whose id is positive.
     */
    private final DatabaseHelper database;

    /**
     * Must be called after a load-more request has been handled, or no further pages are
     * requested.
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
     * subclass; otherwise no paging listener is added.
     */
    public SmsHistoryAdapter(Context c, ArrayList<SmsHistoryItem> items, final RecyclerView recyclerView) {
        this.context = c;
        this.items = items;
        SharedPreferences sp = c.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String brandName = sp.getString("KEY_brand", "none");
        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brandName;
        database = new DatabaseHelper(c);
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
        // A null entry becomes a spinner row; any other entry becomes an SMS row.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if(holder instanceof SmsHolder){

            SmsHistoryItem item = items.get(position);
            String number = item.getNumber();
            String cost = item.getCost();
            String message = item.getMessage();
            // Status codes are 0 pending, 1 process, 2 failed, 3 and 5 cancel, 4 complete; the
            // details dialog uses the same mapping.
            int status = item.getStatus();
            String time = item.getTime();
            String serName = item.getOperator();
            // The item id doubles as the key passed to queryServiceRequirements.
            int service_request = item.getId();

            SmsHolder smsHolder = (SmsHolder) holder;

            smsHolder.numberText.setText(number);
            smsHolder.costText.setText(cost);
            smsHolder.messageText.setText(message);


            // For a status outside 0 to 5, neither the time nor the status text is set on this
            // bind.
            if (status==0){
                smsHolder.timeText.setText(time);
                smsHolder.statusText.setText("PENDING");
                smsHolder.statusText.setTextSize(10);
                smsHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
            }

            if (status==1){
                smsHolder.timeText.setText(time);
                smsHolder.statusText.setText("Process");
                smsHolder.statusText.setTextSize(10);
                smsHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
            }

            if (status==2){
                smsHolder.timeText.setText(time);
                smsHolder.statusText.setText("Failed");
                smsHolder.statusText.setTextSize(10);
                smsHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
            }

            if (status==3||status==5){
                smsHolder.timeText.setText(time);
                smsHolder.statusText.setText("Cancel");
                smsHolder.statusText.setTextSize(10);
                smsHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
            }

            if (status==4){
                smsHolder.timeText.setText(time);
                smsHolder.statusText.setText("Complete");
                // Complete is the only status shown at size 11 instead of 10.
                smsHolder.statusText.setTextSize(11);
                smsHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
            }


            // A row with an id of zero or less skips the image lookup and keeps whatever image its
            // view already holds.
            if (service_request > 0){


                // If several rows match, column 6 of the last one is used.
                Cursor res = database.queryServiceRequirements(String.valueOf(service_request));
                // Stays empty when the query returns no rows, which then triggers the
                // operator-name fallback below.
                String image = "";
                if (res.getCount() > 0) {
                    while (res.moveToNext()) {
                        image = res.getString(6);
                    }
                }
                // Closed before any file work, so the cursor is released on both the file branch
                // and the fallback branch.
                res.close();

                // Names under three characters count as missing. An operator "Big Net" then gives
                // "bignet.png".
                if (image.length() < 3){
                    image = serName.toLowerCase().replaceAll(" ", "") + ".png";
                }

                // File name joined onto the brand folder, for example <Downloads>/x/bignet.png.
                String imgName = downloadPath + "/" + image;

                File imgFile = new  File(imgName);
                // The file is decoded on every bind; the text tile is used only when the file is
                // absent.
                if(imgFile.exists()){
                    smsHolder.messageImage.setImageBitmap(BitmapFactory.decodeFile(imgName));
                }else {
                    // The fallback text is the first three characters of the operator name with
                    // spaces removed, or the whole name when it has fewer than three such characters.
                    String operator = item.getOperator().replaceAll(" ","");
                    operator = operator.substring(0, Math.min(3, operator.length()));
                    // Fill colour 0 is fully transparent, so the sms_color background set on the
                    // image view shows behind the white, bold-italic, upper-case text.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .textColor(Color.WHITE)
                            .useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                            .toUpperCase()
                            .endConfig().buildRect(operator, 0);
                    smsHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.sms_color));
                    smsHolder.messageImage.setBackgroundColor(ContextCompat.getColor(context, R.color.sms_color));
                    smsHolder.messageImage.setImageDrawable(drawable);
                }
            }

            // Keeps the bound item on the holder, where the click listener reads it.
            smsHolder.item = item;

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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_history_sms, parent, false);
            holder = new SmsHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressHolder(view);
        }

        return holder;
    }


    /**
     * Row holder for null entries; binding only makes its bar indeterminate.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Caches the row's views and installs one click listener per holder. The listener reads the
     * holder's item field at click time, so it shows the item most recently bound to this row.
     */
    public class SmsHolder extends RecyclerView.ViewHolder {

        public TextView numberText, costText, messageText, timeText, statusText;
        public LinearLayout layout;
        public ImageView messageImage;
        public SmsHistoryItem item;

        public SmsHolder(View itemView) {
            super(itemView);


            layout = itemView.findViewById(R.id.image_layout);
            messageImage = itemView.findViewById(R.id.image_sms_history);
            numberText = itemView.findViewById(R.id.tv_sms_number);
            costText = itemView.findViewById(R.id.tv_sms_cost);
            messageText = itemView.findViewById(R.id.tv_sms);
            timeText = itemView.findViewById(R.id.tv_sms_time);
            statusText = itemView.findViewById(R.id.tv_sms_status);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Runs before the dialog is built, so it happens on every tap, including
                    // repeated taps on the same row.
                    item.markAsRead();
                    String number = item.getNumber();
                    String sName = item.getSenderName();
                    String sNumber = item.getSender();
                    String msg = item.getMessage();
                    String cost = item.getCost();
                    String date = item.getDate();
                    String ip = item.getIp();
                    int status = item.getStatus();

                    // A new dialog is built on each tap and only the close button's listener keeps
                    // a reference to it.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_sms);
                    dialog.getWindow()
                            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Back presses and outside taps do not close it; only the close button below
                    // does.
                    dialog.setCancelable(false);
                    dialog.show();
                    // Applied after show, these attributes override the earlier setLayout, so the
                    // dialog ends up full width but only as tall as its content.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);


                    TextView senderName = dialog.findViewById(R.id.tv_sender);
                    TextView senderNumber = dialog.findViewById(R.id.tv_sms_sender);
                    TextView receiverNumber = dialog.findViewById(R.id.tv_sms_receiver);
                    TextView smsMessage = dialog.findViewById(R.id.tv_sms);
                    TextView smsCost = dialog.findViewById(R.id.tv_sms_cost);
                    TextView smsStatus = dialog.findViewById(R.id.tv_sms_status);
                    TextView smsTime = dialog.findViewById(R.id.tv_sms_date);
                    TextView smsIp = dialog.findViewById(R.id.tv_sms_ip);

                    Button closeButton = dialog.findViewById(R.id.btn_sms_close);

                    senderName.setText(sName);
                    senderNumber.setText(sNumber);
                    receiverNumber.setText(number);
                    smsMessage.setText(msg);
                    smsCost.setText(cost);
                    smsTime.setText(date);
                    smsIp.setText(ip);

                    // Same code mapping as the row, but the pending label is written "Pending"
                    // here and the text size is left as the layout sets it.
                    if (status == 0 ){
                        smsStatus.setText("Pending");
                        smsStatus.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
                    }

                    if (status == 1 ){
                        smsStatus.setText("Process");
                        smsStatus.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
                    }
                    if (status == 2 ){
                        smsStatus.setText("Failed");
                        smsStatus.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
                    }
                    if (status == 3 || status == 5){
                        smsStatus.setText("Cancel");
                        smsStatus.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
                    }
                    if (status == 4 ){
                        smsStatus.setText("Complete");
                        smsStatus.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                    }

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The only path that closes the dialog, since it is not cancelable.
                            dialog.dismiss();
                        }
                    });


                }
            });

        }

    }


}
