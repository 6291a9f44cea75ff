/*
 * Shows a scrolling list of prepaid card purchases, drawing any null list entry as a loading
 * spinner row, and lets the user open one card's details to print or share them. The constructor
 * reads the brand, address and full name from shared preferences. It also adds a scroll listener
 * that asks a LoadMoreListener for more rows, and starts a background task that connects to a
 * saved Bluetooth printer. That task fills outputStream, which printReceipt later reads, and a
 * null stream means no printer. The scroll listener sets isLoading and only resetLoading clears
 * it, so no further load request is made until the caller calls it.
 */
package app.recharge;

import com.amulyakhare.textdrawable.TextDrawable;

import android.Manifest;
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
import android.widget.FrameLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import fendaRia.v4.sbspremium_demo.R;

/**
 * A raw RecyclerView.Adapter, so onBindViewHolder tells the two holder kinds apart with instanceof
 * and casts them.
 */
public class CardHistoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Holds the caller's own list, not a copy, so rows the caller adds or removes appear once it
     * notifies the adapter.
     */
    private ArrayList<CardHistoryItem> cards = new ArrayList<>();
    /**
     * View types: 1 for a card row, and 0 for the spinner row that getItemViewType picks when an
     * entry is null.
     */
    private final int VIEW_TYPE_ITEM = 1,VIEW_TYPE_PROGRESS = 0;
    private LoadMoreListener loadMoreListener;
    private boolean isLoading;
    /**
     * This field and totalItemCount are refreshed on every scroll event and only read inside the
     * scroll listener.
     */
    private int lastVisiblePosition;
    private int totalItemCount;
    /**
     * How close to the end of the list the last visible row may come before a load is requested;
     * the scroll listener shows a worked case.
     */
    private final int VISIBLE_THRESHOLD = 5;
    private final String PREFS_NAME = "MyPref";
    private final SharedPreferences.Editor prefsEditor;
    private final SharedPreferences prefs;
    /**
     * Queried once for each bound card row whose id is above zero, to find that card's logo file
     * name.
     */
    private final DatabaseHelper dbHelper;
    /**
     * Fixed at construction: the public Downloads folder plus the KEY_brand preference ("none"
     * when unset), where card logos are looked up by file name.
     */
    private final String logoDirectory;
    /**
     * brand heads the receipt and the share text, while address and fullName appear only on the
     * receipt; all three are read at the end of the constructor and are empty when unset.
     */
    private String brand ="",address="",fullName="";
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    /**
     * Set by connectSocket on the background task's thread; outputStream stays null until a
     * connect succeeds.
     */
    private BluetoothSocket bluetoothSocket;
    private OutputStream outputStream;

    /**
     * The RecyclerView's layout manager must already be set: paging is attached only when it is a
     * LinearLayoutManager, and with any other manager, or none, no scroll listener is added.
     */
    public CardHistoryAdapter(Context context, ArrayList<CardHistoryItem> cards, RecyclerView recyclerView) {
        this.context = context;
        this.cards = cards;
        prefsEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This local brand only names the logo folder; the brand field printed on receipts comes
        // from KEY_server_brand further down.
        String brand = prefs.getString("KEY_brand","none");
        dbHelper = new DatabaseHelper(context);
        logoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: with 20 rows and the last visible row at position 15, the check 20
                    // <= 15 + 5 holds, so a load is requested; at position 14 it does not.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisiblePosition + VISIBLE_THRESHOLD)) {
                        if(loadMoreListener!=null){
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so scrolling requests nothing
                        // more until resetLoading is called.
                        isLoading = true;
                    }
                }
            });
        }
        this.brand = prefs.getString("KEY_server_brand", "");
        address = prefs.getString("KEY_address", "");
        fullName = prefs.getString("KEY_fullName", "");
        // Runs the printer connect off the main thread because a socket connect blocks; a print
        // made before it finishes finds outputStream null and shows the set-printer message.
        new BluetoothConnectTask().execute();
    }

    /**
     * Connects only when both printer_id and printer_name are saved and the device has a Bluetooth
     * adapter that is switched on; otherwise the printer fields stay as they were.
     */
    private void connectSavedPrinter(){
        // Get saved printer id and name (if any)
        if(prefs.contains("printer_id") && prefs.contains("printer_name")) {
           String printerId = prefs.getString("printer_id", "");
           String printerName = prefs.getString("printer_name", "");
            // Check printer
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter !=null) {
                if(bluetoothAdapter.isEnabled()){
                    connectToBondedDevice(printerId,printerName);// Connect printer
                }
            }
        }
    }

    /**
     * True for a non-null value that is neither blank nor the literal text "null"; for example " "
     * and "null" both give false, so the receipt leaves out the address line.
     */
    private boolean isUsable(String name) {
        return name != null && !name.trim().isEmpty() && name.trim().length()>0 && !name.equals("null");
    }

    /**
     * This opens an SPP (serial port profile) socket to the device. Any failure, including
     * connect() timing out, leaves outputStream null, and that null is how printReceipt knows
     * there is no printer. On Android 12 and later, without the BLUETOOTH_CONNECT grant it returns
     * at once and the fields are untouched.
     */
    private void connectSocket(final BluetoothDevice mBluetoothDevice){
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            bluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(uuid);
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
        }
        catch (Exception e) {
            closePrinter();
            outputStream = null;
        }
    }

    /**
     * Searches the paired devices for one whose string form equals the saved id and whose name
     * equals the saved name, then connects to the first match. Every exception is swallowed here,
     * for example a null name on a device whose id matches, so a failed search just leaves
     * outputStream null.
     */
    private void connectToBondedDevice(String printerId,String printerName) {
        try {
            // From Android 12 on, reading the paired devices needs BLUETOOTH_CONNECT; without that
            // grant the search is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice iterator : bondedDevices) {
                    if((String.valueOf(iterator).equals(printerId)) && (iterator.getName().equals(printerName))){
                        // Recorded before connecting, so bluetoothDevice is set even if the socket
                        // connect then fails.
                        bluetoothDevice = iterator;
                        connectSocket(iterator);
                        break;
                    }
                }
            }
        }
        catch (Exception e){
            //noop
        }
    }

    /**
     * Row holding only a progress bar, used for null entries in the list.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * An inner, non-static class, so its dialog and print code can reach the adapter's context,
     * brand, address, fullName and outputStream.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, amountView, costView, balanceView, slView,updateTimeView;
        public LinearLayout layout;
        public ImageView image;
        /**
         * Set on every bind, and the click handler reads it at click time, so a click uses the
         * card currently shown in the row.
         */
        public CardHistoryItem item;
        /**
         * A copy of the clicked card's fields, refreshed on each click and read by printReceipt
         * and shareDetails.
         */
        public String operator = "",amount="",buyDate="",ip="",posId="",sender="",referId="",pin="",exDate="",use="";

        public CardViewHolder(final View view) {
            super(view);
            layout = view.findViewById(R.id.image_layout);
            image = view.findViewById(R.id.image_card_history);
            titleView = view.findViewById(R.id.tv_title);
            amountView = view.findViewById(R.id.tv_amount);
            costView = view.findViewById(R.id.tv_cost);
            balanceView = view.findViewById(R.id.tv_bal);
            slView = view.findViewById(R.id.tv_sl);
            updateTimeView = view.findViewById(R.id.tv_update_time);

            // The listener is attached once per holder rather than once per bind, which is why it
            // reads item when clicked instead of capturing a card.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operator = item.getTitle();
                    amount = item.getAmount();
                    buyDate = item.getBuyDate();
                    ip = item.getIp();
                    posId = item.getPosId();
                    sender = item.getSender();
                    referId = item.getSl();
                    pin = item.getPin();
                    exDate = item.getExDate();
                    use = item.getUse();

                    final Dialog dialog = new Dialog(CardHistoryAdapter.this.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_card);
                    //noinspection ConstantConditions
                    dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                    // With the dialog not cancelable, back presses and taps outside do nothing, so
                    // only the close, print and share buttons dismiss it.
                    dialog.setCancelable(false); //Optional
                    dialog.show();
                    // After show, the window is laid out again at full width and content height,
                    // replacing the full-screen size set before showing.
                    WindowManager.LayoutParams lpBt = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lpBt.copyFrom(window.getAttributes());
                    lpBt.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lpBt.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lpBt);
                    TextView tvSender, tvOperator, tvPin, tvExDate, tvBuyDate, tvAmount, tvSerial, tvIp,tvUse;
                    tvSender = dialog.findViewById(R.id.tv_sender);
                    tvOperator = dialog.findViewById(R.id.tv_card_operator);
                    tvSerial = dialog.findViewById(R.id.tv_card_serial);
                    tvPin = dialog.findViewById(R.id.tv_card_pin);
                    tvBuyDate = dialog.findViewById(R.id.tv_card_buy_date);
                    tvExDate = dialog.findViewById(R.id.tv_card_ex_date);
                    tvIp = dialog.findViewById(R.id.tv_card_ip);
                    tvAmount = dialog.findViewById(R.id.tv_card_amount);
                    tvUse = dialog.findViewById(R.id.tv_use);
                    Button closeBtn = dialog.findViewById(R.id.btn_close);
                    Button printBtn = dialog.findViewById(R.id.btn_print);
                    Button sendBtn = dialog.findViewById(R.id.btn_send);
                    tvSender.setText(sender);
                    tvOperator.setText(operator);
                    tvAmount.setText(amount);
                    tvSerial.setText(referId);
                    tvPin.setText(pin);
                    tvBuyDate.setText(buyDate);
                    tvExDate.setText(exDate);
                    tvIp.setText(ip);
                    tvUse.setText(use);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    printBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissed first, so the dialog closes whether or not the print then
                            // succeeds.
                            dialog.dismiss();
                            printReceipt();
                        }
                    });
                    sendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            shareDetails();
                        }
                    });
                }
                // Print receipt of the prepaid card
                private void printReceipt() {
                    // A null stream means the background connect never succeeded or has not yet
                    // finished; both cases show the same set-printer message.
                    if(outputStream!=null) {
                        Toast.makeText(context, "Printing...", Toast.LENGTH_SHORT).show();
                        // Stamps the time of printing; the card's own buy date is printed
                        // separately further down.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
                        Date resultDate = new Date();
                        // Each line sends alignment and size command bytes from PrinterCommands,
                        // then its text, then a newline. The text goes through String.getBytes,
                        // which uses the platform default charset.
                        try {
                            //printing text
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignCenter);
                            // Only the brand line is sent doubleWidth; the lines after it are sent
                            // fontSizeLarge instead.
                            outputStream.write(PrinterCommands.doubleWidth);
                            //printing
                            outputStream.write(brand.getBytes());// Company Name
                            // printing new line
                            outputStream.write("\n".getBytes());
                            // The address line is left out when isUsable rejects it, for example
                            // when no address was saved.
                            if((isUsable(address))) {
                                //formatting
                                outputStream.write(PrinterCommands.alignCenter);
                                outputStream.write(PrinterCommands.fontSizeLarge);
                                //printing
                                outputStream.write(address.getBytes());// Address
                                // printing new line
                                outputStream.write("\n".getBytes());
                            }
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("Date & Time: " + sdf.format(resultDate)).getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("POS ID: " + posId).getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            // "Operator Name" prints fullName from preferences; the card's title,
                            // held in the field named operator, is printed further down with no
                            // label.
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("Operator Name: " + fullName).getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write("Details of Prepaid Card".getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(operator.getBytes()); // Operator Name
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            // The card's PIN goes to the printer as plain text.
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("PIN: " + pin).getBytes()); // PIN
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("Amount: " + amount).getBytes()); // Amount
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("Refer ID: " + referId).getBytes()); // Refer ID
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("Ex Date: " + exDate).getBytes()); // EX Date
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("Buy Date: " + buyDate).getBytes()); // Buy Date
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                            // printing new line
                            outputStream.write("\n".getBytes());
                            //formatting
                            outputStream.write(PrinterCommands.alignLeft);
                            // The three trailing newlines add blank lines after the last printed
                            // line.
                            outputStream.write(PrinterCommands.fontSizeLarge);
                            //printing
                            outputStream.write(("Use: " + use).getBytes());
                            // printing new lines
                            outputStream.write("\n\n\n".getBytes());
                        }
                        catch (Exception e){
                            // A failure partway through leaves the lines already sent on paper.
                            // The stream is neither closed nor cleared, so the next print tries
                            // the same stream again.
                            Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
                    }
                }
                // Share details of the prepaid card
                private void shareDetails(){
                    // One labelled field per line, the brand first. Unlike the receipt it has no
                    // print time, POS ID, address or full name. With every field empty, each label
                    // still appears, for example "Brand: ".
                    String details = "Brand: "+brand+"\nOperator: "+operator+"\nAmount: "+amount+"\nRefer ID: "+referId+"\nPIN: "+pin+"\nEx Date: "+exDate+"\nBuy Date: "+buyDate+"\nUse: "+use;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, details);
                    // The chooser lists the apps that accept plain text.
                    context.startActivity(Intent.createChooser(sharingIntent, "Share"));
                }
            });
        }
    }

    /**
     * The owner calls this after each page has been added; until then the scroll listener makes no
     * further load requests.
     */
    public void resetLoading() {
        isLoading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return cards != null ? cards.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry picks the spinner row.
        return cards.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof CardViewHolder) {
            // The entry here is not null, since getItemViewType gave null entries the progress
            // view type and so a ProgressViewHolder.
            CardHistoryItem card = cards.get(i);
            String brand, title, amount, cost, balance, sl,updateTime;
            int cardId;
            brand = card.getBrand();
            cardId = card.getCardId();
            title = card.getTitle();
            amount = card.getAmount();
            cost = card.getCost();
            balance = card.getBalance();
            sl = card.getSl();
            updateTime = card.getUpdateTime();
            CardViewHolder itemViewHolder = (CardViewHolder) holder;
            itemViewHolder.titleView.setText(title);
            itemViewHolder.amountView.setText(amount);
            itemViewHolder.costView.setText(cost);
            itemViewHolder.balanceView.setText(balance);
            itemViewHolder.slView.setText(sl);
            itemViewHolder.updateTimeView.setText(updateTime);
            // Rows with an id of zero or below skip the logo step, so this bind does not change
            // their image views.
            if(cardId>0) {
                // If several rows come back, the loop keeps column 6 of the last one.
                Cursor cardsCursor = dbHelper.queryServiceRequirements(String.valueOf(cardId));
                String image = "";
                if(cardsCursor.getCount()>0) {
                    while (cardsCursor.moveToNext()) {
                        image = cardsCursor.getString(6);
                    }
                }
                cardsCursor.close();
                // Fewer than three characters counts as no file name, and the brand is used
                // instead. Example: the brand "My Brand" gives "mybrand.png".
                if(image.length()<3){
                    String nameSmall = card.getBrand();
                    image = nameSmall.toLowerCase().replaceAll(" ", "")+".png";
                }
                String imageName = logoDirectory+"/"+image;
                File file = new File(imageName);
                if(file.exists()) {
                    // decodeFile returns null for a file it cannot decode, and the image is then
                    // left empty.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageName);
                    itemViewHolder.image.setImageBitmap(bitmap);
                }
                else {
                    // The first three non-space characters of the brand, or fewer if it is
                    // shorter, become the text shown in the placeholder.
                    String compactBrand = card.getBrand().replaceAll(" ", "");
                    String packageName = compactBrand.substring(0, Math.min(3, compactBrand.length()));
                    // The builder's toUpperCase shows "abc" as ABC. The colour argument 0 fills
                    // the rectangle with transparent, so the colour set on the views below shows
                    // through.
                    TextDrawable textDrawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)).toUpperCase().endConfig().buildRect(packageName, 0);
                    itemViewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
                    itemViewHolder.image.setBackgroundColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
                    itemViewHolder.image.setImageDrawable(textDrawable);
                }
            }
            // Stored for the click handler; see CardViewHolder.item.
            itemViewHolder.item = card;
        }
        else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // viewType comes from getItemViewType: 1 inflates a card row, and any other value the
        // progress row.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_row_card_history, parent, false);
            vh = new CardViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * The result is ignored; the task only runs connectSavedPrinter off the main thread.
     */
    private final class BluetoothConnectTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            connectSavedPrinter();
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // noop
        }
    }

    /** Lets the printer go; the list's screen calls this when it is destroyed. */
    public void closePrinter() {
        // Only the socket is closed, outputStream keeps its value, and a failing close is ignored.
        // connectSocket also calls this after a failed connect to release a half-open socket.
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
