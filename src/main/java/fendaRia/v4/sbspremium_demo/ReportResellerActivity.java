/*
 * Shows a summary report for one reseller (a sub-user) on a two-tab screen, drawing a per-service
 * table and a balance breakdown from a server reply. onCreate reads the logged-in user's settings
 * from shared preferences and the target reseller from the launching Intent, binds the views, and
 * adds the table header. If the device is online, it then calls loadTotalReport. That method
 * encrypts the request data, posts it with Volley, and decrypts the JSON reply in the response
 * listener, which appends one row per service and fills the totals. Fields set in onCreate (url,
 * userKey, deviceId, tableTotalReport and the summary views) must be assigned before the request
 * runs, because the callbacks read them.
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

public class ReportResellerActivity extends AppCompatActivity {

    private String userKey, url, subUserName, serviceName;
    /**
     * Parallel arrays filled from the "report" JSON array, where one index is one service: its id,
     * amount and cost. They are reallocated to the array's length on each successful reply.
     */
    private int[] serviceIds, amounts, costs;
    private String userName;
    private DatabaseHelper dbHelper;
    private ProgressDialog progressDialog;
    private TextView totalCostView,currentBalanceView,totalView,totalReceiveView,totalReturnView,pCommView,rCommView,balanceSellView,balanceView,balanceSummaryView,resellerNameView;
    private LinearLayout balanceLayout;
    /**
     * lock picks the toolbar icon (1 shows the secure image, any other value shows the other one).
     * userLevel is derived in onCreate as userType minus one.
     */
    private int lock, userLevel, userType;
    private TableLayout tableTotalReport;
    private TableRow balanceSellRow,rCommRow,pCommRow;
    /**
     * Money figures parsed from the reply or derived from it: total = totalCost + balance +
     * balanceSell, and totalReceive = transfer + pComm + rComm - returnAmount.
     */
    private double totalCost = 0, balance, total, totalReceive, returnBalance, pComm=0,rComm=0,transfer=0,returnAmount=0,balanceSell=0;
    private String deviceId;
    private String brand;
    private String encryptedData;
    private Toolbar toolbar;
    private NetworkChecker internetChecker;
    private Boolean hasInternet = false;

    /**
     * Accepts a reply field only if it is non-null, not blank after trimming, and not the literal
     * text "null". A rejected field leaves its number at the 0 set just before parsing, so an
     * empty "rcomm" counts as zero.
     */
    private boolean isValidValue(String value) {
        return value != null && !value.trim().isEmpty() && value.trim().length() > 0 && !value.equals("null");
    }

    /**
     * Sends one POST to url + "/totalReport" and builds the report when the reply arrives
     * asynchronously. It appends rows to tableTotalReport, so addTableHeader must have run first.
     */
    private void loadTotalReport(){

        // These three values travel only inside the encrypted KEY_DATA parameter, while userKey
        // and deviceId are sent in plain form in getParams.
        final Map<String, String> data = new HashMap<>();
        data.put("KEY_USERNAME", userName);
        data.put("KEY_USERLEVEL", String.valueOf(userLevel));
        data.put("RS_USERNAME", subUserName);

        try {
            CryptoHelper crypt = new CryptoHelper();
            // HashMap.toString produces text of the form {KEY=value, ...}, not JSON, and that text
            // is what gets encrypted.
            String json = data.toString();
            byte[] jsonKey = crypt.encrypt(json);
            encryptedData = CryptoHelper.toHexString(jsonKey);
        }catch(Exception e){
            // If encryption throws, a toast shows the exception and execution continues, so the
            // request still goes out with whatever encryptedData currently holds.
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
        }

        // The dialog is set as non-cancelable in onCreate, and it stays up until the response
        // listener, its catch block, or the error listener dismisses it.
        progressDialog.show();

        final StringRequest getTotalReport = new StringRequest(Request.Method.POST,url+"/totalReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed first, so every branch below, including the early return for
                        // success 0, leaves the dialog closed.
                        progressDialog.dismiss();

                        String jsonString = null;

                        try {
                            CryptoHelper crypt = new CryptoHelper();
                            // The response body is expected to be the encrypted text that
                            // CryptoHelper.decrypt accepts. If decryption or JSON parsing fails,
                            // the catch block below shows the exception as a toast.
                            jsonString = new String(crypt.decrypt(response));
                            JSONObject jsonResponse = new JSONObject(jsonString);
                            int success = jsonResponse.getInt("success");
                            Intent nextIntent;

                            // success selects the outcome: 0 does nothing, 1 draws the report, and
                            // 2, 3 and any other value show a toast and move to FakeActivity.
                            switch (success) {
                                case 0:
                                    return;
                                case 1:
                                    // Resets the parsed figures so that a field that fails
                                    // isValidValue shows as 0 and not as a value from an earlier
                                    // reply.
                                    pComm = 0;rComm=0;transfer=0;returnAmount=0;returnBalance=0;balance=0;balanceSell=0;

                                    // Thousands separators are removed from these four fields, so
                                    // "1,250.50" parses as 1250.50. transfer, return and balance
                                    // are parsed as sent, so a comma in them throws
                                    // NumberFormatException, and the outer catch reports it.
                                    String pCommS = jsonResponse.getString("pcomm").replaceAll(",","");
                                    String balanceSellS = jsonResponse.getString("bSell").replaceAll(",","");
                                    String returnBalanceS = jsonResponse.getString("rBalance").replaceAll(",","");
                                    String rCommS = jsonResponse.getString("rcomm").replaceAll(",","");
                                    String transferS = jsonResponse.getString("transfer");
                                    String returnS = jsonResponse.getString("return");
                                    String balanceS = jsonResponse.getString("balance");


                                    if(isValidValue(returnBalanceS)){
                                        returnBalance = Double.parseDouble(returnBalanceS);
                                    }

                                    if(isValidValue(balanceSellS)){
                                        balanceSell = Double.parseDouble(balanceSellS);
                                    }

                                    if(isValidValue(transferS)){
                                        transfer = Double.parseDouble(transferS);
                                    }

                                    if(isValidValue(returnS)){
                                        returnAmount = Double.parseDouble(returnS);
                                    }

                                    if(isValidValue(balanceS)){
                                        balance = Double.parseDouble(balanceS);
                                    }

                                    if(isValidValue(pCommS)){
                                        pComm = Double.parseDouble(pCommS);
                                    }

                                    if(isValidValue(rCommS)){
                                        rComm = Double.parseDouble(rCommS);
                                    }

                                    JSONArray serviceArray = jsonResponse.getJSONArray("report");
                                    if(!serviceArray.equals(null)){
                                        // Arrays are sized to the reply's service count. An empty
                                        // array allocates zero-length arrays and adds no rows, and
                                        // the summary is then still computed.
                                        serviceIds = new int[serviceArray.length()];
                                        amounts = new int[serviceArray.length()];
                                        costs = new int[serviceArray.length()];
                                        for (int i = 0; i < serviceArray.length(); i++) {
                                            JSONObject serviceObject = serviceArray.getJSONObject(i);
                                            serviceIds[i] = serviceObject.getInt("service_id");
                                            amounts[i] = serviceObject.getInt("amount");
                                            costs[i] = serviceObject.getInt("cost");
                                            // Adds each service's integer cost to the running
                                            // totalCost, which is later shown with two decimals
                                            // and included in total.
                                            totalCost += costs[i];

                                            // When several titles match, the last row wins. When
                                            // none match, the row shows the service id.
                                            serviceName = String.valueOf(serviceIds[i]);
                                            Cursor serviceNameCursor = dbHelper.queryServiceTitles(String.valueOf(serviceIds[i]));
                                            if(serviceNameCursor.getCount()>0) {
                                                while (serviceNameCursor.moveToNext()) {
                                                    serviceName = serviceNameCursor.getString(0);
                                                }
                                            }
                                            // Closed on each iteration so that every service's
                                            // lookup cursor is released before the next one is
                                            // opened.
                                            serviceNameCursor.close();

                                            TableRow tableRow = new TableRow(ReportResellerActivity.this);
                                            FrameLayout.LayoutParams cellLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                            tableRow.setLayoutParams(cellLayoutParam);
                                            // Stripes the rows by index: even indexes (0, 2, ...)
                                            // are white, and odd ones use odd_row_color, the same
                                            // color as the table background set in addTableHeader.
                                            if (i % 2 != 0) {
                                                tableRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                            } else {
                                                tableRow.setBackgroundColor(Color.WHITE);
                                            }

                                            TextView serviceNameCell = new TextView(ReportResellerActivity.this);
                                            serviceNameCell.setText(String.valueOf(serviceName));
                                            serviceNameCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            serviceNameCell.setPadding(10, 5, 10, 5);
                                            tableRow.addView(serviceNameCell);

                                            TextView amountCell = new TextView(ReportResellerActivity.this);
                                            amountCell.setText(String.valueOf(amounts[i]));
                                            amountCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            amountCell.setPadding(10, 5, 10, 5);
                                            // Amount and cost cells are right-aligned to line up
                                            // under their headers.
                                            amountCell.setGravity(Gravity.RIGHT);
                                            tableRow.addView(amountCell);

                                            TextView costCell = new TextView(ReportResellerActivity.this);
                                            costCell.setText(String.valueOf(costs[i]));
                                            costCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            costCell.setPadding(10, 5, 10, 5);
                                            costCell.setGravity(Gravity.RIGHT);
                                            tableRow.addView(costCell);
                                            TableLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                                            // Rows are appended below the header row added by
                                            // addTableHeader. Nothing removes earlier rows, so a
                                            // later reply's rows would follow them.
                                            tableTotalReport.addView(tableRow, layoutParam);
                                        }
                                    }

                                    System.out.println("returnBalance ----->>> "+returnBalance);
                                    // The returned balance is taken off the balance sell amount
                                    // before totals are formed. For example, bSell 120 and
                                    // rBalance 20 give balanceSell 100.
                                    balanceSell = balanceSell - returnBalance;
                                    System.out.println("bSell ----->>> "+balanceSell);

                                    // Example: totalCost 300, balance 50 and balanceSell 100 give
                                    // a total of 450.
                                    total = totalCost+balance+balanceSell;

                                    // Example: transfer 500, pComm 10, rComm 5 and return 30 give
                                    // totalReceive 485. With the total of 450 above, balanceSum is
                                    // 485 - 450 = 35.
                                    totalReceive = (transfer +pComm+rComm) - returnAmount;
                                    double balanceSum = totalReceive - total;


                                    // The balance sell, rComm and pComm rows are only made visible
                                    // and filled when their values are above zero. A zero or
                                    // negative value leaves the row as it was.
                                    if(balanceSell>0){
                                        balanceSellRow.setVisibility(View.VISIBLE);
                                        balanceSellView.setText(String.valueOf(balanceSell));
                                    }

                                    if(rComm>0){
                                        rCommRow.setVisibility(View.VISIBLE);
                                        rCommView.setText(String.valueOf(rComm));
                                    }

                                    if(pComm>0){
                                        pCommRow.setVisibility(View.VISIBLE);
                                        pCommView.setText(String.valueOf(pComm));
                                    }

                                    // totalCost, total and balanceSum are formatted with two
                                    // decimals, while the other figures use Double's default
                                    // string form (for example, 50.0).
                                    totalCostView.setText(String.format("%.2f",totalCost));
                                    currentBalanceView.setText(String.valueOf(balance));
                                    totalView.setText(String.format("%.2f",total));
                                    // The "receive" view shows transfer alone, while balanceView
                                    // below shows the combined totalReceive.
                                    totalReceiveView.setText(String.valueOf(transfer));
                                    totalReturnView.setText(String.valueOf(returnAmount));

                                    balanceView.setText(String.valueOf(totalReceive));
                                    balanceSummaryView.setText(String.format("%.2f",balanceSum));

                                    // A positive balanceSum sets one background and text color
                                    // pair, and a negative one sets another. A balanceSum of
                                    // exactly 0 keeps the layout's existing colors.
                                    if(balanceSum>0){
                                        balanceLayout.setBackgroundColor(Color.parseColor("#B3E5FC"));
                                        balanceSummaryView.setTextColor(Color.parseColor("#01579B"));
                                    }

                                    if(balanceSum<0){
                                        balanceLayout.setBackgroundColor(Color.parseColor("#FFCDD2"));
                                        balanceSummaryView.setTextColor(Color.parseColor("#B71C1C"));
                                    }
                                    break;
                                case 3:
                                    Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ",Toast.LENGTH_SHORT).show();
                                    nextIntent = new Intent(ReportResellerActivity.this, FakeActivity.class);
                                    // NEW_TASK together with CLEAR_TASK clears the existing task,
                                    // so Back cannot return to this report.
                                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(nextIntent);
                                    break;
                                // Case 2 and the default branch do the same thing: a "Time Out."
                                // toast followed by the move to FakeActivity.
                                case 2:
                                    Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();
                                    nextIntent = new Intent(ReportResellerActivity.this, FakeActivity.class);
                                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(nextIntent);
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();
                                    nextIntent = new Intent(ReportResellerActivity.this, FakeActivity.class);
                                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(nextIntent);
                                    break;
                            }
                        }catch (Exception e){
                            // Catches decryption, JSON and number-parsing failures from any branch
                            // above. Rows already added before the failure stay in the table.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP errors reported by Volley end here. The dialog is
                // closed and the error text is shown.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE",deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };

        // A new request queue is created for each call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // DefaultRetryPolicy(120000, 1, 1.0f) waits up to 120 seconds per attempt, retries once,
        // and keeps the same timeout for that retry.
        getTotalReport.setRetryPolicy(new DefaultRetryPolicy(120000,1,1.0f));
        requestQueue.add(getTotalReport);
    }

    /**
     * Looks up tableTotalReport, which the response handler later needs, and adds the bold Service
     * Name / Amount / Cost header row. It must be called before loadTotalReport.
     */
    public void addTableHeader(){
        tableTotalReport = findViewById(R.id.table_total_report);
        // The table background uses the same color as the odd data rows.
        tableTotalReport.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

        TableRow tableRow = new TableRow(this);
        FrameLayout.LayoutParams cellLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(cellLayoutParam);

        TextView serviceNameHeading = new TextView(this);
        serviceNameHeading.setText("Service Name");
        serviceNameHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        serviceNameHeading.setTypeface(null, Typeface.BOLD);
        serviceNameHeading.setPadding(10, 5, 10, 5);
        tableRow.addView(serviceNameHeading);

        TextView amountHeading = new TextView(this);
        amountHeading.setText("Amount");
        amountHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        amountHeading.setTypeface(null, Typeface.BOLD);
        amountHeading.setGravity(Gravity.RIGHT);
        amountHeading.setPadding(10, 5, 10, 5);
        tableRow.addView(amountHeading);

        TextView costlHeading = new TextView(this);
        costlHeading.setText("Cost");
        costlHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        costlHeading.setTypeface(null, Typeface.BOLD);
        // The cost heading gets a wider left padding than the other cells and keeps the default
        // alignment, unlike the right-aligned cost cells below it.
        costlHeading.setPadding(20, 5, 10, 5);
        tableRow.addView(costlHeading);

        TableLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        tableTotalReport.addView(tableRow, layoutParam);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_total);

        dbHelper = new DatabaseHelper(this);
        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Reseller Report");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Reseller Report");
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);


        // Values read here are for the logged-in user. Missing string keys yield null, and missing
        // int keys yield 0.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userType = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        url = pref.getString("KEY_url", null);
        lock = pref.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        // userKey and the reseller's name come from the Intent that started this screen, and both
        // are sent with the report request.
        userKey = intent.getStringExtra("KEY_userKey");
        subUserName = intent.getStringExtra("KEY_subUserName");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView secureView =toolbar.findViewById(R.id.image_view_secure);

        if(lock ==1){
            secureView.setImageResource(R.drawable.secure);
        }else{
            secureView.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home button opens SecondActivity with the same userKey and clears the task, so this
        // screen is not kept on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent nextIntent = new Intent(ReportResellerActivity.this, SecondActivity.class);
                nextIntent.putExtra("KEY_userKey", userKey);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextIntent);
            }
        });


        resellerNameView = findViewById(R.id.tv_rsName);
        totalCostView = findViewById(R.id.tv_totalCost);
        currentBalanceView = findViewById(R.id.tv_cBalance);
        totalView = findViewById(R.id.tv_total);
        totalReceiveView = findViewById(R.id.tv_totalReceive);
        totalReturnView = findViewById(R.id.tv_totalReturn);
        pCommView=findViewById(R.id.tv_totalpComm);
        rCommView=findViewById(R.id.tv_totalrComm);
        balanceSellView=findViewById(R.id.tv_balance_sell);
        balanceView = findViewById(R.id.tv_balance);
        balanceSummaryView = findViewById(R.id.tv_balance_summery);
        balanceLayout = findViewById(R.id.balance_layout);

        // These three summary rows stay as the layout defines them unless their values in the
        // reply are positive.
        balanceSellRow = findViewById(R.id.tableRow13);
        rCommRow=findViewById(R.id.tableRow9);
        pCommRow=findViewById(R.id.tableRow10);

        // The level sent to the server and shown is one less than the stored type. For example,
        // type 3 shows "Reseller: name(2)", and a missing type (0) gives -1.
        userLevel = (userType-1);
        resellerNameView.setText("Reseller: "+subUserName+"("+String.valueOf(userLevel)+")");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        internetChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is checked once here. If the device is offline, only the table header is
        // drawn and no request is sent.
        hasInternet = internetChecker.isOnline();
        new DashboardMenu(ReportResellerActivity.this,userKey);

        // The header goes in first so that tableTotalReport is assigned before any response
        // handler appends rows to it.
        addTableHeader();
        if(hasInternet){
            loadTotalReport();
        }else{
            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
        }
    }
}
