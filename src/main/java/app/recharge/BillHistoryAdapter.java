/*
 * Drives a RecyclerView of bill-payment history. Each non-null entry is a bill row and each null
 * entry is a progress row. Tapping a bill row opens a detail dialog that can print the bill on a
 * Bluetooth receipt printer or share it as plain text. On construction the adapter reads branding
 * and operator values from the "MyPref" preferences, adds a scroll listener that asks a
 * LoadMoreListener for more rows, and starts a background task to connect to the printer saved
 * under "printer_id" and "printer_name". The adapter owns the socket and printerStream, and the
 * row holders write to that stream, so printing works only after that task has connected.
 */
package app.recharge;

import com.amulyakhare.textdrawable.TextDrawable;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import fendaRia.v4.sbspremium_demo.R;

public class BillHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final SharedPreferences.Editor prefEditor;
    /**
     * Source of every stored value this adapter reads: the logo folder brand, the printed brand,
     * address and operator name, and the saved printer id and name.
     */
    private final SharedPreferences prefs;
    /**
     * View type for a bound bill; getItemViewType returns it for any non-null entry and
     * onCreateViewHolder inflates the bill row for it.
     */
    private final int viewTypeBill = 1;
    /**
     * View type for a null entry, shown as an indeterminate spinner row while more bills load.
     */
    private final int viewTypeProgress = 0;
    /**
     * How many rows short of the end the last visible position may be before the scroll listener
     * asks for more.
     */
    private final int loadThreshold = 5;
    /**
     * Folder of logo images: public Downloads plus the stored "KEY_brand", or "none" when no brand
     * is stored.
     */
    private final String logoDirectory;
    private final String prefName = "MyPref";
    private final Context context;
    private final Boolean defaultFlag = false;
    private LoadMoreListener loadMoreListener;
    private ArrayList<BillItem> bills = new ArrayList<>();
    /**
     * Refreshed from the layout manager on every scroll event and compared in the load-more test.
     */
    private int totalItemCount, lastVisibleItem;
    /**
     * Latch that keeps onLoadMore from firing again on each further scroll; it is set after one
     * request and cleared only by finishLoading.
     */
    private boolean loadRequested;
    /**
     * Header and operator values printed or shared with receipts; they are read once in the
     * constructor, so later preference changes are not seen by this adapter.
     */
    private String serverBrand = "", address = "", operatorName = "";
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private BluetoothDevice bluetoothDevice;
    /**
     * Non-null only after connectToDevice has connected the socket; printReceipt treats null as no
     * printer set.
     */
    private OutputStream printerStream;
    /**
     * Queried during binding to find each service's logo file name.
     */
    private final DatabaseHelper database;

    public BillHistoryAdapter(Context context, ArrayList<BillItem> bills, RecyclerView recyclerView) {

        this.context = context;

        // The caller's list is kept by reference, so rows and null placeholders the caller adds to
        // it are what getItemCount and binding see.
        this.bills = bills;

        prefEditor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String brand = prefs.getString("KEY_brand", "none");
        logoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;

        // Load-more paging works only with a LinearLayoutManager; with any other layout manager no
        // scroll listener is added and onLoadMore never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Worked case with threshold 5: 20 items with last visible position 15 gives
                    // 20 <= 20, so a load is requested; at position 14 it gives 20 <= 19, which is
                    // false, so nothing happens.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Ask for more items once the end of the list comes near
                    if (!loadRequested && totalItemCount <= (lastVisibleItem + loadThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The latch is set even when no listener is attached, so a listener set
                        // later is not called until finishLoading clears it.
                        loadRequested = true;
                    }
                }
            });
        }

        serverBrand = prefs.getString("KEY_server_brand", "");
        address = prefs.getString("KEY_address", "");
        operatorName = prefs.getString("KEY_fullName", "");

        database = new DatabaseHelper(context);

        // Connecting blocks until the printer answers or fails, so it runs on a background thread;
        // a print tapped before it finishes shows "Please Set Printer".
        new ConnectPrinterTask().execute();

    }

    /**
     * Does nothing unless both printer keys are stored, and returns silently when the device has
     * no Bluetooth adapter or Bluetooth is off.
     */
    private void connectSavedPrinter() {

        if (prefs.contains("printer_id") && prefs.contains("printer_name")) {

            String deviceId = prefs.getString("printer_id", "");
            String deviceName = prefs.getString("printer_name", "");

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                return;
            }

            connectBondedDevice(deviceId, deviceName);

        }

    }

    /**
     * True only for a non-null string that is not all whitespace and is not exactly "null". For
     * example, "  " and "null" give false, while " null" gives true because the "null" test uses
     * the untrimmed string.
     */
    private boolean hasText(String string) {

        return string != null && !string.trim().isEmpty() && string.trim().length() > 0 && !string.equals("null");
    }

    /**
     * Opens an RFCOMM socket to the device and keeps its output stream for printing. On Android 12
     * and later it returns without connecting when BLUETOOTH_CONNECT is not granted.
     */
    private void connectToDevice(BluetoothDevice device) {

        try {

            // Serial Port Profile UUID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);

            // connect() blocks until the link is up or throws. On any exception the socket is
            // closed and the stream is cleared, which printReceipt reads as no printer.
            bluetoothSocket.connect();
            printerStream = bluetoothSocket.getOutputStream();

        } catch (Exception e) {
            closePrinter();
            printerStream = null;
        }

    }

    /**
     * Looks through the paired devices for one whose string form equals the saved id and whose
     * name equals the saved name, then connects to the first match.
     */
    private void connectBondedDevice(final String deviceId, final String deviceName) {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // getBondedDevices needs the adapter set by connectSavedPrinter, so this must run
            // after that method's null and enabled checks.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {

                for (BluetoothDevice device : pairedDevices) {

                    // Both the id and the name must match. Any exception thrown during the search,
                    // such as from a device that reports no name, ends it without a connection
                    // because the catch below swallows it.
                    if (String.valueOf(device).equals(deviceId) && device.getName().equals(deviceName)) {

                        bluetoothDevice = device;
                        connectToDevice(device);
                        break;
                    }

                }

            }

        } catch (Exception e) {

        }

    }

    /**
     * Clears the latch set by the scroll listener; call it after the requested rows are added so
     * the next approach to the end can ask again.
     */
    public void finishLoading() {
        loadRequested = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        return bills != null ? bills.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // The caller marks a loading slot by putting null in the list; that entry becomes a
        // spinner row.
        return bills.get(position) != null ? viewTypeBill : viewTypeProgress;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BillViewHolder) {

            // Maps status codes to row text and color: 0 Pending, 1 Process, 2 Failed, 3 or 5
            // Cancel, and 4 Complete. Only codes 2 to 5 show the transaction id. Any other code
            // leaves the status the recycled view last showed.
            BillItem item = bills.get(position);

            String title = item.getProvider();
            String amount = item.getAmount();
            String cost = item.getCost();
            String balance = item.getBalance();
            String tId = item.getTransactionId();
            int status = item.getStatus();
            int serviceId = item.getServiceId();
            String time = item.getTime();
            String serviceName = item.getServiceName();

            BillViewHolder itemHolder = (BillViewHolder) holder;

            itemHolder.titleView.setText(title);
            itemHolder.amountView.setText(amount);
            itemHolder.costView.setText(cost);
            itemHolder.balanceView.setText(balance);

            if (status == 0) {
                itemHolder.transactionIdView.setVisibility(View.GONE);
                itemHolder.timeView.setText(time);
                itemHolder.statusView.setText("PENDING");
                itemHolder.statusView.setTextSize(10);
                itemHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
            }

            if (status == 1) {
                itemHolder.transactionIdView.setVisibility(View.GONE);
                itemHolder.timeView.setText(time);
                itemHolder.statusView.setText("Process");
                itemHolder.statusView.setTextSize(10);
                itemHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
            }

            if (status == 2) {
                itemHolder.transactionIdView.setVisibility(View.VISIBLE);
                itemHolder.transactionIdView.setText(tId);
                itemHolder.timeView.setVisibility(View.VISIBLE);
                itemHolder.timeView.setText(time);
                itemHolder.statusView.setText("Failed");
                itemHolder.statusView.setTextSize(10);
                itemHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
            }

            if (status == 3 || status == 5) {
                itemHolder.transactionIdView.setVisibility(View.VISIBLE);
                itemHolder.transactionIdView.setText(tId);
                itemHolder.timeView.setVisibility(View.VISIBLE);
                itemHolder.timeView.setText(time);
                itemHolder.statusView.setText("Cancel");
                itemHolder.statusView.setTextSize(10);
                itemHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
            }

            if (status == 4) {
                itemHolder.transactionIdView.setVisibility(View.VISIBLE);
                itemHolder.transactionIdView.setText(tId);
                itemHolder.timeView.setVisibility(View.VISIBLE);
                itemHolder.timeView.setText(time);
                itemHolder.statusView.setText("Complete");
                itemHolder.statusView.setTextSize(11);
                itemHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
            }

            // Services with id 0 or less skip the logo step, so their logo views keep whatever the
            // recycled row last had.
            if (serviceId > 0) {

                // Column index 6 of the service row holds the logo file name; when several rows
                // match, the last one read wins.
                Cursor cursor = database.queryServiceRequirements(String.valueOf(serviceId));

                String logoFile = "";

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        logoFile = cursor.getString(6);
                    }
                }
                cursor.close();

                // Fall back to a file name derived from the service name
                if (logoFile.length() < 3) {
                    // For example, a service named "Pay Bill" with no stored file name, or one
                    // shorter than 3 characters, looks for "paybill.png".
                    logoFile = serviceName.toLowerCase().replaceAll(" ", "") + ".png";
                }

                String path = logoDirectory + "/" + logoFile;

                File imgFile = new File(path);

                if (imgFile.exists()) {
                    Bitmap logoBitmap = BitmapFactory.decodeFile(path);
                    itemHolder.logoView.setImageBitmap(logoBitmap);
                } else {
                    // This takes up to the first 3 characters of the service name once spaces are
                    // removed.
                    String compactName = item.getServiceName().replaceAll(" ", "");
                    String textValue = compactName.substring(0, Math.min(3, compactName.length()));
                    // Worked case: "gas co" becomes "gasco", then "gas", and the tile draws it as
                    // "GAS" in white bold italic. The tile's own fill is color 0, which is fully
                    // transparent, so the billpay color set on the layout and logo view shows
                    // behind the text.
                    TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(textValue, 0);
                    itemHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
                    itemHolder.logoView.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
                    itemHolder.logoView.setImageDrawable(drawable);
                }

            }

            // The click listener reads this field at tap time, so the dialog always shows the item
            // most recently bound to this holder.
            itemHolder.bill = item;

        } else {
            // Any holder that is not a bill holder is assumed to be a progress holder, which
            // matches the two view types created below.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;

            progressViewHolder.progressBar.setIndeterminate(true);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // viewType comes from getItemViewType, so 1 gives a bill row and any other value gives a
        // spinner row.
        if (viewType == viewTypeBill) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_bill_history, parent, false);

            holder = new BillViewHolder(v);
        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            holder = new ProgressViewHolder(v);
        }

        return holder;
    }

    /**
     * Runs connectSavedPrinter on a background thread; the adapter's constructor starts it once.
     */
    private final class ConnectPrinterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            connectSavedPrinter();
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {

        }

    }

    /**
     * Holds the spinner shown for a null list entry while the next page loads.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Non-static so it can use the adapter's context, header values and printer stream. The string
     * and status fields below are copied from the bound bill on each tap, and the print and share
     * actions read them from there.
     */
    public class BillViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, amountView, costView, balanceView, transactionIdView, timeView, statusView;

        public ImageView logoView;

        public LinearLayout imageLayout;

        public BillItem bill;

        public String referId = "";

        public String posId = "";

        public String sender = "";

        public String provider = "";

        public String area = "";

        public String accountName = "";

        public String accountId = "";

        public String amount = "";

        public String cost = "";

        public String transactionId = "";

        public String billNo = "";

        public String updateTime = "";

        public String ipAddress = "";

        public int status = 0;

        public BillViewHolder(View itemView) {
            super(itemView);

            imageLayout = itemView.findViewById(R.id.image_layout);

            logoView = itemView.findViewById(R.id.image_bill_history);

            titleView = itemView.findViewById(R.id.tv_bill_title);

            amountView = itemView.findViewById(R.id.tv_bill_amount);

            costView = itemView.findViewById(R.id.tv_bill_cost);

            balanceView = itemView.findViewById(R.id.tv_bill_bal);

            transactionIdView = itemView.findViewById(R.id.tv_bill_tId);

            timeView = itemView.findViewById(R.id.tv_bill_time);

            statusView = itemView.findViewById(R.id.tv_bill_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Copying at tap time means print and share use the bill of the last tap, even
                    // if the holder is later rebound to another item.
                    referId = bill.getReferId();
                    posId = bill.getPosId();
                    sender = bill.getSender();
                    provider = bill.getProvider();
                    area = bill.getArea();
                    accountName = bill.getAccountName();
                    accountId = bill.getAccountId();
                    amount = bill.getAmount();
                    cost = bill.getCost();
                    transactionId = bill.getTransactionId();
                    billNo = bill.getBillNo();
                    updateTime = bill.getUpdateTime();
                    ipAddress = bill.getIpAddress();
                    status = bill.getStatus();

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_bill);
                    // The dialog first fills the screen; after show(), the attributes below keep
                    // the full width but change the height to WRAP_CONTENT.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    // Back press and outside taps do not close it; only the close, print and share
                    // buttons dismiss it.
                    dialog.setCancelable(false);
                    dialog.show();

                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    params.copyFrom(window.getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);

                    TextView tSender = dialog.findViewById(R.id.tv_sender);
                    TextView tProvider = dialog.findViewById(R.id.tv_provider);
                    TextView tArea = dialog.findViewById(R.id.tv_area);
                    TextView tAccName = dialog.findViewById(R.id.tv_acc_name);
                    TextView tAccId = dialog.findViewById(R.id.tv_acc_id);
                    TextView tAmount = dialog.findViewById(R.id.tv_bill_amount);
                    TextView tCost = dialog.findViewById(R.id.tv_bill_cost);
                    TextView tStatus = dialog.findViewById(R.id.tv_bill_status);
                    TextView tTransactionId = dialog.findViewById(R.id.tv_bill_tid);
                    TextView tBillNo = dialog.findViewById(R.id.tv_bill_no);
                    TextView tDate = dialog.findViewById(R.id.tv_bill_date);
                    TextView tIp = dialog.findViewById(R.id.tv_bill_ip);
                    Button btnClose = dialog.findViewById(R.id.btn_close);
                    Button btnPrint = dialog.findViewById(R.id.btn_print);
                    Button btnShare = dialog.findViewById(R.id.btn_send);

                    tSender.setText(sender);
                    tProvider.setText(provider);
                    tArea.setText(area);
                    tAccName.setText(accountName);
                    tAccId.setText(accountId);
                    tBillNo.setText(billNo);
                    tAmount.setText(amount);
                    tCost.setText(cost);
                    tTransactionId.setText(transactionId);
                    tDate.setText(updateTime);
                    tIp.setText(ipAddress);

                    // Same status mapping as the row, except code 0 reads "Pending" here.
                    if (status == 0) {
                        tStatus.setText("Pending");
                        tStatus.setTextColor(ContextCompat.getColor(context, R.color.pending_color));

                    }

                    if (status == 1) {
                        tStatus.setText("Process");
                        tStatus.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
                    }

                    if (status == 2) {
                        tStatus.setText("Failed");
                        tStatus.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
                    }

                    if (status == 3 || status == 5) {
                        tStatus.setText("Cancel");
                        tStatus.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
                    }

                    if (status == 4) {
                        tStatus.setText("Complete");
                        tStatus.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                    }

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    btnPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before printing starts, so the toasts from
                            // printReceipt appear over the list.
                            dialog.dismiss();
                            printReceipt();
                        }
                    });

                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            shareReceipt();
                        }
                    });
                }
            });

        }

        /**
         * Writes the receipt to the connected printer line by line, sending PrinterCommands
         * alignment and size bytes before each text line. It prints a header, the print time, the
         * POS id and operator, then the bill details, and ends with three blank lines. A
         * successful run returns early; with no stream, or if any write throws, it falls through
         * to the "Please Set Printer" toast, even after "Printing..." was shown.
         */
        private void printReceipt() {

            if (printerStream != null) {

                Toast.makeText(context, "Printing...", Toast.LENGTH_SHORT).show();

                // The time printed is the moment of printing, not the bill's update time. HH is
                // the 24-hour field, so an afternoon print shows a time such as 14:30 PM.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
                Date date = new Date();

                try {
                    // getBytes() with no argument encodes in the platform default charset.
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignCenter);
                    printerStream.write(PrinterCommands.doubleWidth);
                    printerStream.write(serverBrand.getBytes());
                    printerStream.write("\n".getBytes());

                    // The address line is skipped when hasText rejects it, for example when it is
                    // blank or "null".
                    if (hasText(address)) {
                        printerStream.write(PrinterCommands.alignCenter);
                        printerStream.write(PrinterCommands.fontSizeLarge);
                        printerStream.write(address.getBytes());
                        printerStream.write("\n".getBytes());
                    }

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(("Date & Time: " + dateFormat.format(date)).getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(("POS ID: " + posId).getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(("Operator Name: " + operatorName).getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write("Details of BillPay".getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(provider.getBytes());
                    printerStream.write("\n".getBytes());

                    // Account name and bill number are printed only when hasText accepts them and
                    // they do not contain "N/A"; the account id and amount are always printed.
                    if (hasText(accountName) && !accountName.contains("N/A")) {
                        printerStream.write(PrinterCommands.alignLeft);
                        printerStream.write(PrinterCommands.fontSizeLarge);
                        printerStream.write(("Account Name: " + accountName).getBytes());
                        printerStream.write("\n".getBytes());
                    }

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(("Account ID: " + accountId).getBytes());
                    printerStream.write("\n".getBytes());

                    if (hasText(billNo) && !billNo.contains("N/A")) {
                        printerStream.write(PrinterCommands.alignLeft);
                        printerStream.write(PrinterCommands.fontSizeLarge);
                        printerStream.write(("Bill No: " + billNo).getBytes());
                        printerStream.write("\n".getBytes());
                    }

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(("Amount: " + amount).getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(("Refer ID: " + referId).getBytes());
                    printerStream.write("\n".getBytes());

                    // The TRXID line needs at least 4 characters: "123" is skipped and "1234" is
                    // printed.
                    if (transactionId.length() > 3) {
                        printerStream.write(PrinterCommands.alignLeft);
                        printerStream.write(PrinterCommands.fontSizeLarge);
                        printerStream.write(("TRXID: " + transactionId).getBytes());
                        printerStream.write("\n".getBytes());
                    }

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write(("Update Time: " + updateTime).getBytes());
                    printerStream.write("\n".getBytes());

                    printerStream.write(PrinterCommands.alignLeft);
                    printerStream.write(PrinterCommands.fontSizeLarge);
                    printerStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());

                    // The trailing blank lines feed the paper past the printer's tear edge after
                    // the last divider.
                    printerStream.write("\n\n\n".getBytes());

                    return;

                } catch (Exception e) {

                }

            }

            Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();

        }

        /**
         * Builds a plain-text copy of the bill with the same filters as the printed receipt for
         * account name, bill number and TRXID. It has no address, print time, POS id or operator
         * lines, and it hands the text to the system chooser.
         */
        private void shareReceipt() {

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("Brand: " + serverBrand);
            stringBuilder.append("\nProvider: " + provider);

            if (hasText(accountName) && !accountName.contains("N/A")) {
                stringBuilder.append("\nAccount Name: " + accountName);
            }

            stringBuilder.append("\nAccount ID: " + accountId);

            if (hasText(billNo) && !billNo.contains("N/A")) {
                stringBuilder.append("\nBill No: " + billNo);
            }

            stringBuilder.append("\nAmount: " + amount);

            stringBuilder.append("\nRefer ID: " + referId);

            if (transactionId.length() > 3) {
                stringBuilder.append("\nTRXID: " + transactionId);
            }

            stringBuilder.append("\nUpdate Time: " + updateTime);

            String shareMessage = stringBuilder.toString();

            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

            // The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
            context.startActivity(Intent.createChooser(sendIntent, "Share"));

        }
    }

    /** Lets the printer go; the list's screen calls this when it is destroyed. */
    public void closePrinter() {
        // connectToDevice also calls this after a failed connect. With no socket it does nothing,
        // and any error while closing is ignored.
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
