/*
 * Builds the dashboard's history and report grids from the "MyPref" preferences and the app_domain
 * string, and turns each tap into an Activity launch that carries the caller's user key. The
 * constructor does all the wiring: it reads the stored user details, picks label sets by user
 * level, parent id and whether app_domain is empty, fills the grid adapters, and attaches click
 * listeners that dispatch on the tapped label or position. The one network path is the reseller
 * report: loadResellers posts an encrypted request, decrypts the reply and shows a picker whose
 * choice opens the reseller report. Both grids answer taps with a toast instead when the
 * connectivity check taken at construction reported offline.
 */
package app.recharge;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import fendaRia.v4.sbspremium_demo.FakeActivity;
import fendaRia.v4.sbspremium_demo.HistoryBalanceCardActivity;
import fendaRia.v4.sbspremium_demo.HistoryBillActivity;
import fendaRia.v4.sbspremium_demo.HistoryCardActivity;
import fendaRia.v4.sbspremium_demo.HistoryFlexiActivity;
import fendaRia.v4.sbspremium_demo.HistoryPaymentActivity;
import fendaRia.v4.sbspremium_demo.HistoryReceiveActivity;
import fendaRia.v4.sbspremium_demo.HistorySMSActivity;
import fendaRia.v4.sbspremium_demo.HistoryTicketActivity;
import fendaRia.v4.sbspremium_demo.R;
import fendaRia.v4.sbspremium_demo.ReportResellerActivity;
import fendaRia.v4.sbspremium_demo.ReportTotalActivity;
import fendaRia.v4.sbspremium_demo.Report_ProfitLoss_Activity;

/**
 * Holds its Activity for its whole life; every view lookup, dialog, toast and launch goes through
 * it, so it must be created after the Activity's content view is set, or findViewById returns
 * null.
 */
public class DashboardMenu {

    public Activity activity;
    /**
     * Used only once, in the constructor, to fill online.
     */
    private final NetworkChecker connection;
    /**
     * Captured once at construction; later taps use this stored value, so connectivity changes
     * after the dashboard opens are not seen.
     */
    private Boolean online = false;
    private final String userKey;
    private final String userName;
    private final String deviceId;
    private final String serverUrl;
    /**
     * Read from KEY_type, default 0; values above 1 unlock "Payment" history and the reseller
     * report.
     */
    private final int userLevel;
    /**
     * Read from KEY_Parent, default 0; -2 hides "Balance Card", as an empty app_domain does.
     */
    private final int parentId;
    private final ArrayList<ValueHolder> historyItems = new ArrayList<>();
    private final ArrayList<TextHolder> reportItems = new ArrayList<>();
    /**
     * Built from the same array as historyItems, so a grid position indexes straight into these
     * labels.
     */
    private final String[] historyLabels;
    /**
     * Report taps dispatch by position, so this order must match the position checks in the report
     * listener.
     */
    private final String[] reportLabels;
    private String appDomain = "";
    private Spinner resellerSpinner;
    /**
     * Filled by each loadResellers reply, parallel by index with resellerNames, and overwritten on
     * every call.
     */
    private String[] resellerIds;
    private String[] resellerNames;
    private String selectedReseller;
    /**
     * Set by loadResellers before the request is queued and read later by getParams when Volley
     * builds the POST body.
     */
    private String encryptedData;
    /**
     * Not cancelable, so the user can't dismiss it while the reseller request is in flight; each
     * reply path dismisses it.
     */
    private final ProgressDialog progressDialog;


    /**
     * key is the session user key forwarded in every launched Intent and sent with the reseller
     * request.
     */
    public DashboardMenu(Activity act, String key) {
        activity = act;
        userKey = key;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String brand = sharedPreferences.getString("KEY_brand", "none");
        userName = sharedPreferences.getString("KEY_userName", "");
        deviceId = sharedPreferences.getString("KEY_deviceId", "");
        serverUrl = sharedPreferences.getString("KEY_url", "");
        userLevel = sharedPreferences.getInt("KEY_type", 0);
        parentId = sharedPreferences.getInt("KEY_Parent", 0);

        // Created here but shown only by loadResellers.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        connection = new NetworkChecker(activity);
        online = connection.isOnline();

        // An empty app_domain switches both grids to their reduced label sets.
        appDomain = activity.getString(R.string.app_domain);

        // Label table: level above 1 adds "Payment"; a non-empty app_domain with parentId other
        // than -2 adds "Balance Card". Example: level 2, parent 5, domain set gives all 8 labels;
        // level 1 with parent -2 gives 6.
        if (userLevel > 1) {
            if ((parentId == -2) || appDomain.equals("")) {
                historyLabels = new String[]{
                        "History", "SMS", "Prepaid", "BillPay", "Ticket", "Receive", "Payment"
                };
            } else {
                historyLabels = new String[]{
                        "History", "SMS", "Prepaid", "BillPay", "Ticket", "Receive", "Payment", "Balance Card"
                };
            }
        } else {
            if ((parentId == -2) || appDomain.equals("")) {
                historyLabels = new String[]{
                        "History", "SMS", "Prepaid", "BillPay", "Ticket", "Receive"
                };
            } else {
                historyLabels = new String[]{
                        "History", "SMS", "Prepaid", "BillPay", "Ticket", "Receive", "Balance Card"
                };

            }
        }

        // One item per label, in the same order, keeping grid positions aligned with
        // historyLabels.
        for (int i = 0; i < historyLabels.length; i++) {
            historyItems.add(new ValueHolder(historyLabels[i]));
        }

        GridView history = activity.findViewById(R.id.gridView_history);
        // ReportTypeAdapter renders each ValueHolder with the item_grid_history layout.
        history.setAdapter(new ReportTypeAdapter(activity, R.layout.item_grid_history, historyItems));
        history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (online) {
                    // Matching is by contains on the label; no label contains another, so each tap
                    // starts exactly one Activity even though the checks are separate ifs.
                    if (historyLabels[position].contains("History")) {
                        Intent i = new Intent(activity, HistoryFlexiActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        // History opens with empty number, date range and service filters, meaning
                        // no filtering is preset.
                        i.putExtra("KEY_number", "");
                        i.putExtra("KEY_from", "");
                        i.putExtra("KEY_to", "");
                        i.putExtra("KEY_service", "");
                        activity.startActivity(i);
                    }

                    if (historyLabels[position].contains("SMS")) {
                        Intent i = new Intent(activity, HistorySMSActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        activity.startActivity(i);
                    }

                    if (historyLabels[position].contains("Prepaid")) {
                        Intent i = new Intent(activity, HistoryCardActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        activity.startActivity(i);
                    }

                    if (historyLabels[position].contains("BillPay")) {
                        Intent i = new Intent(activity, HistoryBillActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        activity.startActivity(i);
                    }

                    if (historyLabels[position].contains("Ticket")) {
                        Intent i = new Intent(activity, HistoryTicketActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        activity.startActivity(i);
                    }

                    if (historyLabels[position].contains("Receive")) {
                        Intent i = new Intent(activity, HistoryReceiveActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        // Receive and Payment both pass payment type "1".
                        i.putExtra("KEY_payment_type", "1");
                        activity.startActivity(i);
                    }

                    if (historyLabels[position].contains("Payment")) {
                        Intent i = new Intent(activity, HistoryPaymentActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        i.putExtra("KEY_payment_type", "1");
                        activity.startActivity(i);
                    }

                    if (historyLabels[position].contains("Balance Card")) {
                        Intent i = new Intent(activity, HistoryBalanceCardActivity.class);
                        i.putExtra("KEY_userKey", userKey);
                        activity.startActivity(i);
                    }
                } else {
                    Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Empty app_domain gives only "Daily Report" and "Total Report"; otherwise six period
        // reports, plus "Reseller Report" at position 6 for level above 1.
        if (appDomain.equals("")) {
            reportLabels = new String[]{
                    "Daily Report", "Total Report"
            };
        } else {
            if (userLevel > 1) {
                reportLabels = new String[]{
                        "Daily Report", "This Month", "Last Month", "3 Month", "6 Month", "Total Report", "Reseller Report"
                };

            } else {
                reportLabels = new String[]{
                        "Daily Report", "This Month", "Last Month", "3 Month", "6 Month", "Total Report"
                };
            }
        }

        for (int i = 0; i < reportLabels.length; i++) {
            reportItems.add(new TextHolder(reportLabels[i]));
        }

        GridView report = activity.findViewById(R.id.gridView_report);
        // ReportGridAdapter renders each TextHolder with the item_grid_report layout.
        report.setAdapter(new ReportGridAdapter(activity, R.layout.item_grid_report, reportItems));
        report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions here assume the label orders built above; reordering a label array
                // without updating these branches opens the wrong report.
                if (online) {
                    if (appDomain.equals("")) {
                        // Reduced set: position 0 is the daily report, position 1 the total
                        // report.
                        if (position == 0) {
                            // Today's date formatted year-month-day in the device's default time
                            // zone, passed as the daily report's date.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String currentDateandTime = df.format(new Date());

                            Intent i = new Intent(activity, Report_ProfitLoss_Activity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_date", currentDateandTime);
                            // Daily Report sends an empty option, unlike the period reports' codes
                            // "1" to "4" and the total report's "0".
                            i.putExtra("KEY_REPORT_OPTION", "");
                            activity.startActivity(i);
                        } else if (position == 1) {
                            Intent i = new Intent(activity, ReportTotalActivity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_REPORT_TYPE", "Total Report");
                            i.putExtra("KEY_REPORT_OPTION", "0");
                            activity.startActivity(i);
                        }
                    } else {
                        if (position == 0) {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String currentDateandTime = df.format(new Date());

                            Intent i = new Intent(activity, Report_ProfitLoss_Activity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_date", currentDateandTime);
                            i.putExtra("KEY_REPORT_OPTION", "");
                            activity.startActivity(i);
                        } else if (position == 1) {
                            // Positions 1 to 4 send a caption in KEY_date rather than a date, with
                            // option codes "1" (this month), "2" (last month), "3" (three months)
                            // and "4" (six months).
                            Intent i = new Intent(activity, Report_ProfitLoss_Activity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_date", "This Month ");
                            i.putExtra("KEY_REPORT_OPTION", "1");
                            activity.startActivity(i);
                        } else if (position == 2) {
                            Intent i = new Intent(activity, Report_ProfitLoss_Activity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_date", "Last Month ");
                            i.putExtra("KEY_REPORT_OPTION", "2");
                            activity.startActivity(i);
                        } else if (position == 3) {
                            Intent i = new Intent(activity, Report_ProfitLoss_Activity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_date", "Last 3 Months ");
                            i.putExtra("KEY_REPORT_OPTION", "3");
                            activity.startActivity(i);
                        } else if (position == 4) {
                            Intent i = new Intent(activity, Report_ProfitLoss_Activity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_date", "Last 6 Months ");
                            i.putExtra("KEY_REPORT_OPTION", "4");
                            activity.startActivity(i);
                        } else if (position == 5) {
                            // Total Report is a separate Activity that takes a report type and
                            // option "0".
                            Intent i = new Intent(activity, ReportTotalActivity.class);
                            i.putExtra("KEY_userKey", userKey);
                            i.putExtra("KEY_REPORT_TYPE", "Total Report");
                            i.putExtra("KEY_REPORT_OPTION", "0");
                            activity.startActivity(i);
                        } else if (position == 6) {
                            // Position 6 exists only when level is above 1; the reseller list must
                            // be fetched before the report can open.
                            loadResellers();
                        }
                    }
                } else {
                    Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the encrypted user name and level to the server's rsListReport endpoint; on success it
     * shows a dialog to pick a reseller and then opens ReportResellerActivity for that name. It
     * runs on the UI thread and returns right after queueing the request; everything else happens
     * in the Volley callbacks.
     */
    private void loadResellers() {

        // Serialized via HashMap.toString, giving a "{key=value, key=value}" string whose entry
        // order follows the hash table, not insertion order.
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", userName);
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));

        try {
            CryptoHelper helper = new CryptoHelper();
            // The encrypted bytes are sent as a hex string in KEY_DATA.
            byte[] data = helper.encrypt(map.toString());
            encryptedData = CryptoHelper.toHexString(data);

        } catch (Exception e) {
            // A failure only shows a toast; the method continues and still queues the request.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }

        // Show the ProgressDialog on this thread
        progressDialog.show();
        // The URL is the stored server base plus "/rsListReport"; an empty KEY_url leaves a
        // relative path.
        Request<String> request = new StringRequest(Request.Method.POST, serverUrl + "/rsListReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so every reply outcome below, including thrown
                        // exceptions, clears the progress dialog.
                        progressDialog.dismiss();
                        try {
                            int success = 0;

                            CryptoHelper helper = new CryptoHelper();
                            // The whole response body is decrypted before JSON parsing; a decrypt
                            // failure, invalid JSON or a missing key lands in the catch below as a
                            // toast.
                            String decryptedText = new String(helper.decrypt(response));
                            JSONObject json = new JSONObject(decryptedText);

                            success = json.getInt("success");

                            // Reply codes: 1 carries the reseller list, 0 means none, 2 and any
                            // unknown code mean time-out, 3 means the IP is blocked; codes 2, 3
                            // and unknown all restart at FakeActivity.
                            if (success == 1) {

                                JSONArray resellerArray = json.getJSONArray("list");

                                // Two parallel arrays indexed by list position, so resellerIds[i]
                                // and resellerNames[i] describe the same entry.
                                resellerIds = new String[resellerArray.length()];
                                resellerNames = new String[resellerArray.length()];

                                for (int i = 0; i < resellerArray.length(); i++) {
                                    JSONObject reseller = resellerArray.getJSONObject(i);
                                    resellerIds[i] = reseller.getString("id");
                                    resellerNames[i] = reseller.getString("username");
                                }

                                final Dialog dialog = new Dialog(activity);
                                // The no-title feature must be requested before setContentView, or
                                // the window rejects it.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                dialog.setContentView(R.layout.dialog_reseller_list);
                                dialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                // Not cancelable: only the submit or cancel button closes the
                                // picker.
                                dialog.setCancelable(false);
                                dialog.show();

                                // After show, the window's current attributes are copied and the
                                // wrap-content size is applied again.
                                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                                Window window = dialog.getWindow();
                                layoutParams.copyFrom(window.getAttributes());
                                layoutParams.width = ActionBar.LayoutParams.WRAP_CONTENT;
                                layoutParams.height = ActionBar.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(layoutParams);

                                resellerSpinner = dialog.findViewById(R.id.spinnerRsList);

                                final Button btn_submit = dialog.findViewById(R.id.btn_sumbit);
                                final Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

                                // Creating adapter for spinner
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, resellerNames);
                                // Drop down layout style - list view with radio button
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // attaching data adapter to spinner
                                resellerSpinner.setAdapter(dataAdapter);

                                btn_submit.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // The chosen name, not its id, is what the report receives
                                        // as KEY_subUserName.
                                        selectedReseller = resellerSpinner.getSelectedItem().toString();
                                        dialog.dismiss();

                                        Intent i = new Intent(activity, ReportResellerActivity.class);
                                        i.putExtra("KEY_userKey", userKey);
                                        i.putExtra("KEY_subUserName", selectedReseller);
                                        i.putExtra("KEY_REPORT_TYPE", "Reseller Report");
                                        i.putExtra("KEY_REPORT_OPTION", "0");
                                        activity.startActivity(i);
                                    }
                                });

                                btn_cancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            } else if (success == 0) {
                                Toast.makeText(activity, "No Reseller. ", Toast.LENGTH_SHORT)
                                        .show();
                            } else if (success == 2) {

                                Toast.makeText(activity, " Time Out. ", Toast.LENGTH_SHORT)
                                        .show();
                                Intent home = new Intent(activity, FakeActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the current task, so Back
                                // cannot return to the dashboard after a forced restart.
                                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(home);
                            } else if (success == 3) {
                                Toast.makeText(activity, " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT)
                                        .show();
                                Intent home = new Intent(activity, FakeActivity.class);
                                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(home);
                            } else {
                                // Any other code is handled like code 2.
                                Toast.makeText(activity, " Time Out. ", Toast.LENGTH_SHORT)
                                        .show();
                                Intent home = new Intent(activity, FakeActivity.class);
                                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(home);
                            }


                        } catch (Exception e) {
                            // Also reached when building the picker throws, so the toast reports
                            // UI errors as well as parse errors.
                            progressDialog.dismiss();
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Called for network failures and for a time-out after the retry below; the reply
                // callback is then skipped.
                progressDialog.dismiss();
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;

            }
        };
        // Each call builds and starts its own request queue instead of sharing one.
        RequestQueue queue = Volley.newRequestQueue(activity);
        // 120-second timeout, one retry, backoff multiplier 1.0; Volley adds timeout times
        // multiplier per retry, so the retry waits up to 240 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(120),
                1,
                1.0F));

        queue.add(request);

    }
}
