/*
 * Shows one reseller's tariff rates in a table and lets the user edit a single rate or ask the
 * server to sync them all. onCreate reads the session values from SharedPreferences and the
 * reseller from the Intent, then calls tariffs() only if the device is online. tariffs() posts an
 * encrypted request to /rsTariff, fills parallel arrays from the reply and adds one clickable
 * table row per tariff. Clicking a row opens an edit dialog whose Submit button validates the
 * fields, copies them into shared fields and calls rsRateUpdate(). A successful update or sync
 * restarts this activity with the same extras so the table is rebuilt from fresh server data.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.NetworkChecker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellerRateEditActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * tariffData and rateData hold the encrypted request payloads; each is built before its
     * request is queued and read later in that request's getParams(). rateData is shared by
     * rsRateSync and rsRateUpdate, so it holds whichever payload was built last.
     */
    private String brand, userName = "", userKey, deviceId, baseUrl, rsName, rsId, tariffData, rateData;
    /**
     * Both come from SharedPreferences with 0 as the default. lockState picks the toolbar lock
     * icon, and userLevel is sent with every request.
     */
    private int userLevel, lockState;
    /**
     * Records the network state once in onCreate; it is not checked again before the sync or
     * update requests.
     */
    private Boolean isOnline = false;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    private final String[] tabNames = {"History", "SMS", "Prepaid", "BillPay", "Report"};
    /**
     * Header and data rows both go into the same table_rs_rate layout. The tableLayout2 and
     * tableRow2 fields are reassigned on every loop pass in the tariffs response.
     */
    private TableLayout tableLayout1;
    private TableRow tableRow1;
    private TableLayout tableLayout2;
    private TableRow tableRow2;
    /**
     * Parallel arrays indexed by tariff position in the server's "tariffs" array. Index i also
     * matches table child i + 1, because the header row is child 0.
     */
    private int[] service_id, enable;
    private String[] type_name, oname, id, title, prefix, rate, commision, charge;
    /**
     * These point at the views of the most recently opened edit dialog; the validate methods read
     * them.
     */
    private TextInputLayout inputLayoutRate, inputLayoutCommission, inputLayoutCharge;
    private EditText inputRate, inputCommission, inputCharge;
    private CheckBox cbEnable;
    private AlertDialog dialog;
    /**
     * Values copied from the dialog on Submit and read by rsRateUpdate(), which is called straight
     * after they are set.
     */
    private String hid, nrate, ncommition, ncharge;
    private int netable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseller_rate_edit);

        // Values missing from the preferences come back as null for the strings and 0 for the
        // ints.
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = preferences.getString("KEY_brand", null);
        userName = preferences.getString("KEY_userName", null);
        userLevel = preferences.getInt("KEY_type", 0);
        deviceId = preferences.getString("KEY_deviceId", null);
        baseUrl = preferences.getString("KEY_url", null);
        lockState = preferences.getInt("KEY_lock", 0);

        // The caller must supply the user key plus the reseller id and name; the name also labels
        // the first tab and goes into every request.
        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        rsId = intent.getStringExtra("KEY_rsId");
        rsName = intent.getStringExtra("KEY_rsName");

        TabHost tab = findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is not hosted in a TabActivity,
        // otherwise adding tabs fails.
        tab.setup();
        // Tab 1
        TabHost.TabSpec spec = tab.newTabSpec(rsName + " Rates");
        spec.setContent(R.id.tab1);
        spec.setIndicator(rsName + " Rates");
        tab.addTab(spec);
        // Tab 2
        spec = tab.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tab.addTab(spec);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView securityLock = toolbar.findViewById(R.id.image_view_secure);
        // A lockState of exactly 1 shows the secure icon; every other value, including the default
        // 0, shows no_security.
        if (lockState == 1) {
            securityLock.setImageResource(R.drawable.secure);
        } else {
            securityLock.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home icon goes to SecondActivity with NEW_TASK|CLEAR_TASK, so the current task is
        // cleared and Back does not return here. Only the user key is passed on.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintet = new Intent(ResellerRateEditActivity.this, SecondActivity.class);
                myintet.putExtra("KEY_userKey", userKey);
                myintet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myintet);
            }
        });

        // Every request below shows this dialog, and it cannot be dismissed by the user. Each
        // response, error and exception path dismisses it so the screen is not left blocked.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        isOnline = networkChecker.isOnline();

        new DashboardMenu(this, userKey);

        // When offline, no request is made and the rates table stays empty until the activity is
        // opened again.
        if (isOnline) {
            tariffs();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync menu item posts a sync request; the selection result still comes from the
        // superclass.
        if (item.getItemId() == R.id.action_sync) {
            rsRateSync();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request as a map, turns map.toString() (a "{key=value, ...}" string in HashMap
     * iteration order) into bytes with CryptoHelper.encrypt, and converts them with
     * CryptoHelper.toHexString. If this throws, only a toast is shown and the request is still
     * sent.
     */
    private void tariffs() {
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", userName);
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));
        map.put("RSID", rsId);
        map.put("RSUSERNAME", rsName);
        try {
            CryptoHelper helper = new CryptoHelper();
            String data = map.toString();
            byte[] encData = helper.encrypt(data);
            String encodedData  = CryptoHelper.toHexString(encData);
            tariffData = encodedData;
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        // The POST goes to baseUrl + "/rsTariff"; Volley delivers both callbacks on the main
        // thread, so the views are touched directly.
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/rsTariff", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The header row is added before the reply is decrypted, so it appears even when
                // decryption or parsing fails.
                progressDialog.dismiss();
                tableLayout1 = findViewById(R.id.table_rs_rate);
                tableLayout1.setBackgroundColor(Color.WHITE);
                tableRow1 = new TableRow(ResellerRateEditActivity.this);
                tableRow1.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
                // The header uses MATCH_PARENT width and WRAP_CONTENT height. The seven header
                // cells line up with the seven cells added to each data row: name, operator,
                // prefix, rate, commission, charge and status icon.
                tableRow1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                TextView h_pro = new TextView(ResellerRateEditActivity.this);
                h_pro.setText("Name");
                h_pro.setTextColor(getResources().getColor(R.color.header_text_color));
                h_pro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                h_pro.setPadding(10, 15, 5, 15);
                h_pro.setTypeface(null, Typeface.BOLD);
                tableRow1.addView(h_pro);

                TextView h_op = new TextView(ResellerRateEditActivity.this);
                h_op.setText("Operator");
                h_op.setTextColor(getResources().getColor(R.color.header_text_color));
                h_op.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                h_op.setPadding(10, 15, 5, 15);
                h_op.setTypeface(null, Typeface.BOLD);
                tableRow1.addView(h_op);

                TextView h_pre = new TextView(ResellerRateEditActivity.this);
                h_pre.setText("Prefix");
                h_pre.setTextColor(getResources().getColor(R.color.header_text_color));
                h_pre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                h_pre.setPadding(5, 15, 5, 15);
                h_pre.setTypeface(null, Typeface.BOLD);
                tableRow1.addView(h_pre);

                TextView h_rat = new TextView(ResellerRateEditActivity.this);
                h_rat.setText("Rate");
                h_rat.setTextColor(getResources().getColor(R.color.header_text_color));
                h_rat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                h_rat.setPadding(5, 15, 5, 15);
                h_rat.setTypeface(null, Typeface.BOLD);
                tableRow1.addView(h_rat);

                TextView h_com = new TextView(ResellerRateEditActivity.this);
                h_com.setText("Com.%");
                h_com.setTextColor(getResources().getColor(R.color.header_text_color));
                h_com.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                h_com.setPadding(5, 15, 5, 15);
                h_com.setTypeface(null, Typeface.BOLD);
                tableRow1.addView(h_com);

                TextView h_ch = new TextView(ResellerRateEditActivity.this);
                h_ch.setText("Char.%");
                h_ch.setTextColor(getResources().getColor(R.color.header_text_color));
                h_ch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                h_ch.setPadding(5, 15, 5, 15);
                h_ch.setTypeface(null, Typeface.BOLD);
                tableRow1.addView(h_ch);

                TextView h_stu = new TextView(ResellerRateEditActivity.this);
                h_stu.setText(" ");
                h_stu.setTextColor(getResources().getColor(R.color.header_text_color));
                h_stu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                h_stu.setPadding(5, 15, 10, 15);
                h_stu.setTypeface(null, Typeface.BOLD);
                tableRow1.addView(h_stu);

                // Add row to table
                tableLayout1.addView(tableRow1, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                try {
                    CryptoHelper helper = new CryptoHelper();
                    // The response body is decrypted by CryptoHelper and must parse as a JSON
                    // object with an integer "success" field; any failure here falls through to
                    // the catch below.
                    String decry_res = new String(helper.decrypt(response));
                    JSONObject object = new JSONObject(decry_res);

                    int success = object.getInt("success");
                    // Status 1 carries the rows. Status 0 means no rates, and 2, 3 or any other
                    // value sends the user to FakeActivity.
                    if (success == 1) {
                        JSONArray pro_array = object.getJSONArray("tariffs");

                        // All ten arrays are sized to the reply's length so a row's click handler
                        // can later look up its values by position.
                        service_id = new int[pro_array.length()];
                        type_name = new String[pro_array.length()];
                        oname = new String[pro_array.length()];
                        enable = new int[pro_array.length()];
                        id = new String[pro_array.length()];
                        title = new String[pro_array.length()];
                        prefix = new String[pro_array.length()];
                        rate = new String[pro_array.length()];
                        commision = new String[pro_array.length()];
                        charge = new String[pro_array.length()];

                        // Each pass reads one tariff object. getInt and getString throw if a key
                        // is missing, which stops the loop and leaves only the rows built so far.
                        for (int i = 0; i < pro_array.length(); i++) {
                            JSONObject jsonObject = pro_array.getJSONObject(i);
                            service_id[i] = jsonObject.getInt("service_id");
                            type_name[i] = jsonObject.getString("type_name");
                            oname[i] = jsonObject.getString("oname");
                            enable[i] = jsonObject.getInt("enable");
                            id[i] = jsonObject.getString("id");
                            title[i] = jsonObject.getString("title");
                            prefix[i] = jsonObject.getString("prefix");
                            rate[i] = jsonObject.getString("rate");
                            commision[i] = jsonObject.getString("commision");
                            charge[i] = jsonObject.getString("charge");
                            tableLayout2 = findViewById(R.id.table_rs_rate);
                            tableLayout2.setBackgroundColor(Color.WHITE);
                            tableRow2 = new TableRow(ResellerRateEditActivity.this);
                            tableRow2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                            // Rows are striped by index: i = 1, 3, 5… get odd_row_color, while i =
                            // 0, 2, 4… stay white.
                            if (i % 2 != 0) {
                                tableRow2.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                            } else {
                                tableRow2.setBackgroundColor(Color.WHITE);
                            }

                            // The first column joins title and type_name with a hyphen, for
                            // example title "Pack" and type "Data" give "Pack-Data".
                            String c_hs_name = title[i] + "-" + type_name[i];
                            String c_op_name = oname[i];
                            String c_prefix = prefix[i];
                            String c_rate = rate[i];
                            String c_commition = commision[i];
                            String c_charge = charge[i];
                            int c_enable = enable[i];

                            // Rate, commission and charge are shown with exactly two decimals, for
                            // example "3" becomes "3.00" and "2.456" becomes "2.46". The raw
                            // strings stay in the arrays and prefill the edit dialog.
                            NumberFormat format = new DecimalFormat("0.00");

                            TextView hs_name = new TextView(ResellerRateEditActivity.this);
                            hs_name.setText(c_hs_name);
                            hs_name.setTextColor(Color.parseColor("#0D47A1"));
                            hs_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            hs_name.setPadding(10, 15, 5, 15);
                            tableRow2.addView(hs_name);

                            TextView op_name = new TextView(ResellerRateEditActivity.this);
                            op_name.setText(c_op_name);
                            op_name.setTextColor(Color.BLACK);
                            op_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            op_name.setPadding(5, 15, 5, 15);
                            op_name.setGravity(Gravity.LEFT);
                            tableRow2.addView(op_name);

                            TextView prefx = new TextView(ResellerRateEditActivity.this);
                            prefx.setText(c_prefix);
                            prefx.setTextColor(Color.BLACK);
                            prefx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            prefx.setPadding(5, 15, 5, 15);
                            prefx.setGravity(Gravity.CENTER);
                            tableRow2.addView(prefx);

                            // Double.parseDouble throws NumberFormatException for text that is not
                            // numeric. That ends the loop through the outer catch, and the rows
                            // already added stay on screen.
                            double CRate = Double.parseDouble(c_rate);
                            TextView rate_tx = new TextView(ResellerRateEditActivity.this);
                            rate_tx.setText(format.format(CRate));
                            rate_tx.setTextColor(Color.BLACK);
                            rate_tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            rate_tx.setPadding(5, 15, 5, 15);
                            rate_tx.setGravity(Gravity.CENTER);
                            tableRow2.addView(rate_tx);

                            double Ccom = Double.parseDouble(c_commition);
                            TextView com_tx = new TextView(ResellerRateEditActivity.this);
                            com_tx.setText(format.format(Ccom));
                            com_tx.setTextColor(Color.BLACK);
                            com_tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            com_tx.setPadding(5, 15, 5, 15);
                            com_tx.setGravity(Gravity.CENTER);
                            tableRow2.addView(com_tx);

                            double Cch = Double.parseDouble(c_charge);
                            TextView ch_tx = new TextView(ResellerRateEditActivity.this);
                            ch_tx.setText(format.format(Cch));
                            ch_tx.setTextColor(Color.BLACK);
                            ch_tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            ch_tx.setPadding(5, 15, 5, 15);
                            ch_tx.setGravity(Gravity.CENTER);
                            tableRow2.addView(ch_tx);

                            ImageView icon = new ImageView(ResellerRateEditActivity.this);
                            // Any enable value above zero shows the tick icon. The edit dialog's
                            // checkbox, however, is ticked only when the value equals 1.
                            if (c_enable > 0) {
                                icon.setImageResource(R.drawable.right);
                            } else {
                                icon.setImageResource(R.drawable.wrong);
                            }
                            icon.setPadding(5, 25, 15, 0);
                            tableRow2.addView(icon);

                            // Add row to table
                            tableLayout2.addView(tableRow2, new TableLayout.LayoutParams(
                                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                            // The clicked row is identified by its position in the table at click
                            // time, not by a value captured from the loop, so the listener code is
                            // the same for every row.
                            tableRow2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int clickIDd = tableLayout2.indexOfChild(v);
                                    // the first child of the table is the header row
                                    int c_id = clickIDd - 1;
                                    String c_hid = id[c_id];
                                    String c_title = title[c_id];
                                    String c_apre = prefix[c_id];
                                    String c_arat = rate[c_id];
                                    String c_acom = commision[c_id];
                                    String c_acharge = charge[c_id];
                                    int c_enactive = enable[c_id];
                                    // The dialog layout is inflated fresh for each click with no
                                    // parent, so each dialog gets its own views.
                                    View v_view = getLayoutInflater().inflate(R.layout.dialog_reseller_rate_edit, null);
                                    AlertDialog.Builder alertdiaBuilder = new AlertDialog.Builder(ResellerRateEditActivity.this);
                                    alertdiaBuilder.setView(v_view);
                                    alertdiaBuilder.setCancelable(false);

                                    // The shared input fields are reassigned here, so the
                                    // validators and the watchers work on the dialog that was just
                                    // opened.
                                    inputLayoutRate = v_view.findViewById(R.id.input_layout_rate);
                                    inputLayoutCommission = v_view.findViewById(R.id.input_layout_commission);
                                    inputLayoutCharge = v_view.findViewById(R.id.input_layout_charge);

                                    EditText cName = v_view.findViewById(R.id.input_serviceName);
                                    EditText cPrefix = v_view.findViewById(R.id.input_prefix);
                                    inputRate = v_view.findViewById(R.id.input_rate);
                                    inputCommission = v_view.findViewById(R.id.input_commission);
                                    inputCharge = v_view.findViewById(R.id.input_charge);
                                    cbEnable = v_view.findViewById(R.id.cb_enable);

                                    // The signed, decimal key listener accepts digits, one leading
                                    // minus sign and a decimal point.
                                    inputRate.setKeyListener(DigitsKeyListener.getInstance(true, true));
                                    inputCommission.setKeyListener(DigitsKeyListener.getInstance(true, true));
                                    inputCharge.setKeyListener(DigitsKeyListener.getInstance(true, true));

                                    // The fields are filled before the watchers are added, so
                                    // prefilling does not trigger validation or move the focus.
                                    cName.setText(c_title);
                                    cPrefix.setText(c_apre);
                                    inputRate.setText(c_arat);
                                    inputCommission.setText(c_acom);
                                    inputCharge.setText(c_acharge);

                                    // Each watcher validates only its own field after every edit,
                                    // so clearing a field shows its error at once.
                                    inputRate.addTextChangedListener(new RateFieldWatcher(inputRate));
                                    inputCommission.addTextChangedListener(new RateFieldWatcher(inputCommission));
                                    inputCharge.addTextChangedListener(new RateFieldWatcher(inputCharge));

                                    // Only an enable value of exactly 1 ticks the box; any other
                                    // value leaves it unticked.
                                    if (c_enactive == 1) {
                                        cbEnable.setChecked(true);
                                    } else {
                                        cbEnable.setChecked(false);
                                    }

                                    // Name and prefix are shown for reference only and cannot be
                                    // edited; only rate, commission, charge and the enable flag
                                    // are sent back.
                                    cName.setEnabled(false);
                                    cPrefix.setEnabled(false);

                                    alertdiaBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The dialog field refers to the dialog created below,
                                            // which is assigned before either button can be
                                            // tapped.
                                            dialog.cancel();
                                        }
                                    });

                                    // The Submit button is declared here so that the dialog
                                    // creates it. Its real click handler is attached after show(),
                                    // once getButton can return it.
                                    alertdiaBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });

                                    // show() must come before getButton; the dialog's buttons do
                                    // not exist until the dialog has been shown.
                                    dialog = alertdiaBuilder.create();
                                    dialog.show();

                                    // replaces the default handler so the dialog stays open on invalid input
                                    Button ok_btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    ok_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // The checks run in order rate, commission, charge.
                                            // The first empty field stops the submit, shows its
                                            // error and takes focus, and the dialog stays open.
                                            if (!validateRate()) {
                                                return;
                                            }
                                            if (!validateCommission()) {
                                                return;
                                            }
                                            if (!validateCharge()) {
                                                return;
                                            }
                                            // The edited values are stored in fields before
                                            // rsRateUpdate() runs, because that method builds its
                                            // request from these fields rather than from
                                            // parameters.
                                            hid = c_hid;
                                            nrate = inputRate.getText().toString();
                                            ncommition = inputCommission.getText().toString();
                                            ncharge = inputCharge.getText().toString();
                                            if (cbEnable.isChecked()) {
                                                netable = 1;
                                            } else {
                                                netable = 0;
                                            }
                                            // The dialog is closed before the update is sent; the
                                            // progress dialog then blocks the screen until the
                                            // server replies.
                                            dialog.cancel();
                                            rsRateUpdate();
                                        }
                                    });

                                }
                            });
                        }
                    } else if (success == 2) {
                        // Status 2 shows a time-out toast and opens FakeActivity with
                        // NEW_TASK|CLEAR_TASK, which clears the task including this screen.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    } else if (success == 3) {
                        // Status 3 takes the same route as 2 but shows the IP-blocked message.
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    } else if (success == 0) {
                        // Status 0 only shows a toast; the table keeps just its header row.
                        Toast.makeText(getApplicationContext(), "You Have No Rate . ", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any status not handled above is treated as a time-out.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    }

                } catch (Exception e) {
                    // Covers decryption, JSON and number parsing failures. The exception text is
                    // shown to the user, and rows built before the failure remain.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures and non-success HTTP codes once the retry
                // policy gives up.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it builds the POST body and form-encodes the three
            // values. tariffData is read at that moment, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();

                param.put("KEY_USERKEY", userKey);
                param.put("KEY_DEVICE", deviceId);
                param.put("KEY_DATA", tariffData);

                return param;
            }
        };
        // A new RequestQueue is created for every request instead of being shared across calls.
        RequestQueue queue = Volley.newRequestQueue(this);
        // The first attempt waits up to 120 s with one retry. With a backoff multiplier of 1.0,
        // Volley's retry adds the current timeout to itself, so the retry waits up to 240 s.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * Asks the server to sync this reseller's rates. The payload is built the same way as in
     * tariffs(), but it has no reseller id and sends the reseller name under a different key.
     */
    private void rsRateSync() {
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", userName);
        // Sends a level one below the stored one, for example stored level 3 is sent as "2", and a
        // default of 0 is sent as "-1".
        map.put("KEY_USERLEVEL", String.valueOf(userLevel - 1));
        map.put("KEY_RSNAME", rsName);

        try {
            CryptoHelper helper = new CryptoHelper();
            String data = map.toString();
            byte[] encData = helper.encrypt(data);
            String encodedData = CryptoHelper.toHexString(encData);
            rateData = encodedData;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        // The POST goes to baseUrl + "/rateSync" with the same userKey, device and encrypted data
        // parameters as the other requests.
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/rateSync", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    CryptoHelper helper = new CryptoHelper();
                    String decry_res = new String(helper.decrypt(response));

                    JSONObject jsonObject = new JSONObject(decry_res);
                    int success = jsonObject.getInt("success");
                    // On success this screen starts a new copy of itself with the same three
                    // extras and then finishes, so the table is loaded again from the server.
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), "Successfully Sync Rate - " +rsName, Toast.LENGTH_SHORT).show();
                        Intent inInt = new Intent(ResellerRateEditActivity.this, ResellerRateEditActivity.class);
                        inInt.putExtra("KEY_userKey", userKey);
                        inInt.putExtra("KEY_rsId", rsId);
                        inInt.putExtra("KEY_rsName", rsName);
                        startActivity(inInt);
                        finish();
                    } else if (success == 2) {
                        // Statuses 2, 3 and any other value send the user to FakeActivity, just as
                        // they do in tariffs().
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    }
                } catch (Exception e) {
                    // Any decryption or JSON failure is shown as the exception text, and the
                    // current screen stays as it is.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only show the error text; the current rates stay on
                // screen.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();

                param.put("KEY_USERKEY", userKey);
                param.put("KEY_DEVICE", deviceId);
                // rateData is read when Volley builds the body, so it holds the sync payload only
                // if no update payload was built after it.
                param.put("KEY_DATA", rateData);

                return param;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * Routes each edit to the validator for the field it is attached to, using the view's ID. A
     * watcher on any other view does nothing.
     */
    private class RateFieldWatcher implements TextWatcher {

        private final View view;

        private RateFieldWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * This runs after every change, including deletions, so emptying a field shows its error
         * right away and moves the focus back to it.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_rate:
                    validateRate();
                    break;
                case R.id.input_commission:
                    validateCommission();
                    break;
                case R.id.input_charge:
                    validateCharge();
                    break;
            }
        }
    }

    /**
     * Moves the focus to the view. The soft input mode is changed only if requestFocus succeeds,
     * and it is set on the activity's window, not on the dialog's.
     */
    private void focusViewAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only emptiness is checked, after trimming, so "   " fails and "-" or "." pass. A passing
     * check clears any earlier error by disabling error display.
     */
    private boolean validateRate() {
        if (inputRate.getText().toString().trim().isEmpty()) {
            inputLayoutRate.setError("Enter Rate");
            focusViewAndShowKeyboard(inputRate);
            return false;
        } else {
            inputLayoutRate.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same rule as validateRate, applied to the commission field and its layout.
     */
    private boolean validateCommission() {
        if (inputCommission.getText().toString().trim().isEmpty()) {
            inputLayoutCommission.setError("Enter Commission");
            focusViewAndShowKeyboard(inputCommission);
            return false;
        } else {
            inputLayoutCommission.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same rule as validateRate, applied to the charge field and its layout.
     */
    private boolean validateCharge() {
        if (inputCharge.getText().toString().trim().isEmpty()) {
            inputLayoutCharge.setError("Enter Charge");
            focusViewAndShowKeyboard(inputCharge);
            return false;
        } else {
            inputLayoutCharge.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Sends the edited rate for the row chosen in the dialog. It reads hid, nrate, ncommition,
     * ncharge and netable, so it must run only after the Submit handler has set them.
     */
    private void rsRateUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", userName);
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));
        map.put("RSID", rsId);
        map.put("RSUSERNAME", rsName);
        // hid is the tariff's "id" from the server; the new values are sent as the text the user
        // typed, without reformatting.
        map.put("TRRATEID", hid);
        map.put("TRRATE", nrate);
        map.put("TRRATECOMMITION", ncommition);
        map.put("TRRATECHARGE", ncharge);
        // netable is 1 when the checkbox was ticked and 0 otherwise.
        map.put("TRRATEENABLE", String.valueOf(netable));
        try {
            CryptoHelper helper = new CryptoHelper();
            String data = map.toString();
            byte[] encData = helper.encrypt(data);
            String encodedData = CryptoHelper.toHexString(encData);
            rateData = encodedData;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        // The POST goes to baseUrl + "/rsRateUpd"; the reply is decrypted and parsed just as in
        // the other requests.
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/rsRateUpd", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    CryptoHelper helper = new CryptoHelper();
                    String decry_res = new String(helper.decrypt(response));

                    JSONObject jsonObject = new JSONObject(decry_res);
                    int success = jsonObject.getInt("success");
                    // On success the server's "error" field is used as the message text, and then
                    // the screen restarts itself to show the saved values.
                    if (success == 1) {
                        String show_error = jsonObject.getString("error");
                        Toast.makeText(getApplicationContext(), show_error, Toast.LENGTH_SHORT).show();
                        Intent inInt = new Intent(ResellerRateEditActivity.this, ResellerRateEditActivity.class);
                        inInt.putExtra("KEY_userKey", userKey);
                        inInt.putExtra("KEY_rsId", rsId);
                        inInt.putExtra("KEY_rsName", rsName);
                        startActivity(inInt);
                        finish();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    } else if (success == 0) {
                        progressDialog.dismiss();
                        String show_error = jsonObject.getString("error");
                        Toast.makeText(getApplicationContext(), show_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent inent1 = new Intent(ResellerRateEditActivity.this, FakeActivity.class);
                        inent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inent1);
                    }
                } catch (Exception e) {
                    // A missing "error" key in status 0 or 1 also lands here, because getString
                    // throws for an absent key.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();

                param.put("KEY_USERKEY", userKey);
                param.put("KEY_DEVICE", deviceId);
                // rateData holds this update's payload only if no sync payload was built after it
                // and before Volley read the parameters.
                param.put("KEY_DATA", rateData);

                return param;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(request);
    }
}
