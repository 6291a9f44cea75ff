/*
 * Shows a monthly per-service report of usage, cost, commission and charge for the signed-in
 * account, fetched from the server whose address is kept in shared preferences. onCreate reads the
 * account settings from the "MyPref" preferences and the report type and option from the launching
 * intent, then wires the toolbar, tabs and summary views, and calls loadReport if the device was
 * online at creation. loadReport encrypts a small request packet, posts it with Volley to
 * "/resReport", then decrypts the reply. On success it fills parallel per-service arrays, appends
 * table rows for each service and writes the totals. generateDailyReport reloads the report by
 * relaunching this activity with the same extras.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
 * Request inputs, parsed report arrays and running totals are all instance state; onCreate is the
 * only caller of loadReport, so each instance performs at most one load.
 */
public class ReportThisMonthActivity extends AppCompatActivity {
    /**
     * Taken from the launching intent, not preferences; it is sent as KEY_USERKEY in the POST body
     * and forwarded to the dashboard and to the relaunched report.
     */
    private String userKey;
    private String brand;
    private String userName;
    /**
     * Read from the "KEY_type" preference with a default of 0, and sent inside the encrypted
     * packet as a decimal string.
     */
    private int userLevel;
    private String deviceId;
    /**
     * Used as-is with "/resReport" appended to form the request URL.
     */
    private String baseUrl;
    /**
     * Shared between loadReport, which writes it before queueing the request, and getParams, which
     * reads it when Volley builds the body; if encryption throws, it keeps whatever it held
     * before.
     */
    private String encodedData;
    /**
     * A value of 1 selects the secure icon in the toolbar; any other value, including the default
     * 0, selects the no-security icon.
     */
    private int lockStatus;
    /**
     * These defaults are replaced in onCreate by getStringExtra, which returns null when the
     * caller did not set the extra.
     */
    private String reportType= "";
    private String reportOption = "";
    private DatabaseHelper helper;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    /**
     * Sampled once in onCreate, where it decides whether loadReport runs at all.
     */
    private Boolean hasInternet = false;

    private EditText inputField;
    /**
     * Parallel arrays indexed by each service's position in the "report" JSON array; a successful
     * response reallocates all of them to that array's length. The numeric ones hold the server
     * text with commas removed.
     */
    private String [] serviceIds;
    private String [] serviceNames;
    private String [] myUsage;
    private String [] rsUsage;
    private String [] myCost;
    private String [] rsCost;
    private String [] myCommission;
    private String [] rsCommission;
    private String [] myCharge;
    private String [] rsCharge;
    /**
     * Per-service commission minus charge, stored as Double.toString output such as "1200.0"
     * rather than in the server's four-decimal form.
     */
    private String [] myProfit;
    /**
     * Set from the "pcomm" field of a successful response; until then it stays "0.00".
     */
    private String promoCommission = "0.00";

    /**
     * Running sums built inside the response loop, starting at 0 because the fields are new for
     * each activity instance. totalCommission accumulates per-service profit (commission minus
     * charge), not raw commission.
     */
    private double totalUsage;
    private double totalCost;
    private double totalCommission;

    /**
     * Looked up from the layout inside the response loop; rows are appended after any children the
     * layout already holds.
     */
    private TableLayout reportTable;
    private TextView tvHeader;
    private TextView tvTotalAmount;
    private TextView tvTotalCost;
    private TextView tvProfit;
    private TextView tvTotalCommission;

    private Toolbar toolbar;

    /**
     * Returns true only for a non-null string with non-whitespace content that is not exactly the
     * text "null". For example null, "", "   " and "null" all give false, while "0.0000" gives
     * true; the "null" comparison is made on the untrimmed string.
     */
    private boolean isValid(String strVal){
        if(strVal != null && !strVal.trim().isEmpty() && strVal.trim().length() > 0 && !strVal.equals("null")){
            return true;
        }else {
            return false;
        }

    }

    /**
     * Results arrive asynchronously through the listeners below, which Volley calls on the main
     * thread, so this method returns before the table is filled.
     */
    private void loadReport(){
        // These three values travel inside the encrypted KEY_DATA field, while the user key and
        // device ID are added to the body separately in getParams.
        final Map<String, String> packet = new HashMap<>();
        packet.put("KEY_USERNAME", userName);
        packet.put("KEY_USERLEVEL", String.valueOf(userLevel));
        packet.put("KEY_OPTION", reportOption);

        // The "0.00" pattern always prints two decimals and no grouping, so 1234.5 becomes
        // "1234.50"; DecimalFormat rounds half-even by default, so 0.125 becomes "0.12".
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        try {
            // The packet is serialized with HashMap.toString, giving text like "{KEY_OPTION=...,
            // KEY_USERNAME=..., KEY_USERLEVEL=...}" in hash order, with a null value written as
            // "null". That text goes through CryptoHelper's encrypt and then toHexString.
            encodedData = CryptoHelper.toHexString(new CryptoHelper().encrypt(packet.toString()));
        }catch (Exception e){
            // The failure is only shown; execution continues and the request is still queued.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The dialog was made non-cancelable in onCreate, so it stays up until one of the
        // listeners dismisses it.
        progressDialog.show();
        // The listener and error listener are both anonymous classes that read and write this
        // activity's fields directly.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, baseUrl + "/resReport", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The header shows the report type for every status, including the failure
                // branches below.
                tvHeader.setText(reportType);
                try {
                    // Decrypt the response before parsing it as JSON
                    final CryptoHelper crypto = new CryptoHelper();
                    // The raw response string goes to decrypt, and the resulting bytes become text
                    // through new String(byte[]), which uses the platform default charset.
                    final byte[] decodedData = crypto.decrypt(response);
                    response = new String(decodedData);
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "success" is missing or not numeric, which sends control
                    // to the catch block below.
                    int status = jsonObject.getInt("success");
                    if (status == 1) {
                        // getString also accepts a numeric pcomm and returns its text, which is
                        // parsed with Double.parseDouble after the loop.
                        promoCommission = jsonObject.getString("pcomm");

                        JSONArray report = jsonObject.getJSONArray("report");
                        // An empty "report" array gives zero-length arrays, skips the loop and
                        // leaves every total at 0.
                        serviceIds = new String[report.length()];
                        serviceNames = new String[report.length()];
                        myUsage = new String[report.length()];
                        rsUsage = new String[report.length()];
                        myCost = new String[report.length()];
                        rsCost = new String[report.length()];
                        myCommission = new String[report.length()];
                        rsCommission = new String[report.length()];
                        myCharge = new String[report.length()];
                        rsCharge = new String[report.length()];
                        myProfit = new String[report.length()];
                                   
                        String replacedString = "";
                        for (int i = 0; i < report.length(); i++) {
                            JSONObject reportObject = report.getJSONObject(i);

                            serviceIds[i] = reportObject.getString("service_id");
                            serviceNames [i] = reportObject.getString("srv_name");
                            // Commas are stripped so the values can be parsed, e.g. "1,250.0000"
                            // becomes "1250.0000"; only commas are removed, so any other
                            // non-numeric text makes parseDouble throw.
                            replacedString = reportObject.getString("myusage").replaceAll(",", "");
                            myUsage [i] = replacedString;
                            replacedString = reportObject.getString("rsusage").replaceAll(",", "");
                            rsUsage [i] = replacedString;
                            replacedString = reportObject.getString("mycost").replaceAll(",", "");
                            myCost [i] = replacedString;
                            replacedString = reportObject.getString("rscost").replaceAll(",", "");
                            rsCost [i] = replacedString;
                            replacedString = reportObject.getString("mycomi").replaceAll(",", "");
                            myCommission [i] = replacedString;
                            replacedString = reportObject.getString("rscomi").replaceAll(",", "");
                            rsCommission [i] = replacedString;
                            replacedString = reportObject.getString("mychrg").replaceAll(",", "");
                            myCharge [i] = replacedString;
                            replacedString = reportObject.getString("rschrg").replaceAll(",", "");
                            rsCharge [i] = replacedString;
                            // Worked example: mycomi "1250.0000" and mychrg "50.0000" give 1250.0
                            // - 50.0 = 1200.0, stored as "1200.0".
                            myProfit [i] = String.valueOf(Double.parseDouble(myCommission[i]) - Double.parseDouble(myCharge[i]));

                            // Each service adds its own usage and cost to the totals; the same
                            // service values feed both its table rows and these sums.
                            totalUsage += Double.parseDouble(myUsage[i]);
                            totalCost += Double.parseDouble(myCost[i]);
                            totalCommission += Double.parseDouble(myCommission[i]) - Double.parseDouble(myCharge[i]);

                        // =========================== TABLE LAYOUT ==============================
                            reportTable = findViewById(R.id.table_total_report);
                            // Each service starts with a header row holding its name in bold, an
                            // "Amount" label and an empty third cell, shaded with
                            // service_bg_color.
                            TableRow tableRow1 = new TableRow(ReportThisMonthActivity.this);
                            tableRow1.setBackgroundColor(getResources().getColor(R.color.service_bg_color));
                            tableRow1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                            // Text size is 13sp; the padding values are in pixels, not dp.
                            TextView tv11 = new TextView(ReportThisMonthActivity.this); tv11.setText(serviceNames[i]); tv11.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv11.setTypeface(null, Typeface.BOLD); tv11.setPadding(10, 5, 10, 5); tableRow1.addView(tv11);
                            TextView tv12 = new TextView(ReportThisMonthActivity.this); tv12.setText("Amount"); tv12.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv12.setTypeface(null, Typeface.BOLD); tv12.setPadding(20, 5, 10, 5); tableRow1.addView(tv12);
                            TextView tv13 = new TextView(ReportThisMonthActivity.this); tv13.setText(""); tv13.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv13.setTypeface(null, Typeface.BOLD); tv13.setPadding(20, 5, 10, 5); tableRow1.addView(tv13);
                            reportTable.addView(tableRow1, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            // Each of the nine value rows is added only when its string passes
                            // isValid, so a service can show fewer than nine. "My" rows put the
                            // value in the second column and a blank cell in the third, on a white
                            // background.
                            if (isValid(myUsage[i])){
                                TableRow tableRow2 = new TableRow(ReportThisMonthActivity.this);
                                tableRow2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow2.setBackgroundColor(Color.WHITE);
                                TextView tv21 = new TextView(ReportThisMonthActivity.this); tv21.setText("My. Usage"); tv21.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv21.setPadding(10, 5, 10, 5); tableRow2.addView(tv21);
                                // Shortens four decimals to two only where the text contains
                                // ".0000", so "1250.0000" shows as "1250.00" while "1250.5000" is
                                // shown unchanged.
                                String sMyUsage = myUsage[i].replace(".0000", ".00");
                                TextView tv22 = new TextView(ReportThisMonthActivity.this); tv22.setText(sMyUsage); tv22.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv22.setPadding(10, 5, 10, 5); tv22.setGravity(Gravity.RIGHT) ; tableRow2.addView(tv22);
                                tableRow2.addView(new TextView(ReportThisMonthActivity.this));
                                tableRow2.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tableRow2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            // "Rs" rows put an empty cell in the second column and the value in
                            // the third, so the two series line up in separate columns.
                            if (isValid(rsUsage[i])) {
                                TableRow tableRow2 = new TableRow(ReportThisMonthActivity.this);
                                tableRow2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow2.setBackgroundColor(Color.WHITE);
                                TextView tv21 = new TextView(ReportThisMonthActivity.this); tv21.setText("Rs. Usage"); tv21.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv21.setPadding(10, 5, 10, 5); tableRow2.addView(tv21);
                                tableRow2.addView(new TextView(ReportThisMonthActivity.this));
                                String sRsUsage = rsUsage[i].replace(".0000", ".00");
                                TextView tv22 = new TextView(ReportThisMonthActivity.this); tv22.setText(sRsUsage); tv22.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv22.setPadding(10, 5, 10, 5); tv22.setGravity(Gravity.RIGHT);  tableRow2.addView(tv22);
                                // This call replaces the white set a few lines above, so "Rs" rows
                                // are drawn with odd_row_color, alternating with the white "My"
                                // rows.
                                tableRow2.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                reportTable.addView(tableRow2, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            if (isValid(myCost[i])) {
                                TableRow tableRow3 = new TableRow(ReportThisMonthActivity.this);
                                tableRow3.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow3.setBackgroundColor(Color.WHITE);
                                TextView tv31 = new TextView(ReportThisMonthActivity.this); tv31.setText("My. Cost"); tv31.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);  tv31.setPadding(10, 5, 10, 5);  tableRow3.addView(tv31);
                                String sMyCost = myCost[i].replace(".0000", ".00");
                                TextView tv32 = new TextView(ReportThisMonthActivity.this); tv32.setText(sMyCost); tv32.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv32.setPadding(10, 5, 10, 5); tv32.setGravity(Gravity.RIGHT); tableRow3.addView(tv32);
                                tableRow3.addView(new TextView(ReportThisMonthActivity.this));
                                tableRow3.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tableRow3, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            if (isValid(rsCost[i])) {
                                TableRow tableRow4 = new TableRow(ReportThisMonthActivity.this);
                                tableRow4.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow4.setBackgroundColor(Color.WHITE);
                                TextView tv41 = new TextView(ReportThisMonthActivity.this); tv41.setText("Rs. Cost"); tv41.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv41.setPadding(10, 5, 10, 5); tableRow4.addView(tv41);
                                tableRow4.addView(new TextView(ReportThisMonthActivity.this));
                                String sRsCost = rsCost[i].replace(".0000", ".00");
                                TextView tv42 = new TextView(ReportThisMonthActivity.this); tv42.setText(sRsCost); tv42.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv42.setPadding(10, 5, 10, 5); tv42.setGravity(Gravity.RIGHT); tableRow4.addView(tv42);
                                tableRow4.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                reportTable.addView(tableRow4, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            if (isValid(myCommission[i])) {
                                TableRow tableRow5 = new TableRow(ReportThisMonthActivity.this);
                                tableRow5.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow5.setBackgroundColor(Color.WHITE);
                                TextView tv51 = new TextView(ReportThisMonthActivity.this); tv51.setText("My. Commi"); tv51.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv51.setPadding(10, 5, 10, 5); tableRow5.addView(tv51);
                                String sMyCommi = myCommission[i].replace(".0000", ".00");
                                TextView tv52 = new TextView(ReportThisMonthActivity.this); tv52.setText(sMyCommi); tv52.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv52.setPadding(10, 5, 10, 5); tv52.setGravity(Gravity.RIGHT); tableRow5.addView(tv52);
                                tableRow5.addView(new TextView(ReportThisMonthActivity.this));
                                tableRow5.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tableRow5, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            if (isValid(rsCommission[i])) {
                                TableRow tableRow6 = new TableRow(ReportThisMonthActivity.this);
                                tableRow6.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow6.setBackgroundColor(Color.WHITE);
                                TextView tv61 = new TextView(ReportThisMonthActivity.this); tv61.setText("Rs. Commi"); tv61.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv61.setPadding(10, 5, 10, 5); tableRow6.addView(tv61);
                                tableRow6.addView(new TextView(ReportThisMonthActivity.this));
                                String sRsCommi = rsCommission[i].replace(".0000", ".00");
                                TextView tv62 = new TextView(ReportThisMonthActivity.this); tv62.setText(sRsCommi); tv62.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv62.setPadding(10, 5, 10, 5); tv62.setGravity(Gravity.RIGHT); tableRow6.addView(tv62);
                                tableRow6.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                reportTable.addView(tableRow6, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            if (isValid(myCharge[i])) {
                                TableRow tableRow7 = new TableRow(ReportThisMonthActivity.this);
                                tableRow7.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow7.setBackgroundColor(Color.WHITE);
                                TextView tv71 = new TextView(ReportThisMonthActivity.this); tv71.setText("My. Charge"); tv71.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv71.setPadding(10, 5, 10, 5); tableRow7.addView(tv71);
                                String sMyCharge = myCharge[i].replace(".0000", ".00");
                                TextView tv72 = new TextView(ReportThisMonthActivity.this); tv72.setText(sMyCharge); tv72.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv72.setPadding(10, 5, 10, 5); tv72.setGravity(Gravity.RIGHT); tableRow7.addView(tv72);
                                tableRow7.addView(new TextView(ReportThisMonthActivity.this));
                                tableRow7.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tableRow7, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            if (isValid(rsCharge[i])) {
                                TableRow tableRow8 = new TableRow(ReportThisMonthActivity.this);
                                tableRow8.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow8.setBackgroundColor(Color.WHITE);
                                TextView tv81 = new TextView(ReportThisMonthActivity.this); tv81.setText("Rs. Charge"); tv81.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv81.setPadding(10, 5, 10, 5); tableRow8.addView(tv81);
                                tableRow8.addView(new TextView(ReportThisMonthActivity.this));
                                String sRsCharge = rsCharge[i].replace(".0000", ".00");
                                TextView tv82 = new TextView(ReportThisMonthActivity.this); tv82.setText(sRsCharge); tv82.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv82.setPadding(10, 5, 10, 5); tv82.setGravity(Gravity.RIGHT); tableRow8.addView(tv82);
                                tableRow8.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                reportTable.addView(tableRow8, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                            // With the earlier example this row shows "1200.0", because
                            // Double.toString output has no ".0000" to shorten.
                            if (isValid(myProfit[i])) {
                                TableRow tableRow9 = new TableRow(ReportThisMonthActivity.this);
                                tableRow9.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                tableRow9.setBackgroundColor(Color.WHITE);
                                TextView tv91 = new TextView(ReportThisMonthActivity.this); tv91.setText("My. Profit"); tv91.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv91.setPadding(10, 5, 10, 5); tableRow9.addView(tv91);
                                String sMyProfit = myProfit[i].replace(".0000", ".00");
                                TextView tv92 = new TextView(ReportThisMonthActivity.this); tv92.setText(sMyProfit); tv92.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); tv92.setPadding(10, 5, 10, 5); tv92.setGravity(Gravity.RIGHT); tableRow9.addView(tv92);
                                tableRow9.addView(new TextView(ReportThisMonthActivity.this));
                                tableRow9.setBackgroundColor(Color.WHITE);

                                reportTable.addView(tableRow9, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            }
                        }
                        // From here on totalCommission also holds the promotional commission, so
                        // it is the figure shown as profit below, not the sum of the per-service
                        // profits (commission minus charge) alone. With service profits of 12.50
                        // and 7.50 and pcomm "5.00", the profit field reads 25.00.
                        totalCommission = totalCommission + Double.parseDouble(promoCommission);
                        // Totals are written only in the success branch, after the loop has summed
                        // every service.
                        tvTotalAmount.setText(decimalFormat.format(totalUsage));
                        tvTotalCost.setText(decimalFormat.format(totalCost));
                        // This field shows only the promotional commission, e.g. pcomm "5" is
                        // shown as "5.00"; the per-service commissions appear only in the table
                        // rows.
                        tvTotalCommission.setText(decimalFormat.format(Double.parseDouble(promoCommission)));
                        tvProfit.setText(decimalFormat.format(totalCommission));
                    } else if (status == 0){
                        // report is empty
                    } else if (status == 2){
                        // Status 2 shows a message and opens FakeActivity; NEW_TASK with
                        // CLEAR_TASK removes the current task, so Back cannot return to this
                        // report.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                        Intent fakeIntent = new Intent(ReportThisMonthActivity.this, FakeActivity.class);
                        fakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(fakeIntent);
                    }else if (status == 3){      // IP blocked
                        // Status 3 takes the same navigation as status 2, with a different
                        // message.
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent fakeIntent = new Intent(ReportThisMonthActivity.this, FakeActivity.class);
                        fakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(fakeIntent);
                    }else {
                        // Any status other than 0 through 3 is handled the same way as status 2.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent fakeIntent = new Intent(ReportThisMonthActivity.this, FakeActivity.class);
                        fakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(fakeIntent);      // timeout
                    }

                } catch (Exception e) {
                    // Any decrypt, JSON or number-parsing failure lands here; rows already
                    // appended for earlier services stay on screen, and the totals are not
                    // written.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    System.out.println("Exception :------->:: "+e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called after the retry policy below is exhausted or on an HTTP error; the
                // error's text is shown and the table stays empty.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to report url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it encodes the form body, which is after loadReport
                // has set encodedData, so the order of steps in loadReport matters.
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encodedData);
                return params;
            }
        };
        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // 120000 ms gives each attempt a two-minute timeout, with Volley's default retry count and
        // backoff multiplier.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(loginRequest);
    }


    /**
     * This restarts the activity, passing the report type and option under the keys onCreate
     * reads.
     */
    public void generateDailyReport(View view) {
        // Public with a single View parameter, which fits a click handler declared in the layout;
        // the view supplies the window token used below.
        InputMethodManager imm;
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden using the clicked view's window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // The extras carry the current type and option unchanged, so the new instance reruns
        // onCreate, rereads preferences and performs a fresh load; finish removes this instance so
        // only one report screen stays on the back stack.
        Intent resultIntent = new Intent(ReportThisMonthActivity.this, ReportThisMonthActivity.class);
        resultIntent.putExtra("KEY_userKey", userKey);
        resultIntent.putExtra("KEY_REPORT_TYPE", reportType);
        resultIntent.putExtra("KEY_REPORT_OPTION", reportOption);
        startActivity(resultIntent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_monthly);

        helper = new DatabaseHelper(this);

        // The dialog is created before loadReport is reached, since loadReport shows it
        // immediately.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is checked only here; if it is false, nothing on this screen requests the
        // report later.
        hasInternet = networkChecker.isOnline();

        final TabHost tabHost=findViewById(R.id.tabHost);
        // setup must run before addTab when a TabHost is found by ID instead of being hosted by a
        // TabActivity.
        tabHost.setup();
        //tab1
        TabHost.TabSpec spec1=tabHost.newTabSpec("Months Report");
        // Each tab's content is an existing view in the layout (tab1, tab2) rather than a separate
        // activity.
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Months Report");
        tabHost.addTab(spec1);
        //tab2
        TabHost.TabSpec spec2=tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        // All account settings come from the private "MyPref" file; only the user key and the
        // report selection come from the launching intent.
        final SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = preferences.getString("KEY_brand", null);
        userName = preferences.getString("KEY_userName", null);
        userLevel = preferences.getInt("KEY_type", 0);
        deviceId = preferences.getString("KEY_deviceId", null);
        baseUrl = preferences.getString("KEY_url", null);
        lockStatus =  preferences.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        reportType = intent.getStringExtra("KEY_REPORT_TYPE");
        reportOption = intent.getStringExtra("KEY_REPORT_OPTION");


        // TOOLBAR SETUP
        toolbar = findViewById(R.id.tool_bar);
        // The title is set before setSupportActionBar so the toolbar shows the brand name.
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView secureStatus = toolbar.findViewById(R.id.image_view_secure);
        // Chooses between the two drawables using lockStatus as described at the field.
        secureStatus.setImageResource(lockStatus == 1 ? R.drawable.secure: R.drawable.no_security);
        // getSupportActionBar returns the toolbar registered just above, which supplies the home
        // icon as the navigation button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home button opens SecondActivity with the user key and clears the task, so this
        // report is not left on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dashboardIntent = new Intent(ReportThisMonthActivity.this, SecondActivity.class);
                dashboardIntent.putExtra("KEY_userKey", userKey);
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dashboardIntent);
            }
        });


        // =========================== REPORT VIEW ==============================
        tvHeader = findViewById(R.id.tv_header);

        // These views must be found before loadReport runs, because the response listener writes
        // the totals into them.
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        tvTotalCost = findViewById(R.id.tv_total_cost);
        tvProfit = findViewById(R.id.tv_profit);
        tvTotalCommission = findViewById(R.id.tv_total_comm);

        // =========================== CREATE DASHBOARD MENUS ==============================
        DashboardMenu dashboardMenu = new DashboardMenu(ReportThisMonthActivity.this, userKey);

        // The DashboardMenu above is built with this activity and the user key but is not stored
        // in a field; the report load depends only on the connectivity flag.
        if (hasInternet) {
            loadReport();
        } else {
            // no internet connection
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

    }




}
