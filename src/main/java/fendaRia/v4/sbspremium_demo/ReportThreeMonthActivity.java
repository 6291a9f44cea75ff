/*
 * Shows a last-three-month report screen. onCreate reads session values from the MyPref shared
 * preferences and the userKey intent extra, then builds two tabs, the toolbar and a bold header
 * row, and calls fetchThreeMonthReport only if NetworkChecker reports the device online. That
 * method encrypts the user name and level with CryptoHelper, posts them with the user key and
 * device id to baseUrl plus /last3Month through Volley, and decrypts the JSON reply. A status of 1
 * appends one table row per report entry and fills six summary views; statuses 2, 3 and unknown
 * values show a toast and start FakeActivity in a fresh task.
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

import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

public class ReportThreeMonthActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private String brand ,baseUrl,userName,deviceId,userKey,encryptedData,serviceName;
    /**
     * Values taken from or derived from the server reply. totalCost starts at zero with the
     * instance and gains each entry's cost; total and netBalance are computed from these after the
     * entry loop.
     */
    private int transferTotal,returnTotal,balanceAmount,totalCost,total,netBalance;
    private int userLevel,lockState;
    /**
     * Parallel arrays where index i holds the service id, amount and cost of report entry i; they
     * are reallocated to the report length on every successful reply.
     */
    private  int serviceIds[],amounts[],costs[];

    private TextView rsNameView,totalCostView,currentBalanceView,totalView,totalReceiveView,totalReturnView,balanceView;
    private ProgressDialog progressDialog;
    /**
     * Set once in onCreate, so a later change in connectivity does not trigger a fetch.
     */
    private Boolean isConnected = false;
    private NetworkChecker networkChecker;
    private DatabaseHelper serviceDbHelper;
    /**
     * Assigned in addHeaderRow, which onCreate calls before fetchThreeMonthReport, so the response
     * listener finds it set.
     */
    private TableLayout reportTable;

    /**
     * Relies on onCreate having already set the session fields, progressDialog, reportTable and
     * the summary views, since the listeners below read all of them.
     */
    private void fetchThreeMonthReport() {

        Map<String, String> data = new HashMap<>();
        data.put("KEY_USERNAME",userName);
        data.put("KEY_USERLEVEL",String.valueOf(userLevel));

        try{
            CryptoHelper cryptoObj = new CryptoHelper();
            // The payload is the map's toString, a text like {KEY_USERLEVEL=2, KEY_USERNAME=name}
            // with entry order set by the hash map; that text is encrypted and hex-encoded.
            encryptedData = CryptoHelper.toHexString(cryptoObj.encrypt(data.toString()));
        }
        catch(Exception ee){

            // The method carries on after this toast and still sends the request, with
            // encryptedData holding whatever value it had before.
            Toast.makeText(getApplicationContext(),ee.toString(),Toast.LENGTH_SHORT).show();
        }

        // The dialog was made non-cancelable in onCreate, so only the success, parse-failure and
        // error paths below can dismiss it.
        progressDialog.show();

        // POST to baseUrl with /last3Month appended; the form fields come from getParams further
        // down.
        StringRequest request = new StringRequest(Request.Method.POST,baseUrl+"/last3Month",new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {

                    CryptoHelper cryptoObj = new CryptoHelper();
                    byte[] dataBytes = cryptoObj.decrypt(response);
                    // Decrypted bytes become text in the platform default charset before JSON
                    // parsing.
                    String result = new String(dataBytes);

                    JSONObject jsonObject = new JSONObject(result);
                    // Chooses the branch: 1 renders the report, 2 and any unlisted value show Time
                    // Out and leave, 3 reports a blocked IP and leaves.
                    int success = jsonObject.getInt("success");
                    if(success==1){

                        transferTotal = jsonObject.getInt("transfer");
                        returnTotal = jsonObject.getInt("return");
                        balanceAmount = jsonObject.getInt("balance");
                        JSONArray jsonArray = jsonObject.getJSONArray("report");

                        if(!jsonArray.equals(null)){
                            // Arrays are sized to the report length; an empty report adds no rows
                            // and the totals then come from the balance alone.
                            serviceIds = new int[jsonArray.length()];
                            amounts = new int[jsonArray.length()];
                            costs = new int[jsonArray.length()];

                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                serviceIds[i] = obj.getInt("service_id");
                                amounts[i] = obj.getInt("amount");
                                costs[i] = obj.getInt("cost");

                                // Running sum across entries, e.g. costs 30 then 20 leave
                                // totalCost at 50.
                                totalCost = totalCost + costs[i];

                                // Looks up the display title for the service id in the local
                                // database. If the cursor has several rows, the last one wins. If
                                // none match, the row shows the service id.
                                serviceName = String.valueOf(serviceIds[i]);
                                Cursor res = serviceDbHelper.queryServiceTitles(String.valueOf(serviceIds[i]));
                                if(res.getCount()>0){
                                    while (res.moveToNext()){
                                        serviceName = res.getString(0);
                                    }
                                }
                                // Each lookup's cursor is closed before the next entry runs its
                                // own query.
                                res.close();

                                TableRow row = new TableRow(ReportThreeMonthActivity.this);
                                FrameLayout.LayoutParams rowLParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                row.setLayoutParams(rowLParams);

                                //alternate row background color
                                if(i%2 !=0){
                                    // i%2 is nonzero for indexes 1, 3, 5 and so on, so the second,
                                    // fourth and later even-numbered data rows take odd_row_color
                                    // and the rest stay white.
                                    row.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                }else{
                                    row.setBackgroundColor(Color.WHITE);
                                }

                                TextView serviceText,amountTxt,costText;

                                serviceText = new TextView(ReportThreeMonthActivity.this);
                                // Cells go in the same order as the header columns: service name,
                                // amount, cost.
                                serviceText.setText(String.valueOf(serviceName));
                                serviceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                                serviceText.setPadding(10,5,10,5);
                                row.addView(serviceText);

                                amountTxt = new TextView(ReportThreeMonthActivity.this);
                                amountTxt.setText(String.valueOf(amounts[i]));
                                amountTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                                amountTxt.setPadding(10,5,10,5);
                                // Amount and cost cells are right-aligned so the numbers line up
                                // under their headings.
                                amountTxt.setGravity(Gravity.RIGHT);
                                row.addView(amountTxt);

                                costText = new TextView(ReportThreeMonthActivity.this);
                                costText.setText(String.valueOf(costs[i]));
                                costText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                                costText.setPadding(10,5,10,5);
                                costText.setGravity(Gravity.RIGHT);
                                row.addView(costText);

                                // Appended after the header and any rows already in the table;
                                // nothing here removes earlier rows.
                                reportTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT));
                            }
                        }

                        // Worked example: totalCost 50 and balance 450 give total 500; transfer
                        // 1000 and return 100 give netBalance 900.
                        total = totalCost+balanceAmount;
                        netBalance = transferTotal-returnTotal;

                        totalCostView.setText(String.valueOf(totalCost));
                        currentBalanceView.setText(String.valueOf(balanceAmount));
                        totalView.setText(String.valueOf(total));
                        totalReceiveView.setText(String.valueOf(transferTotal));
                        totalReturnView.setText(String.valueOf(returnTotal));
                        balanceView.setText(String.valueOf(netBalance));
                    }
                    else if(success == 0){

                    }
                    else if(success==2){
                        Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(ReportThreeMonthActivity.this, FakeActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the current task, so Back does not return
                        // to this report.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else if(success==3){
                        Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ",Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(ReportThreeMonthActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ReportThreeMonthActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                }
                catch(Exception exx){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),exx.toString(),Toast.LENGTH_SHORT).show();

                }
            }
        }
                ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Runs for network errors, HTTP errors and timeouts once the retry policy is used
                // up.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("KEY_USERKEY",userKey);
                param.put("KEY_DEVICE",deviceId);
                param.put("KEY_DATA",encryptedData);

                return param;
            }
        };

        // A new request queue is created on every call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Each attempt may wait up to 120000 ms, that is two minutes, with Volley's default retry
        // count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_three_month);

        // Created before any fetch because the response listener queries it for service titles.
        serviceDbHelper = new DatabaseHelper(this);

        //Tab Host
        TabHost tabHost = findViewById(R.id.tabHost);
        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();

        TabHost.TabSpec spec=tabHost.newTabSpec("Last 3 Month Report");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Last 3 Month Report");
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);

        //getting shared preference data
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref",MODE_PRIVATE);
        // Missing preferences give null for strings and 0 for ints; a null brand gives an empty
        // toolbar title, and userLevel 0 is what the header and request then carry.
        brand = sharedPreferences.getString("KEY_brand",null);
        userName = sharedPreferences.getString("KEY_userName",null);
        userLevel = sharedPreferences.getInt("KEY_type",0);
        deviceId = sharedPreferences.getString("KEY_deviceId",null);
        baseUrl = sharedPreferences.getString("KEY_url",null);
        lockState = sharedPreferences.getInt("KEY_lock",0);

        //getting userKey
        userKey = getIntent().getStringExtra("KEY_userKey");

        //setting toolbar
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView sImage = toolbar.findViewById(R.id.image_view_secure);
        // lockState 1 shows the secure icon; every other value, including the default 0, shows
        // no_security.
        if(lockState == 1){ sImage.setImageResource(R.drawable.secure); }
        else{ sImage.setImageResource(R.drawable.no_security); }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The home indicator replaces this screen with SecondActivity in a cleared task,
                // carrying the same userKey.
                Intent myIntent = new Intent(ReportThreeMonthActivity.this, SecondActivity.class);
                myIntent.putExtra("KEY_userKey",userKey);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);

            }
        });

        rsNameView = findViewById(R.id.tv_rsName);
        totalCostView = findViewById(R.id.tv_totalCost);
        currentBalanceView = findViewById(R.id.tv_cBalance);
        totalView = findViewById(R.id.tv_total);
        totalReceiveView = findViewById(R.id.tv_totalReceive);
        totalReturnView = findViewById(R.id.tv_totalReturn);
        balanceView = findViewById(R.id.tv_balance);

        // For example, user name "name" at level 2 shows "Reseller: name(2)".
        rsNameView.setText("Reseller: "+ userName+"("+userLevel+")");

        progressDialog = new ProgressDialog(ReportThreeMonthActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is checked once here; when offline only the toast appears and the table
        // keeps just its header.
        isConnected = networkChecker.isOnline();

        new DashboardMenu(this,userKey);

        //add the header row
        addHeaderRow();

        if (isConnected){
            fetchThreeMonthReport();
        }else{
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

    }

    //Add header row for last three month table
    public void addHeaderRow(){

        reportTable = findViewById(R.id.table_total_report);
        // The table itself gets the same color that the data rows with odd indexes use.
        reportTable.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

        TableRow row = new TableRow(this);
        FrameLayout.LayoutParams rowLParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowLParams);


        TextView serviceText,amountTxt,costText;

        serviceText = new TextView(ReportThreeMonthActivity.this);
        serviceText.setText("Service Name");
        serviceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        serviceText.setTypeface(null, Typeface.BOLD);
        serviceText.setPadding(10,5,10,5);
        row.addView(serviceText);

        amountTxt = new TextView(ReportThreeMonthActivity.this);
        amountTxt.setText("Amount");
        amountTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        amountTxt.setTypeface(null, Typeface.BOLD);
        amountTxt.setGravity(Gravity.RIGHT);
        amountTxt.setPadding(10,5,10,5);
        row.addView(amountTxt);

        costText = new TextView(ReportThreeMonthActivity.this);
        costText.setText("Cost");
        costText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        costText.setTypeface(null, Typeface.BOLD);
        // The cost heading has a left padding of 20 instead of 10 and, unlike the amount heading,
        // keeps the default left alignment.
        costText.setPadding(20,5,10,5);
        row.addView(costText);

        // Added first, so it stays above every data row that fetchThreeMonthReport appends.
        reportTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT));


    }

}
