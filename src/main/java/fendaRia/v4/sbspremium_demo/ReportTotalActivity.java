/*
 * Shows a reseller's total report on two tabs. onCreate reads the session values from the "MyPref"
 * preferences and the launching intent, then sets up the tabs and toolbar and builds the header
 * row of the report table. If the device is online, it calls fetchReport. fetchReport encrypts the
 * username and level and posts them with the user key and device id to baseUrl + "/totalReport".
 * It then decrypts the reply, adds one table row per service, and fills the summary views from
 * totals computed out of the reply. buildReportHeader must run before the reply arrives, because
 * it is what assigns reportTable.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * One Activity that owns both the request and the screen it fills. The double fields hold the
 * figures from the latest successful reply, and the callbacks read them back into the views.
 */
public class ReportTotalActivity extends AppCompatActivity {

    /**
     * encryptedData is written by fetchReport just before the request is queued and read later by
     * getParams, so it carries the encrypted payload between the two.
     */
    private String brand, userName, deviceId, encryptedData, baseUrl, serviceName;

    private int userLevel, lockState;

    private String userKey;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    /**
     * Set once in onCreate and never refreshed, so going offline later does not stop an already
     * queued request.
     */
    private Boolean hasInternet = false;
    private DatabaseHelper dbHelper;
    private TextView resellerNameView, totalCostView, balanceCreditView, totalExpenseView, totalReceiveView, purchaseCommissionView,
            receiveCommissionView, returnAmountView, balanceView, balanceSummaryView, balanceSellView;
    private LinearLayout balanceLayout;
    private TableLayout reportTable;
    private TableRow balanceSellRow, receiveCommissionRow, purchaseCommissionRow;
    private Toolbar toolBar;

    /**
     * Running figures for the summary: totalCost is summed per report row, and totalExpense and
     * totalReceive are derived from the others after the rows are added.
     */
    private double totalCost = 0, balance = 0, balanceSell = 0, totalExpense = 0, transfer = 0,
            returnAmount = 0, receiveBalance = 0, totalReceive = 0, purchaseCommission = 0, receiveCommission = 0;
    /**
     * Three parallel arrays, resized to the length of the report array on each successful reply;
     * index i in all three belongs to the same service row.
     */
    private int[] serviceIds;
    private double[] amounts, costs;

    /**
     * Treats a string as usable only when it is non-null, not blank and not exactly the text
     * "null". It does not check that the text is numeric, so a value like "abc" passes and makes
     * Double.parseDouble throw, which ends in the catch toast in onResponse.
     */
    private boolean isValidNumber(String str) {
        if (str == null || str.trim().isEmpty()) {
            return false;
        }
        if (str.trim().length() <= 0 || str.equals("null")) {
            return false;
        }
        return true;
    }


    /**
     * Sends one POST and handles the reply asynchronously on Volley's callbacks. The progress
     * dialog is shown here and dismissed in each of the response, catch and error paths.
     */
    private void fetchReport() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        // HashMap.toString produces text like "{KEY_USERNAME=x, KEY_USERLEVEL=2}" rather than
        // JSON, and its key order is not fixed; this text is what gets encrypted.
        String json = params.toString();
        try {
            CryptoHelper cptHelper = new CryptoHelper();
            encryptedData = CryptoHelper.toHexString(cptHelper.encrypt(json));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/totalReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            CryptoHelper cptHelper = new CryptoHelper();
                            // The whole response body is treated as one encrypted payload; any
                            // text the decrypt call cannot handle falls to the catch below.
                            String decryptedData = new String(cptHelper.decrypt(response));
                            System.out.println("ReportTotalActivity response ====>>" + decryptedData);
                            JSONObject jsonObject = new JSONObject(decryptedData);
                            // A success value of 1 fills the report. 0 changes nothing on screen.
                            // Any other value shows a toast and leaves for FakeActivity.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                // These seven figures are reset so that a field left blank or
                                // "null" in this reply shows as 0. totalCost is not reset here and
                                // keeps accumulating over the rows below.
                                balance = 0;
                                balanceSell = 0;
                                purchaseCommission = 0;
                                receiveCommission = 0;
                                transfer = 0;
                                returnAmount = 0;
                                receiveBalance = 0;

                                // Commas are stripped from pcomm, bSell, rcomm and rBalance, so
                                // "1,250.50" parses as 1250.5. transfer, return and balance are
                                // parsed as sent, so a comma in those throws and is caught below.
                                String pcommstr = jsonObject.getString("pcomm");
                                pcommstr = pcommstr.replaceAll(",", "");

                                String bSellstr = jsonObject.getString("bSell");
                                bSellstr = bSellstr.replaceAll(",", "");

                                String rcommstr = jsonObject.getString("rcomm");
                                rcommstr = rcommstr.replaceAll(",", "");

                                String rBalancestr = jsonObject.getString("rBalance");
                                rBalancestr = rBalancestr.replaceAll(",", "");

                                String transferstr = jsonObject.getString("transfer");
                                String returnstr = jsonObject.getString("return");
                                String balancestr = jsonObject.getString("balance");

                                // A missing key already made getString throw above. Here a blank
                                // or "null" value simply leaves the figure at 0.
                                if (isValidNumber(rBalancestr)) {
                                    receiveBalance = Double.parseDouble(rBalancestr);
                                }
                                if (isValidNumber(bSellstr)) {
                                    balanceSell = Double.parseDouble(bSellstr);
                                }
                                if (isValidNumber(transferstr)) {
                                    transfer = Double.parseDouble(transferstr);
                                }
                                if (isValidNumber(returnstr)) {
                                    returnAmount = Double.parseDouble(returnstr);
                                }
                                if (isValidNumber(balancestr)) {
                                    balance = Double.parseDouble(balancestr);
                                }
                                if (isValidNumber(pcommstr)) {
                                    purchaseCommission = Double.parseDouble(pcommstr);
                                }
                                if (isValidNumber(rcommstr)) {
                                    receiveCommission = Double.parseDouble(rcommstr);
                                }
                                // getJSONArray throws if "report" is absent or not an array, so
                                // the whole reply is then rejected through the catch.
                                JSONArray jsnarray = jsonObject.getJSONArray("report");
                                if (!jsnarray.equals(null)) {
                                    serviceIds = new int[jsnarray.length()];
                                    amounts = new double[jsnarray.length()];
                                    costs = new double[jsnarray.length()];

                                    for (int i = 0; i < jsnarray.length(); i++) {
                                        JSONObject object = jsnarray.getJSONObject(i);
                                        serviceIds[i] = object.getInt("service_id");
                                        amounts[i] = object.getDouble("amount");
                                        costs[i] = object.getDouble("cost");
                                        // Each row's cost is added into totalCost, which feeds
                                        // totalExpense after the loop.
                                        totalCost += costs[i];

                                        // If several rows match, the last one wins. If none match,
                                        // serviceName shows the service id.
                                        serviceName = String.valueOf(serviceIds[i]);
                                        // The service title is looked up in the local database by
                                        // id, and column 0 of the cursor is read; the cursor is
                                        // closed right after, whether or not it had rows.
                                        Cursor cursor = dbHelper.queryServiceTitles(String.valueOf(serviceIds[i]));
                                        if (cursor.getCount() > 0) {
                                            while (cursor.moveToNext()) {
                                                serviceName = cursor.getString(0);
                                            }
                                        }
                                        cursor.close();
                                        TableRow row = new TableRow(ReportTotalActivity.this);
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.MATCH_PARENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                        row.setLayoutParams(params);
                                        // The rows alternate in colour: index 0 is white, index 1
                                        // gets odd_row_color, and so on, counting from the first
                                        // data row under the header.
                                        if (i % 2 != 0) {
                                            row.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                        } else {
                                            row.setBackgroundColor(Color.WHITE);
                                        }
                                        TextView sName = new TextView(ReportTotalActivity.this);
                                        sName.setText(String.valueOf(serviceName));
                                        sName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        sName.setPadding(10, 5, 10, 5);
                                        row.addView(sName);

                                        TextView amount = new TextView(ReportTotalActivity.this);
                                        // String.valueOf on a double prints forms like "150.0" or
                                        // "1.0E7", not the two-decimal form used for the totals.
                                        amount.setText(String.valueOf(amounts[i]));
                                        amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        amount.setPadding(10, 5, 10, 5);
                                        amount.setGravity(Gravity.RIGHT);
                                        row.addView(amount);

                                        TextView cost = new TextView(ReportTotalActivity.this);
                                        cost.setText(String.valueOf(costs[i]));
                                        cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        cost.setPadding(10, 5, 10, 5);
                                        cost.setGravity(Gravity.RIGHT);
                                        row.addView(cost);

                                        // Rows are appended after the header row built by
                                        // buildReportHeader; the table is never cleared, so every
                                        // call adds its rows below any already present.
                                        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                    }
                                }

                                // Worked example: bSell 500 and rBalance 200 give balanceSell 300.
                                // With totalCost 1000 and balance 200, totalExpense is 1500. With
                                // transfer 1200, pcomm 50, rcomm 30 and return 20, totalReceive is
                                // 1260, so summary is -240.
                                balanceSell = balanceSell - receiveBalance;
                                totalExpense = totalCost + balance + balanceSell;
                                totalReceive = transfer + purchaseCommission + receiveCommission - returnAmount;
                                double summary = totalReceive - totalExpense;
                                // These three rows are only made visible here when their value is
                                // positive; otherwise they keep the visibility the layout gives
                                // them.
                                if (balanceSell > 0) {
                                    balanceSellRow.setVisibility(View.VISIBLE);
                                    balanceSellView.setText(String.valueOf(balanceSell));
                                }
                                // String.format uses the default locale, so the decimal separator
                                // may be a comma on some devices.
                                totalCostView.setText(String.format("%.2f", totalCost));
                                balanceCreditView.setText(String.valueOf(balance));
                                totalExpenseView.setText(String.format("%.2f", totalExpense));
                                if (receiveCommission > 0) {
                                    receiveCommissionRow.setVisibility(View.VISIBLE);
                                    receiveCommissionView.setText(String.valueOf(receiveCommission));
                                }
                                if (purchaseCommission > 0) {
                                    purchaseCommissionRow.setVisibility(View.VISIBLE);
                                    purchaseCommissionView.setText(String.valueOf(purchaseCommission));
                                }
                                // totalReceiveView shows the raw transfer figure, while
                                // balanceView shows the computed totalReceive.
                                totalReceiveView.setText(String.valueOf(transfer));
                                returnAmountView.setText(String.valueOf(returnAmount));
                                balanceView.setText(String.valueOf(totalReceive));
                                balanceSummaryView.setText(String.format("%.2f", summary));
                                // A positive summary gets a blue background and dark blue text,
                                // and a negative one gets red. A summary of exactly 0 keeps the
                                // layout's colours.
                                if (summary > 0) {
                                    balanceLayout.setBackgroundColor(Color.parseColor("#B3E5FC"));
                                    balanceSummaryView.setTextColor(Color.parseColor("#01579B"));
                                }
                                if (summary < 0) {
                                    balanceLayout.setBackgroundColor(Color.parseColor("#FFCDD2"));
                                    balanceSummaryView.setTextColor(Color.parseColor("#B71C1C"));
                                }
                            } else if (success != 0) {
                                // Each of these branches starts FakeActivity with NEW_TASK and
                                // CLEAR_TASK, which empties the back stack so Back cannot return
                                // here. Code 3 reports a blocked IP, while 2 and every other value
                                // show "Time Out".
                                if (success == 2) {
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ReportTotalActivity.this, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else if (success == 3) {
                                    Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ReportTotalActivity.this, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ReportTotalActivity.this, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // Catches decrypt, JSON and number-parse failures alike; a dismiss
                            // after the one already done at the top has no further effect.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures, HTTP error codes and the timeout set
                // below.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> resultParams = new HashMap<>();
                resultParams.put("KEY_USERKEY", userKey);
                resultParams.put("KEY_DEVICE", deviceId);
                resultParams.put("KEY_DATA", encryptedData);
                return resultParams;
            }
        };
        // A new request queue is created on each call rather than shared.
        RequestQueue rQueue = Volley.newRequestQueue(ReportTotalActivity.this);
        // Sets a 120000 ms (120 s) timeout with 1 retry and a backoff multiplier of 1.0, so the
        // retry also waits 120 s, about 240 s in all before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        rQueue.add(request);
    }

    /**
     * Assigns reportTable and adds the bold title row; fetchReport's callback adds rows to this
     * same field, so this must run first. The Cost title has 20 px left padding and no right
     * gravity, while the data cells under it are right-aligned.
     */
    public void buildReportHeader() {
        reportTable = findViewById(R.id.table_total_report);
        reportTable.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
        TableRow row = new TableRow(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);

        TextView sName = new TextView(this);
        sName.setText("Service Name");
        sName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        sName.setTypeface(null, Typeface.BOLD);
        sName.setPadding(10, 5, 10, 5);
        row.addView(sName);

        TextView amount = new TextView(this);
        amount.setText("Amount");
        amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        amount.setTypeface(null, Typeface.BOLD);
        amount.setGravity(Gravity.RIGHT);
        amount.setPadding(10, 5, 10, 5);
        row.addView(amount);

        TextView cost = new TextView(this);
        cost.setText("Cost");
        cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cost.setTypeface(null, Typeface.BOLD);
        cost.setPadding(20, 5, 10, 5);
        row.addView(cost);

        reportTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_total);
        dbHelper = new DatabaseHelper(this);
        // setup() is required before addTab when the TabHost is found in a layout rather than
        // provided by a TabActivity.
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // The two tabs show the containers tab1 and tab2 from the layout; the report table and
        // summary views are filled regardless of which tab is selected.
        TabHost.TabSpec completeSpec = tabHost.newTabSpec("Total Report");
        completeSpec.setContent(R.id.tab1);
        completeSpec.setIndicator("Total Report");
        tabHost.addTab(completeSpec);

        TabHost.TabSpec ongoingSpec = tabHost.newTabSpec("Reports");
        ongoingSpec.setContent(R.id.tab2);
        ongoingSpec.setIndicator("Reports");
        tabHost.addTab(ongoingSpec);

        // The session values come from the private "MyPref" store, with null or 0 as the fallback
        // when a key was never saved.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        baseUrl = pref.getString("KEY_url", null);
        lockState = pref.getInt("KEY_lock", 0);

        // userKey comes from the launching intent, not the preferences, and is passed on to
        // SecondActivity and DashboardMenu and sent as KEY_USERKEY.
        userKey = getIntent().getStringExtra("KEY_userKey");
        //setup toolbar
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(brand);
        setSupportActionBar(toolBar);
        ImageView imageLockView = toolBar.findViewById(R.id.image_view_secure);
        // lockState 1 shows the secure icon; any other value, including the default 0, shows the
        // no_security icon.
        imageLockView.setImageResource(lockState == 1 ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The up arrow is replaced by the home icon, and tapping it opens SecondActivity with the
        // user key while clearing the current task.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportTotalActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        resellerNameView = findViewById(R.id.tv_rsName);
        totalCostView = findViewById(R.id.tv_totalCost);
        balanceCreditView = findViewById(R.id.tv_cBalance);
        totalExpenseView = findViewById(R.id.tv_total);
        totalReceiveView = findViewById(R.id.tv_totalReceive);
        purchaseCommissionView = findViewById(R.id.tv_totalpComm);
        receiveCommissionView = findViewById(R.id.tv_totalrComm);
        balanceSellView = findViewById(R.id.tv_balance_sell);
        returnAmountView = findViewById(R.id.tv_totalReturn);
        balanceView = findViewById(R.id.tv_balance);
        balanceSummaryView = findViewById(R.id.tv_balance_summery);

        balanceLayout = findViewById(R.id.balance_layout);
        balanceSellRow = findViewById(R.id.tableRow13);
        receiveCommissionRow = findViewById(R.id.tableRow9);
        purchaseCommissionRow = findViewById(R.id.tableRow10);
        // For a username of "demo" at level 2, this shows "Reseller: demo(2)".
        resellerNameView.setText("Reseller: " + userName + "(" + userLevel + ")");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        networkChecker = new NetworkChecker(getApplicationContext());
        hasInternet = networkChecker.isOnline();
        new DashboardMenu(this, userKey);
        buildReportHeader();
        // When offline, only a toast is shown and the table keeps just its header row; nothing
        // retries the request later.
        if (hasInternet) {
            fetchReport();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

}
