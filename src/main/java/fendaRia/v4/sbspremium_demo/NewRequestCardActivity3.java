/*
 * Lets a signed-in user pick a prepaid card amount for one operator, confirm a purchase, and then
 * print or share the card details. On create it reads session values from the "MyPref" preferences
 * and the launching intent, fetches the amount list from baseUrl + "/getcardAmount" into a
 * three-column grid, and starts a background attempt to reach a saved Bluetooth printer. Tapping
 * an amount opens a confirmation dialog built from local database rows (PIN requirement and card
 * modes); confirming posts an encrypted request to "/buyCard". Both requests fill the shared
 * encryptedData field just before queuing and parse a decrypted JSON reply whose "success" code
 * picks the next screen. Card fields from a single-card purchase stay in fields so the print and
 * share actions can reuse them.
 */
package fendaRia.v4.sbspremium_demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import app.recharge.AmountAdapter2;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;
import app.recharge.PrinterCommands;
import app.recharge.TextItem;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the Volley callbacks, dialog listeners and printer code run
 * at different times and read values the others set.
 */
public class NewRequestCardActivity3 extends AppCompatActivity {

    /**
     * Local database read by showBuyDialog for the service's PIN requirement and its list of card
     * modes.
     */
    private DatabaseHelper dbHelper;

    /**
     * Opened in onCreate on the MY_PREFS file; it must be set before LoadPrinterTask runs, because
     * autoConnectPrinter reads the saved printer keys from it.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private final String MY_PREFS = "MyPref";

    private NetworkChecker connectionHelper;

    /**
     * Session values: userName, deviceId, brandName and baseUrl come from preferences, while
     * userKey, serviceName, countryName, opName and opId come from the launching intent; baseUrl
     * prefixes both endpoint paths.
     */
    private String brandName = "";
    private String userKey = "";
    private String deviceId = "";
    private String userName = "";
    private String serviceName = "";
    private String countryName = "";
    private String opName = "";
    private String baseUrl = "";
    /**
     * Hex text of the latest encrypted payload. loadCardAmounts and buyCard each overwrite it
     * before queuing, and their getParams reads the field itself when the body is built.
     */
    private String encryptedData = "";
    /**
     * Replaced in onCreate by the "KEY_opId" intent extra and sent as KEY_OPERATOR in both
     * requests.
     */
    private String opId = "0";

    /**
     * Card details copied from the "card" object of a single-card buy reply; printReceipt and
     * shareReceipt read them later, so they hold the most recent such purchase.
     */
    private String operator = "";
    private String amount = "";
    private String referId = "";
    private String pin = "";
    /**
     * userPin and qty are captured from the confirmation dialog just before buyCard runs; qty is
     * always one of the qtys strings, "1" through "10".
     */
    private String userPin;
    private String qty;
    private String buyDate = "";
    private String expireDate = "";
    private String usageDesc = "";
    /**
     * desc comes from the amount reply and is shown on the grid screen and in the dialog; typeName
     * is the label of the checked card-mode radio button.
     */
    private String desc;
    private String typeName;

    /**
     * Read from preference "KEY_id" and printed on the receipt as "POS ID".
     */
    private int posId;
    /**
     * Re-evaluated in onCreate and again each time showBuyDialog opens, so a purchase is blocked
     * if the device went offline after loading.
     */
    private Boolean online = false;
    private int userLevel;
    private int serviceId;
    /**
     * Set from the checked radio button's id, which equals a mode id from queryModes, and sent as
     * KEY_TYPE.
     */
    private int cardType;
    /**
     * Read from column 0 of queryServiceRequirements; only the value 1 shows and requires the PIN
     * field.
     */
    private int pinMode;
    /**
     * Preference "KEY_lock": 1 shows the secure icon in the toolbar, any other value the
     * no-security icon.
     */
    private int lock;

    /**
     * Parallel arrays filled from the reply's "amount" array: amounts[i] is the label shown in
     * grid cell i and amountids[i] is the id sent when that cell is tapped.
     */
    private String[] amounts;
    private String[] amountids;

    private Toolbar toolbar;

    private ProgressDialog progressDialog;

    private RecyclerView amountRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private AmountAdapter2 amountAdapter;
    private ArrayList<TextItem> cardList;

    private AlertDialog dialog;
    private RadioGroup rg;
    private Spinner qty_spinner;
    private EditText et_pin;
    private TextView confirm_operator, confirm_amount, tv_desc, confirm_title;
    private TextInputLayout input_layout_pin;

    /**
     * Set by the grid click handler from the same position in amountids and amounts before
     * showBuyDialog opens.
     */
    private String selectedId, selectedAmount;

    /**
     * Parallel lists of mode ids and names from queryModes, cleared at each dialog opening so
     * repeated taps do not duplicate radio buttons.
     */
    private final List<Integer> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    /**
     * Array copies of ids and names, indexed together to build one radio button per mode.
     */
    private Integer[] arrayId;
    private String[] actualArray;

    /**
     * bdSocket is opened by openBluetoothPrinter; mmOutputStream is non-null only after a
     * successful connect, and printReceipt checks it before writing.
     */
    private BluetoothDevice bdDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket bdSocket;
    private OutputStream mmOutputStream;

    /**
     * Receipt header values read from preferences with "" defaults, so a missing key prints an
     * empty line rather than "null".
     */
    private String mBrand = "";
    private String mAddress = "";
    private String mFullName = "";
    /**
     * Spinner choices; the spinner's selected position is used directly as the index, so position
     * 0 gives "1".
     */
    private String[] qtys;

    // Connects to the saved printer off the main thread
    private final class LoadPrinterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            autoConnectPrinter();

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Connects only when both printer_id and printer_name were saved and the default adapter
     * exists and is enabled; in every other case it returns without opening a socket, leaving
     * mmOutputStream null.
     */
    private void autoConnectPrinter() {

        if (prefs.contains("printer_id") && prefs.contains("printer_name")) {

            String printer_id = prefs.getString("printer_id", "");
            String printer_name = prefs.getString("printer_name", "");
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter != null) {

                if (mBluetoothAdapter.isEnabled()) {
                    connectBondedPrinter(printer_id, printer_name);
                }

            }


        }
    }

    /**
     * Searches only already bonded devices: the first whose string form equals the saved id and
     * whose name equals the saved name is opened, and the loop stops. With no match nothing
     * connects; any exception is swallowed.
     */
    private void connectBondedPrinter(String deviceId, String deviceName) {

        try {

            // From API level S onward, bonded-device access needs the BLUETOOTH_CONNECT runtime
            // permission; without it the method returns quietly and printing later reports "Please
            // Set Printer".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
                return ;
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (String.valueOf(device).equals(deviceId) && device.getName().equals(deviceName)) {
                        bdDevice = device;
                        openBluetoothPrinter(bdDevice);
                        break;
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Treats null, blank and the literal text "null" as unusable: " " and "null" give false, "abc"
     * gives true. The "null" check is case sensitive, so "NULL" counts as usable.
     */
    private boolean isUsable(String val) {
        if (val == null || val.trim().isEmpty() || val.trim().length() <= 0) {
            return false;
        }
        return !val.equals("null");
    }

    /**
     * Opens an RFCOMM socket to the device with a fixed service UUID and keeps its output stream
     * for printReceipt. connect() blocks, which is why this runs through LoadPrinterTask rather
     * than on the UI thread.
     */
    private void openBluetoothPrinter(BluetoothDevice bkDevice) {

        try {
            String myUUID = "00001101-0000-1000-8000-00805f9b34fb";
            UUID uuid = UUID.fromString(myUUID);

            // Permission denial prints a line to standard output and returns before any socket
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) !=  PackageManager.PERMISSION_GRANTED) {
                 System.out.println( "openBluetoothPrinter======>>>>>  permission Denied." );
                return;
            }

            bdSocket = bkDevice.createRfcommSocketToServiceRecord(uuid);
            bdSocket.connect();

            mmOutputStream = bdSocket.getOutputStream();

        } catch (Exception e) {
            // On any failure the socket is closed and the stream reset to null, which printReceipt
            // treats the same as having no printer.
            System.out.println( "openBluetoothPrinter======>>>>>  Exception " + e );

            closePrinter();
            mmOutputStream = null;
        }

    }

    /**
     * Sends the receipt as printer command bytes interleaved with text, each line preceded by
     * alignment and font commands and ended by a newline. Text goes out through getBytes(), in the
     * platform default charset. A write failure partway stops the remaining lines and shows the
     * same toast as no printer.
     */
    private void printReceipt() {

        if (mmOutputStream != null) {

            Toast.makeText(this, "Printing...", Toast.LENGTH_SHORT).show();

            // Hours use the 0-23 pattern followed by the AM/PM marker, so five past two in the
            // afternoon prints as "14:05 PM".
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
            Date date = new Date();

            try {

                mmOutputStream.write("\n".getBytes());
                // Header: brand centered in double width, then the optional address centered in
                // the large font.
                mmOutputStream.write(PrinterCommands.alignCenter);
                mmOutputStream.write(PrinterCommands.doubleWidth);
                mmOutputStream.write(mBrand.getBytes());
                mmOutputStream.write("\n".getBytes());

                // The address line is skipped entirely when isUsable is false, for example for the
                // "" default.
                if (isUsable(mAddress)) {
                    mmOutputStream.write(PrinterCommands.alignCenter);
                    mmOutputStream.write(PrinterCommands.fontSizeLarge);
                    mmOutputStream.write(mAddress.getBytes());
                    mmOutputStream.write("\n".getBytes());
                }

                // Every body line resets left alignment and the large font, so each line prints
                // the same regardless of the header commands above.
                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("Date & Time: " + dateFormat.format(date)).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("POS ID: " + posId).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("Operator Name: " + mFullName).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write("Details".getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                mmOutputStream.write("\n".getBytes());

                // Card section values come from the last single-card purchase; before any purchase
                // they are the "" defaults.
                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(operator.getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("PIN: " + pin).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("Amount: " + amount).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("Refer ID: " + referId).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("Ex Date: " + expireDate).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("Buy Date: " + buyDate).getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
                mmOutputStream.write("\n".getBytes());

                mmOutputStream.write(PrinterCommands.alignLeft);
                mmOutputStream.write(PrinterCommands.fontSizeLarge);
                mmOutputStream.write(("Use: " + usageDesc).getBytes());
                // Three newlines leave blank paper after the usage line.
                mmOutputStream.write("\n\n\n".getBytes());

            } catch (Exception e) {
                Toast.makeText(this, "Please Set Printer", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "Please Set Printer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only changes the soft input mode when the view actually accepted focus.
     */
    private void focusAndShowKeyboard(View v) {

        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the purchase payload, encrypts it into encryptedData and posts it with userKey and
     * deviceId as separate plain parameters. It relies on selectedId, cardType, userPin and qty
     * having been set by the confirmation dialog in showBuyDialog.
     */
    private void buyCard() {

        Map<String, String> encValues = new HashMap<>();
        encValues.put("KEY_USERNAME", userName);
        encValues.put("KEY_USERLEVEL", String.valueOf(userLevel));
        encValues.put("KEY_SERVICE", String.valueOf(serviceId));
        encValues.put("KEY_OPERATOR", opId);
        // KEY_AMOUNT carries the tapped amount's id from amountids, not its display text.
        encValues.put("KEY_AMOUNT", selectedId);
        encValues.put("KEY_TYPE", String.valueOf(cardType));
        encValues.put("KEY_PIN", userPin);
        encValues.put("KEY_QTY", qty);

        try {
            CryptoHelper cryptor = new CryptoHelper();
            // encValues.toString() produces HashMap's "{key=value, ...}" text with no guaranteed
            // key order; that text is encrypted and then hex-encoded.
            this.encryptedData = CryptoHelper.toHexString(cryptor.encrypt(encValues.toString()));

        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        // Shown before queuing; both the response and error listeners dismiss it first.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/buyCard",
                response -> {

                    progressDialog.dismiss();

                    try {

                        CryptoHelper cryptor = new CryptoHelper();
                        // The whole response body is decrypted, turned into a string and parsed as
                        // JSON.
                        byte[] bres = cryptor.decrypt(response);
                        String res = new String(bres);

                        JSONObject jsonObject = new JSONObject(res);

                        // A missing "success" key throws and ends in the catch toast; the value
                        // picks the branch: 1 success, 0 server error text, 2, 3 and anything else
                        // leave the screen.
                        int status = jsonObject.getInt("success");

                        if (status == 1) {

                            // Only a quantity of "1" shows the card dialog; a quantity such as "3"
                            // skips to returning to SecondActivity without showing any card
                            // details.
                            if (qty.equals("1")) {

                                // Each field is read with getString, so a missing key throws and
                                // no dialog appears.
                                JSONObject cardinfo = jsonObject.optJSONObject("card");

                                operator = cardinfo.getString("operator");
                                amount = cardinfo.getString("amount");
                                referId = cardinfo.getString("serial");
                                pin = cardinfo.getString("pin");
                                buyDate = cardinfo.getString("buy_date");
                                expireDate = cardinfo.getString("expire_date");
                                usageDesc = cardinfo.getString("usage_desc");

                                Toast.makeText(getApplicationContext(), "Buy card successfully", Toast.LENGTH_SHORT).show();

                                // This local dialog is separate from the confirmation AlertDialog
                                // held in the dialog field. It is not cancelable, so it closes
                                // only through one of its three buttons.
                                final Dialog dialog = new Dialog(NewRequestCardActivity3.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_prepaidcard);
                                dialog.setCancelable(false);
                                dialog.show();

                                TextView text_operator = dialog.findViewById(R.id.text_operator);
                                TextView text_type = dialog.findViewById(R.id.text_type);
                                TextView text_amount = dialog.findViewById(R.id.text_amount);
                                TextView text_serial = dialog.findViewById(R.id.text_serial);
                                TextView text_pin = dialog.findViewById(R.id.text_pin);
                                TextView tv_expire_date = dialog.findViewById(R.id.tv_expire_date);
                                TextView tv_use = dialog.findViewById(R.id.tv_use);

                                text_operator.setText(operator);
                                text_type.setText(typeName);
                                text_amount.setText(amount);
                                text_serial.setText(referId);
                                text_pin.setText(pin);
                                tv_expire_date.setText(expireDate);
                                tv_use.setText(usageDesc);

                                Button btn_ok = dialog.findViewById(R.id.btn_ok);
                                Button btn_print = dialog.findViewById(R.id.btn_print);
                                Button btn_send = dialog.findViewById(R.id.btn_send);

                                SharedPreferences sharedPreferences = getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
                                sharedPreferences.getString("KEY_server_brand", "");
                                sharedPreferences.getString("KEY_address", "");

                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        // The NEW_TASK and CLEAR_TASK flags clear the back stack,
                                        // so this screen is finished as SecondActivity starts.
                                        Intent ii = new Intent(NewRequestCardActivity3.this, SecondActivity.class);
                                        ii.putExtra("KEY_userKey", userKey);
                                        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(ii);

                                    }
                                });

                                // Printing and sharing dismiss the dialog and keep the user on
                                // this screen, reusing the card fields set above.
                                btn_print.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        printReceipt();

                                    }
                                });

                                btn_send.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        shareReceipt();

                                    }
                                });

                                // Returning here skips the navigation below so the card dialog
                                // stays visible on this screen.
                                return;
                            }

                            // Multi-card purchases show no details and go straight back to
                            // SecondActivity with the same task-clearing flags.
                            Intent ii = new Intent(NewRequestCardActivity3.this, SecondActivity.class);
                            ii.putExtra("KEY_userKey", userKey);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ii);

                            Toast.makeText(getApplicationContext(), "Buy card successfully", Toast.LENGTH_SHORT).show();


                        } else if (status == 0) {
                            // Status 0 keeps the user here and shows the server's "error" text.
                            String err = jsonObject.getString("error");
                            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                        } else if (status == 2) {

                            // Statuses 2, 3 and any other value show a toast and replace the task
                            // with FakeActivity.
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent ii = new Intent(NewRequestCardActivity3.this, FakeActivity.class);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ii);

                        } else if (status == 3) {

                            Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                            Intent ii = new Intent(NewRequestCardActivity3.this, FakeActivity.class);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ii);

                        } else {

                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent ii = new Intent(NewRequestCardActivity3.this, FakeActivity.class);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ii);

                        }
                    } catch (Exception ex) {

                        progressDialog.dismiss();
                        // Decryption, parse or missing-key failures all end here with the
                        // exception text as a toast.
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            // Network failures, including the 120-second timeout, keep the user on this screen.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so KEY_DATA carries whatever
                // encryptedData holds at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }

        };

        // Each call creates a new request queue for this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestCardActivity3.this);
        // Sets a 120-second timeout and a single attempt, so the purchase is posted only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * Fetches the amounts for opId, fills the grid and sets the heading and usage text. It runs
     * once from onCreate when online.
     */
    private void loadCardAmounts() {

        Map<String, String> encValues = new HashMap<>();
        encValues.put("KEY_USERNAME", userName);
        encValues.put("KEY_OPERATOR", opId);

        try {
            CryptoHelper cryptor = new CryptoHelper();
            this.encryptedData = CryptoHelper.toHexString(cryptor.encrypt(encValues.toString()));

        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/getcardAmount",
                response -> {

                    progressDialog.dismiss();

                    try {

                        CryptoHelper cryptor = new CryptoHelper();
                        byte[] bres = cryptor.decrypt(response);
                        String res = new String(bres);

                        JSONObject jsonObject = new JSONObject(res);

                        int status = jsonObject.getInt("success");

                        if (status == 1) {

                            // Both "amount" and "desc" are required; if either is missing the
                            // catch shows a toast and the grid stays empty.
                            JSONArray amountArr = jsonObject.getJSONArray("amount");
                            desc = jsonObject.getString("desc");

                            // Arrays sized to the reply: four entries give indexes 0 to 3 in both
                            // arrays.
                            amountids = new String[amountArr.length()];
                            amounts = new String[amountArr.length()];

                            for (int i = 0; i < amountArr.length(); i++) {

                                JSONObject amountobj = amountArr.getJSONObject(i);

                                amountids[i] = amountobj.getString("id");
                                amounts[i] = amountobj.getString("amount");

                                // Items are added in the same iteration as the array entries, so
                                // grid position i lines up with amountids[i] and amounts[i].
                                cardList.add(new TextItem(amounts[i]));

                            }

                            amountAdapter = new AmountAdapter2(NewRequestCardActivity3.this, cardList);
                            amountRecyclerView.setAdapter(amountAdapter);

                            amountAdapter.refresh();
                            TextView tv_amount = findViewById(R.id.tv_amount);
                            TextView tv_desc = findViewById(R.id.tv_desc);
                            // The usage label is set only for a usable desc, so a "null" value
                            // leaves the layout's text as is.
                            if (isUsable(desc)) {
                                tv_desc.setText("Usages : " + desc);
                            }


                            // With a country the heading reads "X > Y > Choose Amount:"; without
                            // one it reads "Y > Choose Amount:".
                            if (isUsable(countryName)) {
                                tv_amount.setText(countryName + " > " + opName + " > Choose Amount:");
                            } else {
                                tv_amount.setText(opName + " > Choose Amount:");
                            }

                        } else if (status == 0) {
                            String err = jsonObject.getString("error");
                            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                        } else if (status == 2) {

                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent ii = new Intent(NewRequestCardActivity3.this, FakeActivity.class);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ii);

                        } else if (status == 3) {

                            Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                            Intent ii = new Intent(NewRequestCardActivity3.this, FakeActivity.class);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ii);

                        } else {

                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent ii = new Intent(NewRequestCardActivity3.this, FakeActivity.class);
                            ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(ii);

                        }
                    } catch (Exception ex) {

                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestCardActivity3.this);
        // Unlike the purchase, this lookup allows one retry, so it may be sent up to twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * Shares the brand and the card fields from the last single-card purchase as plain text
     * through the system chooser.
     */
    private void shareReceipt() {

        String text = "Brand: " + mBrand + "\nOperator: " + operator + "\nAmount: " + amount + "\nRefer ID: " + referId + "\nPIN: " + pin + "\nEx Date: " + expireDate + "\nBuy Date: " + buyDate + "\nUse: " + usageDesc;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    @SuppressLint("InflateParams")
    private void showBuyDialog() {

        connectionHelper = new NetworkChecker(getApplicationContext());
        online = connectionHelper.isOnline();

        ids.clear();
        names.clear();

        // pinMode takes column 0 of the last row; with no rows it keeps its previous value, which
        // is 0 on the first opening.
        Cursor cursor = dbHelper.queryServiceRequirements(String.valueOf(serviceId));

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                pinMode = cursor.getInt(0);
            }
        }

        Cursor cursor2 = dbHelper.queryModes(String.valueOf(serviceId));

        if (cursor2.getCount() > 0) {
            while (cursor2.moveToNext()) {

                int id = cursor2.getInt(0);
                String name = cursor2.getString(1);

                ids.add(id);

                names.add(name);

            }
        }

        // When offline no dialog is built and only a toast appears.
        if (online) {

            @SuppressLint("InflateParams") View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_card_pin, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);

            rg = dialogView.findViewById(R.id.radiogroup);

            if (ids.size() > 0) {

                // Each radio button's id is the mode id, so getCheckedRadioButtonId later returns
                // that mode id directly.
                arrayId = ids.toArray(new Integer[ids.size()]);
                actualArray = names.toArray(new String[names.size()]);


                for (int i = 0; i < arrayId.length; i++) {
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setId(arrayId[i]);
                    radioButton.setText(actualArray[i]);
                    // Mode id 1 starts checked; with ids [1, 2], button 1 is checked. A single
                    // mode, such as [3], is checked and disabled whatever its id.
                    if (arrayId[i] == 1) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                    if (arrayId.length == 1) {
                        radioButton.setChecked(true);
                        radioButton.setEnabled(false);
                    }
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    // 20 pixels of right margin separate the radio buttons.
                    layoutParams.setMargins(0, 0, 20, 0);
                    rg.addView(radioButton, layoutParams);
                }
            }

            qty_spinner = dialogView.findViewById(R.id.qty);
            et_pin = dialogView.findViewById(R.id.et_pin);

            confirm_title = dialogView.findViewById(R.id.confirm_title);
            confirm_operator = dialogView.findViewById(R.id.confirm_operator);
            confirm_amount = dialogView.findViewById(R.id.confirm_amount);
            tv_desc = dialogView.findViewById(R.id.tv_desc);

            confirm_title.setText("Buy Card Confirmation : ");
            confirm_operator.setText("Operator : " + opName);
            confirm_amount.setText("Amount : " + selectedAmount);
            tv_desc.setText(desc);

            qtys = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, qtys);

            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            qty_spinner.setAdapter(spinnerAdapter);

            input_layout_pin = dialogView.findViewById(R.id.input_layout_pin);

            // The watcher re-validates on every edit, so the error clears as soon as a character
            // is typed.
            et_pin.addTextChangedListener(new PinTextWatcher(et_pin));

            // With pinMode 1 the PIN field is shown and focused; the focus listener asks for the
            // soft keyboard.
            if (pinMode == 1) {
                et_pin.setVisibility(View.VISIBLE);
                et_pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // post queues the request on the view's message queue so it runs after the
                        // focus change completes.
                        et_pin.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(et_pin, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                et_pin.requestFocus();

                et_pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // The Done action repeats the Yes button steps; returning false when the
                        // PIN is empty leaves the action unconsumed and the dialog open.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!validatePin()) {
                                return false;
                            }

                            userPin = et_pin.getText().toString();
                            int index = qty_spinner.getSelectedItemPosition();
                            // The spinner position indexes qtys directly: position 4 gives "5".
                            qty = qtys[index];

                            // cancel closes the confirmation dialog held in the dialog field
                            // before the request starts.
                            dialog.cancel();
                            cardType = rg.getCheckedRadioButtonId();
                            RadioButton radioButton = (RadioButton) dialogView.findViewById(cardType);
                            typeName = radioButton.getText().toString();
                            // Called when Android Keyboard "Done" button is pressed
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            // Uses the online value captured when the dialog opened.
                            if (online) {
                                buyCard();
                            } else {
                                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }

                        return false;
                    }
                });

            }

            // "No" closes the dialog and hides the keyboard without changing any purchase fields.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.cancel();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing here because we override this button later to change the close behaviour.
                }
            });

            dialog = builder.create();
            dialog.show();

            // Handler set after show() so the dialog stays open when the PIN is invalid
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The PIN is required only when pinMode is 1; otherwise userPin may be an
                    // empty string.
                    if (pinMode == 1 && !validatePin()) {
                        return;
                    }

                    // The checked mode id becomes cardType and its label becomes typeName.
                    cardType = rg.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) dialogView
                            .findViewById(cardType);
                    typeName = radioButton.getText().toString();

                    int index = qty_spinner.getSelectedItemPosition();
                    qty = qtys[index];

                    userPin = et_pin.getText().toString();

                    dialog.cancel();

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    if (online) {
                        buyCard();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts any PIN that is not blank after trimming. On failure it shows "Enter PIN" on the
     * layout and refocuses the field; on success it clears the error.
     */
    private boolean validatePin() {
        if (et_pin.getText().toString().trim().isEmpty()) {
            input_layout_pin.setError("Enter PIN");
            focusAndShowKeyboard(et_pin);
            return false;
        } else {
            input_layout_pin.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Order matters here: preferences and intent values are read first, cardList and the grid are
     * set up before loadCardAmounts, and the printer task starts last because it reads prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_card_3);

        dbHelper = new DatabaseHelper(this);
        cardList = new ArrayList<>();

        editor = getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE).edit();

        prefs = getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);

        // String keys default to null here, unlike the receipt header keys below, which default to
        // "".
        posId = prefs.getInt("KEY_id", 0);
        userName = prefs.getString("KEY_userName", null);
        userLevel = prefs.getInt("KEY_type", 0);
        deviceId = prefs.getString("KEY_deviceId", null);
        brandName = prefs.getString("KEY_brand", null);
        baseUrl = prefs.getString("KEY_url", null);
        lock = prefs.getInt("KEY_lock", 0);
        mBrand = prefs.getString("KEY_server_brand", "");
        mAddress = prefs.getString("KEY_address", "");
        mFullName = prefs.getString("KEY_fullName", "");

        Intent intent = getIntent();

        // Screen values come from the launching intent; serviceId 0 is the default when the extra
        // is absent.
        userKey = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        opId = intent.getStringExtra("KEY_opId");
        countryName = intent.getStringExtra("KEY_countryName");
        opName = intent.getStringExtra("KEY_opName");

        TabHost tabHost = findViewById(R.id.tabHost);
        // for set up tabhost
        tabHost.setup();
        // The first tab's tag and title both use the intent's serviceName and show tab1; the
        // second, "Reports", shows tab2.
        TabHost.TabSpec ts = tabHost.newTabSpec(serviceName);
        ts.setContent(R.id.tab1);
        // for set title
        ts.setIndicator(serviceName);
        tabHost.addTab(ts);
        // 2nd tab
        ts = tabHost.newTabSpec("Reports");

        ts.setContent(R.id.tab2);

        // for set title
        ts.setIndicator("Reports");

        // for add to tabhost
        tabHost.addTab(ts);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);

        // The toolbar icon reflects the saved lock flag.
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        if (lock == 1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Toolbar Setting
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home button returns to SecondActivity, clearing the task as the purchase paths do.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ii = new Intent(NewRequestCardActivity3.this, SecondActivity.class);
                ii.putExtra("KEY_userKey", userKey);
                ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(ii);

            }
        });

        // Not cancelable, so the user waits until a request callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        //check internet connection
        connectionHelper = new NetworkChecker(getApplicationContext());
        online = connectionHelper.isOnline();

        // Both are constructed without keeping a reference.
        new DashboardMenu(this, userKey);

        new BackgroundOperatorTask(this, userKey);

        // Three columns: seven amounts fill rows of 3, 3 and 1.
        gridLayoutManager = new GridLayoutManager(this, 3);

        amountRecyclerView = findViewById(R.id.recycler_view_card_amount);
        amountRecyclerView.setHasFixedSize(true);
        amountRecyclerView.setLayoutManager(gridLayoutManager);

        // Offline, the grid stays empty and nothing else tries to load it later.
        if (online) {
            loadCardAmounts();
        } else {

            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        amountRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions match the arrays filled in loadCardAmounts, so a tap copies that
                // amount's id and label before opening the dialog.
                selectedId = amountids[position];
                selectedAmount = amounts[position];
                showBuyDialog();
            }
        }));

        // Runs autoConnectPrinter off the UI thread once prefs is set.
        new LoadPrinterTask().execute();
    }

    /**
     * Shared text watcher that dispatches on the watched view's id.
     */
    private class PinTextWatcher implements TextWatcher {

        private final View view;

        private PinTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Only the et_pin view triggers validation; other ids fall through with no action.
            switch (view.getId()) {

                case R.id.et_pin:
                    validatePin();
                    break;
            }
        }
    }

    /** Lets the printer go; also called when the screen is destroyed. */
    private void closePrinter() {
        // Close failures are ignored, so this can be called when no socket was ever opened.
        try {
            if (bdSocket != null) {
                bdSocket.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the printer socket before the activity is torn down.
        closePrinter();
        super.onDestroy();
    }
}
