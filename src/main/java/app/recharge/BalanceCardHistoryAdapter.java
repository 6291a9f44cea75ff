/*
 * Shows a paged list of balance cards, with null entries drawn as loading spinners. A tapped row
 * opens a details dialog that can print the card on a saved Bluetooth printer or share it as text.
 * The constructor reads brand, address and operator name from the MyPref preferences and hooks a
 * scroll listener that asks for more rows near the end. It also starts a background task that
 * reconnects the saved printer and sets the socket and output stream that the row holders later
 * write to. The owning screen calls resetLoading after each page and closePrinter when done.
 */
package app.recharge;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import fendaRia.v4.sbspremium_demo.R;

public class BalanceCardHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The constructor keeps the caller's list object itself, not a copy. The caller adds pages or
     * a null spinner row to that same list and then notifies the adapter.
     */
    private ArrayList<BalanceCard> items = new ArrayList<>();
    private String serverBrand = "", address = "", operatorName = "";

    /**
     * This flag stops repeated load-more requests. It is set when the scroll check fires and is
     * cleared only by resetLoading.
     */
    private boolean loading;
    private int totalItemCount;
    private int lastVisible;

    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    /**
     * This is the number of rows before the end at which the next page is requested.
     */
    private final int visibleThreshold = 5;
    private LoadMoreListener loadMoreListener;
    private final SharedPreferences.Editor prefEditor;
    private final SharedPreferences prefs;
    /**
     * The icon folder is Downloads/<KEY_brand>, or Downloads/none when that preference is unset.
     * It is fixed at construction.
     */
    private final String imageDirectory;

    /**
     * These fields hold the printer connection. The background task fills them in, and the
     * holders' print code reads outputStream on the main thread.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private BluetoothDevice device;
    private OutputStream outputStream;
    private final String prefName = "MyPref";

    public BalanceCardHistoryAdapter(Context context, ArrayList<BalanceCard> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;

        prefEditor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String brand = prefs.getString("KEY_brand", "none");
        imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;

        // The scroll listener is added only if the layout manager is already a LinearLayoutManager
        // here. The manager must therefore be set on the RecyclerView before this adapter is
        // built, or paging never triggers.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows and last visible position 15, 20 <= 15 + 5 holds and a
                    // page is requested; at position 14, 20 <= 19 fails. The flag is set even when
                    // no listener is registered, so nothing more fires until resetLoading.
                    if (!loading && totalItemCount <= lastVisible + visibleThreshold) {
                        if (loadMoreListener != null)
                            loadMoreListener.onLoadMore();
                        loading = true;
                    }
                }
            });
        }
        // These receipt header values are read once here. Later edits to the preferences are not
        // seen by an adapter that already exists.
        serverBrand = prefs.getString("KEY_server_brand", "");
        address = prefs.getString("KEY_address", "");
        operatorName = prefs.getString("KEY_fullName", "");

        // The connection is done in a background task because opening the Bluetooth socket blocks
        // until it connects or fails.
        new LoadPrinterTask().execute();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the spinner row that the owner appends while a page loads.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_balance_card_history, parent, false);
            holder = new BalanceCardHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch on holder class mirrors the view types chosen in onCreateViewHolder, so null
        // entries never reach the card-binding code.
        if (holder instanceof BalanceCardHolder) {
            BalanceCard item = items.get(position);
            String number = item.getNumber();
            String am = item.getAmount();
            String cost = item.getCost();
            String serial = item.getReferId();
            String cDate = item.getCreateDate();
            String useTime = item.getUseTime();
            String status = item.getStatus();

            BalanceCardHolder h = (BalanceCardHolder) holder;
            // A "0" is put in front of the stored number, so 1712345678 is shown as 01712345678.
            // The dialog, receipt and shared text do the same.
            h.numberText.setText("0" + number);
            h.amountText.setText(am);
            h.costText.setText(cost);
            h.serialText.setText(serial);
            h.createDateText.setText(cDate);

            // The match is case-insensitive and looks anywhere in the text. "Not Used" gets the
            // small pending style with the use time hidden; any other status shows the use time in
            // the completed style.
            if (status.toLowerCase().contains("not")) {
                h.statusText.setText(status);
                h.useTimeText.setVisibility(View.GONE);
                h.statusText.setTextSize(11);
                h.statusText.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
            } else {
                h.useTimeText.setVisibility(View.VISIBLE);
                h.useTimeText.setText(useTime);
                h.statusText.setText(status);
                h.statusText.setTextSize(13);
                h.statusText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
            }

            // Every row uses the same icon file. Removing the spaces gives balancecard.png in the
            // brand folder, and the file is checked again on each bind.
            String imageName = "balance card";
            imageName = imageName.replaceAll(" ", "");

            String imagePath = imageDirectory + "/" + imageName + ".png";
            File imageFile = new File(imagePath);

            if (imageFile.exists()) {
                // The file is decoded on the main thread for each bound row, with no caching.
                Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
                h.imageView.setImageBitmap(myBitmap);
            } else {
                // When no icon file exists, a rectangle showing "BC" on the bank report color
                // stands in for it.
                String n = "BC";
                TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(n, 0);
                h.imageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));
                h.imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));
                h.imageView.setImageDrawable(drawable);
            }

            // Keeping the card on the holder lets the click listener read the card that is bound
            // now, since holders are reused for other positions.
            h.item = item;
        } else {
            ProgressHolder h = (ProgressHolder) holder;
            h.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call this after the new page is added and the spinner row is removed. Until then, scrolling
     * cannot request another page.
     */
    public void resetLoading() {
        this.loading = false;
    }

    /**
     * The holder is an inner, non-static class so its dialog and print code can use the adapter's
     * context, header values and printer stream.
     */
    public class BalanceCardHolder extends RecyclerView.ViewHolder {
        public TextView numberText, amountText, costText, createDateText, useTimeText, serialText, statusText;
        public ImageView imageView;
        public LinearLayout imageLayout;
        public BalanceCard item;

        /**
         * These fields keep the clicked card's values for printReceipt and shareReceipt. Each
         * click overwrites them.
         */
        public String posId = "", receiver = "", amount = "", referId = "", serial = "", createDate = "";

        public BalanceCardHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.image_layout);
            imageView = itemView.findViewById(R.id.image_bal_card_history);
            numberText = itemView.findViewById(R.id.tv_bal_card_number);
            amountText = itemView.findViewById(R.id.tv_bal_card_amount);
            costText = itemView.findViewById(R.id.tv_bal_card_cost);
            serialText = itemView.findViewById(R.id.tv_bal_card_serial);
            createDateText = itemView.findViewById(R.id.tv_bal_card_c_date);
            useTimeText = itemView.findViewById(R.id.tv_bal_card_use_time);
            statusText = itemView.findViewById(R.id.tv_bal_card_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The values are copied at click time from the card bound at that moment.
                    posId = item.getPosId();
                    receiver = item.getNumber();
                    amount = item.getAmount();
                    referId = item.getReferId();
                    serial = item.getSerial();
                    createDate = item.getCreateDate();

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_balance_card);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Back presses and taps outside the dialog don't close it; only the close,
                    // print and share buttons dismiss it.
                    dialog.setCancelable(false);

                    dialog.show();

                    // The window attributes are reset after show(), so the dialog fills the width
                    // but wraps its content height. This replaces the full-screen size set before
                    // show().
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    TextView numberText = (TextView) dialog.findViewById(R.id.tv_card_receiver),
                            amountText = (TextView) dialog.findViewById(R.id.tv_card_amount),
                            serialText = (TextView) dialog.findViewById(R.id.tv_card_serial),
                            pinText = (TextView) dialog.findViewById(R.id.tv_card_pin),
                            createDateText = dialog.findViewById(R.id.tv_card_create_date);

                    Button closeButton = (Button) dialog.findViewById(R.id.btn_close),
                            printButton = (Button) dialog.findViewById(R.id.btn_print),
                            shareButton = dialog.findViewById(R.id.btn_send);

                    numberText.setText("0" + receiver);
                    amountText.setText(amount);
                    serialText.setText(referId);
                    // The PIN is masked. getPin is not read anywhere in this class, so the dialog,
                    // receipt and shared text all show asterisks.
                    pinText.setText("* * * * *");
                    createDateText.setText(createDate);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    printButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed first, so the toast and the printing happen
                            // without the dialog on screen.
                            dialog.dismiss();
                            printReceipt();
                        }
                    });

                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            shareReceipt();
                        }
                    });
                }
            });
        }

        private void printReceipt() {
            // The stream is null if no printer was saved, Bluetooth was off, no paired device
            // matched, the connection failed, or the background task has not finished yet. Each of
            // these cases ends in the "Please Set Printer" toast.
            if (outputStream != null) {
                Toast.makeText(context, "Printing...", Toast.LENGTH_SHORT).show();
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
                Date currentDate = new Date();

                try {
                    // Each receipt line sends its alignment and size commands before the text, so
                    // it does not depend on the mode left by the previous line. The strings are
                    // encoded with getBytes, which uses the platform default charset.
                    outputStream.write("\n".getBytes());
                    outputStream.write(PrinterCommands.alignCenter);
                    outputStream.write(PrinterCommands.doubleWidth);
                    outputStream.write(serverBrand.getBytes());
                    outputStream.write("\n".getBytes());

                    // The address line is printed only when isValidText accepts it.
                    if (isValidText(address)) {
                        outputStream.write(PrinterCommands.alignCenter);
                        outputStream.write(PrinterCommands.fontSizeLarge);
                        outputStream.write(address.getBytes());
                        outputStream.write("\n".getBytes());
                    }

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write(("Date & Time: " + dateFormat.format(currentDate)).getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write(("POS ID: " + posId).getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write(("Operator Name: " + operatorName).getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write("Details of Balance Card".getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write(("0" + receiver).getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write("PIN: * * * * *".getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write(("Amount: " + amount).getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write(("Refer ID: " + referId).getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write(("Create Date: " + createDate).getBytes());
                    outputStream.write("\n".getBytes());

                    outputStream.write(PrinterCommands.alignLeft);
                    outputStream.write(PrinterCommands.fontSizeLarge);
                    outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());

                    outputStream.write("\n\n\n".getBytes());
                    // A full print returns here and skips the toast. Any exception during writing
                    // falls through to "Please Set Printer", possibly after part of the receipt
                    // has already printed.
                    return;
                } catch (Exception e) {

                }
            }
            Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
        }

        /**
         * Builds a plain text with brand, receiver (with the added 0), amount, refer ID, masked
         * PIN and create date, and offers it through the system share chooser. No new-task flag is
         * added, so the adapter's context needs to be an Activity to start the chooser.
         */
        private void shareReceipt() {
            String body = "Brand: " + serverBrand + "\n" +
                    "Receiver: 0" + receiver + "\n" +
                    "Amount: " + amount + "\n" +
                    "Refer ID: " + referId + "\n" +
                    "PIN: * * * * *" + "\n" +
                    "Create Date: " + createDate;

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(sendIntent, "Share"));
        }
    }

    /**
     * This holder shows an indeterminate spinner for null entries.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * A reconnect is tried only when both printer keys are saved and a Bluetooth adapter exists
     * and is turned on. Otherwise nothing happens and outputStream stays null.
     */
    private void connectSavedPrinter() {
        if (prefs.contains("printer_id") && prefs.contains("printer_name")) {
            String printerId = prefs.getString("printer_id", "");
            String printerName = prefs.getString("printer_name", "");
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                findAndConnectPrinter(printerId, printerName);
            }
        }
    }

    /**
     * Searches the bonded devices for one that matches the saved id and name, and connects only to
     * the first match. No match, an empty set or a thrown exception all leave the printer
     * disconnected.
     */
    private void findAndConnectPrinter(String pid, String pName) {
        try {
            // From Android 12 (API S) the BLUETOOTH_CONNECT runtime permission is needed to list
            // bonded devices and read their names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Bluetooth permission missing", Toast.LENGTH_SHORT).show();
                return;
            }
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice d : pairedDevices) {
                    // String.valueOf calls the device's toString, which gives its hardware
                    // address. The saved printer_id is compared against that address, and the name
                    // must match as well.
                    String deviceBTID = String.valueOf(d);
                    if (deviceBTID.equals(pid) && d.getName().equals(pName)) {
                        device = d;
                        connectToDevice(device);
                        break;
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    private void connectToDevice(BluetoothDevice device) {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Bluetooth permission missing", Toast.LENGTH_SHORT).show();
                return;
            }
            socket = device.createRfcommSocketToServiceRecord(uuid);

            // connect() blocks until the link is up or fails. This is safe here only because the
            // call comes from the background task.
            socket.connect();
            outputStream = socket.getOutputStream();

        } catch (Exception ex) {
            // On any failure the socket is closed and the stream is cleared, so printReceipt shows
            // the "Please Set Printer" toast instead of writing to a dead link.
            closePrinter();
            outputStream = null;
        }
    }

    /**
     * Runs connectSavedPrinter once, off the main thread. Its result and onPostExecute do nothing,
     * so the outcome shows up only as whether outputStream is set.
     */
    private final class LoadPrinterTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... args) {
            connectSavedPrinter();
            return "ok";
        }

        protected void onPostExecute(String result) {

        }
    }

    /**
     * Rejects null, empty or all-space text and the exact text "null". Only that exact text is
     * rejected, so " null " with spaces passes the check.
     */
    private boolean isValidText(String text) {
        return text != null && !text.trim().isEmpty() && text.trim().length() > 0 && !text.equals("null");
    }

    /** Lets the printer go; the list's screen calls this when it is destroyed. */
    public void closePrinter() {
        // Only the socket is closed here, and any exception from close() is ignored.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
