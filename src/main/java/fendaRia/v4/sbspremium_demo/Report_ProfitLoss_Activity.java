/*
 * Shows a per-service usage, cost, commission, charge and profit report for one date, fetched from
 * the server whose base URL is saved in preferences. onCreate reads the saved login values and the
 * intent extras and binds the views. When the device reports a connection it calls loadReport,
 * which encrypts the query and posts it to the resReport endpoint. The Volley response callback
 * decrypts the reply, parses its JSON into parallel per-service arrays, appends rows to the report
 * table and adds up the running totals shown in the summary views. A new date goes from
 * showDatePicker into the date field, and generateDailyReport then restarts this screen with that
 * date, so a fresh instance loads it.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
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

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.text.DecimalFormat;
import java.util.Calendar;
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
 * All report state lives in instance fields. The totals start at zero and are only ever added to,
 * and loadReport is called once from onCreate, so each instance shows exactly one server response.
 * A different date is shown by starting a new instance through generateDailyReport, not by
 * reloading this one.
 */
public class Report_ProfitLoss_Activity extends AppCompatActivity {
    // Variable declaration
    private String userName, userKey, brand, deviceId, encryptedData, serverUrl, reportDate = "", commission = "0.00",
            yearText, monthText, dayText, reportOption, bSell = "0.00", userCategory = "0";
    /**
     * Set once in onCreate from NetworkChecker. When it is false no request is made and the screen
     * stays empty apart from a toast.
     */
    private Boolean isOnline = false;
    /**
     * userType comes from the KEY_type preference and is sent as the user level. lockStatus 1
     * selects the secure toolbar icon and any other value the other icon. The picker fields hold
     * the current date each time the dialog opens.
     */
    private int userType, pickerYear, pickerMonth, pickerDay, lockStatus;
    /**
     * Created and made non-cancelable in onCreate, then shown just before the request is queued.
     * Both the success and the error callback dismiss it, so it must exist before loadReport runs.
     */
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    private DatabaseHelper session;
    /**
     * Rebuilt on every showDatePicker call. Each time it opens at the current date, not at the
     * date already typed into the field.
     */
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    /**
     * Holds the report date as text. The picker writes year-MM-dd into it, the response callback
     * writes reportDate back into it, and generateDailyReport reads it as the next reportDate.
     */
    private EditText dateField;
    private Toolbar toolbar;

    /**
     * Sums across all services of one response. Usage adds own plus Rs. usage, cost adds only own
     * cost, and commission adds own commission and then the top-level pcomm value after the loop.
     */
    private double totalUsage = 0, totalCost = 0, totalComm = 0;
    /**
     * Parallel arrays with one slot per element of the report array, so index i in each refers to
     * the same service. Values are kept as strings with commas removed, so "1,250.50" becomes
     * "1250.50" and Double.parseDouble accepts it. myProfit is filled by copying myCommission.
     */
    private String[] serviceIds, serviceNames, myUsage, rsUsage, myCost, rsCost, myCommission, rsCommission, myCharge, rsCharge,
            myProfit;
    /**
     * Looked up inside the response loop. Rows are only appended, so the table grows by one block
     * per service, in the order the server lists them.
     */
    private TableLayout reportTable;
    /**
     * Summary views, filled once after the loop. totalCommView and its enclosing commissionRow are
     * only filled and made visible when pcomm is above zero.
     */
    private TextView headerView, totalAmountView, totalCostView, profitView, totalCommView;
    private TableRow commissionRow;

    //------------------------------ Null checker in Java --------------------------------------------
    private boolean isPresent(String text) {
        // Returns true only for a non-null string that has at least one non-whitespace character
        // and is not exactly "null". The "null" test runs on the untrimmed text, so "null" gives
        // false but " null " gives true. Every per-service parse in the response loop is guarded
        // by this check, so empty fields are either skipped or counted as zero.
        if (text != null && !text.trim().isEmpty() && text.trim().length() > 0 && !text.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    //------------------------------- Send request to server get responce ----------------------------------------
    private void loadReport() {
        // Builds the query map, encrypts its toString form, then posts it with the user key and
        // device id as separate form fields. The reply is handled later, in onResponse. A
        // HashMap's toString gives text of the form {KEY=value, KEY=value}, in whatever order the
        // map iterates, and that text is what goes into the encryption.
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("KEY_USERNAME", userName);
        jsonParams.put("KEY_USERLEVEL", String.valueOf(userType));
        jsonParams.put("KEY_DATE", reportDate);
        jsonParams.put("KEY_OPTION", reportOption);
        System.out.println("para========>>> " + jsonParams);

        // ----------------- encrypt data----------------------------------------------------
        try {
            // The encrypt result goes through CryptoHelper.toHexString and is stored in
            // encryptedData, which getParams sends as KEY_DATA. If encryption throws, the
            // exception text is toasted and execution continues. The request is then still sent
            // with whatever encryptedData already held, which is null on the first call.
            CryptoHelper ch = new CryptoHelper();
            encryptedData = CryptoHelper.toHexString(ch.encrypt(jsonParams.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // Shown before the request is queued. Every exit path of both listeners dismisses it.
        // Because it cannot be cancelled, the user waits for a reply, an error or the end of the
        // retries.
        progressDialog.show();
        // POSTs to the saved base URL plus /resReport. Volley delivers both listeners on the main
        // thread, which lets them update views directly.
        Request<String> request = new StringRequest(Request.Method.POST, serverUrl + "/resReport", new Response.Listener<String>() {
            // Runs once per reply. The header and date field are set before parsing, so they
            // update even if decryption or parsing fails. The reply is decrypted with a new
            // CryptoHelper and read as JSON carrying an integer success code: 1 draws the report
            // and 0 leaves it empty. Code 2, code 3 and any unknown code each toast a message and
            // then open FakeActivity in a cleared task.
            @Override
            public void onResponse(String resP) {
                progressDialog.dismiss();                                                           // Dismiss ProgressDialog
                headerView.setText(reportDate + " - Usage");
                dateField.setText(reportDate);

                try {
                    // ------------------- decript data --------------------------------
                    CryptoHelper ch = new CryptoHelper();
                    String decripte = new String(ch.decrypt(resP));
                    System.out.println("Report_ProfitLoss_Activity response ====>>" + decripte);
                    // ---------------- converting into string JSON ---------------------
                    JSONObject mainObject = new JSONObject(decripte);                                            // Convert response to JSONObject
                    int success = mainObject.getInt("success");
                    if (success == 1) {
                        // pcomm, bSell and user_cat are top-level fields beside the report array.
                        // pcomm is added to the profit total after the loop and decides whether
                        // the commission row appears. user_cat "1" changes how each Total Cost row
                        // is computed.
                        commission = mainObject.getString("pcomm").replaceAll(",", "");
                        bSell = mainObject.getString("bSell").replaceAll(",", "");
                        userCategory = mainObject.getString("user_cat").replaceAll(",", "");

                        // ---------get report array result---------------
                        JSONArray jsonArray = mainObject.getJSONArray("report");

                        // ---------initialise variable array ---------------------
                        serviceIds = new String[jsonArray.length()];
                        // All eleven arrays share the report array's length. An empty report array
                        // gives zero-length arrays and no table rows. Usage and cost then stay at
                        // 0.0, and profit equals pcomm alone.
                        serviceNames = new String[jsonArray.length()];
                        myUsage = new String[jsonArray.length()];
                        rsUsage = new String[jsonArray.length()];
                        myCost = new String[jsonArray.length()];
                        rsCost = new String[jsonArray.length()];
                        myCommission = new String[jsonArray.length()];
                        rsCommission = new String[jsonArray.length()];
                        myCharge = new String[jsonArray.length()];
                        rsCharge = new String[jsonArray.length()];
                        myProfit = new String[jsonArray.length()];

                        // ----------------- get result from array-----------------------
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws on a missing key, so each object must carry all ten
                            // fields. A missing one jumps to the catch below, which toasts the
                            // error and leaves the rows already added in place. A JSON null read
                            // with getString comes back as the text "null", which isPresent treats
                            // as absent.
                            JSONObject object = jsonArray.getJSONObject(i);
                            serviceIds[i] = object.getString("service_id").replaceAll(",", "");
                            serviceNames[i] = object.getString("srv_name").replaceAll(",", "");
                            myUsage[i] = object.getString("myusage").replaceAll(",", "");
                            rsUsage[i] = object.getString("rsusage").replaceAll(",", "");
                            myCost[i] = object.getString("mycost").replaceAll(",", "");
                            rsCost[i] = object.getString("rscost").replaceAll(",", "");
                            myCommission[i] = object.getString("mycomi").replaceAll(",", "");
                            rsCommission[i] = object.getString("rscomi").replaceAll(",", "");
                            myCharge[i] = object.getString("mychrg").replaceAll(",", "");
                            rsCharge[i] = object.getString("rschrg").replaceAll(",", "");
                            // Profit per service is taken to be the own commission, so the My.
                            // Profit row shows the same text as the My. Commi row.
                            myProfit[i] = myCommission[i];

                            // Each row's own and Rs. usage are parsed only when present. An empty
                            // or "null" value counts as zero in the totals. The same applies to the
                            // cost and commission parses just below.
                            totalUsage = totalUsage + (isPresent(myUsage[i]) ? Double.parseDouble(myUsage[i]) : 0) + (isPresent(rsUsage[i]) ? Double.parseDouble(rsUsage[i]) : 0);
                            // Worked example: two services with myUsage 100 and 50 and rsUsage 20
                            // and empty give totalUsage 100+20+50+0 = 170.0. With myCost 95 and 48
                            // they give totalCost 143.0, because rsCost is never added to this
                            // sum.
                            totalCost = totalCost + (isPresent(myCost[i]) ? Double.parseDouble(myCost[i]) : 0);
                            // Continuing the example: myCommission 5 and 2 make totalComm 7.0
                            // here, before pcomm is added after the loop.
                            totalComm = totalComm + (isPresent(myCommission[i]) ? Double.parseDouble(myCommission[i]) : 0);

                            // ------------ dynamic generate by table --------------------
                            reportTable = findViewById(R.id.table_total_report);
                            // Each service starts with a header row, tinted with service_bg_color,
                            // that holds the service name and the column titles Amount and Total.
                            // The rows that follow use the same three columns: a label, a detail
                            // amount in the middle, and a sum in the right column.
                            TableRow tr = new TableRow(Report_ProfitLoss_Activity.this);
                            tr.setBackgroundColor(getResources().getColor(R.color.service_bg_color));
                            // The FrameLayout params set here are replaced by the TableLayout
                            // params passed to addView when the row is attached. The same happens
                            // for every row built below.
                            tr.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            // ----------------- service head view ---------------------
                            TextView serviceHead = new TextView(Report_ProfitLoss_Activity.this);
                            // The name is shown as the server sent it, with commas already
                            // stripped.
                            serviceHead.setText(serviceNames[i]);
                            serviceHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            serviceHead.setTypeface(null, Typeface.BOLD);
                            serviceHead.setPadding(10, 10, 10, 10);
                            tr.addView(serviceHead);

                            // ------------------ Amount title view-----------------
                            TextView serviceTitle1 = new TextView(Report_ProfitLoss_Activity.this);
                            serviceTitle1.setText("Amount");
                            serviceTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            serviceTitle1.setTypeface(null, Typeface.BOLD);
                            serviceTitle1.setPadding(20, 10, 10, 10);
                            tr.addView(serviceTitle1);

                            // ------------------ total title view---------------------
                            TextView serviceTitle2 = new TextView(Report_ProfitLoss_Activity.this);
                            serviceTitle2.setText("Total");
                            serviceTitle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            serviceTitle2.setTypeface(null, Typeface.BOLD);
                            serviceTitle2.setPadding(20, 10, 10, 10);
                            tr.addView(serviceTitle2);

                            reportTable.addView(tr, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

                            // ---------------update result if present result on myUsage array------------
                            if (isPresent(myUsage[i])) {
                                // Detail rows appear only for values that pass isPresent, so a
                                // service with no own usage simply has no My. Usage line. The
                                // right-hand cell is an empty TextView that keeps the three-column
                                // alignment.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // -----------  My Usage view --------------------------
                                TextView service_my_usage_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_usage_title.setText("My. Usage");
                                service_my_usage_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_usage_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_usage_title);

                                // ---------------my usage amount view ---------------
                                TextView service_cost_my_usage = new TextView(Report_ProfitLoss_Activity.this);
                                // String.valueOf on a String returns the same text, so the
                                // comma-stripped server value is shown unchanged, in the server's
                                // own number format.
                                service_cost_my_usage.setText(String.valueOf(myUsage[i]));
                                service_cost_my_usage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_my_usage.setPadding(10, 5, 10, 5);
                                service_cost_my_usage.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_my_usage);

                                // ----------------- total view -------------------------
                                TextView service_cost_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_total.setText("");
                                service_cost_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_total.setPadding(10, 5, 10, 5);
                                service_cost_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_total);
                                tr2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }


                            // ---------------update result if present result on rsUsage array-------------
                            if (isPresent(rsUsage[i])) {
                                // Same three-column layout as the own-usage row, here for the Rs.
                                // usage figure.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // -----------  rs Usage view --------------------------
                                TextView service_my_usage_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_usage_title.setText("Rs. Usage");
                                service_my_usage_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_usage_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_usage_title);

                                // ---------------rs usage amount view ---------------
                                TextView service_cost_my_usage = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_my_usage.setText(String.valueOf(rsUsage[i]));
                                service_cost_my_usage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_my_usage.setPadding(10, 5, 10, 5);
                                service_cost_my_usage.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_my_usage);

                                // ----------------- total view -------------------------
                                TextView service_cost_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_total.setText("");
                                service_cost_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_total.setPadding(10, 5, 10, 5);
                                service_cost_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_total);
                                tr2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            // ---------------if present on rsUsage or myUsage array then view total usage from rs + my----------
                            if (isPresent(rsUsage[i]) || isPresent(myUsage[i])) {
                                // The Total Usage row appears when either usage is present and
                                // adds the two, counting a missing side as 0. Example: myUsage 100
                                // and rsUsage 20 show 120.0, and rsUsage 20 alone shows 20.0.
                                // String.valueOf on a Double uses Java's default form, so whole
                                // numbers end in .0 and there is no fixed two-decimal rounding.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // ---------- if present rs total rs  or 0--------------------
                                Double usageRs = 0D, usageMy = 0D;
                                if (isPresent(rsUsage[i])) {
                                    usageRs = Double.parseDouble(rsUsage[i]);
                                }
                                if (isPresent(myUsage[i])) {
                                    usageMy = Double.parseDouble(myUsage[i]);
                                }
                                Double usageTotal = usageRs + usageMy;

                                // ----------------- total usage title -----------------
                                TextView service_total_usage_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_total_usage_title.setText("Total Usage");
                                service_total_usage_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                service_total_usage_title.setTextColor(Color.BLUE);
                                service_total_usage_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_total_usage_title);

                                TextView service_my_usage = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_usage.setText("");
                                service_my_usage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_usage.setPadding(10, 5, 10, 5);
                                service_my_usage.setGravity(Gravity.RIGHT);
                                tr2.addView(service_my_usage);

                                // ------------------ total view -----------------------
                                TextView total_usage = new TextView(Report_ProfitLoss_Activity.this);
                                total_usage.setText(String.valueOf(usageTotal));
                                total_usage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                total_usage.setTextColor(Color.BLUE);
                                total_usage.setPadding(10, 5, 10, 5);
                                total_usage.setGravity(Gravity.RIGHT);
                                tr2.addView(total_usage);
                                // This background replaces the white set when the row was created.
                                // Total rows are marked with odd_row_color, detail rows stay
                                // white.
                                tr2.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                            // ---------------- if present result on myCost array-------------------------
                            if (isPresent(myCost[i])) {
                                // Own-cost detail row, shown only when myCost is present. It shows
                                // the raw text, not a parsed number.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // title view
                                TextView service_my_cost_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_cost_title.setText("My. Cost");
                                service_my_cost_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_cost_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_cost_title);

                                // ---------my cost amount--------------------
                                TextView service_cost_my_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_my_cost.setText(String.valueOf(myCost[i]));
                                service_cost_my_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_my_cost.setPadding(10, 5, 10, 5);
                                service_cost_my_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_my_cost);

                                // total view
                                TextView service_cost_cost_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_cost_total.setText("");
                                service_cost_cost_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_cost_total.setPadding(10, 5, 10, 5);
                                service_cost_cost_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_cost_total);
                                tr2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                            // ---------------- if present result on rsCost array-------------------------
                            if (isPresent(rsCost[i])) {
                                // Rs. cost detail row, shown only when rsCost is present. Its
                                // amount is displayed here even though it never enters totalCost.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // title view
                                TextView service_my_cost_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_cost_title.setText("Rs. Cost");
                                service_my_cost_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_cost_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_cost_title);

                                // ---------rs cost amount--------------------
                                TextView service_cost_my_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_my_cost.setText(String.valueOf(rsCost[i]));
                                service_cost_my_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_my_cost.setPadding(10, 5, 10, 5);
                                service_cost_my_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_my_cost);

                                // total view
                                TextView service_cost_cost_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_cost_total.setText("");
                                service_cost_cost_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_cost_total.setPadding(10, 5, 10, 5);
                                service_cost_cost_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost_cost_total);
                                tr2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                            // -------------------if present myCost or rsCost result par array --------------------
                            if (isPresent(rsCost[i]) || isPresent(myCost[i])) {
                                // Total Cost depends on user_cat, read at the top of the response.
                                // For "1" it is the own cost only, and for any other value it is
                                // own plus Rs. cost. Example: myCost 95 and rsCost 40 show 95.0
                                // for category "1" and 135.0 otherwise. A missing side counts as 0
                                // in either case.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                Double total, rs = 0D, my = 0D;
                                if (isPresent(rsCost[i])) {
                                    rs = Double.parseDouble(rsCost[i]);
                                }
                                if (isPresent(myCost[i])) {
                                    my = Double.parseDouble(myCost[i]);
                                }
                                total = rs + my;
                                if (!userCategory.equals("1")) {
                                    total = rs + my;
                                } else {
                                    total = my;
                                }

                                // title view
                                TextView service_cost_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_cost.setText("Total Cost");
                                service_cost_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                service_cost_cost.setTextColor(Color.RED);
                                service_cost_cost.setPadding(10, 5, 10, 5);
                                tr2.addView(service_cost_cost);

                                TextView service_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost.setText("");
                                service_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost.setPadding(10, 5, 10, 5);
                                service_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost);


                                // total view
                                TextView total_cost = new TextView(Report_ProfitLoss_Activity.this);
                                total_cost.setText(String.valueOf(total));
                                total_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                total_cost.setTextColor(Color.RED);
                                total_cost.setPadding(10, 5, 10, 5);
                                total_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(total_cost);
                                tr2.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                            // ---------- if present myCommission array------------

                            if (isPresent(myCommission[i])) {
                                // Own commission detail row, shown only when myCommission is
                                // present, with the raw server text.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // ---------------- my commission title ---------------
                                TextView service_my_commission_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_commission_title.setText("My. Commi");
                                service_my_commission_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_commission_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_commission_title);

                                // ------------------ comm amount -----------------------
                                TextView service_commission_my_commission = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_my_commission.setText(String.valueOf(myCommission[i]));
                                service_commission_my_commission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_my_commission.setPadding(10, 5, 10, 5);
                                service_commission_my_commission.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_my_commission);


                                TextView service_commission_commission_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_commission_total.setText("");
                                service_commission_commission_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_commission_total.setPadding(10, 5, 10, 5);
                                service_commission_commission_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_commission_total);
                                tr2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                            // ---------- if present rsCommission array------------

                            if (isPresent(rsCommission[i])) {
                                // Rs. commission detail row, shown only when rsCommission is
                                // present.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // ---------------- rs commission title ---------------
                                TextView service_my_commission_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_commission_title.setText("Rs. Commi");
                                service_my_commission_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_commission_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_commission_title);

                                // ------------------ comm amount -----------------------
                                TextView service_commission_my_commission = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_my_commission.setText(String.valueOf(rsCommission[i]));
                                service_commission_my_commission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_my_commission.setPadding(10, 5, 10, 5);
                                service_commission_my_commission.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_my_commission);


                                TextView service_commission_commission_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_commission_total.setText("");
                                service_commission_commission_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_commission_total.setPadding(10, 5, 10, 5);
                                service_commission_commission_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_commission_total);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                            // ---------- if present rsCommission or myCommission array------------

                            if (isPresent(rsCommission[i]) || isPresent(myCommission[i])) {
                                // The Total Comm value is the own commission alone. A present Rs.
                                // commission only makes the row appear, so a service with only
                                // rsCommission shows 0.0 here. Example: myCommission 5 and
                                // rsCommission 3 show 5.0.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                Double rs = 0D, my = 0D, total = 0D;
                                if (isPresent(rsCommission[i])) {
                                    rs = Double.parseDouble(rsCommission[i]);
                                }
                                if (isPresent(myCommission[i])) {
                                    my = Double.parseDouble(myCommission[i]);
                                }
                                total = my;

                                TextView service_cost_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_cost.setText("Total Comm");
                                service_cost_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_cost.setTextColor(Color.BLUE);
                                service_cost_cost.setPadding(10, 5, 10, 5);
                                tr2.addView(service_cost_cost);


                                TextView service_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost.setText("");
                                service_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost.setPadding(10, 5, 10, 5);
                                service_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost);

                                TextView total_cost = new TextView(Report_ProfitLoss_Activity.this);
                                total_cost.setText(String.valueOf(total));
                                total_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                total_cost.setTextColor(Color.BLUE);
                                total_cost.setPadding(10, 5, 10, 5);
                                total_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(total_cost);
                                tr2.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            // ---------- myCharge array------------

                            if (isPresent(myCharge[i])) {
                                // Own charge detail row, shown only when myCharge is present.
                                // Charges are displayed per service but do not enter any of the
                                // summary totals.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // ---------------- my charge title ---------------
                                TextView service_my_commission_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_commission_title.setText("My. Charge");
                                service_my_commission_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_commission_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_commission_title);

                                // ------------------ charge amount -----------------------
                                TextView service_commission_my_commission = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_my_commission.setText(String.valueOf(myCharge[i]));
                                service_commission_my_commission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_my_commission.setPadding(10, 5, 10, 5);
                                service_commission_my_commission.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_my_commission);


                                TextView service_commission_commission_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_commission_total.setText("");
                                service_commission_commission_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_commission_total.setPadding(10, 5, 10, 5);
                                service_commission_commission_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_commission_total);
                                tr2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            // ---------- rsCharge array------------

                            if (isPresent(rsCharge[i])) {
                                // Rs. charge detail row, shown only when rsCharge is present.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // ---------------- rs charge title ---------------
                                TextView service_my_commission_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_commission_title.setText("Rs. Charge");
                                service_my_commission_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_commission_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_commission_title);

                                // ------------------ charge amount -----------------------
                                TextView service_commission_my_commission = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_my_commission.setText(String.valueOf(rsCharge[i]));
                                service_commission_my_commission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_my_commission.setPadding(10, 5, 10, 5);
                                service_commission_my_commission.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_my_commission);


                                TextView service_commission_commission_total = new TextView(Report_ProfitLoss_Activity.this);
                                service_commission_commission_total.setText("");
                                service_commission_commission_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_commission_commission_total.setPadding(10, 5, 10, 5);
                                service_commission_commission_total.setGravity(Gravity.RIGHT);
                                tr2.addView(service_commission_commission_total);
                                tr2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            // ---------- if present myCharge or rsCharge array------------

                            if (isPresent(rsCharge[i]) || isPresent(myCharge[i])) {
                                // Total Charge works like Total Comm: the row appears when either
                                // charge is present but shows only the own charge, or 0.0 when
                                // that is absent. Example: myCharge 2 and rsCharge 1 show 2.0. Its
                                // label and value are red, like Total Cost, while the commission
                                // total is blue.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                Double rs = 0D, my = 0D, total = 0D;
                                if (isPresent(rsCharge[i])) {
                                    rs = Double.parseDouble(rsCharge[i]);
                                }
                                if (isPresent(myCharge[i])) {
                                    my = Double.parseDouble(myCharge[i]);
                                }
                                total = my;

                                TextView service_cost_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost_cost.setText("Total Charge");
                                service_cost_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost_cost.setTextColor(Color.RED);
                                service_cost_cost.setPadding(10, 5, 10, 5);
                                tr2.addView(service_cost_cost);


                                TextView service_cost = new TextView(Report_ProfitLoss_Activity.this);
                                service_cost.setText("");
                                service_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_cost.setPadding(10, 5, 10, 5);
                                service_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(service_cost);


                                TextView total_cost = new TextView(Report_ProfitLoss_Activity.this);
                                total_cost.setText(String.valueOf(total));
                                total_cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                total_cost.setTextColor(Color.RED);
                                total_cost.setPadding(10, 5, 10, 5);
                                total_cost.setGravity(Gravity.RIGHT);
                                tr2.addView(total_cost);
                                tr2.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                            // ------------ if present myProfit array --------------------
                            if (isPresent(myProfit[i])) {
                                // My. Profit shows the myProfit text directly. That text is the
                                // comma-stripped own commission, so the row appears exactly when
                                // My. Commi does. It keeps the server's number format rather than
                                // the .0 form of the computed totals.
                                TableRow tr2 = new TableRow(Report_ProfitLoss_Activity.this);
                                tr2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                tr2.setBackgroundColor(Color.WHITE);

                                // --------- profit title -----------
                                TextView service_my_profit_title = new TextView(Report_ProfitLoss_Activity.this);
                                service_my_profit_title.setText("My. Profit");
                                service_my_profit_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_my_profit_title.setPadding(10, 5, 10, 5);
                                tr2.addView(service_my_profit_title);


                                TextView service_profit = new TextView(Report_ProfitLoss_Activity.this);
                                service_profit.setText("");
                                service_profit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                service_profit.setPadding(10, 5, 10, 5);
                                service_profit.setGravity(Gravity.RIGHT);
                                tr2.addView(service_profit);

                                // total profit
                                TextView total_profit = new TextView(Report_ProfitLoss_Activity.this);
                                total_profit.setText(String.valueOf(myProfit[i]));
                                total_profit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                total_profit.setTextColor(Color.BLUE);
                                total_profit.setPadding(10, 5, 10, 5);
                                total_profit.setGravity(Gravity.RIGHT);
                                tr2.addView(total_profit);
                                tr2.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

                                reportTable.addView(tr2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }

                        }
                        // ------------------- add total comm  prifit statement-------------------------
                        totalComm = totalComm + Double.parseDouble(commission);
                        DecimalFormat df = new DecimalFormat("0.00");

                        // By this point totalComm also includes pcomm. pcomm is parsed without an
                        // isPresent guard, so an empty or non-numeric value throws into the catch,
                        // leaving the service rows drawn but the summary views unset. Example:
                        // service commissions 5 and 2 with pcomm 3 make profitView show 10.0. The
                        // commission row is only made visible here, when pcomm is above zero, and
                        // then shows the pcomm text.
                        if (Double.parseDouble(commission) > 0) {
                            commissionRow.setVisibility(View.VISIBLE);
                            totalCommView.setText(String.valueOf(commission));
                        }
                        // The summary values use String.valueOf on doubles, so they show text such
                        // as 170.0 rather than two-decimal amounts.
                        totalAmountView.setText(String.valueOf(totalUsage));
                        totalCostView.setText(String.valueOf(totalCost));
                        profitView.setText(String.valueOf(totalComm));
                    } else if (success == 0) {
                    } else if (success == 2) {
                        // Code 0 reaches none of these branches, so the dialog is gone, the header
                        // and date are set and the table stays empty. Code 2 toasts a time-out and
                        // starts FakeActivity with NEW_TASK and CLEAR_TASK. Those flags clear the
                        // task's existing activities, so Back cannot return to this report.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(Report_ProfitLoss_Activity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (success == 3) {
                        // Code 3 takes the same path as code 2, with a blocked-IP message.
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(Report_ProfitLoss_Activity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // Any code other than 0 to 3 is handled exactly like code 2.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(Report_ProfitLoss_Activity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                } catch (Exception e) {                                                             // catch error if happen any exception
                    // Reached when decryption, JSON reading or number parsing fails. Rows added
                    // before the failure stay in the table. The dialog was already dismissed at
                    // the top of onResponse, and a second dismiss of a dismissed dialog has no
                    // effect.
                    progressDialog.dismiss();                                                       // Dismiss ProgressDialog
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();   // Show error
                    System.out.println("Exception :------->:: " + e);
                }
            }
        }, new Response.ErrorListener() {                                                       // Error Listener
            @Override
            public void onErrorResponse(VolleyError error) {                                        // Display Error matter
                // Network failures, HTTP error statuses and the end of the retries land here. The
                // toast shows the VolleyError text, and the table and summary stay empty.
                progressDialog.dismiss();                                                           // Dismiss ProgressDialog
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();// Show Error
            }
        }) {
            // Volley calls this while building the POST body and form-encodes the returned map.
            // Only the user key, device id and encrypted query travel as form fields; the
            // username, level, date and option go inside KEY_DATA. The method reads encryptedData
            // as it stands when the request is built, which is after loadReport has set it.
            @Override
            protected Map<String, String> getParams() {                                             // Set POST parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };

        // ----------------- Add the request to the RequestQueue ------------------
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Volley.newRequestQueue builds a new queue for this single call. The policy allows a
        // 120000 ms timeout and one retry. On the retry, Volley adds the timeout times the 1.0
        // multiplier, so the second attempt may wait 240000 ms. The non-cancelable dialog can
        // therefore stay up for about six minutes in the worst case.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(request);
    }

    // ----------------------- Event handler to generate date picker raised -----------------------------
    public void showDatePicker() {
        // Hides any soft keyboard the focused date field opened, then opens a picker preset to the
        // current date.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dateField.getWindowToken(), 0);

        // ----------------------  Get Current Date ---------------------------
        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is made here. The +1 is applied only when the chosen date is written out as
        // text.
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerYear = calendar.get(Calendar.YEAR);

        // -------------------- Date Picker Dialog ------------------------------
        datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            // Writes the chosen date as year-MM-dd. The month arrives zero-based, so month 2
            // becomes "3" and then "03", and day 5 becomes "05". The year is not padded. Only the
            // field changes here; no report is loaded until generateDailyReport runs.
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                yearText = String.valueOf(year);
                monthText = String.valueOf(month + 1);
                dayText = String.valueOf(day);
                // --------------- add zero prefix if length < 2 ---------------------
                if (monthText.length() < 2) monthText = "0" + monthText;
                if (dayText.length() < 2) dayText = "0" + dayText;
                dateField.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
    }

    // -------------------------- generate button click for Daily Report Search---------------------------------
    public void generateDailyReport(View view) {
        // With no report option, the typed or picked date replaces reportDate. With an option set,
        // the date field is hidden and the date received from the intent is reused. Either way a
        // new instance is started with the user key, that date and an empty option. That instance
        // therefore shows the date field and loads with fresh zero totals.
        if (!isPresent(reportOption)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dateField.getWindowToken(), 0);
            reportDate = dateField.getText().toString();
        }

        Intent intent = new Intent(Report_ProfitLoss_Activity.this, Report_ProfitLoss_Activity.class);
        intent.putExtra("KEY_userKey", userKey);
        intent.putExtra("KEY_date", reportDate);
        intent.putExtra("KEY_REPORT_OPTION", "");
        startActivity(intent);
        // finish() removes this instance, so Back from the new report does not return to the old
        // one.
        finish();
    }

    //-------------------------	Handle Activity create as per layout Design ------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Preferences, intent extras and all views must be set before
        // loadReport, because the request reads userName, userType, serverUrl, userKey, deviceId,
        // reportDate and reportOption. The response callback also writes to the bound views and
        // the progress dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_daily);

        session = new DatabaseHelper(Report_ProfitLoss_Activity.this);

        // ----------------- Initialize ProgressDialog ---------------------
        progressDialog = new ProgressDialog(Report_ProfitLoss_Activity.this);
        // Made non-cancelable, so Back or a touch outside does not dismiss it while the request is
        // pending.
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        //------------------------  Initialize Network Checker ----------------------------------------------
        networkChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is checked only once, here. A connection lost after this point shows up
        // through the Volley error listener instead.
        isOnline = networkChecker.isOnline();

        // --------------------------- tab make enable -------------------------------
        TabHost tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab on a TabHost obtained with findViewById. The two tabs
        // show the layout containers tab1 and tab2 under the titles Daily Report and Reports.
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec("Daily Report");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Daily Report");
        tabHost.addTab(spec);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        // ------------------------- Restore preferences ------------------------------------------------------
        SharedPreferences settings = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Missing preferences read as null or 0. A null KEY_url, for example, makes the request
        // URL the text "null/resReport", and a null brand leaves the toolbar without a title.
        brand = settings.getString("KEY_brand", null);
        userName = settings.getString("KEY_userName", null);
        userType = settings.getInt("KEY_type", 0);
        deviceId = settings.getString("KEY_deviceId", null);
        serverUrl = settings.getString("KEY_url", null);
        lockStatus = settings.getInt("KEY_lock", 0);

        // ------------------- get data from pervious Activity ------------------------------------------------
        Intent i = getIntent();
        // KEY_REPORT_OPTION selects the mode. Absent or empty means date-search mode, with the
        // picker on the date field; any other value hides the field and uses only KEY_date.
        // userKey is passed on to the dashboard menu, the home screen and the next report
        // instance.
        userKey = i.getStringExtra("KEY_userKey");
        reportDate = i.getStringExtra("KEY_date");
        reportOption = i.getStringExtra("KEY_REPORT_OPTION");

        // -----------------  toolbar setup------------------------------------------------------------------
        toolbar = findViewById(R.id.tool_bar);
        // The toolbar title is the saved brand, and the lock flag picks the security icon shown
        // inside the toolbar.
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageSecure = toolbar.findViewById(R.id.image_view_secure);
        if (lockStatus == 1) {
            imageSecure.setImageResource(R.drawable.secure);
        } else {
            imageSecure.setImageResource(R.drawable.no_security);
        }

        // --------------- Show toolbar button --------------------------------------------------------------
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button is given a home icon. Its click does not navigate back: it opens
        // SecondActivity with the user key in a cleared task.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // created and start intent with new task.
                Intent intent = new Intent(Report_ProfitLoss_Activity.this, SecondActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the existing activities of the task,
                // this report included, before SecondActivity starts.
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        //------------------------------ Initialize form variables --------------------------------------------------------
        dateField = findViewById(R.id.et_date);

        //-------------------------------	Initialize report view variable ------------------------------------------------
        headerView = findViewById(R.id.tv_header);
        // The summary views are looked up once here and filled by onResponse after its loop.
        // commissionRow is only made visible there, when pcomm is positive.
        totalAmountView = findViewById(R.id.tv_total_amount);
        totalCostView = findViewById(R.id.tv_total_cost);
        profitView = findViewById(R.id.tv_profit);
        totalCommView = findViewById(R.id.tv_total_comm);
        commissionRow = findViewById(R.id.tableRow03);
        if (!isPresent(reportOption)) {
            // ---------------------------Set focus listener for opening date picker Dialog --------------------
            dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // The picker opens when the field gains focus, not on a click. The background
                // drawable switches with focus so the field shows its focused state while the
                // dialog is up.
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setBackgroundResource(R.drawable.edit_text_focused);
                        showDatePicker();
                    } else {
                        v.setBackgroundResource(R.drawable.edit_text_normal);
                    }
                }
            });
        } else {
            // With an option set the date field is hidden, and reportDate comes only from the
            // intent.
            dateField.setVisibility(View.GONE);
        }

        DashboardMenu menu = new DashboardMenu(Report_ProfitLoss_Activity.this, userKey);

        // --------------- if Internet on then access the server--------------------------
        if (isOnline) {
            // One load per instance. When offline no request is made, and the screen keeps empty
            // tables until a new instance is started.
            loadReport();
        } else {
            // --------------- Show Internet error message --------------------------------
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
