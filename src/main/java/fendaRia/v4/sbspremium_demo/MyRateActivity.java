/*
 * Shows the signed-in user's rate table and lets them ask a server to resync it. onCreate reads
 * the session values from the "MyPref" preferences and the intent, builds two tabs and a bold
 * header row, then copies every row of db.queryAllRates() into eight parallel lists and calls
 * fillRateTable to append one table row per entry. The sync menu item calls syncRates, which posts
 * a payload built from the session to url + "/rateSync" and, on any readable reply, restarts the
 * task at FakeActivity. The progress dialog created in onCreate is shared by both request
 * callbacks, so onCreate must run before syncRates.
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
import android.view.Menu;
import android.view.MenuItem;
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
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Session fields (userName, userType, deviceId, url, userKey) are filled once in onCreate and
 * later read by syncRates and its getParams override.
 */
public class MyRateActivity extends AppCompatActivity {
	private int userId;
	private String userName;
    private int userType;
    private String deviceId;
    private String brand;
	private String url;
	private int    lockState;
	private String syncData;
	private String userKey;
    DatabaseHelper db;
    private Toolbar toolbar;
    /**
     * The eight lists are parallel: index i in each holds one column of the same cursor row, so
     * they must always be appended together and stay the same length.
     */
    private final List<String> nameList = new ArrayList<>();
    private final List<String> operatorList = new ArrayList<>();
    private final List<String> prefixList = new ArrayList<>();
    private final List<String> rateList = new ArrayList<>();
    private final List<String> commissionList = new ArrayList<>();
    private final List<String> statusList = new ArrayList<>();
    private final List<String> chargeList = new ArrayList<>();
    private final List<String> codeList = new ArrayList<>();
    /**
     * Array snapshots of the lists, rebuilt on every fillRateTable call and indexed with the same
     * i as the lists.
     */
    String[] nameArray;
    String[] operatorArray;
    String[] prefixArray;
    String[] rateArray;
    String[] commissionArray;
    String[] codeArray;
    String[] chargeArray;
    String[] statusArray;
    private TableLayout headerTable;
    private TableLayout dataTable;
    private TableRow headerRow;
    private TableRow dataRow;
    private ProgressDialog progressDialog;
    /**
     * Holds the NetworkChecker.isOnline() result taken in onCreate.
     */
    Boolean isSecure=false;
    NetworkChecker preferenceHelper;
    /**
     * Builds one TableRow per list entry and appends it under the header row added in onCreate,
     * since dataTable and headerTable both resolve to R.id.table_ac_data. The loop runs to
     * nameArray.length, so every other array must be at least that long. Each prefix, rate and
     * commission value must parse as a double and each status value as an int, or the parse call
     * throws.
     */
    private void fillRateTable(){
        nameArray = nameList.toArray(new String[nameList.size()]);
        codeArray = codeList.toArray(new String[codeList.size()]);
        operatorArray = operatorList.toArray(new String[operatorList.size()]);
        prefixArray = prefixList.toArray(new String[prefixList.size()]);
        rateArray = rateList.toArray(new String[rateList.size()]);
        commissionArray = commissionList.toArray(new String[commissionList.size()]);
        chargeArray = chargeList.toArray(new String[chargeList.size()]);
        statusArray = statusList.toArray(new String[statusList.size()]);
        for(int i=0;i<this.nameArray.length;i++) {
            // The name cell joins name and code with a hyphen, e.g. name "Grameen" and code "GP"
            // show as "Grameen-GP".
            String nameValue = nameArray[i] + "-" + codeArray[i];
            String chargeValue = chargeArray[i];
            String operatorValue = operatorArray[i];
            String prefixValue = prefixArray[i];
            String rateValue = rateArray[i];
            String commissionValue = commissionArray[i];
            int  statusValue = Integer.valueOf(statusArray[i]);
            dataTable=findViewById(R.id.table_ac_data);
            dataTable.setBackgroundColor(Color.WHITE);
            dataRow=new TableRow(this);
            // Cells go in this order: name, charge, operator, prefix, rate, commission, then the
            // status icon.
            dataRow.setLayoutParams( new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Rows alternate colour by index: i = 0, 2, 4 stay white and i = 1, 3, 5 get
            // odd_row_color.
            if (i%2!=0) dataRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
            else dataRow.setBackgroundColor(Color.WHITE);
            // The "0.00" pattern always shows two decimals, e.g. "5" becomes "5.00" and "1.256"
            // becomes "1.26".
            DecimalFormat tk = new DecimalFormat("0.00");
            TextView name = new TextView(this);
            name.setText(nameValue);
            name.setTextColor(Color.parseColor("#0D47A1"));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            name.setPadding(10, 15, 5, 15);
            dataRow.addView(name);
            TextView charge = new TextView(this);
            charge.setText(chargeValue);
            charge.setTextColor(Color.BLACK);
            charge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            charge.setPadding(5, 15, 5, 15);
            charge.setGravity(Gravity.LEFT);
            dataRow.addView(charge);
            TextView operator = new TextView(this);
            operator.setText(operatorValue);
            operator.setTextColor(Color.BLACK);
            operator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            operator.setPadding(5, 15, 5, 15);
            operator.setGravity(Gravity.CENTER);
            dataRow.addView(operator);
            // The prefix text goes through Double.parseDouble and the same two-decimal format, so
            // it must be numeric text.
            double prefDouble = Double.parseDouble(prefixValue);
            TextView prefix= new TextView(this);
            prefix.setText(tk.format(prefDouble));
            prefix.setTextColor(Color.BLACK);
            prefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            prefix.setPadding(5, 15, 5, 15);
            prefix.setGravity(Gravity.CENTER);
            dataRow.addView(prefix);
            double rateDouble = Double.parseDouble(rateValue);
            TextView rate= new TextView(this);
            rate.setText(tk.format(rateDouble));
            rate.setTextColor(Color.BLACK);
            rate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            rate.setPadding(5, 15, 5, 15);
            rate.setGravity(Gravity.CENTER);
            dataRow.addView(rate);
            double commDouble = Double.parseDouble(commissionValue);
            TextView commission= new TextView(this);
            commission.setText(tk.format(commDouble));
            commission.setTextColor(Color.BLACK);
            commission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            commission.setPadding(5, 15, 5, 15);
            commission.setGravity(Gravity.CENTER);
            dataRow.addView(commission);
            ImageView statusImage = new ImageView(this);
            // Any status above zero gets the right icon; zero or a negative value gets the wrong
            // icon.
            if (statusValue>0)
            {
                statusImage.setImageResource(R.drawable.right);
            }
            else {
                statusImage.setImageResource(R.drawable.wrong);
            }
            statusImage.setPadding(5, 25, 15, 0);
            dataRow.addView(statusImage);
            dataTable.addView(dataRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT
            ));
        }
    }
    /**
     * Builds a map of username, user level and username again, passes its toString() form through
     * CryptoHelper.encrypt, and stores the hex of the result in syncData. It then posts userKey,
     * deviceId and syncData as form fields.
     */
    private void syncRates() {
        Map<String, String> itemMap = new HashMap<>();
        // KEY_USERNAME and KEY_RSNAME both carry userName, and userType is sent as its decimal
        // string.
        itemMap.put("KEY_USERNAME", userName);
        itemMap.put("KEY_USERLEVEL", String.valueOf(userType));
        itemMap.put("KEY_RSNAME",userName);
        try {
            CryptoHelper crypt = new CryptoHelper();
            // The whole map is sent as HashMap.toString(), e.g. "{KEY_USERNAME=ali,
            // KEY_USERLEVEL=2, ...}", and HashMap does not fix the order of its entries.
            byte[] encrypted = crypt.encrypt(itemMap.toString());
            syncData= CryptoHelper.toHexString(encrypted);
        }
        catch (Exception e)
        {
            // If encryption throws, only a toast is shown; syncData keeps its earlier value (null
            // on the first call) and the request below is still sent.
            Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
        }
        // The dialog was made non-cancelable in onCreate, so every callback path below must
        // dismiss it or the screen stays blocked.
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,url+"/rateSync", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before decoding, so a later parse failure is only reported by the
                // toast in the catch block.
                progressDialog.dismiss();
                try {
                    CryptoHelper crypt = new CryptoHelper();
                    // The raw response body is passed to CryptoHelper.decrypt, and the bytes it
                    // returns are read as a JSON object whose "success" field selects the branch.
                    byte[] decrypted = crypt.decrypt(response);
                    String responseData=new String(decrypted);
                    JSONObject jsonObject = new JSONObject(responseData);
                    int successStatus = jsonObject.getInt("success");
                    // Every branch, including codes 2, 3 and any other value, opens FakeActivity
                    // with NEW_TASK | CLEAR_TASK, which clears this activity's task; they differ
                    // only in the toast text.
                    if (successStatus==1) {
                        Toast.makeText(getApplicationContext(), "Successfully Sync Your Rate. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyRateActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else if (successStatus==2)
                    {
                        Toast.makeText(getApplicationContext()," Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyRateActivity.this,FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else if (successStatus==3)
                    {
                        Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyRateActivity.this,FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getApplicationContext()," Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyRateActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                }
                catch (Exception ex)
                {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers transport failures and the timeout set by the retry policy below.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> masterMap = new HashMap<>();
                masterMap.put("KEY_USERKEY",userKey);
                masterMap.put("KEY_DEVICE",deviceId);
                masterMap.put("KEY_DATA",syncData);
                return masterMap;
            }
        };
        // A new RequestQueue is created on every sync request.
        RequestQueue requestQueue = Volley.newRequestQueue(MyRateActivity.this);
        // The timeout is 2 * 60 * 1000 = 120000 ms with one retry and a backoff multiplier of 1.0,
        // so the retry also waits up to 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rate);
        db = new DatabaseHelper(this);
        final TabHost tabs=findViewById(R.id.tabHost);
        // TabHost.setup() has to run before addTab when the TabHost is looked up with
        // findViewById.
        tabs.setup();
        TabHost.TabSpec spec=tabs.newTabSpec("My Rates");
        spec.setContent(R.id.tab1);
        spec.setIndicator("My Rates");
        tabs.addTab(spec);
        spec=tabs.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabs.addTab(spec);
        // Missing preference entries fall back to 0 for the ints and null for the strings; a null
        // url would make the sync address "null/rateSync".
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = sharedPreferences.getInt("KEY_id",0);
        userName=sharedPreferences.getString("KEY_userName",null);
        userType=sharedPreferences.getInt("KEY_type",0);
        deviceId=sharedPreferences.getString("KEY_deviceId",null);
        brand=sharedPreferences.getString("KEY_brand",null);
        url=sharedPreferences.getString("KEY_url",null);
        lockState=sharedPreferences.getInt("KEY_lock",0);
        Intent intent = getIntent();
        // userKey comes only from the launching intent, and is passed on to SecondActivity,
        // DashboardMenu, BackgroundOperatorTask and the sync request.
        userKey=intent.getStringExtra("KEY_userKey");
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView secure = toolbar.findViewById(R.id.image_view_secure);
        // A lock value of exactly 1 shows the secure icon; any other value, including the default
        // 0, shows the no_security icon.
        if (lockState==1) secure.setImageResource(R.drawable.secure);
        else secure.setImageResource(R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home/up button opens SecondActivity carrying userKey and clears the task instead of
        // going back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyRateActivity.this,SecondActivity.class);
                intent.putExtra("KEY_userKey",userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Non-cancelable, so only the dismiss calls in syncRates' callbacks close it.
        progressDialog.setCancelable(false);
        preferenceHelper = new NetworkChecker(getApplicationContext());
        isSecure=preferenceHelper.isOnline();
        new DashboardMenu(this,userKey);
        new BackgroundOperatorTask(this,userKey);
        // The same table later receives the data rows in fillRateTable, so this header stays as
        // its first row.
        headerTable=findViewById(R.id.table_ac_data);
        headerTable.setBackgroundColor(Color.WHITE);
        headerRow=new TableRow(this);
        headerRow.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
        headerRow.setLayoutParams( new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(this);
        // Header order is Name, Operator, Prefix, Rate, Com.%, Char.%, then a blank cell.
        name.setText("Name");
        name.setTextColor(getResources().getColor(R.color.header_text_color));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        name.setPadding(10, 15, 5, 15);
        name.setTypeface(null, Typeface.BOLD);
        headerRow.addView(name);
        TextView operator = new TextView(this);
        operator.setText("Operator");
        operator.setTextColor(getResources().getColor(R.color.header_text_color));
        operator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        operator.setPadding(10, 15, 5, 15);
        operator.setTypeface(null, Typeface.BOLD);
        headerRow.addView(operator);
        TextView prefix= new TextView(this);
        prefix.setText("Prefix");
        prefix.setTextColor(getResources().getColor(R.color.header_text_color));
        prefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        prefix.setPadding(5, 15, 5, 15);
        prefix.setTypeface(null, Typeface.BOLD);
        headerRow.addView(prefix);
        TextView rate= new TextView(this);
        rate.setText("Rate");
        rate.setTextColor(getResources().getColor(R.color.header_text_color));
        rate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rate.setPadding(5, 15, 5, 15);
        rate.setTypeface(null, Typeface.BOLD);
        headerRow.addView(rate);
        TextView commission= new TextView(this);
        commission.setText("Com.%");
        commission.setTextColor(getResources().getColor(R.color.header_text_color));
        commission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        commission.setPadding(5, 15, 5, 15);
        commission.setTypeface(null, Typeface.BOLD);
        headerRow.addView(commission);
        TextView charge= new TextView(this);
        charge.setText("Char.%");
        charge.setTextColor(getResources().getColor(R.color.header_text_color));
        charge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        charge.setPadding(5, 15, 5, 15);
        charge.setTypeface(null, Typeface.BOLD);
        headerRow.addView(charge);
        TextView status= new TextView(this);
        // A blank header cell is kept for the status icon column.
        status.setText(" ");
        status.setTextColor(getResources().getColor(R.color.header_text_color));
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        status.setPadding(5, 15, 10, 15);
        status.setTypeface(null, Typeface.BOLD);
        headerRow.addView(status);
        headerTable.addView(headerRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT
        ));
            // The rate values come from columns 2 to 9 of each cursor row, so the query's column
            // order must stay fixed; columns 0 and 1 are not read.
            Cursor cursor = db.queryAllRates();
            // If the query returns no rows, fillRateTable is never called and only the header row
            // is shown, with a toast.
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext()) {
                    String operatorValue = cursor.getString(2);
                    String prefixValue = cursor.getString(3);
                    String rateValue = cursor.getString(4);
                    String commissionValue = cursor.getString(5);
                    // Status is kept as a string here and parsed to an int later in fillRateTable.
                    String statusValue = cursor.getString(6);
                    String nameValue = cursor.getString(7);
                    String chargeValue = cursor.getString(8);
                    String codeValue = cursor.getString(9);
                    nameList.add(nameValue);
                    operatorList.add(operatorValue);
                    prefixList.add(prefixValue);
                    rateList.add(rateValue);
                    commissionList.add(commissionValue);
                    statusList.add(statusValue);
                    chargeList.add(chargeValue);
                    codeList.add(codeValue);
                }
                // Called once, after all rows are loaded, so the array snapshots cover the whole
                // result set.
                fillRateTable();
            }
            else {
                Toast.makeText(getApplicationContext(),"Rate not available.", Toast.LENGTH_SHORT).show();
            }
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rate, menu);
        // Returning true makes the inflated menu_rate items show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_sync triggers a network sync; every other item goes straight to the
        // superclass.
        if (item.getItemId() == R.id.action_sync) {
            syncRates();
        }
        // The sync item also reaches super, so its result is whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }
}
