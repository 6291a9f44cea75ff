/*
 * Shows a two-tab screen whose first tab lists last month's amount and cost per service, plus six
 * summary totals returned by the server. onCreate reads the saved login values from the "MyPref"
 * preferences and the user key from the starting intent, sets up the toolbar and tabs, and adds
 * the table's header row. It then calls fetchLastMonthReport, but only when the network check
 * passes. That method encrypts the user name and level into encData and posts it, with the user
 * key and device id, to serverUrl + "/lastMonth". Its response listener decrypts the reply,
 * appends one table row per report entry below the header and fills the summary views.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportLastMonthActivity extends AppCompatActivity {
    private DatabaseHelper dbHelper;
    /**
     * encData is set in fetchLastMonthReport and read later by getParams when Volley builds the
     * request body. serviceName is reused on every loop pass to hold the label of the current row.
     */
    private String brand, userName, deviceId, userKey, encData, serverUrl, serviceName;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private TextView resellerNameView,totalCostView,balanceView,totalView,receiveView,returnView,remainingView;
    private TableLayout reportTable;
    /**
     * userLevel comes from KEY_type and lockState from KEY_lock. Only a lockState of 1 selects the
     * secure icon.
     */
    private int userLevel, lockState;
    /**
     * Parallel arrays sized to the report length, where index i of each one describes the same
     * report entry.
     */
    private int[] serviceIds, amounts, costs;
    /**
     * totalCost is summed over the report entries. total and remaining are worked out from the
     * other fields after the loop ends.
     */
    private int totalCost, balance, transferAmount, returnAmount, total, remaining;
    /**
     * Set once in onCreate and used only there to decide whether the request is sent.
     */
    private Boolean internetAvailable = false;
    private NetworkChecker connectionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_last_month);
        dbHelper = new DatabaseHelper(this);

        TabHost tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is looked up by id instead of being
        // hosted by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec spec1 = tabHost.newTabSpec("Last Month Report");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Last Month Report");
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        // Missing keys fall back to null or 0, so an absent KEY_lock shows the no-security icon.
        SharedPreferences sp = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = sp.getString("KEY_brand", null);
        userName = sp.getString("KEY_userName", null);
        userLevel = sp.getInt("KEY_type", 0);
        deviceId = sp.getString("KEY_deviceId", null);
        serverUrl = sp.getString("KEY_url", null);
        lockState = sp.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        // The same key is passed on to SecondActivity, to DashboardMenu and to the request
        // parameters.
        userKey = intent.getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView secureImage = toolbar.findViewById(R.id.image_view_secure);
        if(lockState == 1) {
            secureImage.setImageResource(R.drawable.secure);
        } else {
            secureImage.setImageResource(R.drawable.no_security);
        }

        // getSupportActionBar only returns the toolbar after setSupportActionBar has run above, so
        // these calls must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home button starts SecondActivity with the user key. NEW_TASK together with
        // CLEAR_TASK finishes the current task, so Back cannot return to this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportLastMonthActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        resellerNameView = findViewById(R.id.tv_rsName);

        totalCostView = findViewById(R.id.tv_totalCost);
        balanceView = findViewById(R.id.tv_cBalance);
        totalView = findViewById(R.id.tv_total);
        receiveView = findViewById(R.id.tv_totalReceive);
        returnView = findViewById(R.id.tv_totalReturn);
        remainingView = findViewById(R.id.tv_balance);

        // For example, user name abc with level 2 shows "Reseller: abc(2)".
        resellerNameView.setText("Reseller: "+ userName +"("+ userLevel +")");

        // The dialog cannot be cancelled, so it stays up until one of the listeners dismisses it.
        // Both the success path and the failure paths call dismiss.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        connectionChecker = new NetworkChecker(getApplicationContext());
        internetAvailable = connectionChecker.isOnline();

        // The instance is not kept in a field. It is built with this activity and the user key.
        new DashboardMenu(ReportLastMonthActivity.this, userKey);

        // The header is added before the fetch so that it stays the first row and the data rows
        // are appended beneath it.
        addReportHeader();

        if(internetAvailable) {
            fetchLastMonthReport();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the report table, gives it the odd_row_color background and adds one bold row of three
     * column titles. Each data row added later holds three cells in the same order.
     */
    public void addReportHeader() {
        reportTable = findViewById(R.id.table_total_report);
        reportTable.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
        TableRow reportHeaderRow = new TableRow(this);
        reportHeaderRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView nameView = new TextView(this);
        nameView.setText("Service Name");
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setPadding(10, 5, 10, 5);
        reportHeaderRow.addView(nameView);

        TextView amountView = new TextView(this);
        amountView.setText("Amount");
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        amountView.setTypeface(null, Typeface.BOLD);
        // Right-aligned to match the amount values. The Cost title has 20 px of left padding,
        // while its data cells use 10.
        amountView.setGravity(Gravity.RIGHT);
        amountView.setPadding(10, 5, 10, 5);
        reportHeaderRow.addView(amountView);

        TextView costView = new TextView(this);
        costView.setText("Cost");
        costView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        costView.setTypeface(null, Typeface.BOLD);
        costView.setPadding(20, 5, 10, 5);
        reportHeaderRow.addView(costView);

        TableLayout.LayoutParams reportHeaderLayout = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        reportTable.addView(reportHeaderRow, reportHeaderLayout);
    }

    /**
     * Builds the encrypted payload, shows the progress dialog and queues a POST request. Its
     * listeners run when the reply or a failure arrives.
     */
    private void fetchLastMonthReport() {
        // The text that gets encrypted is the map's toString form, for example {KEY_USERNAME=abc,
        // KEY_USERLEVEL=2}, in whatever order the HashMap iterates.
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));

        try {
            encData = CryptoHelper.toHexString(new CryptoHelper().encrypt(params.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // Shown before the request is queued and dismissed at the start of onResponse or in
        // onErrorResponse.
        progressDialog.show();

        // Volley calls these listeners on the main thread, which is why they can add views and set
        // text directly.
        StringRequest request = new StringRequest(Request.Method.POST, serverUrl + "/lastMonth",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        try {
                            CryptoHelper crypt = new CryptoHelper();
                            String dec = new String(crypt.decrypt(response));
                            String r = new String(dec);

                            JSONObject jsonObject = new JSONObject(r);
                            // The success code selects the branch. A code of 1 fills the report
                            // and 0 leaves the screen as it is. A code of 2 or any unlisted value
                            // shows "Time Out.", and 3 shows the blocked message; both of these
                            // then open FakeActivity in a cleared task.
                            int success = jsonObject.getInt("success");

                            switch (success) {
                                case 1:
                                    // getInt throws if a key is missing or not numeric, which
                                    // jumps to the catch block. Fields already assigned keep their
                                    // new values.
                                    transferAmount = jsonObject.getInt("transfer");
                                    returnAmount = jsonObject.getInt("return");
                                    balance = jsonObject.getInt("balance");

                                    JSONArray reportArray = jsonObject.getJSONArray("report");
                                    if(!reportArray.equals(null)) {
                                        // With an empty report array the arrays have length zero,
                                        // no rows are added, and totalCost adds nothing, so the
                                        // summary views still get filled below.
                                        serviceIds = new int[reportArray.length()];
                                        amounts = new int[reportArray.length()];
                                        costs = new int[reportArray.length()];

                                        for(int i = 0; i < reportArray.length(); i++) {
                                            JSONObject object = reportArray.getJSONObject(i);

                                            serviceIds[i] = object.getInt("service_id");
                                            amounts[i] = object.getInt("amount");
                                            costs[i] = object.getInt("cost");

                                            // For example, costs of 30 and 45 give totalCost 75. A
                                            // balance of 100 then makes total 175.
                                            totalCost = totalCost + costs[i];

                                            // Looks up the local title for the id passed as a
                                            // string. serviceName starts as the id itself, for
                                            // example "7".
                                            Cursor cursor = dbHelper.queryServiceTitles(String.valueOf(serviceIds[i]));
                                            serviceName = String.valueOf(serviceIds[i]);

                                            // If several titles match, the last one read wins. If
                                            // none match, the row shows the service id.
                                            if(cursor.getCount() > 0){
                                                while (cursor.moveToNext()){
                                                    serviceName = cursor.getString(0);
                                                }
                                            }
                                            // The cursor is closed on every pass, so each row's
                                            // lookup opens and releases its own cursor.
                                            cursor.close();

                                            TableRow valueRow = new TableRow(ReportLastMonthActivity.this);
                                            valueRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                            // Rows alternate colours: i = 0 is white, i = 1 is
                                            // odd_row_color, and so on. The header sits on the
                                            // table's own odd_row_color background.
                                            if (i % 2 != 0)
                                                valueRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            else
                                                valueRow.setBackgroundColor(Color.WHITE);

                                            TextView serviceNameView = new TextView(ReportLastMonthActivity.this);
                                            serviceNameView.setText(String.valueOf(serviceName));
                                            serviceNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            serviceNameView.setPadding(10, 5, 10, 5);
                                            valueRow.addView(serviceNameView);

                                            TextView amountsView = new TextView(ReportLastMonthActivity.this);
                                            amountsView.setText(String.valueOf(amounts[i]));
                                            amountsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            amountsView.setPadding(10, 5, 10, 5);
                                            amountsView.setGravity(Gravity.RIGHT);
                                            valueRow.addView(amountsView);

                                            TextView costsView = new TextView(ReportLastMonthActivity.this);
                                            costsView.setText(String.valueOf(costs[i]));
                                            costsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            costsView.setPadding(10, 5, 10, 5);
                                            costsView.setGravity(Gravity.RIGHT);
                                            valueRow.addView(costsView);

                                            // The layout params tell the table to stretch each row
                                            // to its full width, just as it does for the header.
                                            TableLayout.LayoutParams valueRowLayout = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                                            reportTable.addView(valueRow, valueRowLayout);
                                        }
                                    }

                                    // For example, transfer 500 and return 120 give remaining 380.
                                    total = totalCost+ balance;
                                    remaining = transferAmount - returnAmount;

                                    totalCostView.setText(String.valueOf(totalCost));
                                    balanceView.setText(String.valueOf(balance));
                                    totalView.setText(String.valueOf(total));
                                    receiveView.setText(String.valueOf(transferAmount));
                                    returnView.setText(String.valueOf(returnAmount));
                                    remainingView.setText(String.valueOf(remaining));

                                    break;
                                // A code of 0 leaves only the header row and the summary views
                                // unchanged.
                                case 0:
                                    break;
                                case 2:
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(ReportLastMonthActivity.this, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    break;
                                case 3:
                                    Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();

                                    Intent i = new Intent(ReportLastMonthActivity.this, FakeActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                                    Intent in = new Intent(ReportLastMonthActivity.this, FakeActivity.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(in);
                                    break;
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs for network errors, server errors and the final timeout after
                        // retries, showing the error text in a toast.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Volley calls this when it builds the form body, so encData is read at send time,
            // after fetchLastMonthReport has set it.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramKV = new HashMap<String, String>();
                paramKV.put("KEY_USERKEY", userKey);
                paramKV.put("KEY_DEVICE", deviceId);
                paramKV.put("KEY_DATA", encData);
                return paramKV;
            }
        };
        // A new queue is created on each call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        int socketTimeout = 120000;

        // DefaultRetryPolicy(120000, 1, 1.0f) allows one retry. The backoff multiplier adds the
        // current timeout to itself before the retry, so the first attempt waits up to 120 s and
        // the retry up to 240 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }
}
